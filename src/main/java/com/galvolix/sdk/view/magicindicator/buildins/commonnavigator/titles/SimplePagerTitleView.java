/*
 * A centred text tab whose text colour switches between two stored colours as the navigator
 * selects or deselects it; index and count are ignored.
 */
package com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 选中时用选中颜色的文字标题.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

	/**
	 * Both colours stay 0, which is fully transparent, until their setters run.
	 */
	private int mNormalColor;

	private int mSelectedColor;

	public SimplePagerTitleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setNormalColor(int normalColor) {
		mNormalColor = normalColor;
	}

	public void setSelectedColor(int selectedColor) {
		mSelectedColor = selectedColor;
	}

	@Override
	public void onSelected(int index, int totalCount) {
		setTextColor(mSelectedColor);
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		setTextColor(mNormalColor);
	}
}
