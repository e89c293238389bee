package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SiliCompressor library (image and video compression). There is no video
 * encoder here: compressVideo copies the video into the destination folder, under a new name
 * (VIDEO_....mp4), and returns the copy's path.
 */
public class SiliCompressor {

	private SiliCompressor() {
	}

	public static SiliCompressor with(Context context) {
		return new SiliCompressor();
	}

	/**
	 * Returns the path of the "compressed" copy in the folder destinationDir; when the copy cannot
	 * be written, the video's own path, so that the original is sent.
	 */
	public String compressVideo(String videoFilePath, String destinationDir) {
		File dir = new File(destinationDir);
		dir.mkdirs();
		File out;
		try {
			out = File.createTempFile("VIDEO_", ".mp4", dir);
		} catch (IOException e) {
			e.printStackTrace();
			return videoFilePath;
		}
		try (InputStream in = new FileInputStream(videoFilePath); OutputStream os = new FileOutputStream(out)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return videoFilePath;
		}
		return out.getPath();
	}
}
