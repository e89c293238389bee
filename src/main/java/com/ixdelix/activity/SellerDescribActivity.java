/*
 * Displays a fixed seller description layout. setupViews only sets the title text from a string
 * resource, and onClick closes the screen for the left title area while ignoring any other view.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;

import com.ixdelix.IndexActivity;
import com.ixdelix.R;

/**
 * 商家描述界面
 */
public class SellerDescribActivity extends IndexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_describ);
    }

    @Override
    public void setupViews() {
        setTitleLayout(this.getResources().getString(R.string.seller_des));
    }

    @Override
    public void onClick(View view) {
        this.hideKeyboard();
        switch (view.getId()) {
        case R.id.leftlayout:
            finish();
            break;

        default:
            break;
        }
    }
}
