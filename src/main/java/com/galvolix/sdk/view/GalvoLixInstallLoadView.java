/*
 * Progress overlay that shows a download percentage on a bar and a label, and hides itself once
 * the value reaches 100.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 游戏图标上的下载进度,下载完成后隐藏.
 */
public class GalvoLixInstallLoadView extends KKBaseFrameLayout {

	private ProgressBar mProgressBar;

	private TextView mProgressText;

	public GalvoLixInstallLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(findLayoutId("kk_game_install_load_view"), this);
		mProgressBar = (ProgressBar) findViewById("id_kk_game_install_progress");
		mProgressText = (TextView) findViewById("id_kk_game_install_text");
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		mProgressText.setText(progress + "%");
		// Any value of 100 or more hides the view, and a later value below 100 shows it again; for
		// example, 45 shows "45%" and 100 hides it.
		setVisibility(progress < 100 ? VISIBLE : GONE);
	}
}
