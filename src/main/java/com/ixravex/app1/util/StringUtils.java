/*
 * Static string helpers: decimal formatting, blank checks and truncation, a double-hashed
 * signature for a timestamp, phone and email checks, reducing a mobile number to its 11 digits,
 * and rewriting links and site URLs in text. No method keeps state between calls.
 */
package com.ixravex.app1.util;

import android.text.TextUtils;
import com.ixravex.app1.util2.Md5;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static String formatDecimal(double n) {
		// "#.00" always shows two decimals and drops a zero integer part: 3.456 gives "3.46" and
		// 0.5 gives ".50".
		DecimalFormat myformat = new DecimalFormat("#.00");
		return myformat.format(n);
	}

	public static String buildSignature(int now) {
		String pkey = "OI$$@" + now + "&"
				+ "YOUR_API_KEY";

		// The key string is hashed twice, the second hash taken over the string result of the
		// first.
		return Md5.md5(Md5.md5(pkey));
	}

	public static String truncate(int length, String str) {
		if (isBlank(str)) {
			return str;
		}
		if (str.length() > length) {
			// Keeps length characters and then adds three dots, so truncate(5, "abcdefg") gives
			// "abcde...", which is length+3 long.
			return str.substring(0, length) + "...";
		}
		return str;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}

		// A string of only whitespace also counts as blank.
		if (str.trim().equals("")) {
			return true;
		}

		return false;
	}

	public static boolean isMobileNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		Pattern mPattern = Pattern
				.compile("(?:\\+?0?86)?-?1\\d{2}-?\\d{4}-?\\d{4}$");
		Matcher matcher = mPattern.matcher(number);

		return matcher.matches();
	}

	public static String normalizeMobile(String inMobile) {
		if (TextUtils.isEmpty(inMobile)) {
			return "";
		}
		String mobile = inMobile;
		// remove invalid characters
		mobile = mobile.replaceAll("-", "");
		mobile = mobile.replace(" ", "");
		mobile = mobile.replace("(", "");
		mobile = mobile.replace(")", "");

		// After stripping, the country-code and 17951 prefixes are dropped and group 1 keeps the
		// 11 digits; "(+86) 138-1234-5678" becomes "13812345678", and any other input gives "".
		Pattern mPattern = Pattern.compile("^(?:\\+?0?86)?(?:17951)?(1\\d{10})$");
		Matcher m = mPattern.matcher(mobile);

		if (m.find()) {
			mobile = m.group(1);
		} else {
			mobile = "";
		}
		return mobile;
	}

	public static String linkify(String content) {
		// web addresses in the content are wrapped in links
		return content.replaceAll("((?:https|http)://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]*)", "<a href=\"$1\">$1</a>");
	}

	public static boolean isEmail(String strEmail) {
		// Whitespace around the address is allowed; strEmail must be non-null, because
		// Pattern.matcher throws on null.
		String strPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 判断字符串是否为数字，只能是阿拉伯数字
	 */
	public static boolean isDigits(String source) {
		if (isBlank(source)) {
			return false;
		}
		// isBlank has already rejected empty input, so the * never matches an empty string here;
		// digits padded with spaces fail.
		String strPattern = "^[0-9]*$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(source);
		return m.matches();
	}
	
	/**
	 * 将链接中的站点地址改为带 ~ddga 路径的地址，空链接返回站点首页
	 */
	public static String normalizeUrl(String url) {
		if (StringUtils.isBlank(url)) {
			return "http://m.cakeshop.example/";
		} else {
			try {
				url = url.replace("m.cakeshop.example", "m.cakeshop.example/~ddga/");
				// The first replace leaves a double slash when the host is already followed by
				// "/", so "host/x" becomes "host/~ddga//x" and then "host/~ddga/x".
				url = url.replace("~ddga//", "~ddga/");
			} catch (Exception e) {
				return url;
			}

		}
		return url;
	}

}
