/*
 * Shows a chat file message passed as the "message" extra and lets the user download or open it.
 * setupViews picks the local file: the message's URL itself when it is a non-http path that
 * exists, else a file named after the message's file name under external storage. A file counts as
 * downloaded only when it exists and its length equals the message's file length, and both
 * showState and onClick decide from that check. A download runs on a plain thread, writes to a
 * sibling ".part" file, and reports progress and its end back on the UI thread.
 */
package com.ixdelix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The file of a chat file message ("message"): its name and size, and a button that downloads it
 * into CynoRaLife/RecFiles on external storage (where the chat list looks for it) or opens it. A
 * file that this phone sent is opened where it lies.
 */
public class FileDetailActivity extends IndexActivity {

	private FileMessageBody mBody;
	private File mFile;
	private TextView mStateText;
	private Button mActionBtn;
	/**
	 * Set on the UI thread before the worker starts and cleared on it when the worker ends, so
	 * repeated taps start only one download.
	 */
	private boolean mDownloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_detail_activity);
	}

	@Override
	public void setupViews() {
		setTitleLayout(getString(R.string.file_detail_title));
		mStateText = (TextView) findViewById(R.id.file_detail_state);
		mActionBtn = (Button) findViewById(R.id.file_detail_btn);
		mActionBtn.setOnClickListener(this);

		TCMessage message = (TCMessage) getIntent().getSerializableExtra("message");
		mBody = message == null ? null : message.getFileMessageBody();
		if (mBody == null) {
			mStateText.setText(R.string.file_detail_none);
			mActionBtn.setVisibility(View.GONE);
			return;
		}
		((TextView) findViewById(R.id.file_detail_name)).setText(mBody.getFileName());
		((TextView) findViewById(R.id.file_detail_size)).setText(Formatter.formatFileSize(mContext, mBody.getFileLen()));
		String url = mBody.getFileUrl();
		if (!TextUtils.isEmpty(url) && !url.startsWith("http") && new File(url).exists()) {
			mFile = new File(url);
		} else {
			// Only the last part of the file name is kept, for example "a/b/report.pdf" becomes
			// "report.pdf", so the file lands directly in RecFiles; String.valueOf turns a null
			// name into "null".
			mFile = new File(Environment.getExternalStorageDirectory() + "/CynoRaLife/RecFiles/" + new File(String.valueOf(mBody.getFileName())).getName());
		}
		showState();
	}

	private boolean isDownloaded() {
		// Comparing lengths makes a shorter or longer file with the same name count as not
		// downloaded, so the button offers the download again.
		return mFile.exists() && mFile.length() == mBody.getFileLen();
	}

	private void showState() {
		if (isDownloaded()) {
			mStateText.setText(R.string.file_detail_downloaded);
			mActionBtn.setText(R.string.file_detail_open);
		} else {
			mStateText.setText(R.string.file_detail_not_downloaded);
			mActionBtn.setText(R.string.file_detail_download);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.file_detail_btn) {
			if (isDownloaded()) {
				open();
			} else if (!mDownloading) {
				download();
			}
			return;
		}
		super.onClick(v);
	}

	private void download() {
		final String url = mBody.getFileUrl();
		// Only http(s) URLs can be fetched; any other path ends here with the failure toast.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			new XZToast(mContext, getString(R.string.file_detail_download_failed));
			return;
		}
		mDownloading = true;
		mStateText.setText(getString(R.string.file_detail_progress, 0));
		new Thread() {
			@Override
			public void run() {
				final boolean done = save(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDownloading = false;
						if (!done) {
							new XZToast(mContext, getString(R.string.file_detail_download_failed));
						}
						showState();
					}
				});
			}
		}.start();
	}

	/** Writes the file through a ".part" file, so a broken download is never taken as the file. */
	private boolean save(String url) {
		File part = new File(mFile.getPath() + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			mFile.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// When the server sends no length (-1), the message's file length is used so progress
			// can still be shown; with neither, no progress is posted.
			long total = connection.getContentLength() > 0 ? connection.getContentLength() : mBody.getFileLen();
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long read = 0;
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				read += count;
				if (total > 0) {
					// For example, 40960 of 81920 bytes read gives 50; long arithmetic keeps read
					// * 100 from overflowing an int.
					final int percent = (int) (read * 100 / total);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mStateText.setText(getString(R.string.file_detail_progress, percent));
						}
					});
				}
			}
			out.close();
			out = null;
			// The temporary file is moved into place only after the stream has ended and been
			// closed; a failed rename returns false.
			return part.renameTo(mFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			// Runs on every path: after a successful rename the .part file no longer exists, and
			// otherwise this removes the partial data.
			part.delete();
		}
	}

	private void open() {
		String name = mFile.getName();
		String type = null;
		if (name.contains(".")) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(name.lastIndexOf(".") + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(PhotoBaseActivity.fileUri(mContext, mFile), TextUtils.isEmpty(type) ? "*/*" : type);
		// Lets the viewing app read the URI that PhotoBaseActivity.fileUri returns.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			new XZToast(mContext, getString(R.string.file_detail_no_app));
		}
	}
}
