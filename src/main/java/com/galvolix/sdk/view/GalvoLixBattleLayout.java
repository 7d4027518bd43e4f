/*
 * Header view shown above a game. It inflates its layout by resource name, shows the game's label
 * and reports taps on the exit view to an OnGalvoLixExitListener.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvolix.sdk.GalvoLix;
import com.galvolix.sdk.view.listen.OnGalvoLixExitListener;

/**
 * 游戏页上方的游戏名和退出按钮.
 */
public class GalvoLixBattleLayout extends KKBaseFrameLayout implements View.OnClickListener {

	private OnGalvoLixExitListener mExitListener;

	private TextView mGameName;

	private View mExitView;

	public GalvoLixBattleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(findLayoutId("kk_game_battle_layout"), this);
		mGameName = (TextView) findViewById("id_kk_game_battle_name");
		mExitView = findViewById("id_kk_game_battle_exit");
		// The exit view is the only one wired to this listener, so onClick does not check which
		// view was tapped.
		mExitView.setOnClickListener(this);
	}

	public void setOnGalvoLixExitListener(OnGalvoLixExitListener listener) {
		mExitListener = listener;
	}

	public void setGalvoLix(GalvoLix game) {
		// Shows the label, not the name field.
		mGameName.setText(game.getLabel());
	}

	public void showExitTips(boolean show) {
		// GONE frees the button's space in the layout, unlike INVISIBLE.
		mExitView.setVisibility(show ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set are ignored.
		if (mExitListener != null) {
			mExitListener.onExitGame();
		}
	}
}
