/*
 * Runs the user center screen: the saved name and avatar, a points hint, and order count badges
 * per status, with each row opening its own activity. refreshUserInfo, run from onActivityCreated,
 * loads the profile and starts the two StoreApi requests whose callbacks fill the score text and
 * badges. Rows that need a login send signed-out users to LoginActivity with a request code.
 * onActivityResult uses codes 2 and 3 to go on to coupons or favourites after a successful login,
 * while code 1 refreshes the badges. A receiver registered in onActivityCreated and unregistered
 * in onDestroy also refreshes the badges on each matching broadcast.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.ixravex.app1.Activity.AccountManagerActivity;
import com.ixravex.app1.Activity.AfterSaleActivity;
import com.ixravex.app1.Activity.BrowseHistoryActivity;
import com.ixravex.app1.Activity.CouponsActivity;
import com.ixravex.app1.Activity.LoginActivity;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.Activity.MyFavouriteActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.Activity.PickConsigneeActivity;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CircleImageView;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment {
    View rootView;
    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * Ignores what the intent contains; any matching broadcast just runs refreshOrderCounts again.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOrderCounts();
        }
    };

    /**
     * type is passed as the position extra: 0 from the all-orders row and 1, 2, 3 or 5 from the
     * status rows, the same numbers used as keys in refreshOrderCounts.
     */
    private void openOrderList(int type) {
        Analytics.logEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "orderList");
        Intent intent = new Intent();
        // Signed-out users get a toast and LoginActivity instead, still under request code 1, so
        // the badges refresh when either screen returns.
        if (MyApplication.getInstance().isLoggedIn()) {
            intent.setClass(getActivity(), OrderListActivity.class);
        } else {
            showToast("请先登录");
            intent.setClass(getActivity(), LoginActivity.class);
        }
        intent.putExtra("position", type);
        startActivityForResult(intent, 1);
    }

    private void openFavourites() {
        Intent intent = new Intent();
        // SINGLE_TOP reuses the activity if it is already on top of the task, and NO_USER_ACTION
        // stops this launch from firing the current activity's user-leave hint.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(getActivity(), MyFavouriteActivity.class);
        startActivity(intent);
    }

    private void openCoupons() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(getActivity(), CouponsActivity.class);
        startActivity(intent);
    }

    private void refreshScore() {
        // Returns early when the view or activity is gone, since the score text is part of the
        // fragment view.
        if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Looked up before the asynchronous request, so the callback writes into the view found
        // now.
        final TextView scoreView = (TextView)getView().findViewById(R.id.score_hint);
        if (isLoggedIn()) {
            StoreApi.getScore(new Callback<KeyValueResult>() {
                @Override
                public void onItem(int position, KeyValueResult item) {
                    // The callback can arrive after the activity has started finishing; such late
                    // results are dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(item.getSource());
                        int score = object.optInt("score");
                        String description = object.optString("tip");
                        // A score of 0, or no score at all, shows the default hint; otherwise the
                        // number goes into the text, so 120 is shown inside the available-points
                        // message. Parse errors and request failures leave the text as it was.
                        scoreView.setText(score == 0 ? "积分好礼兑不停" : ("有"+score + "积分可用"));
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onResult(ApiException exception) {

                }
            });
        } else {
            // Signed-out users get the default hint without any request.
            scoreView.setText("积分好礼兑不停");
        }
    }

    /**
     * Opens the points page in the in-app WebBrowserActivity, with its address in the url extra.
     */
    private void openPointsPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebBrowserActivity.class);
        intent.putExtra("url", "https://m.shengri.cn/jf?r=center");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Reads the saved login info. getCode() is shown as the name, with a placeholder when blank,
     * and getMessage() is loaded as the avatar image with a default drawable; then both network
     * refreshes start.
     */
    public void refreshUserInfo() {
        LoginInfo loginInfo = SharedPrefs.getUserInfo();
        nameView.setText(StringUtils.isBlank(loginInfo.getCode()) ? "？？？" : loginInfo.getCode());
        ImageHelper.getInstance().display(loginInfo.getMessage(), avatarView, R.drawable.default_avator);
        refreshOrderCounts();
        refreshScore();
    }

    public void refreshOrderCounts() {
            // Asks for counts of statuses 1, 2, 3, 5 and 11; the response JSON uses those numbers,
            // as strings, for its keys.
            StoreApi.getOrderCount(new Callback<KeyValueResult>() {
                @Override
                public void onItem(int position, KeyValueResult item) {
                    // A null item or a finishing activity drops the result.
                    if (item == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    TextView unpay = (TextView) rootView.findViewById(R.id.unpayNum);
                    TextView unfahuo = (TextView) rootView.findViewById(R.id.unfahuoNum);
                    TextView shouhuo = (TextView) rootView.findViewById(R.id.shouhuoNum);
                    TextView pingjia = (TextView) rootView.findViewById(R.id.pingjiaNum);
                    TextView tuikuan = (TextView) rootView.findViewById(R.id.tuikuanNum);
                    try {
                        JSONObject counts = new JSONObject(item.getSource());
                        // Each key fills one badge: 1 unpayNum, 2 unfahuoNum, 3 shouhuoNum, 5
                        // pingjiaNum, 11 tuikuanNum; optInt reads a missing key as 0.
                        int allUnpay = counts.optInt("1");
                        int allunfahuo = counts.optInt("2");
                        int fahuo = counts.optInt("3");
                        int pingjias = counts.optInt("5");
                        int tuikuans = counts.optInt("11");

                        unpay.setText(allUnpay+"");
                        unfahuo.setText(allunfahuo+"");
                        shouhuo.setText(fahuo+"");
                        pingjia.setText(pingjias+"");
                        tuikuan.setText(tuikuans+"");

                        // A zero count hides its badge, so {"1":2} shows 2 on unpayNum and hides
                        // the other four.
                        unpay.setVisibility(allUnpay == 0 ? View.GONE : View.VISIBLE);
                        unfahuo.setVisibility(allunfahuo == 0 ? View.GONE : View.VISIBLE);
                        shouhuo.setVisibility(fahuo == 0 ? View.GONE : View.VISIBLE);
                        pingjia.setVisibility(pingjias == 0 ? View.GONE : View.VISIBLE);
                        tuikuan.setVisibility(tuikuans == 0 ? View.GONE : View.VISIBLE);
                    } catch (JSONException e) {
                        // A malformed body only prints the stack trace; the constructor throws
                        // before any setText, so the badges keep their old values.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onResult(ApiException exception) {

                }
            }, new int[] {1, 2, 3, 5, 11});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshUserInfo();
        // Registered on the host activity after the first refresh; the matching unregister is in
        // onDestroy.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.gift.notice.changed"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 refreshes the badges whatever the result code, covering returns from the order
        // screens, AfterSaleActivity and LoginActivity.
        if (requestCode == 1) {
            refreshOrderCounts();
        }
        // Codes 2 and 3 come from the login prompts for coupons and favourites; only a successful
        // login goes on to the screen that was asked for.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            openCoupons();
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            openFavourites();
        }
    }

    /**
     * Inflates the center layout, keeps the name and avatar views that refreshUserInfo fills, and
     * attaches a click listener to each row. It runs before onActivityCreated, so those views
     * exist when the first refresh starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_center, null);

        nameView = (TextView) rootView.findViewById(R.id.name);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        rootView.findViewById(R.id.topBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AccountManagerActivity.class);
                // Started through the host activity, so request code 0 goes to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 0);
            }
        });
        rootView.findViewById(R.id.ordersLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(0);
            }
        });

        rootView.findViewById(R.id.unpayLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(1);
            }
        });

        rootView.findViewById(R.id.unFahuoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(2);
            }
        });

        rootView.findViewById(R.id.unShouhuoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(3);
            }
        });

        rootView.findViewById(R.id.unPingjiaLayouts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(5);
            }
        });

        rootView.findViewById(R.id.tuikuanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as openOrderList but opens AfterSaleActivity and logs the same
                // orderList label; request code 1 refreshes the badges on return.
                Analytics.logEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "orderList");
                Intent intent = new Intent();
                if (MyApplication.getInstance().isLoggedIn()) {
                    intent.setClass(getActivity(), AfterSaleActivity.class);
                } else {
                    showToast("请先登录");
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivityForResult(intent, 1);
            }
        });

        rootView.findViewById(R.id.couponLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go straight to coupons; others log in first under code 2, and
                // onActivityResult opens coupons after success.
                if (MyApplication.getInstance().isLoggedIn()) {
                    openCoupons();
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });

        rootView.findViewById(R.id.favourLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as coupons, using request code 3 to go on to favourites.
                if (MyApplication.getInstance().isLoggedIn()) {
                    openFavourites();
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        rootView.findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PickConsigneeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("pickConsignee", true);
                intent.putExtra("withoutFare", true);
                intent.putExtra("global", true);
                intent.putExtra("fromCenter", true);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.historyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowseHistoryActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.recommendLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=com.ixravex.app1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.scoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPointsPage();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception here is ignored, including the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {

        }
    }

}
