package com.velvoza.android.framework.utility.thirdpart.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng statistics: session reports and online parameters.
 */
public final class UmengSDK {
    /**
     * Pair each onResume with an onPause from the same activity, since Umeng counts a session
     * between them.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /** Asks Umeng to refresh the online parameters. */
    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    /**
     * @return The online parameter key, or defaultValue when it is empty.
     */
    public static String getConfigStringParams(Context context, String key, String defaultValue) {
        String value = MobclickAgent.getConfigParams(context, key);
        // Null and empty both count as unset, so an online parameter can never be set to the empty
        // string.
        if (value == null || value.length() <= 0) {
            value = defaultValue;
        }
        return value;
    }
}
