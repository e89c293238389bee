package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse gallery picker. It has no gallery of its own: SelectionCreator.forResult
 * hands on to the system picker (Intent.ACTION_GET_CONTENT for the chosen mime types), and
 * obtainResult reads the Uris that the picker returned.
 */
public final class Matisse {

	final Activity activity;

	private Matisse(Activity activity) {
		this.activity = activity;
	}

	public static Matisse from(Activity activity) {
		return new Matisse(activity);
	}

	public SelectionCreator choose(Set<MimeType> mimeTypes) {
		return new SelectionCreator(this, mimeTypes);
	}

	/** The picked items: the picker's ClipData when it returned several, otherwise its data Uri. */
	public static List<Uri> obtainResult(Intent data) {
		List<Uri> uris = new ArrayList<Uri>();
		if (data == null) {
			return uris;
		}
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				if (clipData.getItemAt(i).getUri() != null) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		return uris;
	}
}
