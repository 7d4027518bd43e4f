/*
 * Tests how a tapped game reaches MatchBattleActivity: downloaded and unpacked under the local
 * game path, opened from an existing local copy without the server, or tried again after a failed
 * download, a missing upgrade address or a broken archive. assertStarts checks the Intent's target
 * and its openMode and position extras; single games use openMode 1 and battle games 2.
 */
package com.galvolix.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.galvolix.sdk.GalvoLix;
import com.galvolix.sdk.utils.UIUtils;
import com.galvolix.sdk.view.KKListBattleLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenGameTest extends HallTestBase {

	private static void assertStarts(Intent intent, int openMode, int position) {
		assertEquals(MatchBattleActivity.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the comparison.
		assertEquals(openMode, intent.getIntExtra("openMode", -1));
		assertEquals(position, intent.getIntExtra("position", -1));
	}

	/** Taps the first game of a grid while the server is down, so its download fails. */
	private GridView tapWhileTheServerIsDown(GalvoLixActivity hall, String gridId) throws Exception {
		// Setting server to null keeps stopServer from shutting it down again, and startServer can
		// launch a new one later.
		server.shutdown();
		server = null;
		GridView grid = grid(hall, gridId);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Gives the failing download real time, then idles the looper once so its result is
		// handled.
		Thread.sleep(300);
		waitFor(() -> true);
		return grid;
	}

	@Test
	public void singleGameIsDownloadedUnzippedAndOpened() throws Exception {
		GalvoLixActivity hall = openHall();
		assertStarts(tapGame(hall, SINGLE_GRID, 0), 1, 0);
		assertTrue(new File(UIUtils.getLocalGamePath(hall) + "/jump/v1/index.html").exists());
		TextView progress = grid(hall, SINGLE_GRID).getChildAt(0).findViewById(hall.findViewId("id_kk_game_install_text"));
		// The tile shows 100% once the download is done.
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
		// A file at snake/v2 counts as a local copy, so the tap opens the game at once even though
		// the server is stopped.
		File local = new File(UIUtils.getLocalGamePath(hall) + "/snake/v2/index.html");
		local.getParentFile().mkdirs();
		local.createNewFile();
		server.shutdown();
		server = null;
		GridView grid = grid(hall, SINGLE_GRID);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// No wait is needed here because the Activity starts within the click itself.
		assertStarts(shadowOf(hall).getNextStartedActivity(), 1, 1);
	}

	@Test
	public void failedDownloadLetsTheGameBeTappedAgain() throws Exception {
		GalvoLixActivity hall = openHall();
		tapWhileTheServerIsDown(hall, SINGLE_GRID);
		// Nothing starts, and the later tap on the same tile must still work once the server is
		// back.
		assertNull(shadowOf(hall).getNextStartedActivity());

		startServer();
		assertStarts(tapGame(hall, SINGLE_GRID, 0), 1, 0);
	}

	@Test
	public void gameWithoutUpgradeAddressLeavesTheGridTappable() throws Exception {
		GalvoLixActivity hall = openHall();
		GridView grid = grid(hall, BATTLE_GRID);
		// The tile's tag becomes a game built from JSON with no upgrade address, and tapping it
		// must not block the next tap.
		grid.getChildAt(0).setTag(new GalvoLix(new JSONObject().put("id", 3).put("name", "gobang").put("battle", true)));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertStarts(tapGame(hall, BATTLE_GRID, 1), 2, 1);
	}

	@Test
	public void brokenArchiveOpensNoGameAndIsDownloadedAgain() throws Exception {
		GalvoLixActivity hall = openHall();
		GridView grid = tapWhileTheServerIsDown(hall, BATTLE_GRID);
		// The download ends with an archive cut off in the middle of its second file.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html></html>".getBytes());
			zip.putNextEntry(new ZipEntry("game.js"));
			byte[] data = new byte[4000];
			// The fixed seed gives the same bytes on every run, and random data keeps the
			// compressed entry large enough to cut through.
			new Random(1).nextBytes(data);
			zip.write(data);
		}
		File archive = new File(UIUtils.getGameCachePath(hall), "v1.zip");
		// Only the first half of the archive is written, ending inside the second entry, and it is
		// handed to the battle page as if the download had finished.
		Files.write(archive.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
		((KKListBattleLayout) grid.getParent().getParent()).onDownloadSuccess(archive.getAbsolutePath());
		assertNull(shadowOf(hall).getNextStartedActivity());

		startServer();
		assertStarts(tapGame(hall, BATTLE_GRID, 0), 2, 0);
		File page = new File(UIUtils.getLocalGamePath(hall) + "/gobang/v1/index.html");
		// The new download replaced any page the broken archive had written.
		assertNotEquals("<html></html>", new String(Files.readAllBytes(page.toPath())));
	}
}
