/*
 * Downloads one HTTP response body to a file in an AsyncTask. doInBackground runs the request with
 * the given client and context, streams the entity into the target path and records any error in
 * fields. onPostExecute then passes the File to onSuccess, or that error to onFailure. The execute
 * arguments must be the request first and the path string second.
 */
package com.ixdelix.global;

import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载一个文件（如语音）：execute 的参数为请求与要存放的本地路径，
 * 完成后在主线程把 File 交给 AjaxCallBack
 */
public class VoiceTask<T> extends AsyncTask<Object, Object, Object> {

	private final AbstractHttpClient mClient;
	private final HttpContext mContext;
	private final AjaxCallBack<T> mCallBack;
	private Throwable mError;
	private String mErrorMsg;

	public VoiceTask(AbstractHttpClient client, HttpContext context, AjaxCallBack<T> callBack) {
		mClient = client;
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpUriRequest request = (HttpUriRequest) params[0];
		File target = new File((String) params[1]);
		OutputStream out = null;
		InputStream in = null;
		try {
			HttpResponse response = mClient.execute(request, mContext);
			int status = response.getStatusLine().getStatusCode();
			// Status 300 and above counts as failure before any file is opened, and the reason
			// phrase becomes the message.
			if (status >= 300) {
				mErrorMsg = response.getStatusLine().getReasonPhrase();
				mError = new Exception("HTTP " + status);
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (target.getParentFile() != null) {
				// Missing parent folders are created before the output stream opens.
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
			in = entity.getContent();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return target;
		} catch (Exception e) {
			mError = e;
			mErrorMsg = e.getMessage();
			// The partly written file is deleted, so a failed download leaves no truncated target.
			target.delete();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (mCallBack == null) {
			return;
		}
		if (result != null) {
			// The File result is cast to T unchecked, so the callback must be typed for File.
			mCallBack.onSuccess((T) result);
		} else {
			// mError and mErrorMsg were set in doInBackground and are read here after it has
			// finished; a null message becomes "".
			mCallBack.onFailure(mError, mErrorMsg == null ? "" : mErrorMsg);
		}
	}
}
