/*
 * A WebView through which page script and app code call each other by handler name. Page calls
 * arrive through JsInterface.send and are posted to the main thread, where the BridgeHandler
 * registered for that name runs. callHandler injects a javascript: URL that calls the page's
 * receiver function with both arguments quoted. Handlers live in one map, so registering a name
 * again replaces the earlier handler.
 */
package com.galvolix.sdk.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与应用按处理器名互相调用的WebView.
 * 页面调用 GalvoLixBridge.send(handlerName, data),应用用 javascript:onGalvoLix(handlerName, data) 调用页面.
 */
public class BridgeWebView extends WebView {

	/** 页面调用应用的JavaScript接口名. */
	public static final String JS_INTERFACE = "GalvoLixBridge";

	/** 页面里接收应用调用的函数名. */
	private static final String JS_RECEIVER = "onGalvoLix";

	/**
	 * Read only inside the posted runnable on the main thread; a name with no handler is ignored.
	 */
	private final Map<String, BridgeHandler> mHandlers = new HashMap<>();

	private final Handler mH = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		this(context, null);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		// Registered under JS_INTERFACE, the global name that page script calls.
		addJavascriptInterface(new JsInterface(), JS_INTERFACE);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		mHandlers.put(handlerName, handler);
	}

	/**
	 * 调用页面的处理器,在主线程调用.
	 */
	public void callHandler(String handlerName, String data) {
		// JSONObject.quote turns both strings into escaped JS string literals; for example,
		// handler "socket" with data a"b becomes onGalvoLix("socket","a\"b").
		loadUrl("javascript:" + JS_RECEIVER + "(" + JSONObject.quote(handlerName) + "," + JSONObject.quote(data) + ")");
	}

	public interface BridgeHandler {
		void handler(String data);
	}

	/**
	 * 页面调用的接口,处理器在主线程执行.
	 */
	public class JsInterface {

		@JavascriptInterface
		public void send(final String handlerName, final String data) {
			// JavascriptInterface methods run on a WebView background thread, so the lookup and
			// the handler are posted to the main thread.
			mH.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = mHandlers.get(handlerName);
					if (handler != null) {
						handler.handler(data);
					}
				}
			});
		}
	}
}
