/*
 * Hosts one game in a BridgeWebView, either a battle against a matched player or a single-player
 * round with stored scores. onCreate reads openMode and position from the intent, obtains the game
 * from GalvoLixManager.playGame, sets the orientation from it and wires the bridge and views. The
 * game page loads in initView when openMode is 1, and otherwise in onGameInfoLoaded, which also
 * stores the socket URL. Bridge callbacks switch the matching, battling and result layouts and
 * connect, replay or end the match. Single-player scores are kept per game id in private
 * SharedPreferences.
 */
package com.galvolix.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.sdk.GalvoLix;
import com.galvolix.sdk.GalvoLixManager;
import com.galvolix.sdk.KKMatchBattleBridge;
import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.utils.DevUtils;
import com.galvolix.sdk.utils.UIUtils;
import com.galvolix.sdk.view.GalvoLixBattleLayout;
import com.galvolix.sdk.view.GalvoLixBattleResultLayout;
import com.galvolix.sdk.view.GalvoLixMatchingLayout;
import com.galvolix.sdk.view.listen.OnGalvoLixExitListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

/**
 * 
 * @description:对战游戏页面。
 */
public class MatchBattleActivity extends BaseActivity implements GalvoLixManager.OnGalvoLixStartListener, OnGalvoLixExitListener,
		KKMatchBattleBridge.OnMatchBattleListener, GalvoLixBattleResultLayout.OnClickTryAgainListener,
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Preferences file for single-player scores; every key below is suffixed with the game id.
	 */
	private static final String SP_NAME = "user_score";

	/**
	 * Holds the yyyymmdd number of the day the stored daily best belongs to.
	 */
	private static final String DAY_KEY = "day_";

	private static final String DAY_BEST_SCORE_KEY = "day_base_score_";

	private static final String HISTORY_BEST_SCORE_KEY = "history_base_score_";

	private BridgeWebView mBattleView;

	private GalvoLixMatchingLayout mGameMatchLayout;

	private GalvoLixBattleLayout mGameBattleLayout;

	private GalvoLixBattleResultLayout mGameBattleResultLayout;

	private KKMatchBattleBridge mMatchBattleBridge;

	/**
	 * Socket URL set by onGameInfoLoaded and passed to connectSocket in onJsReady; it is still
	 * null if onJsReady runs first.
	 */
	private String mWSURL;

	private GalvoLix mCurPlayGame;

	private GalvoLixManager mGalvoLixManager;

	/**
	 * Flipped on each onJsReady call. If JS becomes ready before game info arrives, it is true, so
	 * onGameInfoLoaded calls onJsReady again with the URL now set and flips it back to false.
	 */
	private boolean isReady = false;

	private ViewGroup mSingleLoadingView, mSingleLoadResultView, mSingleResultView;

	private SharedPreferences mSharedPreferences;

	/**
	 * Used only to delay the switch from the matching layout to the battling layout.
	 */
	private Handler mH = new Handler();

	private ImageView mNewBestView;

	/**
	 * Stays -1 when the intent carries no openMode, and onResume then finishes the activity.
	 */
	private int openMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		UIUtils.hideBottomUIMenu(this);

		setContentView(findLayoutId("kk_game_match_battle_layout"));

		mGalvoLixManager = GalvoLixManager.getInstance(this);

		mGalvoLixManager.setOnGalvoLixStartListener(this);

		Intent intent = getIntent();
		openMode =intent.getIntExtra("openMode", -1);
		// position defaults to -1 when the extra is missing; playGame receives it as it is.
		mCurPlayGame = mGalvoLixManager.playGame(intent.getIntExtra("position", -1), openMode);

		// The game's open type is used directly as the requested screen orientation.
		setRequestedOrientation(mCurPlayGame.getOpenType());

		mBattleView = (BridgeWebView)findViewById("id_webview_js");
		mSingleLoadingView = (ViewGroup) findViewById("id_kk_game_loading");
		mSingleResultView = (ViewGroup) findViewById("id_kk_game_single_result");
		mSingleLoadResultView = (ViewGroup) findViewById("id_kk_game_single_load_result_bg");
		mNewBestView = (ImageView) findViewById("id_kk_game_image_new_score");

		// onTouch returns true, so touches on the single-player result background are consumed and
		// never reach the game view underneath.
		mSingleLoadResultView.setOnTouchListener(this);

		// Battle games never show the single-player loading and result overlays.
		if (mCurPlayGame.isBattle()) {
			mSingleLoadingView.setVisibility(View.GONE);
			mSingleLoadResultView.setVisibility(View.GONE);
		}

		mMatchBattleBridge = new KKMatchBattleBridge(this, mBattleView);
		mMatchBattleBridge.setOnMatchBattleListener(this);

		initView();

		mSharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		findViewById("id_kk_game_btn_change_game").setOnClickListener(this);
		findViewById("id_kk_game_btn_restart").setOnClickListener(this);
	}

	@Override
	protected void onResume() {

		super.onResume();

		MobclickAgent.onResume(this);

		if (openMode == -1) {
			finish();
		}
	}

	private void initView() {

		mGameMatchLayout = (GalvoLixMatchingLayout)findViewById("id_kk_game_layout_matching");
		mGameMatchLayout.setOnGalvoLixExitListener(this);
		mGameMatchLayout.setGameName(mCurPlayGame.getLabel());

		mGameBattleLayout = (GalvoLixBattleLayout)findViewById("id_kk_game_layout_battling");
		mGameBattleLayout.setOnGalvoLixExitListener(this);
		mGameBattleLayout.setGalvoLix(mCurPlayGame);
		mGameBattleLayout.showExitTips(mCurPlayGame.isBattle());

		mGameBattleResultLayout = (GalvoLixBattleResultLayout)findViewById("id_kk_game_layout_result");
		mGameBattleResultLayout.setOnGalvoLixExitListener(this);
		mGameBattleResultLayout.setOnClickTryAgainListener(this);

		// Mode 1 skips matching and loads the game at once; other modes leave loading to
		// onGameInfoLoaded.
		if (openMode == 1) {
			mGameMatchLayout.setVisibility(View.GONE);
			mGameBattleLayout.setVisibility(View.VISIBLE);
			mGameBattleResultLayout.setVisibility(View.GONE);

			String upgrade = mCurPlayGame.getUpgrade();

			if (mCurPlayGame.hasUpgrade()) {
				// The version is the text between the last "/" and the last "." of the upgrade
				// path, so "games/pack/12.zip" gives "12"; the path must have a "." after its last
				// "/", or substring throws.
				String version = upgrade.substring(upgrade.lastIndexOf("/") + 1, upgrade.lastIndexOf("."));
				// The unpacked copy is expected at <local game path>/<name>/<version>/index.html.
				String localUrl =
						UIUtils.getLocalGamePath(this) + "/" + mCurPlayGame.getName() + "/" + version +
								"/index.html";

				File file = new File(localUrl);
				// If the unpacked copy is missing, the game's remote URL is loaded instead.
				if (file.exists()) {
					mBattleView.loadUrl("file://" + localUrl);
				} else {
					mBattleView.loadUrl(mCurPlayGame.getUrl());
				}
			} else {
				mBattleView.loadUrl(mCurPlayGame.getUrl());
			}
		}
	}

	@Override
	protected void onDestroy() {

		// The socket is closed and the bridge released before the web view is emptied and
		// destroyed.
		mMatchBattleBridge.disconnectSocket();
		mMatchBattleBridge.release();

		mBattleView.removeAllViews();
		mBattleView.destroy();

		super.onDestroy();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onGameInfoLoaded(String gameurl, String wsurl) {

		if (mCurPlayGame != null) {
			// Battle games load the local unpacked copy by the same version rule as initView, with
			// no existence check; gameurl is used only for other games.
			if (mCurPlayGame.isBattle()) {
				String upgrade = mCurPlayGame.getUpgrade();
				String version = upgrade.substring(upgrade.lastIndexOf("/") + 1, upgrade.lastIndexOf("."));

				mBattleView.loadUrl("file://" + UIUtils.getLocalGamePath(this) + "/" +
						mCurPlayGame.getName() + "/" + version + "/index.html");
			} else {
				mBattleView.loadUrl(gameurl);
			}
		}

		this.mWSURL = wsurl;
		if (isReady) {
			onJsReady();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key is consumed for every action, so leaving goes only through the exit and
		// cancel callbacks or the change-game button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCancelMatching() {

		finish();
	}

	@Override
	public void onExitGame() {

		finish();
	}

	@Override
	public void onJsReady() {

		this.isReady = !isReady;
		mMatchBattleBridge.connectSocket(mWSURL, DevUtils.getDevId(this));
	}

	@Override
	public void onBattleUserLeave() {

		mGameMatchLayout.setVisibility(View.GONE);
		mGameBattleLayout.setVisibility(View.GONE);
		mGameBattleResultLayout.setVisibility(View.VISIBLE);

		mGameBattleResultLayout.battleUserLeave();
	}

	@Override
	public void onMatchSuccess(String name, String icon, int sex, int age) {

		// The result layout gets display ids for this device and for the matched opponent.
		mGameBattleResultLayout.setBattleUserName(DevUtils.getShowId(DevUtils.getDevId(this)), DevUtils.getShowId(name));

		mGameMatchLayout.onMatchSuccess(name, icon, sex, age);

		// Removing before posting keeps a single pending switch, so repeated match successes move
		// to the battling layout 2000 ms after the latest one.
		mH.removeCallbacks(mStartGameRunnable);
		mH.postDelayed(mStartGameRunnable, 2000);
	}

	private Runnable mStartGameRunnable = new Runnable() {

		@Override
		public void run() {

			mGameMatchLayout.setVisibility(View.GONE);
			mGameBattleLayout.setVisibility(View.VISIBLE);
			mGameBattleResultLayout.setVisibility(View.GONE);
		}
	};

	@Override
	public void onReqPlayAgainGame(String tips) {

		mGameBattleResultLayout.requestPlayAgainGame(tips);
	}

	@Override
	public void onAgainPlayGame() {

		// The bridge is told to play again before the battling layout is shown and the result
		// layout resets.
		mMatchBattleBridge.playGame();
		mGameMatchLayout.setVisibility(View.GONE);
		mGameBattleLayout.setVisibility(View.VISIBLE);
		mGameBattleResultLayout.setVisibility(View.GONE);

		mGameBattleResultLayout.playAgainGame();
	}

	@Override
	public void onGameOver() {

	}

	@Override
	public void onGameOverResult(int resultType, int score) {

		mGameMatchLayout.setVisibility(View.GONE);
		mGameBattleLayout.setVisibility(View.GONE);
		mGameBattleResultLayout.setVisibility(View.VISIBLE);

		// 1 means a win and -1 a loss; any other value shows the result layout without calling
		// either.
		if (resultType == 1) {
			mGameBattleResultLayout.winGame();
		} else if (resultType == -1) {
			mGameBattleResultLayout.loseGame();
		}
	}

	@Override
	public void onClickTryAgain() {

		mMatchBattleBridge.playAgainGame(DevUtils.getDevId(this));
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		return true;
	}

	@Override
	public void onSingleReady() {


	}

	@Override
	public void onSingleStart() {

		// Exit tips are shown while a single round is running and hidden again in onSingleOver.
		mGameBattleLayout.showExitTips(true);
		mSingleLoadingView.setVisibility(View.GONE);
		mSingleLoadResultView.setVisibility(View.GONE);
	}

	@Override
	public void onSingleOver(int score) {

		mGameBattleLayout.showExitTips(false);

		TextView curScore = (TextView) findViewById("id_kk_game_single_cur_score");
		curScore.setText(score + "分");

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Calendar.MONTH is 0-based. Year, month and day give each calendar day its own key, so
		// March 7, 2026 gives 20260307.
		int sday = calendar.get(Calendar.YEAR) * 10000 + (month + 1) * 100 + day;

		// The default of 0 never equals a real date, so the first result for a game always starts
		// a new day.
		int dayindex = mSharedPreferences.getInt(DAY_KEY + mCurPlayGame.getId(), 0);

		// On a new day the daily best is reset to this score, so the check below cannot show the
		// new-best badge for the day's first round.
		if (sday != dayindex) {
			mSharedPreferences.edit().putInt(DAY_BEST_SCORE_KEY + mCurPlayGame.getId(), score).commit();
			mSharedPreferences.edit().putInt(DAY_KEY + mCurPlayGame.getId(), sday).commit();
		}

		// The default is this score, so a missing daily best also counts as no improvement.
		int dayBestScore = mSharedPreferences.getInt(DAY_BEST_SCORE_KEY + mCurPlayGame.getId(), score);
		mNewBestView.setVisibility(View.GONE);
		// Only a strictly higher score counts: with a daily best of 120, a score of 150 shows the
		// tilted badge and stores 150, while a tie of 120 shows nothing.
		if (dayBestScore < score) {
			dayBestScore = score;

			mNewBestView.setRotation(-30f);
			mNewBestView.setVisibility(View.VISIBLE);
			mSharedPreferences.edit().putInt(DAY_BEST_SCORE_KEY + mCurPlayGame.getId(), dayBestScore).commit();
		}

		TextView dayScore = (TextView) findViewById("id_kk_game_single_day_bast_score");

		dayScore.setText(dayBestScore + "分");

		// The history best starts at 0, so the first result is stored, and only rises from the
		// daily best.
		int historyBestScore = mSharedPreferences.getInt(HISTORY_BEST_SCORE_KEY + mCurPlayGame.getId(), 0);

		// The history best is raised from the daily best, so it never falls below any stored daily
		// best.
		if (historyBestScore < dayBestScore) {
			historyBestScore = dayBestScore;
			mSharedPreferences.edit().putInt(HISTORY_BEST_SCORE_KEY + mCurPlayGame.getId(), historyBestScore).commit();
		}

		TextView historyScore = (TextView) findViewById("id_kk_game_history_score");

		historyScore.setText(historyBestScore + "分");

		mSingleLoadingView.setVisibility(View.GONE);
		mSingleLoadResultView.setVisibility(View.VISIBLE);
		mSingleResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {

		int vid = view.getId();

		// findViewId resolves the resource id by name, and that id is compared with the clicked
		// view's id.
		if (vid == findViewId("id_kk_game_btn_restart")) {
			mNewBestView.setVisibility(View.GONE);
			mSingleLoadingView.setVisibility(View.VISIBLE);
			mSingleLoadResultView.setVisibility(View.VISIBLE);
			mSingleResultView.setVisibility(View.GONE);
			// Reloading restarts the game page with the loading overlay shown; onSingleStart hides
			// the overlays again.
			mBattleView.reload();
		} else if (vid == findViewId("id_kk_game_btn_change_game")) {
			finish();
		}
	}
}
