/*
 * Shows the battle game list in a pull-to-refresh grid and launches MatchBattleActivity in battle
 * mode for a tapped game once that game's current version is unpacked locally. A refresh asks the
 * manager to reload, and the manager calls back with the new games; the spinner is then stopped by
 * that callback or by a timeout. A tap either launches at once, or downloads the upgrade archive,
 * unzips it under the local game path and then launches. The clickPosition field blocks a second
 * tap while one is still being handled.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.galvolix.sdk.GalvoLix;
import com.galvolix.sdk.GalvoLixManager;
import com.galvolix.sdk.GalvoLixManager.OnKKDoubleGamesDataChangedListener;
import com.galvolix.sdk.activity.MatchBattleActivity;
import com.galvolix.sdk.utils.DownloadUtils;
import com.galvolix.sdk.utils.DownloadUtils.OnDownloadListener;
import com.galvolix.sdk.utils.UIUtils;
import com.galvolix.sdk.utils.ZipUtils;
import com.galvolix.sdk.view.adapter.GalvoLixListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class KKListBattleLayout extends KKBaseFrameLayout implements
		SwipeRefreshLayout.OnRefreshListener, OnKKDoubleGamesDataChangedListener, OnItemClickListener, OnDownloadListener {
	/**
	 * Longest time the spinner stays on if the manager never calls back with data.
	 */
	private static final long REFRESH_TIMEOUT = 10 * 1000;
	private SwipeRefreshLayout mListSwipeRefreshLayout;
	private GridView mGameListGridView;
	private GalvoLixListAdapter mGameListAdapter;
	private GalvoLixManager mGameManager;
	/**
	 * Created on the constructing thread, so every runnable below runs on that thread's looper;
	 * each post is preceded by removeCallbacks, so at most one copy of each is pending.
	 */
	private Handler mH=new Handler();
	private GalvoLixInstallLoadView mClickItemInstallLoadView;
	private GalvoLix mClickItemGame;
	private long mStartRefreshTime=0;
	public KKListBattleLayout(Context context) {
		super(context);
	}

	public KKListBattleLayout(Context context, GalvoLixManager gm) {
		super(context);
		this.mGameManager = gm;
		mGameManager.setOnKKDoubleGamesDataChangedListener(this);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				findLayoutId("kk_game_main_page_battle"), this);
		mListSwipeRefreshLayout = (SwipeRefreshLayout) findViewById("id_kk_game_swipe_battle");
		mListSwipeRefreshLayout.setOnRefreshListener(this);
		mGameListGridView = (GridView) findViewById("id_kk_game_grid_battle");
		mGameListGridView.setOnItemClickListener(this);
		mGameListGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGameListAdapter = new GalvoLixListAdapter(getContext());
		mGameListGridView.setAdapter(mGameListAdapter);
		// The first refresh starts one second after construction and shows the spinner as if the
		// user had pulled.
		mH.removeCallbacks(mStartRefreshRunnable);
		mH.postDelayed(mStartRefreshRunnable,1000);
	}

	private Runnable mStartRefreshRunnable=new Runnable() {
		@Override
		public void run() {
			mListSwipeRefreshLayout.setRefreshing(true);
			// Setting refreshing from code does not notify the listener, so onRefresh is called
			// directly.
			onRefresh();
		}
	};
	
	private Runnable mStopRefreshRunnable=new Runnable() {
		@Override
		public void run() {
			mListSwipeRefreshLayout.setRefreshing(false);
		}
	};
	
	@Override
	public void onRefresh() {
		if(mGameManager!=null){
			// Recorded so onChangeDoubleGames can keep the spinner visible for at least one
			// second.
			mStartRefreshTime=System.currentTimeMillis();
			mGameManager.refreshGameList();
			mH.removeCallbacks(mStopRefreshRunnable);
			// Fallback stop, replaced by the data callback if that arrives first.
			mH.postDelayed(mStopRefreshRunnable,REFRESH_TIMEOUT);
		}
	}

	@Override
	public void onChangeDoubleGames(List<GalvoLix> games) {
		if (mGameListAdapter != null) {
			mGameListAdapter.setGameListDatas(games);
		}
		long ctime=System.currentTimeMillis();
		// Data arriving 300 ms after the refresh started leaves the spinner on for 700 ms more;
		// arriving after 1000 ms or later stops it at once, as does data arriving before any
		// refresh, since mStartRefreshTime then is 0.
		if(Math.abs(ctime-mStartRefreshTime)<1000){
			mH.removeCallbacks(mStopRefreshRunnable);
			mH.postDelayed(mStopRefreshRunnable,1000-Math.abs(ctime-mStartRefreshTime));
		}else{
			mH.removeCallbacks(mStopRefreshRunnable);
			mH.post(mStopRefreshRunnable);
		}
	
	}

	/**
	 * -1 means no tap is in progress; otherwise it holds the tapped position, and further taps are
	 * ignored until it is reset.
	 */
	private int clickPosition=-1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		if(clickPosition==-1){
			clickPosition=position;
			mClickItemInstallLoadView=view.findViewById(UIUtils.getViewId(getContext(), "id_kk_game_load_view"));
			mClickItemGame= (GalvoLix) view.getTag();
			// A game whose unpacked upgrade version already exists opens straight away; otherwise
			// its upgrade archive is downloaded into the cache path.
			if(!hasLocalVersion(mClickItemGame)){
				if(mClickItemGame.getUpgrade()!=null){
					DownloadUtils.getInstance().download(mClickItemGame.getUpgrade(),
							UIUtils.getGameCachePath(getContext()), KKListBattleLayout.this);
				}else{
					// No local copy and nothing to download: nothing opens, so the guard is
					// released at once.
					clickPosition=-1;
				}
			}else{
				openBattleView();
			}
		}
	}

	private void openBattleView(){
		Intent intent=new Intent(getContext(), MatchBattleActivity.class);
		// Needed for startActivity to work when the view's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("openMode", 2);
		intent.putExtra("position", clickPosition);
		getContext().startActivity(intent);
		mH.removeCallbacks(mResetClickRunnable);
		// The guard is released half a second later rather than at once, so repeated taps during
		// the launch are ignored.
		mH.postDelayed(mResetClickRunnable, 500);
	}

	private Runnable mResetClickRunnable=new Runnable() {
		@Override
		public void run() {
			clickPosition=-1;
		}
	};
	/**
	 * 判断对应的游戏本地是否已有upgrade地址对应的版本
	 * @return 如果有返回true，如果没有返回false
	 */
	private boolean hasLocalVersion(GalvoLix g) {
		// For an upgrade URL ending in ".../v12.zip", the version name is "v12" and the check is
		// for <local game path>/<game name>/v12/index.html.
		boolean hasLocalVersion=false;
		String cversionName=g.getUpgrade();
		if (cversionName != null) {
			cversionName = cversionName.substring(cversionName.lastIndexOf("/") + 1,
					cversionName.lastIndexOf("."));
			File hasLocalPathFile = new File(UIUtils.getLocalGamePath(getContext())
					+ "/" + g.getName() + "/" + cversionName + "/index.html");
			hasLocalVersion=hasLocalPathFile.exists();
		}
		return hasLocalVersion;
	}

	@Override
	public void onDownloadSuccess(String path) {
		// Same derivation as hasLocalVersion, so after unzipping, the next tap finds index.html
		// and skips the download. mClickItemGame is still the tapped game because the guard blocks
		// other taps until the download ends.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String cversionName = fileName.substring(0, fileName.lastIndexOf("."));
		String localPath = UIUtils.getLocalGamePath(getContext())
				+ "/" + mClickItemGame.getName()+"/"+ cversionName;
		File localPathFile = new File(localPath);
		// A game name such as "../x" would place the folder outside the local game directory; that
		// target is treated as a failed download.
		if (!isInsideLocalGamePath(localPathFile)) {
			onDownloadFailed();
			return;
		}
		if (!localPathFile.exists()) {
			// The unzip writes into this folder, so it is created first, including any missing
			// parents.
			localPathFile.mkdirs();
		}
		try {
			ZipUtils.UnZipFolder(path, localPath);
		} catch (Exception e) {
			e.printStackTrace();
			// Without index.html the game counts as not installed, so the next tap downloads it again.
			new File(localPath, "index.html").delete();
			onDownloadFailed();
			return;
		}
		openBattleView();
	}

	private boolean isInsideLocalGamePath(File file) {
		try {
			String base = new File(UIUtils.getLocalGamePath(getContext()) + "/").getCanonicalPath();
			// The trailing separator keeps a sibling such as ".../games2" from matching a base of
			// ".../games".
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be resolved counts as outside, and the download is treated as
			// failed.
			return false;
		}
	}

	@Override
	public void onDownloading(int progress) {
		if(mClickItemInstallLoadView!=null){
			// Progress is shown on the loading view inside the tapped grid cell.
			mClickItemInstallLoadView.setProgress(progress);
		}
	}

	@Override
	public void onDownloadFailed() {
		// Releasing the guard lets the user tap again and retry.
		clickPosition=-1;
	}
}
