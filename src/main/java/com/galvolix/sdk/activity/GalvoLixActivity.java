/*
 * Runs the game hall screen: it sets up a portrait layout under a transparent status bar, hands
 * the hall web view to the shared GalvoLixManager and registers itself for the manager's top-item
 * callback. Single and battle page layouts are built up front in onCreate, and runtime permissions
 * are then checked. Once both permissions are already held, or READ_PHONE_STATE is granted in the
 * request result, the manager is asked to refresh the game list. onChangeTopItem later turns the
 * chosen page entries into ViewPager pages with a MagicIndicator tab bar whose titles come from
 * the same list.
 */
package com.galvolix.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvolix.sdk.GalvoLixManager;
import com.galvolix.sdk.jsbridge.BridgeWebView;
import com.galvolix.sdk.utils.NativeUtils;
import com.galvolix.sdk.utils.UIUtils;
import com.galvolix.sdk.view.KKListBattleLayout;
import com.galvolix.sdk.view.KKListSingleLayout;
import com.galvolix.sdk.view.ScaleTransitionPagerTitleView;
import com.galvolix.sdk.view.adapter.AdapterData;
import com.galvolix.sdk.view.adapter.GalvoLixMainAdapter;
import com.galvolix.sdk.view.magicindicator.MagicIndicator;
import com.galvolix.sdk.view.magicindicator.ViewPagerHelper;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description:游戏大厅主页。
 */
public class GalvoLixActivity extends BaseActivity implements GalvoLixManager.OnGalvoLixTopItemListener {

	/**
	 * Shared manager instance obtained in onCreate; every permission, listener and refresh call
	 * goes through it.
	 */
	private GalvoLixManager mGameManager;

	private KKListSingleLayout mKKListSingleLayout;

	private KKListBattleLayout mKKListBattleLayout;

	private AdapterData mSingleAdapterData;

	private AdapterData mBattleAdapterData;

	private ViewPager mViewPager = null;

	/**
	 * Pages currently shown, filled only in onChangeTopItem; its size being zero is what marks the
	 * tabs as not yet built, and insertion order (single before battle) is the tab order.
	 */
	private List<AdapterData> mPageAdapterDatas=new ArrayList<>();

	/**
	 * READ_PHONE_STATE must stay at index 0, because onRequestPermissionsResult reads only
	 * grantResults[0].
	 */
	private String permissions[] = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest
			.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// These window and orientation calls run before super.onCreate, and the content view is
		// set only after it.
		NativeUtils.transStatusBar(this);

		UIUtils.initImageLoaderConfiguration(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		UIUtils.setTranslucentNavigation(this);

		setContentView(findLayoutId("kk_game_list_layout"));

		// The top padding equals the status bar height, so content starts below the status bar
		// that transStatusBar made see-through.
		findViewById("id_layout_game_list_main").setPadding(0, NativeUtils.getStatusBarHeight(this), 0, 0);

		mGameManager = GalvoLixManager.getInstance(this);

		// The hall web view and the listener are registered before checkPermissions, which may
		// refresh the game list at once.
		mGameManager.setGameHallWebView((BridgeWebView) findViewById("id_webview_hall"));

		mGameManager.setOnGalvoLixTopItemListener(this);

		mKKListSingleLayout = new KKListSingleLayout(this, mGameManager);

		mKKListBattleLayout = new KKListBattleLayout(this, mGameManager);

		// Both page entries always exist; onChangeTopItem only decides which of them to add.
		mSingleAdapterData = new AdapterData("单机", mKKListSingleLayout);

		mBattleAdapterData = new AdapterData("对战", mKKListBattleLayout);

		// 运行时权限。
		checkPermissions();
	}

	@Override
	protected void onResume() {

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		MobclickAgent.onPause(this);
	}

	private void checkPermissions() {

		// Before Android 6 both permissions are granted at install. From Android 6 on, the
		// request is made when either one is missing. With both granted, the game list
		// refreshes immediately.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((ContextCompat.checkSelfPermission(this, Manifest
				.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this, Manifest
				.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
			// Request code 0 is not checked again, since onRequestPermissionsResult handles every
			// result alike.
			ActivityCompat.requestPermissions(this, permissions, 0);
		} else {
			mGameManager.refreshGameList();
			//通知获取权限。
			mGameManager.isGrantedPermission();
		}

	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is used. That is READ_PHONE_STATE, by the order of the permissions
		// array, and it alone decides whether the list refreshes. An interrupted request delivers
		// no results.
		if (grantResults.length > 0) {
			mGameManager.permissionStatus(grantResults[0]);
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mGameManager.refreshGameList();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onChangeTopItem(boolean hasBattle, boolean hasSingle) {

		// The tabs are built only once. Later calls are ignored even if hasBattle or hasSingle
		// change.
		if (mPageAdapterDatas.size() <= 0) {

			// mViewPager stays null until this first build; the title click listeners are created
			// after it, so they never see null.
			mViewPager = (ViewPager)findViewById("view_pager");
			// When both flags are false the list stays empty, so a later call runs this whole
			// build again.
			if(hasSingle){
				mPageAdapterDatas.add(mSingleAdapterData);
			}
			if(hasBattle){
				mPageAdapterDatas.add(mBattleAdapterData);
			}
			// The pager adapter and the navigator adapter read the same list, so the page count
			// and the title count always match.
			mViewPager.setAdapter(new GalvoLixMainAdapter(mPageAdapterDatas));
			MagicIndicator magicIndicator=(MagicIndicator)findViewById("id_kk_game_magic_indicator");
			magicIndicator.setBackgroundColor(Color.WHITE);

			CommonNavigator commonNavigator = new CommonNavigator(this);
			commonNavigator.setAdapter(new MainCommonNavigatorAdapter());
			magicIndicator.setNavigator(commonNavigator);
			// Binding links pager scrolling and selection to the indicator so that tab and page
			// move together.
			ViewPagerHelper.bind(magicIndicator,mViewPager);

		}
	}

	/**
	 * Builds one title per entry of mPageAdapterDatas. Title indices match the pager page
	 * indices.
	 */
	class MainCommonNavigatorAdapter extends CommonNavigatorAdapter {
		@Override
		public int getCount() {
			return mPageAdapterDatas==null?0:mPageAdapterDatas.size()	;
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {

			SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
			simplePagerTitleView.setText(mPageAdapterDatas.get(index).title);
			simplePagerTitleView.setTextSize(18.0f);
			simplePagerTitleView.setNormalColor(Color.GRAY);
			simplePagerTitleView.setSelectedColor(Color.BLACK);
			simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// index is the title's position in mPageAdapterDatas, which is also its page
					// index in the pager.
					mViewPager.setCurrentItem(index);
				}
			});

			return simplePagerTitleView;
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			return new BezierPagerIndicator(context);
		}
	}

}
