/*
 * Shows a single field for an H5 address with a submit button. Submitting an empty field shows a
 * prompt toast; otherwise it shows a saved toast and finishes the host activity.
 */
package com.ixdelix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdelix.R;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.view.XZToast;

public class PropagandaFragmentOne extends BaseFragment implements View.OnClickListener {

	/**
	 * Takes no arguments; the fragment needs nothing passed in.
	 */
	public static PropagandaFragmentOne newInstance() {
		PropagandaFragmentOne one = new PropagandaFragmentOne();

		return one;
	}

	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ropaganda_one, container, false);
		return mView;
	}

	private EditText et_ht_addr;

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		et_ht_addr = (EditText) mView.findViewById(R.id.et_ht_addr);
		mView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the raw text, so whitespace alone counts as input.
				if (TextUtils.isEmpty(et_ht_addr.getText().toString())) {
					new XZToast(mContext, "请输入h5地址");
					return;
				}
				new XZToast(mContext, "保存成功");
				// Calling finish() on mContext means the host context must be an Activity.
				mContext.finish();
			}
		});
	}


}
