/*
 * Shows a list of GalvoLix entries as cells with an icon and a label, and loads each icon through
 * Universal Image Loader. The constructor computes one icon size from the screen width. getView
 * applies that size only when it inflates a new cell, so recycled cells keep it. Until
 * setGameListDatas supplies a list, the adapter reports no items.
 */
package com.galvolix.sdk.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.sdk.GalvoLix;
import com.galvolix.sdk.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class GalvoLixListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GalvoLix> mGames = null;
	private ImageLoader mImageLoader;
	
	/**
	 * Icon size in pixels, computed once and applied to each newly inflated cell.
	 */
	private int mItemWidth;
	private int mItemHeight;

	public GalvoLixListAdapter(Context context){
		mContext = context;
		mImageLoader = ImageLoader.getInstance();

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Holds the full screen width only until the icon height is derived from it, then is
		// overwritten with the column width.
		mItemWidth = dm.widthPixels;

		// Icon height scales with screen width at a 1920x1080 aspect, a quarter of the full height
		mItemHeight = (int)(UIUtils.DEF_HEIGHT*mItemWidth/(float) UIUtils.DEF_WIDTH/4f);
		// For example, a 1080 px wide screen with 12 px spacing gives (1080 - 48) / 3 = 344 px per
		// icon.
		int space = context.getResources().getDimensionPixelSize(UIUtils.getDimenId(mContext, "game_list_spacing"));
		// Three columns separated by four spacings
		mItemWidth = (int) ((mItemWidth - space * 4) / 3f);
	}

	@Override
	public int getCount() {
		return mGames != null ? mGames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list set, returns the position itself rather than a GalvoLix.
		return mGames != null ? mGames.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing happens only here because a recycled view already carries these layout params.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(UIUtils.getLayoutId(mContext, "kk_game_list_icon_item"), parent, false);
			UIUtils.doLayoutScreenAdaptation(mContext, (ViewGroup) convertView);

			ImageView game_icon = convertView.findViewById(UIUtils.getViewId(mContext, "id_image_game_icon"));
			game_icon.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewGroup.LayoutParams icon_lp = game_icon.getLayoutParams();
			icon_lp.height = mItemHeight;
			icon_lp.width = mItemWidth;
			game_icon.setLayoutParams(icon_lp);
		}

		ImageView game_icon = convertView.findViewById(UIUtils.getViewId(mContext, "id_image_game_icon"));
		TextView game_label = convertView.findViewById(UIUtils.getViewId(mContext, "id_text_game_label"));
		
		if(mGames!= null) {
			GalvoLix game = mGames.get(position);
			// Storing the game as the tag lets code holding only the view recover its entry.
			convertView.setTag(game);
			game_label.setText(game.getLabel());
			mImageLoader.displayImage(game.getIcon(), game_icon, UIUtils.getDisplayImageOptions());
		}

		return convertView;
	}
	
	public void setGameListDatas(List<GalvoLix> datas) {
		this.mGames = datas;
		// Redraws the list so the new data and count take effect.
		notifyDataSetChanged();
	}

}
