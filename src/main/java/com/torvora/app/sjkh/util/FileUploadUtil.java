/*
 * Posts multipart uploads through one AsyncHttpClient per instance and hands the outcome to a
 * BaseFileUploadCallbackActivity. parseCookie turns a cookie header string into the store that is
 * then passed in as cookies.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.torvora.app.sjkh.base.BaseFileUploadCallbackActivity;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 文件上传
 */
public class FileUploadUtil {
	private Context context;
	private AsyncHttpClient client = new AsyncHttpClient();

	public FileUploadUtil(Context context) {
		this.context = context;
	}

	/**
	 * 把 "a=1; b=2" 形式的Cookie字符串转为指定域名和路径的CookieStore
	 */
	public static CookieStore parseCookie(Context context, String domain, String path, String cookiestr) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		// Clears the persistent store first, so cookies saved by an earlier call are dropped.
		cookieStore.clear();
		// Splits on ';' and then each pair at its first '='. For example, 'a=1; token=x=y' gives
		// a=1 and token=x=y. Pieces with no name before an '=' are skipped.
		for (String pair : cookiestr.split(";")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
				cookie.setDomain(domain);
				cookie.setPath(path);
				cookieStore.addCookie(cookie);
			}
		}
		return cookieStore;
	}

	/**
	 * 以multipart方式POST上传，结果回调给callback
	 */
	public void uploadFileStrengthen(final BaseFileUploadCallbackActivity callback, String url, RequestParams params, CookieStore cookies) {
		// The store stays on the client for later requests made through this instance.
		client.setCookieStore(cookies);
		client.post(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callback.successDo(responseBody == null ? "" : new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only the status code and error message reach the callback; the response body is
				// dropped.
				callback.failDo(statusCode, String.valueOf(error.getMessage()));
			}
		});
	}
}
