/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as UTF-8 text.
 * openUrl first fills in uid and token from Common when the call needs login, then picks the wire
 * format. GET appends the encodeParams string to the URL. POST writes that same urlencoded string,
 * or a writeMultipart body when any MorePicture points to an existing local file. Pictures whose
 * path is not a local file are sent as text fields. Any IOException, including an HTTP status of
 * 400 or more, becomes a LoveLifeException carrying R.string.network_error.
 */
package com.ixdelix.net;

import android.text.TextUtils;

import com.ixdelix.LoveLifeApp;
import com.ixdelix.R;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.global.Common;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 发 HTTP 请求：GET 把参数放在网址上；POST 为表单，有文件要上传时为 multipart。
 * 要登录的接口（isNeedToken 不为 0）补上当前用户的 uid 与 token。
 */
public class Utility {

	/**
	 * Timeouts in milliseconds: 15 s to connect, and 60 s for any single read of the response.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	/**
	 * Fixed multipart separator: each part opens with "--" plus this value, and the body ends with
	 * it followed by "--".
	 */
	private static final String BOUNDARY = "----LoveLifeFormBoundary7MA4YWxkTrZu0gW";

	private Utility() {
	}

	/**
	 * 发请求并返回回复的文字
	 *
	 * @throws LoveLifeException 连不上、超时或服务器出错（说明为 R.string.network_error）
	 */
	public static String openUrl(String url, String method, LoveLifeParameters params,
			int isNeedToken) throws LoveLifeException {
		// A null params is replaced so the token step and the encoders always have an object to
		// read.
		if (params == null) {
			params = new LoveLifeParameters();
		}
		if (isNeedToken != 0) {
			// A caller-supplied uid or token is kept; only missing ones are filled from the
			// running app instance.
			if (!params.containsKey("uid")) {
				params.add("uid", Common.getUid(LoveLifeApp.getInstance()));
			}
			if (!params.containsKey("token")) {
				params.add("token", Common.getToken(LoveLifeApp.getInstance()));
			}
		}
		HttpURLConnection conn = null;
		try {
			if ("GET".equalsIgnoreCase(method)) {
				String query = encodeParams(params);
				if (query.length() > 0) {
					// Appends with "&" when the URL already has a query, so "a?x=1" plus "y=2"
					// gives "a?x=1&y=2".
					url += (url.contains("?") ? "&" : "?") + query;
				}
				conn = open(url);
				conn.setRequestMethod("GET");
			} else {
				conn = open(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Only pictures that name an existing file switch the body to multipart; with
				// none, non-file pictures still go as text through encodeParams.
				List<MorePicture> files = localFiles(params.getPictures());
				if (files.isEmpty()) {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encodeParams(params).getBytes("UTF-8"));
					out.close();
				} else {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					writeMultipart(out, params, files);
					out.close();
				}
			}
			// getResponseCode completes the exchange if it has not finished yet; 4xx and 5xx are
			// turned into an IOException so they share the network-error path below.
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get only the resource id and the cause, not which step failed.
			throw new LoveLifeException(R.string.network_error, e);
		} finally {
			// Runs on success too, after read has consumed the body.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 带超时（毫秒）的 HttpClient，用于下载语音等
	 */
	public static HttpClient getNewHttpClient(long timeout) {
		HttpParams httpParams = new BasicHttpParams();
		// The same timeout bounds both connecting and each socket read; the long is cast to int,
		// so it must fit in an int.
		HttpConnectionParams.setConnectionTimeout(httpParams, (int) timeout);
		HttpConnectionParams.setSoTimeout(httpParams, (int) timeout);
		return new DefaultHttpClient(httpParams);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caches are off, so each call reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	private static String encodeParams(LoveLifeParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			// The separator goes before every pair but the first, so there is no leading or
			// trailing "&".
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = params.getValue(i);
			// A null value is sent empty, e.g. key "a" with null becomes "a=".
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		// These come after all text parameters, in list order, with the path as the value under
		// the picture's key.
		for (MorePicture picture : params.getPictures()) {
			// 本地没有的“文件”（如已上传的图片网址）当作文字参数
			if (!isLocalFile(picture)) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(picture.key, "UTF-8")).append('=')
						.append(URLEncoder.encode(picture.filePath == null ? "" : picture.filePath, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static boolean isLocalFile(MorePicture picture) {
		// A path counts as local only when it is non-empty and names an existing regular file; a
		// directory or a URL string fails the test.
		return picture != null && !TextUtils.isEmpty(picture.filePath)
				&& new File(picture.filePath).isFile();
	}

	private static List<MorePicture> localFiles(List<MorePicture> pictures) {
		List<MorePicture> files = new ArrayList<MorePicture>();
		for (MorePicture picture : pictures) {
			if (isLocalFile(picture)) {
				files.add(picture);
			}
		}
		return files;
	}

	private static void writeMultipart(OutputStream out, LoveLifeParameters params,
			List<MorePicture> files) throws IOException {
		// Part order: text parameters first, then non-file pictures as text, then the file parts.
		for (int i = 0; i < params.size(); i++) {
			writeField(out, params.getKey(i), params.getValue(i));
		}
		for (MorePicture picture : params.getPictures()) {
			// Uses the same test as localFiles, so a picture is sent either as text or as a file,
			// never both; a picture with a null key is skipped here.
			if (!isLocalFile(picture) && picture != null && picture.key != null) {
				writeField(out, picture.key, picture.filePath);
			}
		}
		// files holds only the pictures that passed isLocalFile in openUrl; one deleted since then
		// makes FileInputStream throw, which ends in LoveLifeException.
		for (MorePicture picture : files) {
			File file = new File(picture.filePath);
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			// The part name is the picture's key, and the filename is the file's base name without
			// its directory.
			out.write(("Content-Disposition: form-data; name=\"" + picture.key + "\"; filename=\""
					+ file.getName() + "\"\r\n").getBytes("UTF-8"));
			out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks, so a large video or image is never held whole in memory.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Closes the file even when writing to the connection fails.
				in.close();
			}
			// CRLF ends the part's content before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The final delimiter, with a trailing "--", marks the end of the body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void writeField(OutputStream out, String key, String value) throws IOException {
		out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
		out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
		// A null value becomes an empty field rather than the text "null".
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// Reads to end of stream, so the whole reply is held in memory.
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		// Decodes as UTF-8 whatever charset the server declares.
		return buffer.toString("UTF-8");
	}
}
