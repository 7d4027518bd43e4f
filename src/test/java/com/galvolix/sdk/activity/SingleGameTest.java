/*
 * Tests the single-player screen of MatchBattleActivity. The page's singleStart and singleOver
 * calls, sent through the JS bridge by pageSends, drive the loading view, the result panel and the
 * current, day-best and all-time scores. Restart reloads the page, change game finishes the
 * Activity, and a missing openMode finishes it at once.
 */
package com.galvolix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest extends HallTestBase {

	private static MatchBattleActivity open(Intent intent) {
		return Robolectric.buildActivity(MatchBattleActivity.class, intent).setup().get();
	}

	private static void pageSends(MatchBattleActivity game, String handler, String data) {
		page((BridgeWebView) game.findViewById("id_webview_js")).send(handler, data);
		// Idles the looper so the bridge's main-thread work runs before the test checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MatchBattleActivity game, String id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static void assertScores(MatchBattleActivity game, String score, String dayBest, String historyBest, int badge) {
		assertEquals(score, text(game, "id_kk_game_single_cur_score"));
		assertEquals(dayBest, text(game, "id_kk_game_single_day_bast_score"));
		assertEquals(historyBest, text(game, "id_kk_game_history_score"));
		// badge is the expected visibility of the new-record image.
		assertEquals(badge, game.findViewById("id_kk_game_image_new_score").getVisibility());
	}

	@Test
	public void singleGamePlaysRoundsWithScoresRestartAndChange() throws Exception {
		GalvoLixActivity hall = openHall();
		MatchBattleActivity game = open(tapGame(hall, SINGLE_GRID, 0));
		BridgeWebView page = (BridgeWebView) game.findViewById("id_webview_js");
		assertEquals("file://" + UIUtils.getLocalGamePath(game) + "/jump/v1/index.html", shadowOf(page).getLastLoadedUrl());

		pageSends(game, "singleStart", "");
		assertEquals(View.GONE, game.findViewById("id_kk_game_loading").getVisibility());
		assertEquals(View.GONE, game.findViewById("id_kk_game_single_load_result_bg").getVisibility());

		pageSends(game, "singleOver", "30");
		assertEquals(View.VISIBLE, game.findViewById("id_kk_game_single_result").getVisibility());
		// The badge shows only for 50, which beats an earlier best; the first score sets the best
		// without it, and 20 leaves both bests at 50.
		assertScores(game, "30分", "30分", "30分", View.GONE);
		pageSends(game, "singleOver", "50");
		assertScores(game, "50分", "50分", "50分", View.VISIBLE);
		pageSends(game, "singleOver", "20");
		assertScores(game, "20分", "50分", "50分", View.GONE);

		game.findViewById("id_kk_game_btn_restart").performClick();
		// Restart reloads the page once and brings back the loading view instead of leaving the
		// screen.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertEquals(View.GONE, game.findViewById("id_kk_game_single_result").getVisibility());
		assertEquals(View.VISIBLE, game.findViewById("id_kk_game_loading").getVisibility());

		game.findViewById("id_kk_game_btn_change_game").performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameWithoutLocalCopyLoadsItsUrlAndANewDayResetsTheDayBest() throws Exception {
		openHall();
		// Position 1 is the second single game; with no local copy, the page loads that game's
		// server URL.
		Intent intent = new Intent().putExtra("openMode", 1).putExtra("position", 1);
		MatchBattleActivity game = open(intent);
		BridgeWebView page = (BridgeWebView) game.findViewById("id_webview_js");
		assertEquals(BASE + "games/snake/index.html", shadowOf(page).getLastLoadedUrl());

		pageSends(game, "singleOver", "30");
		// The stored day best is from an earlier day.
		game.getSharedPreferences("user_score", Context.MODE_PRIVATE).edit().putInt("day_2", 20260101).commit();
		pageSends(game, "singleOver", "10");
		// The day best restarts at 10, while the history best keeps 30 and no badge shows.
		assertScores(game, "10分", "10分", "30分", View.GONE);
	}

	@Test
	public void missingOpenModeClosesTheScreen() {
		// Without openMode, the Activity finishes during setup.
		assertTrue(open(new Intent()).isFinishing());
	}
}
