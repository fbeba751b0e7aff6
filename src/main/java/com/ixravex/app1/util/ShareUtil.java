package com.ixravex.app1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tracking.stats.Analytics;
import com.ixravex.app1.Activity.WebBrowserActivity;

/**
 * Small shared helpers: sizes, image url suffixes, links, sharing and event tracking.
 */
public class ShareUtil {

	/** Image size query for the big detail banner. */
	public static String mainSuffix = "?imageView/2/w/640";
	/** Image size query for medium images. */
	public static String m2Suffix = "?imageView/2/w/320";
	/** Image size query for grid thumbnails. */
	public static String m3Suffix = "?imageView/2/w/240";

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void trackEvent(Context context, String eventId, String label) {
		Analytics.onEvent(context, eventId, label);
	}

	/**
	 * http(s) links open in the in-app browser; other links (app links) are viewed by whatever
	 * handles them.
	 */
	public static void openUrl(String url, Context context) {
		Intent intent;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			intent = new Intent(context, WebBrowserActivity.class);
			intent.putExtra("url", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Adds an image size query to an image url; blank urls are returned unchanged.
	 */
	public static String appendSuffix(String url, String suffix) {
		if (StringUtils.isBlank(url) || url.endsWith(suffix)) {
			return url;
		}
		return url + suffix;
	}

	/**
	 * Adds the referral tag as the "r" query parameter; a blank tag leaves the uri unchanged.
	 */
	public static String appendReferral(String uri, String ref) {
		if (StringUtils.isBlank(ref)) {
			return uri;
		}
		return uri + (uri.contains("?") ? "&" : "?") + "r=" + Uri.encode(ref);
	}

	/**
	 * Page showing the delivery range of a goods in a city for the typed address.
	 */
	public static String buildShippingUrl(int cityId, int goodsId, String address) {
		return "https://m.store.example/shipping/range?cityId=" + cityId + "&goodsId=" + goodsId
				+ "&address=" + Uri.encode(address == null ? "" : address);
	}

	/**
	 * Sends the text to a WeChat friend's chat.
	 */
	public static void shareImageToWeChat(Activity activity, String text) {
		WeChatShare.getInstance(activity).shareText(text, text, null);
	}

	public static int toOpaqueColor(int color) {
		return 0xFF000000 | color;
	}
}
