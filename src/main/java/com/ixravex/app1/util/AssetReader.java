/*
 * Reads a whole asset file into a string decoded as UTF-8, and returns the initial empty text when
 * opening or reading throws.
 */
package com.ixravex.app1.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetReader {

  public static String readAsset(Context context, String fileName) {
    InputStream input;
    String text = "";
    try {
      input = context.getResources().getAssets().open(fileName);
      // A single read call into a buffer sized by available() supplies the bytes that get decoded.
      int size = input.available();
      byte[] buffer = new byte[size];
      input.read(buffer);
      text = EncodingUtils.getString(buffer, "UTF-8");
    } catch (Exception e) {
    }
    return text;
  }
}
