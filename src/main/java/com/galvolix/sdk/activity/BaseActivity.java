/*
 * Gives activities name-based lookups of layout and view ids through UIUtils, so resources are
 * found by string name instead of generated R fields.
 */
package com.galvolix.sdk.activity;

import android.app.Activity;
import android.view.View;

import com.galvolix.sdk.utils.UIUtils;

/**
 * Activity基类,按名称查找资源.
 */
public class BaseActivity extends Activity {

	public int findLayoutId(String idName) {
		return UIUtils.getLayoutId(this, idName);
	}

	public View findViewById(String idName) {
		// Resolves the name to an id first, then uses the standard int findViewById.
		return findViewById(findViewId(idName));
	}

	public int findViewId(String idName) {
		return UIUtils.getViewId(this, idName);
	}
}
