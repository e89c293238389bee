/*
 * Shows a titled text editor prefilled from the caller's "des" extra and, on OK, returns the
 * trimmed text to the caller as the "content" extra with RESULT_OK.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;

public class CommonEditActivity extends IndexActivity {

	private EditText desEditText;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_edit);
	}

	@Override
	public void setupViews() {
		desEditText = (EditText) findViewById(R.id.des_edt);
		Intent intent = getIntent();
		// Without an intent the title is left unset and the editor starts empty.
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String des = intent.getStringExtra("des");
			setTitleLayout(title);
			if (des != null) {
				desEditText.setText(des);
			}
		}

		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		// Going back finishes without setResult, so the caller gets the default canceled result
		// and no content.
		case R.id.leftlayout:
			finish();
			break;
		case R.id.ok_btn:
			content = desEditText.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
