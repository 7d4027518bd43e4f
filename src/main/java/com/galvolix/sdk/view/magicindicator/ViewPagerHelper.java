/*
 * Links a ViewPager to a MagicIndicator by forwarding scroll offsets and page selections.
 */
package com.galvolix.sdk.view.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

	/**
	 * 标签栏跟随页面滚动,并选中当前页.
	 */
	public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The pixel offset is dropped; only the fractional offset is forwarded.
				magicIndicator.onPageScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				magicIndicator.onPageSelected(position);
			}
		});
		// Syncs the current page at once, because the listener fires only on later changes.
		magicIndicator.onPageSelected(viewPager.getCurrentItem());
	}
}
