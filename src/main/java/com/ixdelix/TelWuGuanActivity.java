/*
 * Shows the contact phone numbers for the user's selected community and dials one on tap.
 * setupViews wires swipe-to-finish and calls getData, which requests the list for the community id
 * and copies it into mMenuList. showData then inflates one row per entry into the contact layout.
 * Without a selected community, only a toast is shown and no request is sent.
 */
package com.ixdelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.ContactUs;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.SildingFinishLayout;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系电话列表
 */
public class TelWuGuanActivity extends IndexActivity {

    private LinearLayout mMenuLayout;
    /**
     * Set here and afterwards only cleared and refilled; showData reads it, and each row's click
     * handler looks up its entry by index at click time.
     */
    private List<ContactUs> mMenuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_wuguan);
    }

    @Override
    public void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, mContext.getResources().getString(R.string.tel_us));
        mLeftLayout.setOnClickListener(this);
        mTitleLayout.setBackgroundResource(R.color.new_top_title_color);

        mMenuLayout = findViewById(R.id.contact_layout);

        ScrollView scrollView = findViewById(R.id.scrollView1);
        SildingFinishLayout mSildingFinishLayout = findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout
                .setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        finish();
                    }
                });
        // Finishing the swipe on this layout closes the activity; the scroll view is registered
        // with it as its touch view.
        mSildingFinishLayout.setTouchView(scrollView);

        getData();
    }

    /**
     * This no-argument method is separate from the inherited getData(callback, url, params) it
     * calls below.
     */
    private void getData() {
        CommunityEntity community = Common.getCommunity(mContext);
        // A community counts as selected only when the object, its community field and a non-zero
        // id are all present.
        if (community == null || community.community == null || community.community.id == 0) {
            new XZToast(mContext, "请选择社区");
            return;
        }

        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(community.community.id));
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject object) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }

                List<ContactUs> contactUsList = JSONArray.parseArray(object.getString("data"), ContactUs.class);
                // The old entries are cleared before the new ones are added, so repeated loads do
                // not duplicate rows. An empty or unparsable response leaves the list empty, and
                // showData then clears the screen.
                if (mMenuList != null && mMenuList.size() > 0) {
                    mMenuList.clear();
                }
                if (contactUsList != null && contactUsList.size() > 0) {
                    mMenuList.addAll(contactUsList);
                }

                showData();


            }

        }, "https://www.api-host.example/index.php" + GlobalInterface.CONTACTUS, params);
    }


    private void showData() {
        // Removes old rows first so the layout always matches mMenuList, including when the new
        // list is empty.
        if (mMenuLayout != null && mMenuLayout.getChildCount() > 0)
            mMenuLayout.removeAllViews();

        for (int i = 0; i < mMenuList.size(); i++) {
            // With a null parent, the row's own root layout attributes are dropped, and addView
            // gives it the container's default params.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tel_item, null);
            TextView textView = view.findViewById(R.id.name);
            TextView number = view.findViewById(R.id.tel_number);

            textView.setText(mMenuList.get(i).name);
            number.setText(mMenuList.get(i).telephone);
            // The listener keeps only the position and reads mMenuList when tapped, so it dials
            // whatever entry is at that index in the current list.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = mMenuList.get(index).telephone;
                    // Passes that row's telephone string to ToolUtil.callPhone.
                    ToolUtil.callPhone(mContext,number);
                }
            });
            mMenuLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
