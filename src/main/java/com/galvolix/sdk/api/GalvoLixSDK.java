package com.galvolix.sdk.api;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galvolix.sdk.utils.UIUtils;

/**
 * SDK入口.
 */
public class GalvoLixSDK {

    /** 悬浮图标. */
    private static IconButton mApiIcon;

    private GalvoLixSDK() {
    }

    /**
     * 显示图标.
     * 
     * @param container 一个全屏的FrameLayout布局
     */
    public static final void show(FrameLayout container) {
      
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) (container.getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(outMetrics);

        // A container that doesn't hold the icon yet (the first call, or a host Activity created
        // again) gets a new one. A later call with the same container adds no second icon.
        if (mApiIcon == null || mApiIcon.getParent() != container) {
            mApiIcon = new IconButton(container.getContext());
            mApiIcon.setBackgroundResource(UIUtils.getDrawableId(container.getContext(), "galvolix_icon"));
            // The side is 120 px on a 1080 px reference width, scaled to the screen width, so a
            // 720 px wide screen gives 80 x 80. The top margin is half the screen width.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (outMetrics.widthPixels * 120 / (float) UIUtils.DEF_WIDTH), (int) (outMetrics.widthPixels * 120 / (float) UIUtils.DEF_WIDTH));
            lp.topMargin = outMetrics.widthPixels / 2;
            container.addView(mApiIcon, lp);
        }
    }
}
