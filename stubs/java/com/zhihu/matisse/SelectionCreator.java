package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Matisse's SelectionCreator: the picker's settings, then forResult. The system
 * picker draws and counts on its own, so only the mime types and whether more than one item may be
 * picked reach it; a camera button, when the system picker has one, is its own.
 */
public final class SelectionCreator {

	private final Matisse matisse;
	private final Set<MimeType> mimeTypes;
	private int maxSelectable = 1;

	SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
		this.matisse = matisse;
		this.mimeTypes = mimeTypes;
	}

	public SelectionCreator countable(boolean countable) {
		return this;
	}

	public SelectionCreator maxSelectable(int maxSelectable) {
		this.maxSelectable = maxSelectable;
		return this;
	}

	public SelectionCreator capture(boolean enable) {
		return this;
	}

	public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
		return this;
	}

	public SelectionCreator imageEngine(GlideEngine imageEngine) {
		return this;
	}

	/** Starts the system picker; its answer comes to the activity's onActivityResult with requestCode. */
	public void forResult(int requestCode) {
		Set<String> kinds = new LinkedHashSet<String>();
		for (MimeType mimeType : mimeTypes) {
			String name = mimeType.toString();
			kinds.add(name.substring(0, name.indexOf('/')) + "/*");
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (kinds.size() == 1) {
			intent.setType(kinds.iterator().next());
		} else {
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, kinds.toArray(new String[kinds.size()]));
		}
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
		matisse.activity.startActivityForResult(intent, requestCode);
	}
}
