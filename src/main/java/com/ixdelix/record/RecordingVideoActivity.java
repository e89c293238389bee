/*
 * Hands video capture to whichever camera app answers ACTION_VIDEO_CAPTURE, naming the output file
 * beforehand and checking it on return. onCreate launches capture only on a fresh start. After a
 * restart it restores the pending file path that onSaveInstanceState kept, so the returning result
 * can still be checked. The start button retries capture, and the state text reports a missing
 * camera app or an empty result.
 */
package com.ixdelix.record;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.IndexActivity;
import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.SendMovingActivity;

import java.io.File;

/**
 * Records a video with the phone's camera app into CynoRaLife on external storage. With
 * "jump_type" 0 the video goes on to a new post (SendMovingActivity, "moving_type" 1); with 1 or 2
 * it goes back to the caller as "video_url".
 */
public class RecordingVideoActivity extends IndexActivity {

	private static final int REQUEST_VIDEO = 1;
	/** The longest video, in seconds. */
	private static final int MAX_SECONDS = 15;

	private int mJumpType;
	private File mVideoFile;
	private TextView mStateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which takes the new-post path.
		mJumpType = getIntent().getIntExtra("jump_type", 0);
		setContentView(R.layout.recording_video);
		// Only a fresh launch records; a recreated activity waits for the pending result instead
		// of opening the camera again.
		if (savedInstanceState == null) {
			record();
		} else if (savedInstanceState.getString("video_file") != null) {
			mVideoFile = new File(savedInstanceState.getString("video_file"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this the target path would be lost if the activity is destroyed while the camera
		// app is in front.
		if (mVideoFile != null) {
			outState.putString("video_file", mVideoFile.getAbsolutePath());
		}
	}

	@Override
	public void setupViews() {
		setTitleLayout(getString(R.string.record_video_title));
		mStateText = (TextView) findViewById(R.id.record_video_state);
		findViewById(R.id.record_video_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_video_start) {
			record();
			return;
		}
		super.onClick(v);
	}

	private void record() {
		// Each call gets a new timestamped name, so a retry never reuses the previous file.
		mVideoFile = new File(PhotoBaseActivity.photoDir(), "VID_" + System.currentTimeMillis() + ".mp4");
		// Makes sure the directory exists before the camera app writes there.
		mVideoFile.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoBaseActivity.fileUri(mContext, mVideoFile));
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		// The grant flags let the camera app write to and read the URI handed to it in
		// EXTRA_OUTPUT.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_VIDEO);
		} catch (ActivityNotFoundException e) {
			mStateText.setText(R.string.record_video_no_camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_VIDEO) {
			return;
		}
		// Success needs RESULT_OK and a non-empty file at the expected path; a cancelled or failed
		// capture keeps this screen open with a message.
		if (resultCode != RESULT_OK || mVideoFile == null || !mVideoFile.exists() || mVideoFile.length() <= 0) {
			mStateText.setText(R.string.record_video_none);
			return;
		}
		String path = mVideoFile.getAbsolutePath();
		if (mJumpType == 0) {
			Intent intent = new Intent(mContext, SendMovingActivity.class);
			intent.putExtra("moving_type", 1);
			intent.putExtra("moving_url", path);
			startActivity(intent);
		} else {
			// Any jump type other than 0 returns the absolute path to the caller.
			setResult(RESULT_OK, new Intent().putExtra("video_url", path));
		}
		// Both success paths close this screen.
		finish();
	}
}
