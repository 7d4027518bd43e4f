/*
 * Creates and keeps a per-install device id in private shared preferences, and derives a short
 * display form from its tail.
 */
package com.galvolix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DevUtils {

    private static final int SHOW_ID_LENGTH = 6;

    /**
     * 本设备的标识:第一次调用时生成,之后一直不变.
     */
    public static String getDevId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("galvolix_dev", Context.MODE_PRIVATE);
        String devId = sp.getString("dev_id", null);
        if (devId == null) {
            // A random UUID with its hyphens removed, which gives 32 hex characters.
            devId = UUID.randomUUID().toString().replace("-", "");
            // commit() writes synchronously, so the id is stored before it is returned.
            sp.edit().putString("dev_id", devId).commit();
        }
        return devId;
    }

    /**
     * 显示给玩家的短标识:设备标识的最后几位.
     */
    public static String getShowId(String devId) {
        if (devId == null || devId.length() <= SHOW_ID_LENGTH) {
            return devId;
        }
        // Keeps the last six characters; null and ids of six characters or fewer come back
        // unchanged.
        return devId.substring(devId.length() - SHOW_ID_LENGTH);
    }
}
