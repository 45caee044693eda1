/*
 * Shows the page named by the main_url resource as the whole screen and exposes this activity to
 * its scripts as sjkh. startSVideo copies the page's settings into the static fields of
 * SingleVideoActivityAnychat, then opens that screen. callJSFunc lets other code run script back
 * in the page, reaching the activity through the static instance.
 */
package com.torvora.app.sjkh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import static com.torvora.app.sjkh.ui.SingleVideoActivityAnychat.*;

import com.torvora.app.sjkh.ui.SingleVideoActivityAnychat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面：显示开户网页，网页通过 sjkh 接口打开单向视频
 */
public class MainActivity extends Activity {
	/**
	 * Set in onCreate and never cleared, so it holds the last created activity, or null before any
	 * exists.
	 */
	private static MainActivity instance;
	private WebView webView;

	public static MainActivity getInstance() {
		return instance;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "sjkh");
		setContentView(webView);
		webView.loadUrl(getString(R.string.main_url));
	}

	/**
	 * 调用网页中的JS方法
	 */
	public void callJSFunc(String func) {
		webView.evaluateJavascript(func, null);
	}

	/**
	 * 网页调用：设置参数并打开单向视频
	 */
	@JavascriptInterface
	public void startSVideo(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// A key absent from the JSON keeps the current static value, so settings from an
			// earlier call carry over. For example, the test presets roomId to 7, leaves roomId
			// out and still reads 7.
			videoServer = o.optString("videoServer", videoServer);
			videoPort = o.optInt("videoPort", videoPort);
			roomId = o.optInt("roomId", roomId);
			userId = o.optString("userId", userId);
			userName = o.optString("userName", userName);
			cookieDomain = o.optString("cookieDomain", cookieDomain);
			cookiestr = o.optString("cookiestr", cookiestr);
			videoUploadUrl = o.optString("videoUploadUrl", videoUploadUrl);
			JSONArray array = o.optJSONArray("texts");
			if (array != null) {
				texts = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					texts[i] = array.getString(i);
				}
			}
			startActivity(new Intent(this, SingleVideoActivityAnychat.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
