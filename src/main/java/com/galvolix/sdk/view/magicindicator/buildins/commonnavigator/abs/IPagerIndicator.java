/*
 * Indicator contract: it first receives the title views, then follows page scrolls given as a
 * position and a fraction between 0 and 1.
 */
package com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * 标题下的指示器,实现类是View.
 */
public interface IPagerIndicator {

	void onPositionDataProvide(List<View> titleViews);

	void onPageScrolled(int position, float positionOffset);
}
