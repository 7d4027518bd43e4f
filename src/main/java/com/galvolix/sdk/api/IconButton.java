/*
 * A draggable floating button that opens GalvoLixActivity when tapped. dispatchTouchEvent follows
 * each gesture from down through move to up, keeping the last raw screen point in mX and mY and
 * the drag state in isDragging across those events. Moves change the FrameLayout margins through
 * updateUI. On release, a gesture that never became a drag calls startApp, and snapToEdge then
 * pins the button to the nearer side of its parent. The button must sit in a FrameLayout, because
 * both helpers cast its layout params to FrameLayout.LayoutParams.
 */
package com.galvolix.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvolix.sdk.activity.GalvoLixActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 图标按钮.点击跳转到具体页面,可以拖动图标.
 */
class IconButton extends Button {

    private float mX;
    private float mY;

    /** 是否处于拖动状态(为true时抬起不触发点击). */
    private boolean isDragging = false;

    public IconButton(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Because this returns true and never calls super, every event is consumed here, and
        // onTouchEvent and click listeners never run. Other actions, such as pointer or cancel
        // events, fall through and change no state.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mX = ev.getRawX();
                mY = ev.getRawY();
                isDragging = false; // 默认都是未拖动

                break;
            case MotionEvent.ACTION_MOVE:

                float moveX = ev.getRawX();
                float moveY = ev.getRawY();

                // A drag starts only after the finger moves more than half the button's size from
                // the down point. For a 120 px wide button that means more than 60 px sideways, so
                // small jitter still counts as a tap.
                if (!isDragging && (Math.abs(moveX - mX) > getWidth() / 2 || Math.abs(moveY - mY) > getHeight() / 2)) {
                    isDragging = true;
                }

                if (isDragging) {
                    // updateUI adds the distance from the stored anchor to the margins, for
                    // example a margin of 100 with mX at 300 and moveX at 340 gives 140. The
                    // anchor must then move to this point, or the next move would add the same
                    // distance again.
                    updateUI(moveX, moveY);

                    // 刷新锚点
                    mX = moveX;
                    mY = moveY;
                }

                break;
            case MotionEvent.ACTION_UP:

                if (!isDragging) { // 触发了点击事件
                    startApp();
                }

                isDragging = false;

                mX = -1;
                mY = -1;

                // This runs after every release, taps included, so the button always ends on the
                // left or right edge.
                snapToEdge();
                break;
        }

        return true;
    }

    /**
     * 打开APP.
     */
    private void startApp() {
        // 统计点击事件
        MobclickAgent.onEvent(getContext(), "vsgame_click");

        Intent intent = new Intent();
        // NEW_TASK lets the start work from a non-Activity context, and SINGLE_TOP reuses the
        // activity if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(getContext(), GalvoLixActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * 刷新界面.
     * 
     * @param moveX 当前X轴坐标(相对于屏幕)
     * @param moveY 当前Y轴坐标(相对于屏幕)
     */
    private void updateUI(float moveX, float moveY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.leftMargin = (int) (params.leftMargin + (moveX - mX));
        params.topMargin = (int) (params.topMargin + (moveY - mY));

        setLayoutParams(params);
    }

    private void snapToEdge() {

        ViewGroup parent = (ViewGroup) getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        /**
         * 
         * 父控件彼此都可以自定义自己的LayoutParams
         * 
         * RelativeLayout.LayoutParams FrameLayout.LayoutParams
         */
        int leftMargin = params.leftMargin;
        int topMargin = params.topMargin;

        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();

        // The left edge decides the side. With a 1080 px parent, a leftMargin of 600 is at least
        // 540, so the button moves to 1080 minus its width. The top margin changes only when the
        // button sticks out above or below the parent.
        if (leftMargin >= parentWidth / 2) { // 靠右吸附
            params.leftMargin = parentWidth - getWidth();
        } else {
            params.leftMargin = 0;
        }
        if (getHeight() + topMargin > parentHeight) { // 底部约束
            params.topMargin = parentHeight - getHeight();
        } else if (topMargin < 0) { // 顶部约束
            params.topMargin = 0;
        }

        setLayoutParams(params);
    }
}
