/*
 * Pairs a tab title with its page view; GalvoLixMainAdapter uses only the view.
 */
package com.galvolix.sdk.view.adapter;

import android.view.View;

/**
 * 一页:标题和页面视图.
 */
public class AdapterData {

	public String title;

	public View view;

	public AdapterData(String title, View view) {
		this.title = title;
		this.view = view;
	}
}
