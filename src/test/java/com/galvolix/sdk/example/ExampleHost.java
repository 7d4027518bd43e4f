/*
 * Runs the host flow once and prints what it finds instead of asserting; the server shuts down in
 * finally, so a failure midway still stops it.
 */
package com.galvolix.sdk.example;

import static com.galvolix.sdk.activity.HallTestBase.BATTLE_GRID;
import static com.galvolix.sdk.activity.HallTestBase.SINGLE_GRID;
import static com.galvolix.sdk.activity.HallTestBase.labels;
import static com.galvolix.sdk.activity.HallTestBase.openHall;
import static com.galvolix.sdk.activity.HallTestBase.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvolix.sdk.activity.GalvoLixActivity;
import com.galvolix.sdk.api.GalvoLixSDK;
import com.galvolix.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part, run by the README's example command (not by the plain test run): starts
 * the stand-in game server, shows the icon in a host Activity's full-screen FrameLayout, taps it,
 * opens the hall that the tap asked for and prints its tabs and the games of each grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		GameServer server = GameServer.launch("stubs/data");
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			FrameLayout container = new FrameLayout(host);
			host.setContentView(container);
			GalvoLixSDK.show(container);

			View icon = container.getChildAt(0);
			long now = SystemClock.uptimeMillis();
			// Down and up at one point with no move count as a tap, which starts an Activity
			// rather than moving the icon.
			icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
			// Robolectric only records a started Intent and does not launch it, so the hall is
			// built from this Intent by hand below.
			Intent tap = shadowOf(host).getNextStartedActivity();
			System.out.println("the icon's tap starts " + tap.getComponent().getShortClassName());

			// openHall grants the permissions and waits until both grids show two games, so the
			// lists printed below are complete.
			GalvoLixActivity hall = openHall(tap);
			StringBuilder tabs = new StringBuilder("tabs:");
			for (TextView title : titles(hall)) {
				tabs.append(' ').append(title.getText());
			}
			System.out.println(tabs);
			// labels reads only the grid cells that have been laid out.
			System.out.println("single games: " + labels(hall, SINGLE_GRID));
			System.out.println("battle games: " + labels(hall, BATTLE_GRID));
		} finally {
			server.shutdown();
		}
	}
}
