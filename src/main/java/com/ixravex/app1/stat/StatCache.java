/*
 * Stores analytics events in an app-private file, one JSON object per line. Each write appends a
 * line, and readCache turns every line back into a JSONArray. While reading, readCache adds common
 * fields to each event's data according to its type. trimCache drops the whole file once it grows
 * past a byte limit, and deleteCache removes it after a read so the same events are not sent
 * twice.
 */
package com.ixravex.app1.stat;

import android.content.Context;
import android.text.TextUtils;

import com.ixravex.app1.event.ClickEvent;
import com.ixravex.app1.event.CrashEvent;
import com.ixravex.app1.event.CustomEvent;
import com.ixravex.app1.event.InitEvent;
import com.ixravex.app1.event.SessionEvent;
import com.ixravex.app1.util2.StatLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StatCache {

    /**
     * Deletes the whole file, not just its oldest lines, once its size in bytes exceeds length;
     * with 262144, a 300000-byte file is removed and a 200000-byte file is kept.
     */
    public static void trimCache(Context context, int length) {
        File cache = new File(context.getFilesDir(), "octinn_stat_cache.db");
        // File.length returns 0 for a file that does not exist, so this logs 0 before the exists
        // check.
        StatLog.error("delete _-------------------filesize:" + cache.length());
        if (cache.exists()) {
            if (cache.length() > length){
                StatLog.error("delete _-----------------------> file");
                cache.delete();
            }
        }
    }

    /**
     * Context.deleteFile returns false when there was no file to delete.
     */
    public static boolean deleteCache(Context context) {
        return context.deleteFile("octinn_stat_cache.db");
    }


    /**
     * Write string line to file in append mode
     *
     * @param filename filename
     * @param line     line to write
     * @return true: success false:failed
     */
    public static boolean writeFile(Context context, String filename, String line) {
        OutputStream out = null;
        try {
            // MODE_APPEND keeps the earlier lines and creates the file if it is absent, so each
            // call adds exactly one record.
            out = context.openFileOutput(filename, Context.MODE_APPEND);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            bw.write(line);
            // The newline is the record separator that readCache splits on; JSONObject.toString
            // escapes newlines inside values, so each event stays on one line.
            bw.newLine();
            bw.flush();
            // Closing the writer also closes the stream; the finally block covers the path where
            // an exception is thrown before this point.
            bw.close();
            return true;
        } catch (IOException e) {
            StatLog.error("--->write line failed, e:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException.
        return false;
    }

    public static boolean writeCache(Context context, JSONObject jsonObject) {
        return writeFile(context, "octinn_stat_cache.db", jsonObject.toString());
    }

    public static boolean hasCache(Context context) {
        File cache = new File(context.getFilesDir(), "octinn_stat_cache.db");
        return cache.exists();
    }

    /**
     * Returns an empty array when the file is missing or unreadable; blank lines and lines that
     * fail to parse are skipped, and the rest are kept in file order.
     */
    public static JSONArray readCache(Context context) {
        FileInputStream in = null;
        // convert stream to JSONArray
        JSONArray array = new JSONArray();
        try {
            in = context.openFileInput("octinn_stat_cache.db");
            BufferedReader bf = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String line;
            while ((line = bf.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                try {
                    JSONObject obj = new JSONObject(line);
                    // Each line needs a "data" object and an int "type"; if either is missing, a
                    // JSONException drops only that line.
                    JSONObject data = obj.getJSONObject("data");
                    // Types 1, 2, 3, 4 and 6 get fields added in place to data, which lives inside
                    // obj; any other type is kept unchanged.
                    switch (obj.getInt("type")) {
                        case 1:
                            InitEvent.addDeviceInfo(data);
                            break;
                        case 2:
                            SessionEvent.addCommonParams(data);
                            break;
                        case 3:
                            ClickEvent.addCommonParams(data);
                            break;
                        case 4:
                            CrashEvent.addCommonParams(data);
                            break;
                        case 6:
                            CustomEvent.addCommonParams(data);
                            break;
                    }
                    array.put(obj);
                } catch (JSONException e) {
                    StatLog.error("parse line failed:" + line + e.getMessage());
                }
            }
            bf.close();
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return array;
    }

}
