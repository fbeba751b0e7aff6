/*
 * Lets page script in a WebView call into native code and get its answers back as calls to
 * oibridge.<name>Ret('<escaped JSON>'). Script calls the @JavascriptInterface methods, usually
 * with a URL-encoded JSON argument. The fragment then pays, shares, picks a city or image, logs
 * in, records analytics or opens the system browser. Work that ends off the main thread is sent to
 * the main thread through handler before the WebView is touched. Activity results and three
 * broadcast receivers also produce replies. Calls share state through orderId, imagePath and
 * shareHelper. webView must be assigned before any of these paths run, and the receivers must be
 * registered in onActivityCreated before onDestroy unregisters them.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ixravex.app1.Activity.ChooseCityActivity;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.Activity.StorePayActivity;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.PayResult;
import com.ixravex.app1.model.ShareContent;
import com.ixravex.app1.model.ShareManager;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.LoginResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.UploadConfig;
import com.ixravex.app1.util.BitmapSaver;
import com.ixravex.app1.util.BroadcastHelper;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.ImageDownloadTask;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util2.Md5;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.UploadHelper;
import com.ixravex.app1.util.WeChatShare;
import com.ixravex.app1.util2.DeviceInfo;
import com.ixravex.app1.wxapi.WXEntryActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeFragment extends BaseFragment {
    /**
     * Directory where downloaded share pictures and thumbnails are saved; the trailing slash
     * matters because ImageDownloadTask receives it as a directory next to a separate file name.
     */
    private static final String shareImageDir = Environment
            .getExternalStorageDirectory().toString() + "/gift/share/";
    /**
     * Text description of the page; DescriptionBridge fills it only while it is still blank, so
     * the first non-blank value supplied stays.
     */
    public String description;
    /**
     * When non-blank, every share result reported by notifyShareResult is also logged as an
     * analytics event under this id.
     */
    public String shareEventId;

    /**
     * The page these replies are evaluated in; most reply paths dereference it without a null
     * check, so it must be set before script can reach the bridge.
     */
    WebView webView;
    /**
     * Holds the camera output file path between openCamera, the camera result (request 2) and
     * cropImage writing its output back to that same file (request 5).
     */
    private String imagePath;
    /**
     * Replaced by parseAndShare on every share call; onActivityResult forwards results to it only
     * after one share has created it.
     */
    private ShareManager shareHelper;
    /**
     * Order id from the latest payOrder or payView call; the payment replies read it when they
     * run, so a later call overwrites the id a pending reply will report.
     */
    private String orderId;
    /**
     * Share type keys that shareToPlatform compares against the "type" field sent by the page, and
     * that share results report back.
     */
    private final String weixinPlatform = "weixin";
    private final String weixinTimelinePlatform = "weixin_timeline";
    private final String qqPlatform = "qq";
    private final String qzonePlatform = "qzone";
    private final String weiboPlatform = "weibo";
    private final String txWeiboPlatform = "txweibo";
    private final String renrenPlatform = "renren";
    private final String smsPlatform = "sms";

    /**
     * Message code handler uses for the raw result string from startAlipay's background thread.
     */
    private final int payMessageWhat = 6;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment; it moves replies from bridge and worker threads onto that thread, because WebView
     * methods must be called on the thread that owns the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 3 comes from checkApi, which escapes the JSON before sending, so it is inserted
            // here without escaping it again.
            if (msg.what == 3) {
                webView.loadUrl("javascript:oibridge.checkApiRet('"
                        + msg.obj.toString() + "')");
            }else if(msg.what == 5){
                // Code 5 is sent by closeWeb; the reply is a fixed {"errCode":0}.
                JSONObject res = new JSONObject();
                try {
                    res.put("errCode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:oibridge.closeWebRet('"
                        + escapeJs(res.toString()) + "')");
            }else if(msg.what == 7){
                // Code 7 expects a JSONObject in obj; a null object produces no reply.
                JSONObject res = (JSONObject)msg.obj;
                if(res == null){
                    return;
                }
                webView.loadUrl("javascript:oibridge.delAlarmRet('"
                        + escapeJs(res.toString()) + "')");
            }else if(msg.what == payMessageWhat){
                // PayResult parses the raw string returned by PayTask.pay. The "8000" case only
                // shows a toast and sends no reply to the page.
                PayResult payResult = new PayResult((String) msg.obj);

                String resultStatus = payResult.resultStatus;

                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功");
                    // Success is reported to the page through notifyPayResult with payRet 0 and
                    // the current orderId.
                    notifyPayResult(true);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showToast("支付结果确认中");

                    } else {
                        // 其他值判断为支付失败
                        notifyPayResult(false);
                    }
                }
            }

        }

    };

    /**
     * Separate object that exposes getDescription to script; it only writes the fragment's
     * description field and does not reply to the page.
     */
    public class DescriptionBridge {
        Context context;

        DescriptionBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getDescription(String text) {
            // Keeps the first non-blank description; later calls are ignored once one is set.
            if (StringUtils.isBlank(description)) {
                description = text;
            }
        }
    }

    /**
     * Runs the blocking PayTask.pay call on a new thread so the caller is not held while the
     * payment UI is up. The raw result is then handed to handler as message payMessageWhat for
     * parsing and reply.
     */
    private void startAlipay(final JSONObject alipayParam) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Built inside run() so getActivity() is read when the thread starts; the SDK
                // needs an Activity to show its payment screens.
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(alipayParam.optString("param"));
                Message msg = new Message();
                msg.what = payMessageWhat;
                msg.obj = result;
                // sendMessage hands the result to handler's thread; the code-6 branch parses it
                // and replies.
                handler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Starts the UnionPay payment activity with the "param" string from the page and the mode
     * "00". No reply for this path is produced in this class.
     */
    private void startUnionPay(final JSONObject unionParam) {
        UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null,
                null, unionParam.optString("param"), "00");
    }

    /**
     * Posts the reply so it runs on handler's thread even when called from a bridge thread such as
     * payOrder's. Example: success with orderId "A1" sends
     * {"ret":{"orderId":"A1","payRet":0},"errCode":0}. Failure sends payRet -1 and errCode -1.
     */
    private void notifyPayResult(final boolean result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject res = new JSONObject();
                JSONObject rets = new JSONObject();
                try {
                    rets.put("orderId", orderId);
                    rets.put("payRet", result ? 0 : -1);
                    res.put("ret", rets);
                    res.put("errCode", result ? 0 : -1);
                    webView.loadUrl("javascript:oibridge.OIEventRet('"
                            + escapeJs(res.toString()) + "')");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void startWeixinPay(final JSONObject param) {
        // Checks that WeChat is installed before building the request; if it is missing, a toast
        // is shown and the page receives no reply.
        if (!WeChatShare.getInstance(
                MyApplication.getInstance().getApplicationContext())
                .isWeChatInstalled()) {
            showToast("未安装微信，请切换支付方式");
            return;
        }

        String wxAppId = "YOUR_WECHAT_APP_ID";
        String request_id = param.optString("request_id");
        String prePayId = param.optString("prepayid");
        String appId = param.optString("appid");
        String partnerId = param.optString("partnerid");
        String nonceStr = param.optString("noncestr");
        String timestamp = param.optString("timestamp");
        String packageValue = param.optString("package");
        String sign = param.optString("sign");

        IWXAPI api = WXAPIFactory
                .createWXAPI(getActivity(), wxAppId);

        // Every PayReq field is copied unchanged from the page's params object, including the
        // signature, so the page must supply a request that is already signed.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prePayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = packageValue;
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * Shared failure reply for chooseImage: {"images":[],"errCode":1}, posted to handler's thread.
     * Cancelled pickers, missing files and failed uploads all end here.
     */
    private void sendEmptyImageResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("images", new JSONArray());
                    result.put("errCode", 1);
                    webView.loadUrl("javascript:oibridge.chooseImageRet('"
                            + escapeJs(result.toString()) + "')");
                } catch (Exception e2) {
                }
            }
        });
    }

    /**
     * Reloads the current page when the "com.octinn.giftlog" broadcast arrives; the null check
     * covers broadcasts that arrive before the WebView is set.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null) {
                webView.loadUrl(webView.getUrl());
            }
        }
    };
    /**
     * Turns share-result broadcasts into doShareRet replies. The platform extra defaults to 0, so
     * an intent without it is reported under the unknown type.
     */
    BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is reported as a failed share with the unknown type.
            if (intent == null) {
                notifyShareResult(false, "未知");
            } else {
                boolean result = intent.getBooleanExtra("result", false);
                int platform = intent.getIntExtra("platform", 0);
                // 256: WeChat, 512: Weibo
                if (platform == 256) {
                    // For platform 256 the reported key depends on WXEntryActivity.shareTarget:
                    // 512 gives "weixin" and any other value gives "weixin_timeline".
                    String platformName = WXEntryActivity.shareTarget == 512 ? weixinPlatform
                            : weixinTimelinePlatform;
                    notifyShareResult(result, platformName);
                } else if (platform == 512) {
                    notifyShareResult(result, weiboPlatform);
                } else {
                    notifyShareResult(result, "未知");
                }
            }
        }
    };
    /**
     * Receives results from the ShareManager created in parseAndShare and reports them through
     * notifyShareResult, using the key from platformName.
     */
    ShareManager.ShareListener shareListener = new ShareManager.ShareListener() {

        @Override
        public void onShareSuccess(int platform) {
            notifyShareResult(true, platformName(platform));
        }

        @Override
        public void onShareFailure(int platform) {
            notifyShareResult(false, platformName(platform));
        }
    };
    /**
     * Answers payViewRet from a "com.octinn.payview" broadcast, using the orderId stored by the
     * most recent payView or payOrder call. errCode is 0 whatever the outcome, and payRet carries
     * the outcome; it is -2 when the intent has no "payRet" extra.
     */
    BroadcastReceiver payViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView == null) {
                return;
            }
            int payRet = intent.getIntExtra("payRet", -2);
            JSONObject res = new JSONObject();
            JSONObject resRet = new JSONObject();
            try {
                resRet.put("orderId", orderId);
                resRet.put("payRet", payRet);
                res.put("ret", resRet);
                res.put("errCode", 0);
                webView.loadUrl("javascript:oibridge.payViewRet('"
                        + escapeJs(res.toString()) + "')");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Converts a ShareManager platform code into the key reported to the page; any code not listed
     * here, for example 0, becomes "other".
     */
    public String platformName(int platform) {
        if (platform == 10) {
            return qzonePlatform;
        } else if (platform == 2) {
            return qqPlatform;
        } else if (platform == 3) {
            return renrenPlatform;
        } else if (platform == 4) {
            return weiboPlatform;
        }
        return "other";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These three registrations are matched by the unregister calls in onDestroy.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // both sides must change together.
        getActivity().registerReceiver(reloadReceiver,
                new IntentFilter("com.octinn.giftlog"));
        getActivity().registerReceiver(shareResultReceiver,
                new IntentFilter("com.octinn.shareresult"));
        getActivity().registerReceiver(payViewReceiver,
                new IntentFilter("com.octinn.payview"));
    }

    /**
     * Request codes: 0 city picker, 2 camera, 3 gallery, 4 crop returning bitmap data, 5 crop
     * written to imagePath. Share results go to shareHelper first, for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onSnsActivityResult(requestCode, resultCode, data);
            shareHelper.onQqActivityResult(requestCode, resultCode, data);
        }
        // City picker result. On success, cityName comes from address.getCity() and cityId from
        // address.getType(), with errCode 0.
        if (requestCode == 0) {
            getActivity();
            if (resultCode == Activity.RESULT_OK && data != null) {
                Address2 address = (Address2) data
                        .getSerializableExtra("city");
                JSONObject res = new JSONObject();
                JSONObject cityObject = new JSONObject();
                try {
                    cityObject.put("cityName", address.getCity());
                    cityObject.put("cityId", address.getType());
                    res.put("ret", cityObject);
                    res.put("errCode", 0);
                    webView.loadUrl("javascript:oibridge.chooseCityRet('"
                            + escapeJs(res.toString()) + "')");
                } catch (Exception e1) {
                }
            } else {
                // A cancelled picker or a missing intent answers chooseCityRet with errCode 1.
                JSONObject res = new JSONObject();
                JSONObject cityObject = new JSONObject();
                try {
                    cityObject.put("cityId", "");
                    cityObject.put("cityId", 0);
                    res.put("ret", cityObject);
                    res.put("errCode", 1);
                    webView.loadUrl("javascript:oibridge.chooseCityRet('"
                            + escapeJs(res.toString()) + "')");
                } catch (Exception e1) {
                }
            }
        }
        // The camera wrote its photo to imagePath, set by openCamera. That same path is passed to
        // the crop step as both input and output.
        if (requestCode == 2) {
            Log.e("web:", imagePath);
            getActivity();
            if (resultCode == Activity.RESULT_OK
                    && StringUtils.isNotBlank(imagePath)) {
                // withData false makes the crop write to imagePath, and the result comes back
                // under request code 5.
                cropImage(Uri.fromFile(new File(imagePath)), false);
            } else {
                sendEmptyImageResult();
            }
        }
        // Gallery result: the picked content URI is cropped with return-data on, and the bitmap
        // comes back under request code 4.
        if (requestCode == 3) {
            if (data == null) {
                sendEmptyImageResult();
            } else {
                cropImage(data.getData(), true);
            }
        }
        // The cropped bitmap is saved as a PNG named from the time to the second under
        // /365Gift/images, and then uploaded.
        if (requestCode == 4) {
            String path;
            if (data != null) {
                Bundle extras = data.getExtras();
                String dir = Environment.getExternalStorageDirectory()
                        .toString()
                        + "/365Gift/images";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Two crops in the same second produce the same file name, so the later file
                // replaces the earlier one.
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date()) + ".png";
                path = dir + "/" + fileName;
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (photo != null) {
                        try {
                            // The upload starts only after the bitmap is saved; if saving throws
                            // IOException, the stack trace is printed and the page gets no reply.
                            BitmapSaver.saveBitmap(photo, path);
                            fetchImageAndReturn(path);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                sendEmptyImageResult();
            }
        }
        else if(requestCode == 5){
            // Request 5 checks that the crop actually produced the file before uploading; a blank
            // path or a missing file gets the empty reply.
            if(StringUtils.isNotBlank(imagePath)){
                File file = new File(imagePath);
                if(!file.exists()){
                    sendEmptyImageResult();
                    return;
                }
                fetchImageAndReturn(imagePath);
                return;
            }
            sendEmptyImageResult();
        }
    }

    /**
     * Uses getActivity() here; the receivers were registered on the activity, so they must be
     * unregistered from that same activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reloadReceiver);
        getActivity().unregisterReceiver(shareResultReceiver);
        getActivity().unregisterReceiver(payViewReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 300x300. withData chooses how the result
     * returns: as a bitmap in the intent (request 4) or written to imagePath (request 5). Without
     * data, imagePath must be non-null, because new File(null) throws NullPointerException.
     */
    public void cropImage(Uri uri, boolean withData) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", withData);
        if (!withData) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The request code encodes the return mode so onActivityResult knows whether to read
        // extras or the file.
        startActivityForResult(intent, withData ? 4 : 5);
    }

    /**
     * Downloads the share picture and then shares whatever the outcome: error and cancel still
     * share, just without a local image. Only success with an existing file sets the image path. A
     * loading dialog is shown from start to finish.
     */
    public void prepareShareImage(final ShareContent content) {
        // The file name is the URL's hashCode, which can be negative, for example "-123.jpg";
        // equal URLs map to the same file.
        final ImageDownloadTask task = new ImageDownloadTask(
                content.getPicUrl(), shareImageDir, content.getPicUrl()
                .hashCode() + ".jpg", new ImageDownloadTask.DownloadCallback() {

            @Override
            public void onStart() {
                showLoadingDialog("请稍候...");
            }

            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onError(ApiException exception) {
                dismissLoadingDialog();
                shareToPlatform(content);
            }

            @Override
            public void onSuccess(File file) {
                dismissLoadingDialog();
                if (file.exists()) {
                    content.setImagePath(file.getAbsolutePath());
                }
                shareToPlatform(content);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showToast("已经取消");
                shareToPlatform(content);
            }

        });
        task.execute();
    }

    /**
     * Uses the application context, so a toast can be shown even when getActivity() returns null.
     */
    @Override
    public void showToast(final String message) {
        Toast.makeText(MyApplication.getInstance()
                .getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Posts a loginRet reply with errCode 0 on success and 1 on failure; posting lets it be called
     * from StoreApi callbacks on any thread.
     */
    public void notifyLoginResult(final boolean result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject res = new JSONObject();
                try {
                    res.put("errCode", result ? 0 : 1);
                    webView.loadUrl("javascript:oibridge.loginRet('"
                            + escapeJs(res.toString())
                            + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls loadUrl on the caller's thread; the broadcast receiver calls it on the main thread.
     * Example: (true, "weibo") sends {"ret":{"type":"weibo"},"errCode":0}.
     */
    public void notifyShareResult(boolean result, String type) {
        JSONObject res = new JSONObject();
        JSONObject ret = new JSONObject();
        try {
            ret.put("type", type);
            res.put("ret", ret);
            res.put("errCode", result ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:oibridge.doShareRet('"
                + escapeJs(res.toString())
                + "')");
        // With an event id set, the same result is logged as {type: "0"} for success or {type:
        // "1"} for failure.
        if (StringUtils.isNotBlank(shareEventId)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(type, result ? "0" : "1");
            Analytics.onEvent(
                    MyApplication.getInstance().getApplicationContext(),
                    shareEventId, map);
        }
    }

    /**
     * Launches the camera with a timestamped JPEG under /365Gift/images as its output. The result
     * comes back under request code 2.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // imagePath holds the directory only until the file name is appended below; after that it
        // is the full file path that the later steps read.
        imagePath = Environment.getExternalStorageDirectory().toString()
                + "/365Gift/images";
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";
        File dir = new File(imagePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(imagePath, fileName);
        imagePath = imagePath + "/" + fileName;
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tmp));
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                1);
        startActivityForResult(cameraIntent, 2);
    }

    /**
     * Opens an SMS composer with the share text. If an image file exists, it switches to
     * ACTION_SEND with the image attached.
     */
    public void sendSms(ShareContent content) {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content.getText());
        if (content.getImageFile() != null && content.getImageFile().exists()) {
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(content.getImageFile()));
            // Intent.setType clears any data URI previously set, so the "smsto:" URI is dropped
            // when the image is attached.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
        }
        startActivity(intent);
    }

    /**
     * Escapes a JSON string so it can sit inside the single-quoted JS literal used by every reply.
     * Backslashes are doubled first so the backslashes added later are not doubled again. Example:
     * {"a":"it's"} becomes {\"a\":\"it\'s\"}. U+2028 and U+2029 are escaped because JavaScript
     * string literals may not contain them raw. A null argument throws NullPointerException.
     */
    public String escapeJs(String json) {
        return json.toString().trim().replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\f", "\\f")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Replies getUserRet with the logged-in user's uid, a hashed token, the device udid and, if a
     * city is saved, its id. Any exception ends the method without a reply.
     */
    public void sendUserInfo() {
        LoginInfo loginInfo = MyApplication.getInstance().getUserInfo();
        JSONObject result = new JSONObject();
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", loginInfo.getType() + "");
            // tok is the MD5 of the uid and raw token joined as text; for type 42 and token "abc",
            // the hashed input is "42abc". The raw token is not sent.
            ret.put("tok", Md5.md5(loginInfo.getType() + loginInfo.getToken()));
            ret.put("udid", DeviceInfo.getUdid(MyApplication.getInstance()
                    .getApplicationContext()));
            Address2 address = SharedPrefs.getCity(MyApplication
                    .getInstance().getApplicationContext());
            // cityId is included only when a city is saved with a non-zero id.
            if (address != null && address.getType() != 0) {
                ret.put("cityId", address.getType() + "");
            }
            result.put("ret", ret);
            // errCode is sent here as the string "0", where the other replies send a number.
            result.put("errCode", "0");
            webView.loadUrl("javascript:oibridge.getUserRet('"
                    + escapeJs(result.toString())
                    + "')");
        } catch (Exception e) {
        }
    }

    /**
     * Opens the system share sheet. The stream is added only when a local image path is set. The
     * text is the share text followed directly by the URL, with no separator.
     */
    public void shareToSystem(ShareContent content) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        if (StringUtils.isNotBlank(content.getImagePath())) {
            mIntent.setType("image/plain");
            mIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(content.getImagePath())));
        } else {
            mIntent.setType("text/plain");
        }
        mIntent.putExtra(Intent.EXTRA_TEXT, content.getText() + content.getUrl());
        startActivity(mIntent);
    }

    /**
     * Reports which bridge functions exist. The argument is a URL-encoded JSON array of names.
     * Example: ["login","foo"] gives ret {"login":1,"foo":0}. A name repeated in the input ends up
     * as one key. Decoding or parse errors give errCode 1 with no ret.
     */
    @JavascriptInterface
    public void checkApi(String api) {
        JSONObject res = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            String url = api;
            // URLDecoder turns '+' into a space, so the page must percent-encode a literal plus.
            url = URLDecoder.decode(url, "utf-8");
            JSONArray arr = new JSONArray(url);
            ArrayList<String> list = new ArrayList<String>();
            list.add("checkApi");
            list.add("closeWeb");
            list.add("closeWeb");
            list.add("fullScreen");
            list.add("setNoticeSwitch");
            list.add("chooseCity");
            list.add("getNoticeSwitch");
            list.add("payView");
            list.add("delAlarm");
            list.add("setMenu");
            list.add("setMenu2");
            list.add("umengEvent");
            list.add("chooseImage");
            list.add("login");
            list.add("getUser");
            list.add("doShare");
            list.add("OIEvent");
            list.add("setAlarm");
            list.add("checkAlarm");
            list.add("openSysWeb");
            for (int i = 0; i < arr.length(); i++) {
                String tmp = arr.optString(i);
                boolean ret = list.contains(tmp);
                jsonObject.put(tmp, ret ? 1 : 0);
            }
            res.put("ret", jsonObject);
            res.put("errCode", 0);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                res.put("errCode", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON is escaped here, before sending, so the code-3 branch can use it as it is.
        Message message = handler.obtainMessage();
        message.obj = escapeJs(res.toString());
        message.what = 3;
        handler.sendMessage(message);
    }

    /**
     * Opens the city picker under request code 0; onActivityResult turns its result into
     * chooseCityRet.
     */
    @JavascriptInterface
    public void chooseCity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChooseCityActivity.class);
        intent.putExtra("just", true);
        intent.putExtra("save", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows a two-item dialog: index 0 opens the camera and index 1 opens the gallery. Both paths
     * end in chooseImageRet, either from the upload or from sendEmptyImageResult.
     */
    @JavascriptInterface
    public void chooseImage() {
        DialogHelper.showListDialog(getActivity(), "选择",
                new String[]{"拍照", "从相册选取"}, new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (which == 0) {
                            openCamera();
                        } else if (which == 1) {
                            openGallery();
                        }
                    }
                });
    }

    /**
     * Only sends message 5; the page's reply is the fixed {"errCode":0} built in handler.
     */
    @JavascriptInterface
    public void closeWeb() {
        handler.sendEmptyMessage(5);
    }

    /**
     * Needs shareHelper to be set, which parseAndShare does. With one channel, the type key
     * selects a ShareManager call, the system share sheet or SMS. With several channels, a chooser
     * limited to them is shown. With none, the general share chooser is shown.
     */
    public void shareToPlatform(ShareContent content) {
        int[] channels = shareHelper.parseChannels(content.getType());
        if (channels != null && channels.length != 0) {
            if (channels.length == 1) {
                if (StringUtils.isNotBlank(content.getType())) {
                    if (content.getType().equals(weixinPlatform)) {
                        shareHelper.shareWeixin(content, getActivity(), true);
                    } else if (content.getType().equals(qzonePlatform)
                            || content.getType().equals(txWeiboPlatform)) {
                        shareToSystem(content);
                    } else if (content.getType().equals(qqPlatform)) {
                        shareHelper.shareQzone(content, getActivity());
                    } else if (content.getType().equals(renrenPlatform)) {
                        shareHelper.shareSnsWithAuth(content, getActivity());
                    } else if (content.getType().equals(smsPlatform)) {
                        sendSms(content);
                    } else if (content.getType().equals(weixinTimelinePlatform)) {
                        shareHelper
                                .shareWeixin(content, getActivity(), false);
                    } else if (content.getType().equals(weiboPlatform)) {
                        shareHelper.shareSnsWithAuth(content,
                                getActivity());
                    }
                }
            } else {
                // The empty int array and null are passed through to ShareManager unchanged; their
                // meaning is defined there.
                shareHelper.shareWithChannels(
                        getActivity(), "分享", content,
                        channels, new int[]{}, null);
            }
        } else {
            shareHelper.share(getActivity(), content, new int[]{},
                    null);
        }
    }

    /**
     * Uploads a local image and replies chooseImageRet with a single image URL. A missing config,
     * an empty built URL or an upload error all give the empty reply.
     */
    public void fetchImageAndReturn(final String imageUri) {
        UploadHelper.uploadFileByPath(getActivity(), imageUri,
                new Callback<UploadConfig>() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onItem(int responseCode,
                                       final UploadConfig config) {
                        Log.e("web", "success");
                        // A response with no usable URL is treated as a failure.
                        if (config == null
                                || StringUtils.isBlank(config.buildUrl())) {
                            sendEmptyImageResult();
                            return;
                        }
                        // The upload callback may run off the main thread, so the reply is posted
                        // to handler before the WebView is touched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject res = new JSONObject();
                                    JSONObject dataObject = new JSONObject();
                                    JSONArray arr = new JSONArray();
                                    arr.put(config.buildUrl());
                                    dataObject.put("images", arr);
                                    res.put("errCode", 0);
                                    res.put("ret", dataObject);
                                    webView.loadUrl("javascript:oibridge.chooseImageRet('"
                                            + escapeJs(res.toString())
                                            + "')");
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onResult(ApiException ex) {
                        Log.e("web", "fail:" + ex.getMessage());
                        sendEmptyImageResult();
                    }
                });
    }

    /**
     * A blank argument returns at once with no reply.
     */
    @JavascriptInterface
    public void doShare(String shareInfo) {
        if (StringUtils.isBlank(shareInfo)) {
            return;
        }
        parseAndShare(shareInfo);
    }

    /**
     * Fills the fields a share needs. Description is set before the text default, so blank text
     * gives a description without the trailing full stop that the default text has.
     */
    public void fillShareDefaults(ShareContent content) {
        if (StringUtils.isBlank(content.getTitle())) {
            content.setTitle("生日管家");
        }
        if (StringUtils.isNotBlank(content.getText())) {
            content.setDescription(content.getText());
        } else {
            content.setDescription("来自生日管家的分享");
        }
        if (StringUtils.isBlank(content.getText())) {
            content.setText("来自生日管家的分享。");
        }
    }

    /**
     * Each call creates a new ShareManager with this fragment's listener. The call decodes and
     * parses the page's JSON into a ShareContent, then shares, downloading images first if needed.
     * Any decoding or parsing error shows a toast and sends no reply.
     */
    public void parseAndShare(String jsonShareInfo) {
        shareHelper = new ShareManager();
        shareHelper.setShareListener(shareListener);
        try {
            jsonShareInfo = URLDecoder.decode(jsonShareInfo, "utf-8");
            JSONObject jsonObject = new JSONObject(jsonShareInfo);
            final ShareContent content = new ShareContent();
            content.setPicUrl(jsonObject.optString("pic_url"));
            content.setText(jsonObject.optString("text"));
            content.setThumb(jsonObject.optString("thumb_url"));
            content.setTitle(jsonObject.optString("title"));
            content.setUrl(jsonObject.optString("url"));
            content.setType(jsonObject.optString("type"));
            fillShareDefaults(content);
            // When both a thumbnail and a picture are given, both downloads start. Only the
            // picture download triggers the share, so the share happens once. A thumbnail alone
            // triggers the share from its own download.
            if (StringUtils.isNotBlank(content.getPicUrl())
                    || StringUtils.isNotBlank(content.getThumb())) {
                if (StringUtils.isNotBlank(content.getThumb())) {
                    downloadShareThumb(content);
                }
                if (StringUtils.isNotBlank(content.getPicUrl())) {
                    prepareShareImage(content);
                }
            } else {
                shareToPlatform(content);
            }
        } catch (Exception e1) {
            // Decoding or JSON errors end here; the page receives no doShareRet.
            showToast("分享参数不对");
            e1.printStackTrace();
        }
    }

    /**
     * Checked through StoreApi with the application context, so it does not depend on the fragment
     * being attached.
     */
    @Override
    public boolean isNetworkAvailable() {
        return StoreApi.isNetworkAvailable(MyApplication.getInstance()
                .getApplicationContext());
    }

    /**
     * Opens a gallery picker under request code 3. If no app can handle it, the page receives the
     * empty image reply right away.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到相册相关可用程序");
            sendEmptyImageResult();
        }
    }

    /**
     * Posted to handler because sendUserInfo touches the WebView, and bridge methods run off the
     * main thread.
     */
    @JavascriptInterface
    public void getUser() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendUserInfo();
            }
        });
    }

    /**
     * Saves the uid and token sent by the page, then loads that user from StoreApi. Success or
     * failure is reported to the page through loginRet. Decoding or parse errors end with no
     * reply.
     */
    @JavascriptInterface
    public void login(String account) {
        try {
            String url = account;
            url = URLDecoder.decode(url, "utf-8");
            JSONObject jsonAccount = new JSONObject(url);
            String uid = jsonAccount.optString("uid");
            String tok = jsonAccount.optString("tok");
            SharedPrefs.saveToken(getActivity(), tok, uid);
            // Cancels any StoreApi requests already in flight before the user lookup starts.
            StoreApi.cancelAll();
            StoreApi.getUser(uid, new Callback<LoginResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onItem(int responseCode, LoginResult loginResult) {
                    // A null result returns without replying, so the page receives neither success
                    // nor failure.
                    if (loginResult == null) {
                        return;
                    }
                    notifyLoginResult(true);
                    Toast.makeText(
                            MyApplication.getInstance().getApplicationContext(),
                            "登录成功：", Toast.LENGTH_SHORT).show();
                    SharedPrefs.saveUserInfo(MyApplication.getInstance()
                            .getApplicationContext(), loginResult.getUser());
                    // After the user is saved, a gift-log broadcast is sent from the activity, and
                    // pending StoreApi requests are cancelled again.
                    BroadcastHelper
                            .sendGiftLogBroadcast(getActivity());
                    StoreApi.cancelAll();
                }

                @Override
                public void onResult(ApiException ex) {
                    notifyLoginResult(false);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Expects {"orderId","type","params"} and starts the matching payment: Alipay, UnionPay or
     * WeixinPay. A missing type or params object, or an unknown type, replies failure through
     * notifyPayResult. Decoding or parse errors are swallowed with no reply.
     */
    @JavascriptInterface
    public void payOrder(final String data) {
        try {
            String url = data;
            url = URLDecoder.decode(url, "utf-8");
            JSONObject obj = new JSONObject(url);
            // orderId is stored before validation, so even the failure reply carries the id the
            // page sent.
            orderId = obj.optString("orderId");
            String payName = obj.optString("type");
            JSONObject payParam = obj.optJSONObject("params");
            if (TextUtils.isEmpty(payName) || payParam == null) {
                notifyPayResult(false);
                return;
            }
            if (payName.equals("Alipay")) {
                startAlipay(payParam);
            } else if (payName.equals("UnionPay")) {
                startUnionPay(payParam);
            } else if (payName.equals("WeixinPay")) {
                startWeixinPay(payParam);
            } else {
                notifyPayResult(false);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Opens StorePayActivity under request code 1 with the order id, goods name and total fee.
     * onActivityResult has no branch for code 1; the payViewRet reply for this flow is built by
     * payViewReceiver, using the orderId stored here.
     */
    @JavascriptInterface
    public void payView(final String data) {
        try {
            String url = data;
            url = URLDecoder.decode(url, "utf-8");
            JSONObject obj = new JSONObject(url);
            orderId = obj.optString("orderId");
            String totalFee = obj.optString("totalFee");
            String goodsName = obj.optString("goodsName");
            String goodsImg = obj.optString("goodsImg");
            Intent intent = new Intent(getActivity(), StorePayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("name", goodsName);
            intent.putExtra("price", totalFee);
            startActivityForResult(intent, 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Logs an analytics event from {"eventId","label","attributes"} and replies umengEventRet with
     * errCode 0, or 1 if anything throws.
     */
    @JavascriptInterface
    public void umengEvent(String data) {
        try {
            String url = data;
            url = URLDecoder.decode(url, "utf-8");
            JSONObject jsonObject = new JSONObject(url);
            String eventId = jsonObject.optString("eventId");
            String label = jsonObject.optString("label");
            JSONObject attributes = jsonObject.optJSONObject("attributes");
            Map<String, String> map = new HashMap<String, String>();
            if (attributes != null) {
                Iterator<String> keys = attributes.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each attribute value is cast to String; a number or any other non-string
                    // value throws ClassCastException, and the page then receives errCode 1.
                    String value = (String) attributes.opt(key);
                    map.put(key, value);
                }
            }
            // Overload choice: a non-empty attributes map wins, then a non-blank label, otherwise
            // the bare event id.
            if (map.size() > 0) {
                Analytics.onEvent(MyApplication.getInstance()
                        .getApplicationContext(), eventId, map);
            } else if (StringUtils.isNotBlank(label)) {
                Analytics.onEvent(MyApplication.getInstance()
                        .getApplicationContext(), eventId, label);
            } else {
                Analytics.onEvent(MyApplication.getInstance()
                        .getApplicationContext(), eventId);
            }
            // The success reply is posted only after the analytics call returns without throwing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject res = new JSONObject();
                    try {
                        res.put("errCode", 0);
                        webView.loadUrl("javascript:oibridge.umengEventRet('"
                                + escapeJs(res.toString())
                                + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Posted to handler as well, because this catch runs on the bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject res = new JSONObject();
                    try {
                        res.put("errCode", 1);
                        webView.loadUrl("javascript:oibridge.umengEventRet('"
                                + escapeJs(res.toString())
                                + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the "url" field of the decoded JSON in an external viewer. A blank URL or a parse
     * error does nothing, and no reply is sent in either case.
     */
    @JavascriptInterface
    public void openSysWeb(final String data) {
        try {
            String url = data;
            url = URLDecoder.decode(url, "utf-8");
            JSONObject jsonObject = new JSONObject(url);
            final String url2 = jsonObject.optString("url");
            // startActivity is posted to handler so it runs on that thread rather than on the
            // bridge thread.
            if (StringUtils.isNotBlank(url2)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url2);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Downloads the thumbnail to shareImageDir under a "t"-prefixed hash name, so it cannot
     * collide with the picture's file. On success it replaces the thumb URL with the local path.
     */
    public void downloadShareThumb(final ShareContent content) {
        if (StringUtils.isNotBlank(content.getThumb())) {
            ImageDownloadTask task = new ImageDownloadTask(
                    content.getThumb(), shareImageDir, "t"
                    + content.getThumb().hashCode() + ".jpg",
                    new ImageDownloadTask.DownloadCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long progress, long max) {
                        }

                        @Override
                        public void onError(ApiException exception) {

                        }

                        @Override
                        public void onSuccess(File file) {
                            if (file.exists()) {
                                content.setThumb(file.getAbsolutePath());
                            }
                            // The share is triggered here only when there is no picture URL;
                            // otherwise prepareShareImage triggers it.
                            if (StringUtils.isBlank(content.getPicUrl())) {
                                shareToPlatform(content);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                    });
            task.execute();
        }
    }
}
