/*
 * Builds a row of equal-width title views from a CommonNavigatorAdapter, with one indicator view
 * behind them, and drives both from page events. A selection marks one title selected and the rest
 * deselected, and scroll offsets go to the indicator. Events do nothing useful until setAdapter
 * has run, and each call to it rebuilds everything from scratch.
 */
package com.galvolix.sdk.view.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题平分一行,指示器在标题下面.
 */
public class CommonNavigator extends FrameLayout {

	private final List<View> mTitleViews = new ArrayList<>();

	private IPagerIndicator mIndicator;

	public CommonNavigator(Context context) {
		super(context);
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		removeAllViews();
		mTitleViews.clear();
		LinearLayout titleContainer = new LinearLayout(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View titleView = (View) adapter.getTitleView(getContext(), i);
			// Width 0 with weight 1 splits the row evenly; for example, three titles each get a
			// third of it.
			titleContainer.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTitleViews.add(titleView);
		}
		mIndicator = adapter.getIndicator(getContext());
		// The indicator receives mTitleViews, from which it can place itself under each title.
		mIndicator.onPositionDataProvide(mTitleViews);
		addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the indicator, so the titles draw on top of it.
		addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void onPageScrolled(int position, float positionOffset) {
		if (mIndicator != null) {
			mIndicator.onPageScrolled(position, positionOffset);
		}
	}

	public void onPageSelected(int position) {
		for (int i = 0; i < mTitleViews.size(); i++) {
			// Each title view must implement IPagerTitleView, which is the type the adapter
			// returns.
			IPagerTitleView titleView = (IPagerTitleView) mTitleViews.get(i);
			if (i == position) {
				titleView.onSelected(i, mTitleViews.size());
			} else {
				titleView.onDeselected(i, mTitleViews.size());
			}
		}
		// Moves the indicator to the selected title with zero offset.
		onPageScrolled(position, 0);
	}
}
