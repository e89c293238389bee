/*
 * Sends requests with HttpURLConnection and returns or saves the response. post writes either a
 * URL-encoded body or, through writeMultipart, a multipart body whose exact length is computed
 * beforehand, and then reads the reply with readString. downloadFile streams a GET response into a
 * local file. Each call opens and disconnects its own connection and keeps no state between calls.
 */
package com.cynora.thinkchatsdk.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.entity.TCMorePicture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求：表单 POST、带文件的 multipart POST、文件下载
 */
public class SocketHttpRequester {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final String LINE_END = "\r\n";

	/**
	 * POST 表单字段；files 不为空时以 multipart/form-data 上传，每个文件的字段名是它的 key。
	 * 返回响应文本（出错的状态码也返回服务器给的文本）。
	 */
	public static String post(String url, Map<String, String> params, List<TCMorePicture> files,
			TCMessageListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		try {
			if (files == null || files.isEmpty()) {
				byte[] body = formEncode(params).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends the body without buffering it, and exactly
				// body.length bytes must then be written.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				writeMultipart(conn, params, files, listener);
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, so the caller receives the
			// server's error text as a normal result. Only when there is no body at all is the
			// status turned into an IOException.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			return readString(in);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Joins UTF-8 URL-encoded pairs with '&'; for example, {a="x y", b="1"} becomes "a=x+y&b=1".
	 * An empty map gives "".
	 */
	private static String formEncode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, String> params,
			List<TCMorePicture> files, TCMessageListener listener) throws IOException {
		String boundary = "----TCBoundary" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			fields.append("--").append(boundary).append(LINE_END);
			fields.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			fields.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
			fields.append(entry.getValue()).append(LINE_END);
		}
		byte[] fieldBytes = fields.toString().getBytes("UTF-8");

		List<byte[]> fileHeads = new ArrayList<byte[]>();
		List<File> fileList = new ArrayList<File>();
		long fileTotal = 0;
		// Every file is checked and measured before the stream is opened, so a missing file fails
		// with no bytes sent.
		for (TCMorePicture picture : files) {
			File file = new File(picture.filePath);
			if (!file.isFile()) {
				throw new IOException("file not found: " + picture.filePath);
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			String head = "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + picture.key + "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + type + LINE_END + LINE_END;
			fileHeads.add(head.getBytes("UTF-8"));
			fileList.add(file);
			fileTotal += file.length();
		}
		byte[] end = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");

		// The declared length must equal the bytes written below: the fields, the closing line,
		// and for each file its header, its size and the CRLF after it. For example, 300 field
		// bytes, a 50-byte end and one 1000-byte file with a 120-byte header give 300 + 50 + 120 +
		// 1000 + 2 = 1472. Files must keep their size until they are sent.
		long length = fieldBytes.length + end.length;
		for (int i = 0; i < fileList.size(); i++) {
			length += fileHeads.get(i).length + fileList.get(i).length() + LINE_END.length();
		}
		conn.setFixedLengthStreamingMode(length);

		OutputStream out = conn.getOutputStream();
		out.write(fieldBytes);
		long sent = 0;
		int lastProgress = -1;
		byte[] buffer = new byte[8192];
		for (int i = 0; i < fileList.size(); i++) {
			out.write(fileHeads.get(i));
			InputStream in = new FileInputStream(fileList.get(i));
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// Progress counts file bytes only and is reported when the whole percent
					// changes; 8192 of 20000 bytes gives 40. Files that total 0 bytes report
					// nothing.
					if (listener != null && fileTotal > 0) {
						int progress = (int) (sent * 100 / fileTotal);
						if (progress != lastProgress) {
							lastProgress = progress;
							listener.onProgress(progress);
						}
					}
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes("UTF-8"));
		}
		out.write(end);
		out.close();
	}

	/**
	 * 下载文件到应用目录 files/download 下，文件名为 flag（为空时取地址最后一段），
	 * 完成后把本地路径交给 listener。
	 */
	public static void downloadFile(Context context, String url, String flag,
			FileDownloadListener listener) throws IOException {
		// A non-empty flag is used as the file name as given. Otherwise the last path segment is
		// reduced to a plain name, and "." or ".." are rejected.
		String name = flag;
		if (TextUtils.isEmpty(name)) {
			name = Uri.parse(url).getLastPathSegment();
			if (name != null) {
				name = new File(name).getName();
				if (".".equals(name) || "..".equals(name)) {
					name = null;
				}
			}
		}
		if (TextUtils.isEmpty(name)) {
			// The last-resort name is the url's hash code as text, which can be negative, such as
			// "-42".
			name = String.valueOf(url.hashCode());
		}
		File dir = new File(context.getFilesDir(), "download");
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
		File file = new File(dir, name);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			// getContentLength gives -1 when the length is unknown, and then no progress is
			// reported. Unlike uploads, every buffer reports progress, even when the percent is
			// unchanged.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (listener != null && total > 0) {
						listener.onProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Removes the partial file so a failed download does not leave a truncated copy, then
			// rethrows the error.
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
		if (listener != null) {
			// Called only after success, once the connection has been closed.
			listener.doComplete(file.getAbsolutePath());
		}
	}

	/**
	 * Reads the whole stream into memory and decodes it as UTF-8, closing the stream even on
	 * error.
	 */
	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
