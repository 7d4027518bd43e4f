/*
 * Callbacks that a tab title gets when its page becomes selected or deselected.
 */
package com.galvolix.sdk.view.magicindicator.buildins.commonnavigator.abs;

/**
 * 一个标题,实现类是View.
 */
public interface IPagerTitleView {

	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);
}
