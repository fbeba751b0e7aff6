/*
 * Hosts the four bottom tabs (cake, gift, user center, flower) as fragments. All four are added to
 * one container in onCreate, and switchTab then shows or hides them, so each keeps its state while
 * hidden. switchTab is called from the tab click listeners, from the "position" extra of the
 * starting and new intents, and from a broadcast receiver that reacts to login state. Opening tab
 * 2 while logged out launches the login screen instead. onCreate also starts a background city
 * lookup whose result may replace the stored city directly or through a confirm dialog, and each
 * onResume asks for storage, phone-state and location permissions through EasyPermissions.
 */
package com.ixravex.app1.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.tracker.Analytics;
import com.ixravex.app1.Fragment.CakeFragment;
import com.ixravex.app1.Fragment.FlowerFragment;
import com.ixravex.app1.Fragment.GiftFragment;
import com.ixravex.app1.Fragment.UserCenterFragment;
import com.ixravex.app1.R;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.stat.StatApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.LocationThread;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainFrameActivity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * City read from SharedPrefs in onCreate; the switch dialog compares against it and replaces
     * it when the user accepts.
     */
    Address2 currentCity;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always takes the toast branch.
     */
    private long lastBackPressTime;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Created once in onCreate; switchTab passes all four to show or hide, so they must be
     * non-null and already added to R.id.container.
     */
    CakeFragment cakeFragment;
    UserCenterFragment mineFragment;
    FlowerFragment flowerFragment;
    GiftFragment giftFragment;

    /**
     * Handles the broadcast registered in onCreate: when logged in it opens the user center tab
     * and reloads its user info, otherwise it shows the cake tab.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLoggedIn()) {
                switchTab(2);
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            } else {
                switchTab(0);
            }
        }
    };

    /**
     * Tab indices are 0 cake, 1 gift, 2 user center and 3 flower; any index other than 0 to 2
     * reaches the final branch and shows the flower fragment.
     */
    private void switchTab(int idx) {
        // 1、未登录情况先跳转登录页面
        if (idx == 2 && !SharedPrefs.isLoggedIn(getApplicationContext())) {
            // Login is started for a result with request code 0, and the method returns before
            // touching icons or fragments, so the previous tab stays on screen.
            Intent intent = new Intent();
            intent.setClass(MainFrameActivity.this, LoginActivity.class);
            startActivityForResult(intent, 0);
            return;
        }
        ImageView oneIcon = (ImageView) findViewById(R.id.oneIcon);
        ImageView twoIcon = (ImageView) findViewById(R.id.twoIcon);
        ImageView threeIcon = (ImageView) findViewById(R.id.threeIcon);
        ImageView fourIcon = (ImageView) findViewById(R.id.fourIcon);
        // 2、更新TabIndicator
        oneIcon.setBackgroundResource(idx == 0 ? R.drawable.icon_cake_red : R.drawable.icon_cake_grey);
        twoIcon.setBackgroundResource(idx == 1 ? R.drawable.icon_gift_red : R.drawable.icon_gift_grey);
        threeIcon.setBackgroundResource(idx == 2 ? R.drawable.icon_mine_red : R.drawable.icon_mine_grey);
        fourIcon.setBackgroundResource(idx == 3 ? R.drawable.icon_flower_red : R.drawable.icon_flower_gery);

        // The analytics label is the tab index as text, e.g. "2" for the user center.
        Analytics.onEvent(getApplicationContext(), "MainFrame", "" + idx);
        transaction = fragmentManager.beginTransaction();
        // 3、处理fragment
        if (idx == 0) {
            // Exactly one fragment is shown and the other three are hidden; because all four stay
            // added, their views and state survive the switch.
            transaction.show(cakeFragment);
            transaction.hide(giftFragment);
            transaction.hide(mineFragment);
            transaction.hide(flowerFragment);
        } else if (idx == 1) {
            transaction.show(giftFragment);
            transaction.hide(cakeFragment);
            transaction.hide(mineFragment);
            transaction.hide(flowerFragment);
        } else if (idx == 2) {
            transaction.hide(flowerFragment);
            transaction.show(mineFragment);
            transaction.hide(cakeFragment);
            transaction.hide(giftFragment);
        } else {
            transaction.show(flowerFragment);
            transaction.hide(cakeFragment);
            transaction.hide(mineFragment);
            transaction.hide(giftFragment);
        }
        // commitAllowingStateLoss lets a switch run without throwing even after the activity state
        // has been saved, for example when the broadcast arrives; such a change may then be lost
        // if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart exit: presses 1.5 s apart finish the activity, while
        // presses 3 s apart show the toast both times. The exit statistic is sent on the toast
        // press, not on finish.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            StatApi.onExited(getApplicationContext());
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        currentCity = SharedPrefs.getCity(getApplicationContext());
        FrameLayout oneTab = (FrameLayout) findViewById(R.id.oneTab);
        FrameLayout twoTab = (FrameLayout) findViewById(R.id.twoTab);
        FrameLayout threeTab = (FrameLayout) findViewById(R.id.threeTab);
        FrameLayout fourTab = (FrameLayout) findViewById(R.id.fourTab);
        // Each tab frame carries its fixed index through a TabClickListener.
        oneTab.setOnClickListener(new TabClickListener(0));
        twoTab.setOnClickListener(new TabClickListener(1));
        threeTab.setOnClickListener(new TabClickListener(2));
        fourTab.setOnClickListener(new TabClickListener(3));

        cakeFragment = new CakeFragment();
        giftFragment = new GiftFragment();
        mineFragment = new UserCenterFragment();
        flowerFragment = new FlowerFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // All four fragments go into the same container in one transaction, so switchTab only has
        // to toggle visibility.
        transaction.add(R.id.container, cakeFragment);
        transaction.add(R.id.container, giftFragment);
        transaction.add(R.id.container, mineFragment);
        transaction.add(R.id.container, flowerFragment);
        // 提交事务
        transaction.commitAllowingStateLoss();
        // The starting tab comes from the "position" extra and defaults to 0.
        int position = getIntent().getIntExtra("position", 0);
        // When tab 2 is requested while logged out, the cake tab is shown first, because the
        // switchTab(2) call that follows only launches login and leaves the tabs unchanged.
        if (position == 2 && !SharedPrefs.isLoggedIn(getApplicationContext())) {
            switchTab(0);
        }
        switchTab(position);
        locateCity();
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of this activity instance.
        registerReceiver(locationReceiver, new IntentFilter("com.octinn.giftlog"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(locationReceiver);
    }

    /**
     * Runs a LocationThread and acts only on its success callback; the failure callback does
     * nothing.
     */
    private void locateCity() {
        LocationThread thread = new LocationThread(this);
        thread.setListener(new LocationThread.LocationCallback() {
            @Override
            public void onSuccess(final Address2 result) {
                // The callback can arrive after the activity has begun finishing, and the result
                // is dropped in that case.
                if (isFinishing()) {
                    return;
                }
                // A null result or a blank city name does nothing.
                if (result != null && StringUtils.isNotBlank(result.getCity())) {
                    // When there is no stored city, or its type is 0, the located city is saved
                    // without asking and the cake fragment is told to refresh.
                    if ((currentCity == null || currentCity.getType() == 0)) {
                        showToast("自动定位到：" + result.getCity());
                        SharedPrefs.saveCity(getApplicationContext(), result);
                        if (cakeFragment != null) {
                            cakeFragment.sendEmptyImageResult();
                        }
                        return;
                    }
                    // The ignore code is the type last saved by the dialog's ignore button.
                    int code = SharedPrefs.getIgnoreChangeCityCode(MyApplication.getInstance().getApplicationContext());
                    // The dialog appears only when the located type differs from the current one
                    // and the ignore code is either 0 or different from the located type. For
                    // example, with current type 5 and located type 7, an ignore code of 0 or 3
                    // shows the dialog and an ignore code of 7 does not.
                    if ((code == 0 && result.getType() != currentCity.getType())
                            || (code != result.getType() && result.getType() != currentCity.getType())) {
                        showSwitchCityDialog(result);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
        thread.start();
    }

    /**
     * Click listener that switches to the tab index it was constructed with.
     */
    class TabClickListener implements View.OnClickListener {
        int idx;
        public TabClickListener(int idx) {
            this.idx = idx;
        }
        @Override
        public void onClick(View v) {
            switchTab(idx);
        }
    }

    private static final int LOCATION_REQUEST_CODE = 43682;

    /**
     * EasyPermissions calls this method again once every permission in the request is granted;
     * when all are already held, it does nothing. Because onResume calls it, the request repeats
     * each time the activity resumes while any permission is missing.
     */
    @AfterPermissionGranted(LOCATION_REQUEST_CODE)
    public void requestPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_need_phone_tip),
                LOCATION_REQUEST_CODE, perms);
        }

    }

    /**
     * Shows a two-button dialog comparing currentCity with the located city. Switching saves the
     * new city, updates the field and refreshes the cake fragment. Ignoring stores the located
     * type so that type no longer prompts (see locateCity). currentCity must be non-null here,
     * which locateCity ensures before calling.
     */
    public void showSwitchCityDialog(final Address2 result) {
        DialogHelper.showTwoButtonDialog(this, "当前选择城市是：" + currentCity.getCity() + "，是否切换到自动定位到的城市：" + result.getCity(), "切换", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        currentCity = result;
                        SharedPrefs.saveCity(getApplicationContext(), result);
                        if (cakeFragment != null) {
                            cakeFragment.sendEmptyImageResult();
                        }
                    }
                }, "忽略", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        SharedPrefs.setIgnoreChangeCityCode(getApplicationContext(), result.getType());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPermission();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog is offered only when a denied permission can no longer be requested
        // through the system prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, which then dispatches
        // onPermissionsGranted, onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        switchTab(getIntent().getIntExtra("position", 0));
    }
}
