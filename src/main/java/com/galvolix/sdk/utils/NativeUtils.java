/*
 * Small window helpers: one makes the status bar translucent on API 19 and above, the other reads
 * the status bar height in pixels from the framework dimension.
 */
package com.galvolix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class NativeUtils {

    /**
     * 透明状态栏.
     */
    public static void transStatusBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT on, so older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏高度,没有时为0.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
