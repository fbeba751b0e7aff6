/*
 * Wraps the WeChat SDK to send a web page, an image or a text message. Each instance creates its
 * own IWXAPI and registers the app id with it on construction. The public share methods fill one
 * SDK media object and pass it to send, which adds the title, the description and an optional PNG
 * thumbnail. send then picks the chat or the timeline scene from the friends flag fixed at
 * creation.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sends a web page, an image or a text to WeChat, to a friend's chat or to the timeline.
 */
public class WeChatShare {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private final Context context;
    private final IWXAPI api;
    /**
     * true sends to a friend's chat (the session scene) and false sends to the timeline; the
     * one-argument getInstance passes true.
     */
    private final boolean friends;

    private WeChatShare(Context context, boolean friends) {
        this.context = context;
        this.friends = friends;
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    public static WeChatShare getInstance(Context context) {
        return getInstance(context, true);
    }

    public static WeChatShare getInstance(Context context, boolean friends) {
        // Every call makes a new instance that registers again; no instance is cached.
        return new WeChatShare(context, friends);
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public void shareWebPage(String url, String thumbUrl, String description, String title) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        send(page, title, description, null);
    }

    public void shareWebPageWithResource(String url, int resourceId, String description, String title) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        // The drawable resource is decoded here and sent as the message thumbnail; this is the
        // only share method that passes a thumbnail to send.
        send(page, title, description, BitmapFactory.decodeResource(context.getResources(), resourceId));
    }

    public void shareLocalImage(String path, String text, String title) {
        WXImageObject image = new WXImageObject();
        image.imagePath = path;
        send(image, title, text, null);
    }

    public void shareRemoteImage(String url, String text, String title) {
        WXImageObject image = new WXImageObject();
        image.imageUrl = url;
        send(image, title, text, null);
    }

    public void shareText(String text, String description, String title) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        send(textObject, title, description, null);
    }

    private void send(WXMediaMessage.IMediaObject object, String title, String description, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; the bitmap is encoded
            // at its decoded size.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two sends in the same
        // millisecond get the same id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = friends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
