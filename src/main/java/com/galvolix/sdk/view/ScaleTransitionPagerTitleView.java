/*
 * Pager title that snaps to full size when selected and to 75 percent when not, with no scaling in
 * between during scrolls. The superclass handlers run first each time.
 */
package com.galvolix.sdk.view;

import android.content.Context;

import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 选中时原大,未选中时缩小的标题.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

	/**
	 * The scale for deselected titles; 0.75 makes them three quarters of full size.
	 */
	private static final float MIN_SCALE = 0.75f;

	public ScaleTransitionPagerTitleView(Context context) {
		super(context);
	}

	@Override
	public void onSelected(int index, int totalCount) {
		super.onSelected(index, totalCount);
		setScaleX(1f);
		setScaleY(1f);
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		super.onDeselected(index, totalCount);
		setScaleX(MIN_SCALE);
		setScaleY(MIN_SCALE);
	}
}
