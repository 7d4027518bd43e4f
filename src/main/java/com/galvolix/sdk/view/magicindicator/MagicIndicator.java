/*
 * Tab bar container that holds one CommonNavigator at full size and passes page scroll and
 * selection events to it; ViewPagerHelper feeds it these events from a ViewPager.
 */
package com.galvolix.sdk.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 标签栏,把页面的滚动和选中交给导航器.
 */
public class MagicIndicator extends FrameLayout {

	private CommonNavigator mNavigator;

	public MagicIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavigator(CommonNavigator navigator) {
		mNavigator = navigator;
		// Removes any earlier navigator, so only the latest one is shown and receives events.
		removeAllViews();
		addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void onPageScrolled(int position, float positionOffset) {
		// Events that arrive before setNavigator are ignored.
		if (mNavigator != null) {
			mNavigator.onPageScrolled(position, positionOffset);
		}
	}

	public void onPageSelected(int position) {
		if (mNavigator != null) {
			mNavigator.onPageSelected(position);
		}
	}
}
