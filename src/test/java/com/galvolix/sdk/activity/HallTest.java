/*
 * Robolectric tests of the hall Activity against the server that HallTestBase launches. They cover
 * the permission request and first page load, tabs and grids filled from server data, tab
 * switching and its colours, pull-to-refresh, the one-tab case and an unreachable server. field
 * reads private members by reflection where no view path reaches them.
 */
package com.galvolix.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.view.KKListBattleLayout;
import com.galvolix.sdk.view.KKListSingleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HallTest extends HallTestBase {

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void hallShowsTabsAndGamesFromTheServer() throws Exception {
		GalvoLixActivity hall = Robolectric.buildActivity(GalvoLixActivity.class).setup().get();
		// The hall asks for both permissions at once as it starts, and before any answer its page
		// loads the plain hall URL.
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(hall).getLastRequestedPermission().requestedPermissions);
		BridgeWebView hallPage = (BridgeWebView) hall.findViewById("id_webview_hall");
		assertEquals(BASE + "hall.html", shadowOf(hallPage).getLastLoadedUrl());

		// openHall grants both permissions, and the page is then told the outcome as "0".
		hall = openHall();
		hallPage = (BridgeWebView) hall.findViewById("id_webview_hall");
		assertEquals("javascript:onGalvoLix(\"permission\",\"0\")", shadowOf(hallPage).getLastLoadedUrl());
		List<TextView> titles = titles(hall);
		assertEquals("单机", titles.get(0).getText().toString());
		assertEquals("对战", titles.get(1).getText().toString());
		// The selected tab is black and the others are gray, as the click below confirms.
		assertEquals(Color.BLACK, titles.get(0).getCurrentTextColor());
		assertEquals(Arrays.asList("跳一跳", "贪吃蛇"), labels(hall, SINGLE_GRID));
		assertEquals(Arrays.asList("五子棋", "乒乓对战"), labels(hall, BATTLE_GRID));

		// Clicking a title moves the ViewPager to that page and swaps the colours.
		titles.get(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) hall.findViewById("view_pager")).getCurrentItem());
		assertEquals(Color.BLACK, titles.get(1).getCurrentTextColor());
		assertEquals(Color.GRAY, titles.get(0).getCurrentTextColor());
	}

	@Test
	public void aMissingPermissionIsAskedForAndAnEmptyAnswerIsIgnored() {
		// Only one permission is granted in advance, yet the request still names both.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GalvoLixActivity hall = Robolectric.buildActivity(GalvoLixActivity.class).setup().get();
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(hall).getLastRequestedPermission().requestedPermissions);
		// An interrupted request answers with empty arrays.
		hall.onRequestPermissionsResult(0, new String[0], new int[0]);
		// The empty answer changes nothing: the page keeps its first URL and gets no permission
		// call.
		assertEquals(BASE + "hall.html", shadowOf((BridgeWebView) hall.findViewById("id_webview_hall")).getLastLoadedUrl());
	}

	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		GalvoLixActivity hall = openHall();
		// Every refresh that the hall started lands and its spinner stops.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final GridView grid = grid(hall, SINGLE_GRID);
		final Object shown = grid.getAdapter().getItem(0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) hall.findViewById("id_kk_single_game_swipe_single");
		// Sets the spinner as a pull would, then calls the listener directly on the swipe layout's
		// parent, which is the grid page.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) swipe.getParent()).onRefresh();
		// A reload builds new item objects, so identity, not equality, shows that the list was
		// fetched again.
		waitFor(() -> grid.getAdapter().getItem(0) != shown);
		assertNotSame(shown, grid.getAdapter().getItem(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void onlySingleGamesGiveOneTab() {
		GalvoLixActivity hall = Robolectric.buildActivity(GalvoLixActivity.class).setup().get();
		// Called directly with these flags, the hall builds only the single tab and a one-page
		// ViewPager.
		hall.onChangeTopItem(false, true);
		List<TextView> titles = titles(hall);
		assertEquals(1, titles.size());
		assertEquals("单机", titles.get(0).getText().toString());
		assertEquals(1, ((ViewPager) hall.findViewById("view_pager")).getAdapter().getCount());
	}

	@Test
	public void unreachableServerLeavesGridsEmptyAndStopsTheSpinner() throws Exception {
		// With the server gone, every list request fails.
		server.shutdown();
		server = null;
		GalvoLixActivity hall = Robolectric.buildActivity(GalvoLixActivity.class).setup().get();
		// No tab is built, so the grid pages are reached through the hall's fields.
		KKListSingleLayout single = field(hall, "mKKListSingleLayout");
		KKListBattleLayout battle = field(hall, "mKKListBattleLayout");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) single.findViewById("id_kk_single_game_swipe_single");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second in, the failed request has not yet stopped the spinner; after a real pause
		// and ten more seconds it has.
		assertEquals(true, swipe.isRefreshing());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(swipe.isRefreshing());
		// The failure leaves both adapters empty.
		assertEquals(0, ((GridView) single.findViewById(SINGLE_GRID)).getAdapter().getCount());
		assertEquals(0, ((GridView) battle.findViewById(BATTLE_GRID)).getAdapter().getCount());
	}
}
