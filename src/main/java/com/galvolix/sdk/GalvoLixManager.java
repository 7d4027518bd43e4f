/*
 * Process-wide singleton that fetches the game list and per-game info over HTTP, each request on a
 * new background thread. Results are posted to the main thread, where the cached lists are swapped
 * and the registered listeners are called. refreshGameList has to finish before playGame can
 * return a real game, because playGame only indexes the cached single or battle list. For a battle
 * game, playGame also starts a second request whose result reaches OnGalvoLixStartListener. The
 * hall WebView given to setGameHallWebView receives the permission status calls.
 */
package com.galvolix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.utils.DevUtils;
import com.galvolix.sdk.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 游戏列表和游戏信息,从游戏服务器(字符串资源galvolix_server_url)在后台线程加载,在主线程交给监听者.
 */
public class GalvoLixManager {

	/**
	 * Created lazily by getInstance, so the first caller's context decides the application context
	 * used from then on.
	 */
	private static GalvoLixManager sInstance;

	private final Context mContext;

	/**
	 * Main-thread handler; background threads post through it, so the cached lists are replaced
	 * and listeners are called on the main thread.
	 */
	private final Handler mH = new Handler(Looper.getMainLooper());

	/**
	 * Replaced with a new list on each successful refresh and never changed in place, so this
	 * class does not alter a list after handing it to a listener.
	 */
	private List<GalvoLix> mSingleGames = new ArrayList<>();

	private List<GalvoLix> mBattleGames = new ArrayList<>();

	private BridgeWebView mHallWebView;

	private OnGalvoLixTopItemListener mTopItemListener;

	private OnGalvoLixStartListener mStartListener;

	private OnKKSingleGamesDataChangedListener mSingleGamesListener;

	private OnKKDoubleGamesDataChangedListener mDoubleGamesListener;

	private GalvoLixManager(Context context) {
		// Keeps the application context, so the singleton does not hold an Activity passed in by
		// the first caller.
		mContext = context.getApplicationContext();
	}

