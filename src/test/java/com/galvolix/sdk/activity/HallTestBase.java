/*
 * Shared setup for the hall tests: a GameServer from stubs/data starts before each test and stops
 * after it, and helpers drive the hall as a user would. openHall builds the hall, answers the
 * permission request and waits until both grids show two games; tapGame then taps a game and
 * returns the Intent it starts. waitFor underlies every wait, alternating main-looper idling with
 * real sleeps.
 */
package com.galvolix.sdk.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in game server around each test and opens the hall as a user would.
 */
public abstract class HallTestBase {

	static final String BASE = "http://127.0.0.1:8890/";
	public static final String SINGLE_GRID = "id_kk_single_game_grid_single";
	public static final String BATTLE_GRID = "id_kk_game_grid_battle";

	/**
	 * Tests that stop the server set this to null, so stopServer does not shut it down a second
	 * time.
	 */
	GameServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.launch("stubs/data");
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.shutdown();
		}
	}

	/**
	 * Idles the main looper until the value is neither null nor false, for at most 10 s.
	 */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		// The deadline is real time, because the replies being awaited come from other threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			// Any value that is neither null nor false ends the wait, so a Callable can return a
			// Boolean or the awaited object itself, as tapGame does with the started Intent.
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which is the only way out of the loop other than a result.
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The tab titles of the strip, in order. */
	public static List<TextView> titles(GalvoLixActivity hall) {
		// The indicator's first child is the navigator, and the navigator's second child holds the
		// title row.
		ViewGroup navigator = (ViewGroup) ((ViewGroup) hall.findViewById("id_kk_game_magic_indicator")).getChildAt(0);
		ViewGroup row = (ViewGroup) navigator.getChildAt(1);
		List<TextView> titles = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			titles.add((TextView) row.getChildAt(i));
		}
		return titles;
	}

	public static List<String> labels(GalvoLixActivity hall, String gridId) {
		GridView grid = grid(hall, gridId);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// getChildCount counts only the item views that have been laid out, so the list holds
			// the games on screen.
			labels.add(((TextView) grid.getChildAt(i).findViewById(hall.findViewId("id_text_game_label"))).getText().toString());
		}
		return labels;
	}

	public static GridView grid(BaseActivity activity, String id) {
		return (GridView) activity.findViewById(id);
	}

	static BridgeWebView.JsInterface page(BridgeWebView webView) {
		// Returns the object the WebView registered under JS_INTERFACE, which lets a test make the
		// page's calls.
		return (BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
	}

	static GalvoLixActivity openHall() throws Exception {
		return openHall(new Intent());
	}

	/**
	 * The hall, its permissions granted, with both grids filled from the server.
	 */
	public static GalvoLixActivity openHall(Intent intent) throws Exception {
		final GalvoLixActivity hall = Robolectric.buildActivity(GalvoLixActivity.class, intent).setup().get();
		// The permission request is started as an Activity; the user grants both.
		shadowOf(hall).getNextStartedActivity();
		hall.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED});
		// Each grid page also refreshes the list a second after it is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The battle grid is null until its page exists, so it is checked before any child count.
		waitFor(() -> grid(hall, BATTLE_GRID) != null && grid(hall, SINGLE_GRID).getChildCount() == 2
				&& grid(hall, BATTLE_GRID).getChildCount() == 2);
		return hall;
	}

	/**
	 * Taps a game of a grid and returns the Activity that the tap starts.
	 */
	static Intent tapGame(final GalvoLixActivity hall, String gridId, int position) throws Exception {
		GridView grid = grid(hall, gridId);
		// The position is also passed as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return waitFor(() -> shadowOf(hall).getNextStartedActivity());
	}
}
