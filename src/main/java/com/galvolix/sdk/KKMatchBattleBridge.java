/*
 * Binds one game page to a battle server. Each page handler name is registered on the
 * BridgeWebView and dispatched by onPageCall, which calls the listener, sends a JSON message over
 * the WebSocket, or does both. Socket messages are posted to the main thread, forwarded unchanged
 * to the page's "socket" handler, then mapped by their "type" field to listener callbacks. send
 * does nothing until connectSocket has opened a socket. release clears the listener, after which
 * page calls and socket messages are ignored.
 */
package com.galvolix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvolix.sdk.jsbridge.BridgeWebView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * 连接游戏页面和对战服务器:页面的调用变成OnMatchBattleListener回调或发给服务器的消息,
 * 服务器的消息交给页面并变成回调.回调都在主线程.
 */
public class KKMatchBattleBridge {

	/** 页面调用的处理器名. */
	private static final String[] PAGE_HANDLERS = {"ready", "singleReady", "singleStart", "singleOver", "gameOver", "message"};

	private final BridgeWebView mWebView;

	private final Handler mH = new Handler(Looper.getMainLooper());

	private OnMatchBattleListener mListener;

	/**
	 * Null until connectSocket runs; it is replaced on each connect and cleared by
	 * disconnectSocket.
	 */
	private WebSocketClient mSocket;

	public KKMatchBattleBridge(Context context, BridgeWebView webView) {
		mWebView = webView;
		// The loop variable is final, so each anonymous handler captures its own name and passes
		// it to onPageCall.
		for (final String name : PAGE_HANDLERS) {
			webView.registerHandler(name, new BridgeWebView.BridgeHandler() {
				@Override
				public void handler(String data) {
					onPageCall(name, data);
				}
			});
		}
	}

	public void setOnMatchBattleListener(OnMatchBattleListener listener) {
		mListener = listener;
	}

	private void onPageCall(String name, String data) {
		// With no listener, even "gameOver" and "message" data is not sent to the server.
		if (mListener == null) {
			return;
		}
		switch (name) {
			case "ready":
				mListener.onJsReady();
				break;
			case "singleReady":
				mListener.onSingleReady();
				break;
			case "singleStart":
				mListener.onSingleStart();
				break;
			case "singleOver":
				// The data must be an integer string: "120" gives onSingleOver(120), and anything
				// non-numeric makes Integer.parseInt throw.
				mListener.onSingleOver(Integer.parseInt(data));
				break;
			case "gameOver":
				// The score is sent before the listener is told; for example, data "80" sends
				// {"type":"over","score":80}.
				send("over", "score", Integer.parseInt(data));
				mListener.onGameOver();
				break;
			// "message" lands here and is forwarded to the server as {"type":"msg","data":...}
			// with the raw page data.
			default:
				send("msg", "data", data);
		}
	}

	/**
	 * 服务器的消息交给页面,再变成回调.
	 */
	private void onSocketMessage(String message) throws JSONException {
		if (mListener == null) {
			return;
		}
		// The page receives every server message unchanged before it is parsed, including types
		// that have no listener case.
		mWebView.callHandler("socket", message);
		JSONObject json = new JSONObject(message);
		// getString throws JSONException when "type" is missing, and the posting runnable catches
		// it. Unknown types still reach the page but trigger no callback.
		switch (json.getString("type")) {
			case "match":
				mListener.onMatchSuccess(json.optString("name"), json.optString("icon"), json.optInt("sex"), json.optInt("age"));
				break;
			case "result":
				// "result" is required, and "score" defaults to 0.
				mListener.onGameOverResult(json.getInt("result"), json.optInt("score"));
				break;
			case "again_req":
				mListener.onReqPlayAgainGame(json.optString("tips"));
				break;
			case "again":
				mListener.onAgainPlayGame();
				break;
			case "leave":
				mListener.onBattleUserLeave();
				break;
		}
	}

	private void send(String type, String key, Object value) {
		// Messages are dropped silently when there is no socket or it is not open yet, for example
		// right after connectSocket and before the handshake completes.
		if (mSocket != null && mSocket.isOpen()) {
			try {
				mSocket.send(new JSONObject().put("type", type).put(key, value).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用设备标识连接对战服务器,没有url时(单机游戏)不连接.
	 */
	public void connectSocket(String url, String devId) {
		// A null or empty URL returns early and leaves any existing socket connected.
		if (url == null || url.length() == 0) {
			return;
		}
		// Closes any earlier socket first, so only one connection is held.
		disconnectSocket();
		// "?devId=" is appended directly, so url is expected to carry no query string of its own.
		mSocket = new WebSocketClient(URI.create(url + "?devId=" + devId)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(final String message) {
				// The WebSocket library calls back on its own thread, so each message is handed to
				// the main thread before it touches the WebView or the listener.
				mH.post(new Runnable() {
					@Override
					public void run() {
						try {
							onSocketMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
			}
		};
		// connect() returns without waiting for the handshake.
		mSocket.connect();
	}

	public void disconnectSocket() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	public void release() {
		// Leaves the socket open; closing it is done separately by disconnectSocket.
		mListener = null;
	}

	/**
	 * 通知页面开始游戏.
	 */
	public void playGame() {
		// Calls the page's "start" handler with empty data.
		mWebView.callHandler("start", "");
	}

	/**
	 * 请求对手再来一局.
	 */
	public void playAgainGame(String devId) {
		// Sent as {"type":"again","devId":...}, and dropped if the socket is not open.
		send("again", "devId", devId);
	}

	public interface OnMatchBattleListener {

		void onJsReady();

		void onSingleReady();

		void onSingleStart();

		void onSingleOver(int score);

		void onGameOver();

		void onMatchSuccess(String name, String icon, int sex, int age);

		void onGameOverResult(int resultType, int score);

		void onReqPlayAgainGame(String tips);

		void onAgainPlayGame();

		void onBattleUserLeave();
	}
}
