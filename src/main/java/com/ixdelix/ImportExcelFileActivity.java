/*
 * Imports member records from a spreadsheet file chosen on another screen and lists them after
 * removing duplicate phone numbers. The right title button opens LocalExcelFileListActivity for a
 * result. onActivityResult stores the returned path and starts getExcelData, which reads and
 * deduplicates the rows on a worker thread. The worker reports back only through mHandler, which
 * swaps the rows into mVipMemberList and refreshes the adapter, or shows an error toast.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ixdelix.adapter.AddExcelVipMemberAdpater;
import com.ixdelix.entity.VipMember;
import com.ixdelix.global.ExcelData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.view.XZToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.read.biff.BiffException;

public class ImportExcelFileActivity extends BaseListActivity {

    /**
     * Path returned by the file picker. getExcelData does nothing while it is null or empty.
     */
    private String mExcelPath;
    /**
     * Shared with mAdapter, so it is always changed in place and never reassigned.
     */
    private List<VipMember> mVipMemberList = new ArrayList<VipMember>();
    private AddExcelVipMemberAdpater mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_excel_file);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setTitleContent(R.drawable.back_btn, R.drawable.file_icon, "导入会员");
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
        mRightBtn.setOnClickListener(this);

        // Pull gestures are turned off, which is why onRefreshStateChanged is empty; the list
        // changes only through a file import.
        mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(mContext, LocalExcelFileListActivity.class);
                // Request code 1111 must match the check in onActivityResult, or the picked path
                // is ignored.
                startActivityForResult(intent, 1111);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStateChanged(int newState, PullToRefreshBase refreshView) {

    }

    private void getExcelData() {
        if (TextUtils.isEmpty(mExcelPath)) {
            return;
        }

        showProgressDialog("获取数据中");

        // File reading runs off the main thread. Results reach the views only through mHandler
        // messages, because views must be changed on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<VipMember> vipMemberList = ExcelData.ReadExcel(mExcelPath, mContext);

                    // Stays empty when the file yields no rows, and an empty list is still sent as
                    // a success.
                    List<VipMember> vipMember = new ArrayList<VipMember>();
                    if (vipMemberList != null && vipMemberList.size() > 0) {
                        // mark every entry whose phone number appears again later in the list
                        for (int i = 0; i < vipMemberList.size() - 1; i++) {
                            // Only earlier copies are tagged, so the last occurrence of each phone
                            // survives; for example, phones A, B, A tag index 0 and keep B, A. A
                            // null phone at index i throws, and the catch-all turns that into the
                            // error message.
                            String strTemp = vipMemberList.get(i).phone;
                            for (int j = i + 1; j < vipMemberList.size(); j++) {
                                if (strTemp.equals(vipMemberList.get(j).phone)) {
                                    System.out.println("第" + (i + 1) + "个跟第" + (j + 1) + "个重复，值是：" + strTemp);
                                    vipMemberList.get(i).isTag = true;
                                }
                            }
                        }

                        for (int i = 0; i < vipMemberList.size(); i++) {
                            if (!vipMemberList.get(i).isTag) {
                                vipMember.add(vipMemberList.get(i));
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = 11113;
                    msg.obj = vipMember;
                    mHandler.sendMessage(msg);
                } catch (BiffException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11115);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11115);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11115);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(11115);
                }
            }
        }.start();
    }

    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

        } else {
            mAdapter = new AddExcelVipMemberAdpater(mContext, mVipMemberList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Created on the main thread when the activity is built, so handleMessage runs where the list
     * and views can be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11113:
                    hideProgressDialog();
                    List<VipMember> list = (List<VipMember>) msg.obj;
                    // Old rows are cleared first, so each import replaces the previous one rather
                    // than adding to it.
                    if (mVipMemberList != null && mVipMemberList.size() > 0) {
                        mVipMemberList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        mVipMemberList.addAll(list);
                    }
                    updateListView();
                    break;
                case 11115:
                    hideProgressDialog();
                    new XZToast(mContext, "解析文件出错");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code, an OK result and a non-null intent. A cancelled
        // pick leaves the current list unchanged.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
            mExcelPath = data.getStringExtra("excel_path");

            getExcelData();
        }

    }
}
