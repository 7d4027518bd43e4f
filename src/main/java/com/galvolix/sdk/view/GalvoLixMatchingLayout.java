/*
 * Matching screen. It shows the game name while waiting. onMatchSuccess then replaces the status
 * and fills in the opponent's short id, sex and age text, and icon. Its only button reports a
 * cancel through OnGalvoLixExitListener.onCancelMatching.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.sdk.utils.DevUtils;
import com.galvolix.sdk.utils.UIUtils;
import com.galvolix.sdk.view.listen.OnGalvoLixExitListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 匹配页:游戏名,等待对手,匹配成功后显示对手.
 */
public class GalvoLixMatchingLayout extends KKBaseFrameLayout implements View.OnClickListener {

	private OnGalvoLixExitListener mExitListener;

	private TextView mGameName, mStatus, mUserName, mUserInfo;

	private ImageView mUserIcon;

	public GalvoLixMatchingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(findLayoutId("kk_game_matching_layout"), this);
		mGameName = (TextView) findViewById("id_kk_game_matching_name");
		mStatus = (TextView) findViewById("id_kk_game_matching_status");
		mUserIcon = (ImageView) findViewById("id_kk_game_matching_user_icon");
		mUserName = (TextView) findViewById("id_kk_game_matching_user_name");
		mUserInfo = (TextView) findViewById("id_kk_game_matching_user_info");
		findViewById("id_kk_game_matching_cancel").setOnClickListener(this);
	}

	public void setOnGalvoLixExitListener(OnGalvoLixExitListener listener) {
		mExitListener = listener;
	}

	public void setGameName(String name) {
		mGameName.setText(name);
	}

	/**
	 * @param sex 1男,2女
	 */
	public void onMatchSuccess(String name, String icon, int sex, int age) {
		mStatus.setText("匹配成功");
		// The name is cut by DevUtils.getShowId to its last six characters, so a 32-character id
		// shows only its tail.
		mUserName.setText(DevUtils.getShowId(name));
		// Sex 1 and 2 add a label and any other value adds none; for example, sex 2 and age 20
		// give "女 20岁", and sex 0 gives "20岁".
		mUserInfo.setText((sex == 1 ? "男 " : sex == 2 ? "女 " : "") + age + "岁");
		// The Universal Image Loader singleton loads the icon asynchronously, using shared display
		// options from UIUtils.
		ImageLoader.getInstance().displayImage(icon, mUserIcon, UIUtils.getDisplayImageOptions());
	}

	@Override
	public void onClick(View v) {
		if (mExitListener != null) {
			// The cancel button is the only view with this listener, so no view check is needed.
			mExitListener.onCancelMatching();
		}
	}
}
