// Stand-in for an obfuscated APK channel reader (not available): the app ships no channel
// block in its APK, so there is nothing to read; a(File) gives no channel info and b(File) no
// entries.
package com.b.a.a;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class c {

    public static b_2 a(File apkFile) {
        return null;
    }

    public static Map<String, String> b(File apkFile) {
        return new HashMap<String, String>();
    }
}
