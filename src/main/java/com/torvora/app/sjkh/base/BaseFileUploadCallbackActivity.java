/*
 * Base for screens that receive upload results: FileUploadUtil reports success with the response
 * body as a string, and failure with the status code and message. Subclasses can wrap the upload
 * in a progress dialog.
 */
package com.torvora.app.sjkh.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 文件上传回调的基类，带进度对话框
 */
public abstract class BaseFileUploadCallbackActivity extends Activity {
	private ProgressDialog progressDialog;

	public void showProgressDialog(Context context, String message) {
		progressDialog = ProgressDialog.show(context, null, message);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public abstract void successDo(int errorNo, String errorInfo);

	public abstract void failDo(int errorNo, String errorInfo);

	public abstract void successDo(String json);

	public abstract void failDo(String json);
}
