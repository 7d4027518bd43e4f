/*
 * Result panel for a battle. Setters write the outcome text, the two player names and a tips line,
 * and the two buttons report through separate listeners. battleUserLeave disables try-again, while
 * playAgainGame clears the result and hides the tips for a new round.
 */
package com.galvolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvolix.sdk.view.listen.OnGalvoLixExitListener;

/**
 * 对战结果:胜负,对手的再来一局请求或离开,再来一局和退出按钮.
 */
public class GalvoLixBattleResultLayout extends KKBaseFrameLayout implements View.OnClickListener {

	private OnGalvoLixExitListener mExitListener;

	private OnClickTryAgainListener mTryAgainListener;

	/**
	 * mTips stays hidden until showTips makes it visible.
	 */
	private TextView mResult, mNames, mTips;

	private View mTryAgainView;

	public GalvoLixBattleResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(findLayoutId("kk_game_battle_result_layout"), this);
		mResult = (TextView) findViewById("id_kk_game_result_text");
		mNames = (TextView) findViewById("id_kk_game_result_names");
		mTips = (TextView) findViewById("id_kk_game_result_tips");
		mTryAgainView = findViewById("id_kk_game_result_try_again");
		mTryAgainView.setOnClickListener(this);
		// The exit view is not kept in a field; onClick treats any view other than mTryAgainView
		// as exit.
		findViewById("id_kk_game_result_exit").setOnClickListener(this);
	}

	public void setOnGalvoLixExitListener(OnGalvoLixExitListener listener) {
		mExitListener = listener;
	}

	public void setOnClickTryAgainListener(OnClickTryAgainListener listener) {
		mTryAgainListener = listener;
	}

	public void setBattleUserName(String myName, String otherName) {
		// For example, "A" and "B" give "A VS B".
		mNames.setText(myName + " VS " + otherName);
	}

	public void winGame() {
		mResult.setText("胜利");
	}

	public void loseGame() {
		mResult.setText("失败");
	}

	public void battleUserLeave() {
		showTips("对方已离开");
		// A disabled view no longer delivers clicks, so onClickTryAgain cannot fire afterwards.
		// playAgainGame does not enable it again.
		mTryAgainView.setEnabled(false);
	}

	public void requestPlayAgainGame(String tips) {
		showTips(tips);
	}

	public void playAgainGame() {
		// Clears the result and hides the tips, but leaves the names and the try-again state as
		// they were.
		mResult.setText("");
		mTips.setVisibility(GONE);
	}

	private void showTips(String tips) {
		mTips.setText(tips);
		mTips.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mTryAgainView) {
			if (mTryAgainListener != null) {
				mTryAgainListener.onClickTryAgain();
			}
		} else if (mExitListener != null) {
			mExitListener.onExitGame();
		}
	}

	public interface OnClickTryAgainListener {
		void onClickTryAgain();
	}
}
