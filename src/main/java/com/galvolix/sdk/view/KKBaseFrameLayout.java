/*
 * Base frame layout that turns resource names into ids through UIUtils, using the view's own
 * context, so subclasses can inflate layouts and look up children by name.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galvolix.sdk.utils.UIUtils;

public class KKBaseFrameLayout extends FrameLayout{

	public KKBaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KKBaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KKBaseFrameLayout(Context context) {
		super(context);
	}


	public int findLayoutId(String idName) {
		return UIUtils.getLayoutId(getContext(), idName);
	}

	/**
	 * Overloads the framework lookup by int id: the name is first resolved to an id, then the
	 * normal child search runs.
	 */
	public View findViewById(String idName) {
		return findViewById(findViewId(idName));
	}

	public int findStringId(String idName) {
		return UIUtils.getStringId(getContext(), idName);
	}

	public int findViewId(String idName) {
		return UIUtils.getViewId(getContext(), idName);
	}

	public int findDrawableId(String idName) {
		return UIUtils.getDrawableId(getContext(), idName);
	}

}
