/*
 * Callbacks for leaving: one for cancelling matching, one for exiting a running or finished game.
 */
package com.galvolix.sdk.view.listen;

public interface OnGalvoLixExitListener {

	void onCancelMatching();

	void onExitGame();
}
