/*
 * Robolectric tests of a two-player battle. The hall opens the first battle game, its local page
 * reports ready, and Player sockets act as the opponent to drive matching, message relay, results,
 * rematch and leaving. Each Player queues every frame it receives, and the tests then idle the
 * main looper or call waitFor until the screens reflect the exchange.
 */
package com.galvolix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.utils.DevUtils;
import com.galvolix.sdk.utils.UIUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BattleGameTest extends HallTestBase {

	/** A second player, connected straight to the battle socket of a game. */
	static class Player extends WebSocketClient {

		/**
		 * Filled on the socket's own thread and read on the test thread, so a blocking queue lets
		 * both sides proceed without extra locking.
		 */
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

		Player(String gameId, String query) throws Exception {
			super(new URI("ws://127.0.0.1:8891/" + gameId + "?" + query));
			// Blocks until the handshake ends, so a test can send or expect frames right after
			// construction.
			connectBlocking();
		}

		JSONObject next() throws Exception {
			// Waits at most ten seconds for a frame; after that poll yields null instead of a
			// message.
			return new JSONObject(messages.poll(10, TimeUnit.SECONDS));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			messages.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	private MatchBattleActivity game;

	private BridgeWebView page;

	private String text(String id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private int visibility(String id) {
		return game.findViewById(id).getVisibility();
	}

	/** Opens 五子棋 from the battle grid; its local page loads and reports ready. */
	private void openBattle() throws Exception {
		GalvoLixActivity hall = openHall();
		game = Robolectric.buildActivity(MatchBattleActivity.class, tapGame(hall, BATTLE_GRID, 0)).setup().get();
		page = (BridgeWebView) game.findViewById("id_webview_js");
		final String local = "file://" + UIUtils.getLocalGamePath(game) + "/gobang/v1/index.html";
		waitFor(() -> local.equals(shadowOf(page).getLastLoadedUrl()));
		// Makes the page's ready call through the JS bridge, as the game page itself would.
		page(page).send("ready", "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void battleMatchesAnOpponentAndShowsTheBattle() throws Exception {
		openBattle();
		assertEquals("五子棋", text("id_kk_game_matching_name"));
		// A player of another game is no opponent.
		Player carol = new Player("4", "devId=carol");
		// Gives the server real time to pair the wrong player before the test checks that nothing
		// matched; waitFor(() -> true) only idles the main looper once.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals("", text("id_kk_game_matching_user_name"));

		Player bob = new Player("3", "devId=bob&sex=2&age=20");
		// The opponent's first frame carries this device's id as its name, which shows the match
		// was made with the hall's player.
		assertEquals(DevUtils.getDevId(game), bob.next().getString("name"));
		waitFor(() -> "bob".equals(text("id_kk_game_matching_user_name")));
		assertEquals("女 20岁", text("id_kk_game_matching_user_info"));
		assertTrue(carol.messages.isEmpty());
		// The page learns of the match through a loaded javascript: URL for the socket event.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onGalvoLix(\"socket\","));
		assertEquals(View.VISIBLE, visibility("id_kk_game_layout_matching"));
		// The matching screen stays up for two seconds of looper time before the battle screen
		// replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, visibility("id_kk_game_layout_matching"));
		assertEquals(View.VISIBLE, visibility("id_kk_game_layout_battling"));

		// A message call from the page reaches the opponent as its data field.
		page(page).send("message", "7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", bob.next().getString("data"));
	}

	@Test
	public void battleResultsRematchAndLeaving() throws Exception {
		openBattle();
		Player bob = new Player("3", "devId=bob");
		bob.next();
		page(page).send("gameOver", "40");
		shadowOf(Looper.getMainLooper()).idle();
		bob.send("{\"type\":\"over\",\"score\":25}");
		// With our score of 40 against bob's 25, bob receives result -1 and this side shows the
		// win text.
		assertEquals(-1, bob.next().getInt("result"));
		waitFor(() -> "胜利".equals(text("id_kk_game_result_text")));
		assertEquals(View.VISIBLE, visibility("id_kk_game_layout_result"));

		// Try again first asks the opponent, and bob receives the request tip.
		game.findViewById("id_kk_game_result_try_again").performClick();
		assertEquals("对方请求再来一局", bob.next().getString("tips"));
		// Once bob agrees, the page gets a start call and the battle screen returns; bob then gets
		// an again frame back.
		bob.send("{\"type\":\"again\"}");
		waitFor(() -> "javascript:onGalvoLix(\"start\",\"\")".equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, visibility("id_kk_game_layout_battling"));
		assertEquals(View.GONE, visibility("id_kk_game_layout_result"));
		assertEquals("again", bob.next().getString("type"));

		bob.send("{\"type\":\"again\"}");
		waitFor(() -> "对方请求再来一局".equals(text("id_kk_game_result_tips")));
		// Closing bob's socket changes the tip to the left message while the result screen stays
		// up.
		bob.closeBlocking();
		waitFor(() -> "对方已离开".equals(text("id_kk_game_result_tips")));
		assertEquals(View.VISIBLE, visibility("id_kk_game_layout_result"));

		// Back is consumed on the result screen without finishing the Activity; only the exit
		// button closes it.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
		game.findViewById("id_kk_game_result_exit").performClick();
		assertTrue(game.isFinishing());
	}
}
