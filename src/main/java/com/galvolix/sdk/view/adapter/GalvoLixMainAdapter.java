package com.galvolix.sdk.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over prebuilt page views. Each position's view is added to the container when the
 * pager asks for it and removed when it is paged out, and the view itself serves as the page key.
 */
public class GalvoLixMainAdapter extends PagerAdapter {

	private List<AdapterData> mDatas;

	public GalvoLixMainAdapter(List<AdapterData> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mDatas.get(position).view;
		// The view must have no parent at this point, or addView throws IllegalStateException.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
