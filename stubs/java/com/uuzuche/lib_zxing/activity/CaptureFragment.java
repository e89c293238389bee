package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the lib_zxing library's CaptureFragment, the camera QR scanner. There is no camera
 * here: the fragment shows the layout given through CodeUtils.setFragmentArgs and reads nothing,
 * so its callback is never told of a code (as when the camera does not open).
 */
public class CaptureFragment extends Fragment {

	private CodeUtils.AnalyzeCallback analyzeCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getInt(CodeUtils.LAYOUT_ID, -1) != -1) {
			return inflater.inflate(bundle.getInt(CodeUtils.LAYOUT_ID), container, false);
		}
		return new FrameLayout(inflater.getContext());
	}

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
		this.analyzeCallback = analyzeCallback;
	}
}
