/*
 * Tests the floating icon that the SDK's show call adds to a host FrameLayout on a 720x1280 dp
 * mdpi screen, where one dp is one pixel. The icon is added once per container, follows the touch
 * delta while dragged, snaps inside the parent on release, and starts the hall when tapped without
 * a drag.
 */
package com.galvolix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvolix.sdk.activity.GalvoLixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class GalvoLixSDKTest {

    /** A host Activity whose content is a full-screen FrameLayout showing the icon. */
    private static FrameLayout host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        GalvoLixSDK.show(container);
        // Idles so that queued work from setup and show finishes before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showAddsTheIconOncePerContainer() {
        FrameLayout container = host();
        // A second show on the same container adds nothing.
        GalvoLixSDK.show(container);
        assertEquals(1, container.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // The icon is 80 px square and starts 360 px from the top.
        assertEquals(80, params.width);
        assertEquals(80, params.height);
        assertEquals(360, params.topMargin);

        // The host Activity created again (a rotation) shows the icon in its new container.
        FrameLayout recreated = host();
        assertEquals(1, recreated.getChildCount());
    }

    @Test
    public void dragMovesByTheDeltaAndSnapsInsideTheParent() {
        FrameLayout container = host();
        View icon = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        touch(icon, MotionEvent.ACTION_DOWN, 40, 400);
        touch(icon, MotionEvent.ACTION_MOVE, 70, 400);
        // A 30 px move leaves the margin at 0, while 60 px from the down point moves it by exactly
        // 60.
        assertEquals(0, params.leftMargin);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(60, params.leftMargin);
        touch(icon, MotionEvent.ACTION_MOVE, 400, 5000);
        // Margins follow the delta from the down point without clamping during the drag: 400 - 40
        // = 360 left, and 360 + (5000 - 400) = 4960 top.
        assertEquals(360, params.leftMargin);
        assertEquals(4960, params.topMargin);
        touch(icon, MotionEvent.ACTION_UP, 400, 5000);
        // Release snaps the icon into the bottom-right corner, and a drag is not a tap, so nothing
        // starts.
        assertEquals(container.getWidth() - 80, params.leftMargin);
        assertEquals(container.getHeight() - 80, params.topMargin);
        assertNull(shadowOf((Activity) container.getContext()).getNextStartedActivity());
    }

    @Test
    public void tapStartsTheHall() {
        FrameLayout container = host();
        View icon = container.getChildAt(0);
        touch(icon, MotionEvent.ACTION_DOWN, 40, 400);
        touch(icon, MotionEvent.ACTION_UP, 40, 400);
        // Down and up at the same point with no move count as a tap.
        Intent intent = shadowOf((Activity) container.getContext()).getNextStartedActivity();
        assertEquals(GalvoLixActivity.class.getName(), intent.getComponent().getClassName());
    }
}