	public static synchronized GalvoLixManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GalvoLixManager(context);
		}
		return sInstance;
	}

	private String getServerUrl() {
		// The base URL comes from a string resource looked up by name, and paths such as
		// "games?devId=..." are appended to it directly, so the resource value must end with a
		// separator.
		return mContext.getString(UIUtils.getStringId(mContext, "galvolix_server_url"));
	}

	/**
	 * 请求服务器,返回响应内容.
	 */
	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
		// Any status other than 200 becomes an IOException carrying the code and path; the callers
		// catch it and only print it.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + path);
		}
		Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8");
		try {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw NoSuchElementException, which
			// the callers' catch also absorbs.
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}

	/**
	 * 加载游戏列表,分成单机和对战游戏交给监听者.加载失败时不通知.
	 */
	public void refreshGameList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Every list request carries the device id, which DevUtils creates and stores
					// on first use.
					JSONArray array = new JSONArray(get("games?devId=" + DevUtils.getDevId(mContext)));
					final List<GalvoLix> singleGames = new ArrayList<>();
					final List<GalvoLix> battleGames = new ArrayList<>();
					// Each entry is routed by its "battle" flag: battle games go to battleGames
					// and all others to singleGames, keeping server order within each list.
					for (int i = 0; i < array.length(); i++) {
						GalvoLix game = new GalvoLix(array.getJSONObject(i));
						(game.isBattle() ? battleGames : singleGames).add(game);
					}
					// Both lists are built off the main thread and published together inside this
					// runnable, so the main thread sees either the old pair or the new pair.
					mH.post(new Runnable() {
						@Override
						public void run() {
							mSingleGames = singleGames;
							mBattleGames = battleGames;
							if (mSingleGamesListener != null) {
								mSingleGamesListener.onChangeSingleGames(singleGames);
							}
							if (mDoubleGamesListener != null) {
								mDoubleGamesListener.onChangeDoubleGames(battleGames);
							}
							if (mTopItemListener != null) {
								// The arguments are hasBattle then hasSingle; for example, three
								// single games and no battle games give onChangeTopItem(false,
								// true).
								mTopItemListener.onChangeTopItem(!battleGames.isEmpty(), !singleGames.isEmpty());
							}
						}
					});
				} catch (Exception e) {
					// On any failure (network, HTTP status or malformed JSON) the cached lists
					// stay as they were and no listener is called.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 取单机(openMode 1)或对战(openMode 2)列表里position位置的游戏,没有时返回空游戏.
	 * 对战游戏还要加载游戏信息,加载后在主线程调用onGameInfoLoaded.
	 */
	public GalvoLix playGame(int position, int openMode) {
		// openMode 1 selects the single games and 2 the battle games. Any other value gives null
		// and falls through to the empty game below.
		List<GalvoLix> games = openMode == 1 ? mSingleGames : openMode == 2 ? mBattleGames : null;
		// An out-of-range position also returns a fresh empty GalvoLix instead of throwing; for
		// example, position 3 in a list of 3.
		if (games == null || position < 0 || position >= games.size()) {
			return new GalvoLix();
		}
		final GalvoLix game = games.get(position);
		// Only battle games start the info request; a single game returns at once with no
		// callback.
		if (openMode == 2) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The selected game is returned immediately while this request runs, and
						// the caller gets the page and socket URLs later through onGameInfoLoaded.
						final JSONObject info = new JSONObject(get("game?id=" + game.getId() + "&devId=" + DevUtils.getDevId(mContext)));
						mH.post(new Runnable() {
							@Override
							public void run() {
								if (mStartListener != null) {
									// A missing "url" or "wsurl" key arrives as an empty string.
									mStartListener.onGameInfoLoaded(info.optString("url"), info.optString("wsurl"));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return game;
	}

	/**
	 * 大厅页面显示服务器的大厅页.
	 */
	public void setGameHallWebView(BridgeWebView webView) {
		mHallWebView = webView;
		// Loading starts at once, and the view is used without a null check.
		mHallWebView.loadUrl(getServerUrl() + "hall.html");
	}

	/**
	 * 把权限结果(PackageManager.PERMISSION_*)告诉大厅页面.
	 */
	public void permissionStatus(int status) {
		if (mHallWebView != null) {
			// The status is sent as a string to the page's "permission" handler; for example,
			// PERMISSION_GRANTED (0) becomes "0". Calls made before setGameHallWebView are
			// dropped.
			mHallWebView.callHandler("permission", String.valueOf(status));
		}
	}

	public void isGrantedPermission() {
		// Reports granted without checking any permission itself.
		permissionStatus(PackageManager.PERMISSION_GRANTED);
	}

	public void setOnGalvoLixTopItemListener(OnGalvoLixTopItemListener listener) {
		mTopItemListener = listener;
	}

	public void setOnGalvoLixStartListener(OnGalvoLixStartListener listener) {
		mStartListener = listener;
	}

	public void setOnKKSingleGamesDataChangedListener(OnKKSingleGamesDataChangedListener listener) {
		mSingleGamesListener = listener;
	}

	public void setOnKKDoubleGamesDataChangedListener(OnKKDoubleGamesDataChangedListener listener) {
		mDoubleGamesListener = listener;
	}

	/**
	 * hasBattle and hasSingle report whether each refreshed list is non-empty.
	 */
	public interface OnGalvoLixTopItemListener {
		void onChangeTopItem(boolean hasBattle, boolean hasSingle);
	}

	public interface OnGalvoLixStartListener {
		void onGameInfoLoaded(String gameurl, String wsurl);
	}

	public interface OnKKSingleGamesDataChangedListener {
		void onChangeSingleGames(List<GalvoLix> games);
	}

	public interface OnKKDoubleGamesDataChangedListener {
		void onChangeDoubleGames(List<GalvoLix> games);
	}
}
