/*
 * Stand-in for Umeng's analytics SDK and its online-parameter server, which can't be had here.
 * Sessions are written to the log; the online parameters come from the .properties file that the
 * system property umeng.online.config names (none when it is unset).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static final Properties sOnlineConfig = new Properties();

    public static void onResume(Context context) {
        Log.i(TAG, "onResume: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause: " + context.getClass().getName());
    }

    /**
     * This reads the file at once, but Umeng's version fetches parameters from its server in the
     * background.
     */
    public static void updateOnlineConfig(Context context) {
        String file = System.getProperty("umeng.online.config");
        synchronized (sOnlineConfig) {
            sOnlineConfig.clear();
            if (file == null || file.length() <= 0) {
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                sOnlineConfig.load(in);
            } catch (IOException e) {
                Log.e(TAG, "updateOnlineConfig: " + e);
            }
        }
    }

    /** @return the online parameter key, "" when there is none. */
    public static String getConfigParams(Context context, String key) {
        synchronized (sOnlineConfig) {
            return sOnlineConfig.getProperty(key, "");
        }
    }
}
