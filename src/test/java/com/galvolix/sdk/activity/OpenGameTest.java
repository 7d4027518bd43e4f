package com.galvolix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.sdk.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenGameTest extends HallTestBase {

	private static void assertStarts(Intent intent, int openMode, int position) {
		assertEquals(MatchBattleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(openMode, intent.getIntExtra("openMode", -1));
		assertEquals(position, intent.getIntExtra("position", -1));
	}

	@Test
	public void singleGameIsDownloadedUnzippedAndOpened() throws Exception {
		GalvoLixActivity hall = openHall();
		assertStarts(tapGame(hall, SINGLE_GRID, 0), 1, 0);
		assertTrue(new File(UIUtils.getLocalGamePath(hall) + "/jump/v1/index.html").exists());
		TextView progress = (TextView) grid(hall, SINGLE_GRID).getChildAt(0).findViewById(hall.findViewId("id_kk_game_install_text"));
		assertEquals("100%", progress.getText().toString());
	}

	@Test
	public void battleGameIsDownloadedUnzippedAndOpened() throws Exception {
		GalvoLixActivity hall = openHall();
		assertStarts(tapGame(hall, BATTLE_GRID, 1), 2, 1);
		assertTrue(new File(UIUtils.getLocalGamePath(hall) + "/pong/v1/index.html").exists());
	}

	@Test
	public void localCopyOpensWithoutDownload() throws Exception {
		GalvoLixActivity hall = openHall();
		File local = new File(UIUtils.getLocalGamePath(hall) + "/snake/v2/index.html");
		local.getParentFile().mkdirs();
		local.createNewFile();
		server.shutdown();
		server = null;
		GridView grid = grid(hall, SINGLE_GRID);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertStarts(shadowOf(hall).getNextStartedActivity(), 1, 1);
	}

	@Test
	public void failedDownloadLetsTheGameBeTappedAgain() throws Exception {
		GalvoLixActivity hall = openHall();
		server.shutdown();
		server = null;
		GridView grid = grid(hall, SINGLE_GRID);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(shadowOf(hall).getNextStartedActivity());

		startServer();
		assertStarts(tapGame(hall, SINGLE_GRID, 0), 1, 0);
	}
}
