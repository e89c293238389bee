/*
 * Shows a titled list whose rows come from NearbyFightAdapter, built with this activity and a
 * row-button listener. Taps on the back area go to onClick, which finishes the activity.
 */
package com.ixdelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixdelix.R;
import com.ixdelix.adapter.NearbyFightAdapter;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;

public class NearbyFightActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    private ListViewItemListener listener = new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View ListViewItemView, int ListViewItemPosition) {

        }

        @Override
        public void onItemBtnClick(View ListViewItemView, int ListViewItemPosition) {
            switch (ListViewItemView.getId()) {

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_fight);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        setTitleContent(R.drawable.back_btn, 0, "查看附近拼单");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

        // Routes taps on the back area to this activity's onClick, where R.id.leftlayout closes
        // the screen.
        mLeftLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(this);

        // The adapter is created once here and is given the row-button listener defined above.
        mListView.setAdapter(new NearbyFightAdapter(this, listener));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

    }

    @Override
    protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Hides the soft keyboard on any click before acting on the view id.
        hideKeyboard();

        switch (view.getId()) {

            case R.id.leftlayout:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
