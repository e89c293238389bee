package com.ixdelix.activity;

import android.os.Bundle;

/**
 * Complaint about a shop (type 8) or its waiter (type 9): the report form of UserReportActivity
 * about the shop in the "shopid" extra, under the "title" extra.
 */
public class ReportSellorActivity extends UserReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The report form reads the reported object's id as "reportId".
		getIntent().putExtra("reportId", getIntent().getStringExtra("shopid"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleText(getIntent().getStringExtra("title"));
	}
}
