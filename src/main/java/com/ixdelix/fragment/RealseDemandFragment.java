/*
 * Drives a form with a category, title, description, contact field, community, map address,
 * city-visibility toggle, two-option role choice and up to IMAGE_MAX photos. setupViews binds the
 * views, seeds the photo list, builds the role buttons and starts two requests. Those requests'
 * callbacks fill mSelectCommunityList with mMenuArray, and mTypeList. The category and community
 * dialogs read those later and return early while their data is still empty. Photos live in
 * mImageList, whose last entry is an add tile of type 1 until the limit is reached; onItemClick
 * and onActivityResult keep that shape, and onDestroy deletes the files and frees cached bitmaps.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LocationActivity;
import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.PhotoFragment;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.ActivityType;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealseDemandFragment extends PhotoFragment implements AdapterView.OnItemClickListener {
    private Button mRealseBtn;
    private View mView;
    private LinearLayout mTypeLayout;
    String[] mTypeMenu;
    /**
     * Index of the selected role button built in initTypeMenu. 0, the first button, matches the
     * checked image that button starts with.
     */
    private int mSelectIndex = 0;
    private UploadPicAdapter mAdapter;
    private MyGridView mGridView;
    /**
     * Image limit; the add tile is not counted.
     */
    private int IMAGE_MAX = 6;
    private RelativeLayout mCityshowLayout;
    private ImageView mCityShowIcon;
    /**
     * Starts at 1. The cityshow_layout case in onClick flips it between 1 and 0.
     */
    private int mCityShow = 1;
    /**
     * Records which value the next tap on cityshow_layout will set: true sets 0, false sets 1.
     */
    private boolean mIsClick = true;
    private TextView mTypeNameTextView, mCommunityNameTextView, mMapAddrTextView;

    private List<CommunityItem> mSelectCommunityList = new ArrayList<>();

    private EditText mTitleEdit, mDescEdit, mTelTypeEdit;

    /**
     * Ids chosen in the dialogs. mCommunityId is 0 when the first community entry, the one with no
     * list item behind it, is picked.
     */
    private int mCateid, mCityId, mCommunityId;

    private MapInfo mMapInfo;

    private String mInputTitle, mInputDesc, mInputTelType;

    /**
     * Request code for LocationActivity, handled in onActivityResult.
     */
    private static final int SELECT_MAP_ADDR = 0x00000101;

    private List<ActivityType> mTypeList = new ArrayList<>();

    private LinearLayout mSelectMapLayout, mSelectCommunityLayout;

    /**
     * Labels for the community dialog, filled only when the community request succeeds. Entry 0 is
     * a fixed label, so entry i + 1 maps to mSelectCommunityList index i.
     */
    private String[] mMenuArray;

    /**
     * Optional path from the moving_url argument, placed first in the grid when non-empty.
     */
    private String mJumpImageUrl;

    private LinearLayout mMyRoleTypeLayout;

    private List<String> mMenuList = new ArrayList<>();

    /***
     * 上传图片的地址
     ***/
    private List<UploadImg> mImageList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.realse_supply, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // getArguments() must be non-null here; moving_url itself may be absent or empty.
        mJumpImageUrl = getArguments().getString("moving_url");
        mMyRoleTypeLayout = (LinearLayout) mView.findViewById(R.id.type_layout);
        mGridView = (MyGridView) mView.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);

        // Type 0 marks an image entry with a path. A seed image goes in ahead of the tile.
        if (mJumpImageUrl != null && !mJumpImageUrl.equals("")) {
            mImageList.add(new UploadImg(mJumpImageUrl, 0));
        }

        // The add tile has type 1 and is appended last, so it is always the final entry at start.
        mImageList.add(new UploadImg("", 1));
        mAdapter = new UploadPicAdapter(mContext, mImageList);
        mGridView.setAdapter(mAdapter);

        mTypeLayout = (LinearLayout) mView.findViewById(R.id.activity_type);
        mTypeLayout.setOnClickListener(this);

        mTypeNameTextView = (TextView) mView.findViewById(R.id.type_name);
        mTitleEdit = (EditText) mView.findViewById(R.id.title_edit);
        mRealseBtn = (Button) mView.findViewById(R.id.commint_btn);
        mRealseBtn.setOnClickListener(this);

        mCityshowLayout = (RelativeLayout) mView.findViewById(R.id.cityshow_layout);
        mCityshowLayout.setOnClickListener(this);
        mCityShowIcon = (ImageView) mView.findViewById(R.id.cityshow_icon);

        mDescEdit = (EditText) mView.findViewById(R.id.desc);

        mTelTypeEdit = (EditText) mView.findViewById(R.id.tel_type);

        mSelectCommunityLayout = (LinearLayout) mView.findViewById(R.id.select_community_layout);
        mSelectCommunityLayout.setOnClickListener(this);
        mCommunityNameTextView = (TextView) mView.findViewById(R.id.community_name);
        mSelectMapLayout = (LinearLayout) mView.findViewById(R.id.select_map_layout);
        mSelectMapLayout.setOnClickListener(this);
        mMapAddrTextView = (TextView) mView.findViewById(R.id.map_addr);

        // The role buttons are built synchronously before the two requests start. Only
        // getTypeLayout shows the progress dialog, but both requests' callbacks hide it.
        initTypeMenu();
        getSelectCommunityList();
        getTypeLayout();
    }

    private void initTypeMenu() {
        mMenuList.add("商家");
        mMenuList.add("个人");

        // Each of the two buttons gets half the width left after 110 dp. Example: on a 1080 px
        // screen where 110 dp converts to 330 px, (1080 - 330) / 2 = 375 px per button.
        int menuWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 110)) / 2;
        for (int i = 0; i < mMenuList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(mContext).inflate(R.layout.select_radio_button, null);
            // The button ids 0 and 1 match the buttons' list indexes.
            view.setId(i);

            ImageView itemView = (ImageView) view.findViewById(R.id.menu_check);
            itemView.setPadding(0, 0, 0, 0);
            TextView tv = (TextView) view.findViewById(R.id.menu_title);
            tv.setText(mMenuList.get(i));
            if (i == 0) {
                itemView.setImageResource(R.drawable.blue_check);
            } else {
                itemView.setImageResource(R.drawable.blue_uncheck);
            }

            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // A click unchecks every other child of mMyRoleTypeLayout and checks the
                    // clicked one, so only the tapped button stays checked. The index captured in
                    // the final local then becomes mSelectIndex.
                    for (int j = 0; j < mMyRoleTypeLayout.getChildCount(); j++) {
                        View v = mMyRoleTypeLayout.getChildAt(j);
                        ImageView check = (ImageView) v.findViewById(R.id.menu_check);
                        if (v != v1) {
                            check.setImageResource(R.drawable.blue_uncheck);
                        } else {
                            mSelectIndex = index;
                            check.setImageResource(R.drawable.blue_check);
                        }
                    }
                }
            });
            mMyRoleTypeLayout.addView(view, i, params);
        }
    }

    /***
     * 获取活动类型
     ***/
    private void getTypeLayout() {
        showProgressDialog();
        CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject object) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // On success the data array replaces mTypeList entirely, and a null parse leaves
                // it empty. A failed result or a network error leaves the previous list untouched.
                List<ActivityType> typeList = JSONArray.parseArray(object.getString("data"), ActivityType.class);
                if (mTypeList != null && mTypeList.size() > 0) {
                    mTypeList.clear();
                }
                if (typeList != null) {
                    mTypeList.addAll(typeList);
                }
            }
        };
        // Sent without parameters.
        getData(callBack, "https://www.app.example/index.php" + GlobalInterface.ACTIVITYCATEGORY, null);
    }

    /***
     * 获取所负责选的社区列表
     ***/
    private void getSelectCommunityList() {
        Map<String, String> map = new HashMap<>();
        // The current user's uid selects which communities come back.
        map.put("uid", Common.getUid(mContext));
        CallBack<JSONObject> callBack = new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject object) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                List<CommunityItem> communityItemList = JSONArray.parseArray(object.getString("data"), CommunityItem.class);
                if (mSelectCommunityList != null && mSelectCommunityList.size() > 0) {
                    mSelectCommunityList.clear();
                }
                if (communityItemList != null && communityItemList.size() > 0) {
                    mSelectCommunityList.addAll(communityItemList);
                }

                // Rebuilt on every successful response. Example: two communities give an array of
                // three, with the fixed label followed by both names.
                mMenuArray = new String[mSelectCommunityList.size() + 1];

                mMenuArray[0] = "未选择";

                for (int i = 0; i < mSelectCommunityList.size(); i++) {
                    mMenuArray[i + 1] = mSelectCommunityList.get(i).name;
                }
            }
        };
        getData(callBack, "https://www.app.example/index.php" + GlobalInterface.VALSELECTCOMMUNITY, map);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view first; the switch then handles this fragment's own
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_type:
                // The menu is rebuilt from mTypeList on each tap, so it reflects the latest
                // response. An empty list makes showFilterDialog return without showing anything.
                mTypeMenu = new String[mTypeList.size()];
                for (int i = 0; i < mTypeList.size(); i++) {
                    mTypeMenu[i] = mTypeList.get(i).name;
                }
                showFilterDialog(mTypeMenu);
                break;

            case R.id.commint_btn:
                // This branch only stores the trimmed inputs in fields; it sends nothing.
                mInputTitle = mTitleEdit.getText().toString().trim();
                mInputDesc = mDescEdit.getText().toString().trim();
                mInputTelType = mTelTypeEdit.getText().toString().trim();

                break;

            case R.id.select_community_layout:
                // mMenuArray stays null until the community request succeeds, and until then
                // showCommunityDialog returns silently.
                showCommunityDialog(mMenuArray);
                break;

            case R.id.select_map_layout:
                Intent intent = new Intent();
                intent.setClass(mContext, LocationActivity.class);
                startActivityForResult(intent, SELECT_MAP_ADDR);
                break;

            case R.id.cityshow_layout:
                // This toggles mCityShow. The first tap sets 0, and the second sets 1.
                if (mIsClick) {
                    mCityShow = 0;
                    mIsClick = false;
                } else {
                    mCityShow = 1;
                    mIsClick = true;
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A tap past the end of the list only leaves delete mode.
        if (position < mImageList.size()) {
            if (mImageList.get(position).mType == 0) {
                // In delete mode an image tap removes that image. The path and the tagged
                // ImageView are read before removal so that the view can be blanked, the cached
                // bitmap recycled and dropped from the adapter's buffer, and the file deleted.
                if (mAdapter.getIsDelete()) {
                    HashMap<String, Bitmap> imageBuffer = mAdapter.getImageBuffer();
                    String path = mImageList.get(position).mPicPath;
                    ImageView imgView = (ImageView) mGridView.findViewWithTag(path);
                    mImageList.remove(position);
                    if (imgView != null) {
                        imgView.setImageBitmap(null);
                    }

                    if (imageBuffer.get(path) != null) {
                        Bitmap bitmap = imageBuffer.get(path);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        imageBuffer.remove(path);
                    }
                    deleteImgFile(path);
                    // A full list has no add tile. Removing an image frees a slot, so the tile is
                    // appended again.
                    if (mImageList.get(mImageList.size() - 1).mType != 1) {
                        mImageList.add(new UploadImg("", 1));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Outside delete mode the viewer gets the whole list and the tapped position.
                    // Its reply comes back under request code 1.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShowImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("pos", position);
                    intent.putExtra("img_list", (Serializable) mImageList);
                    startActivityForResult(intent, 1);
                }
            } else if (mImageList.get(position).mType == 1) {
                if (mAdapter.getIsDelete()) {
                    mAdapter.setIsDelete(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The tile counts as one entry, so size - 1 is the image count. With 6 images
                    // plus the tile, the toast is shown and the chooser is not opened.
                    if (mImageList.size() - 1 >= IMAGE_MAX) {
                        Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectImg();
                }
            }
        } else {
            if (mAdapter.getIsDelete()) {
                mAdapter.setIsDelete(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // From the viewer, only result code 2 with data is accepted. A missing or empty
                // returned list leaves mImageList as it was instead of clearing it.
                if (data != null && resultCode == 2) {
                    List<UploadImg> mUploadImgList = (List<UploadImg>) data.getSerializableExtra("img_list");
                    if (mUploadImgList != null && mUploadImgList.size() > 0) {
                        if (mImageList != null && mImageList.size() > 0) {
                            mImageList.clear();
                        }
                        mImageList.addAll(mUploadImgList);
                        // The add tile is appended when the returned list does not already end
                        // with it and holds fewer than IMAGE_MAX (6) images.
                        UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case PhotoBaseActivity.REQUEST_GALLERY:
                // Only a successful capture or pick is handled.
                if (resultCode == Activity.RESULT_OK) {
                    String picPath = Common.getCamerUrl(mContext);
                    // The gallery and camera cases both call doChoose with the same stored camera
                    // path; the first argument is false here and true in the camera case.
                    doChoose(false, data, false, picPath, 0, 0);
                }

                break;
            case PhotoBaseActivity.REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
                }
                break;

            case PhotoBaseActivity.REQUEST_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    String picPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(picPath)) {
                        // Set when the path already exists as an image entry, in which case the
                        // new path is ignored.
                        boolean isEmpty = false;
                        if (mImageList.size() != 0) {
                            for (int i = 0; i < mImageList.size(); i++) {
                                if (mImageList.get(i).mType == 0 && mImageList.get(i).mPicPath.equals(picPath)) {
                                    isEmpty = true;
                                    break;
                                }
                            }
                        }
                        if (!isEmpty) {
                            // Inserted at size - 1, just before the add tile. Example: 5 images
                            // plus the tile (size 6) becomes size 7; 7 - 1 equals IMAGE_MAX, so
                            // the last entry, the tile, is removed and 6 images remain.
                            mImageList.add(mImageList.size() - 1, new UploadImg(picPath, 0));
                            if ((mImageList.size() - 1) == IMAGE_MAX) {
                                mImageList.remove(mImageList.size() - 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case SELECT_MAP_ADDR:
                if (resultCode == Activity.RESULT_OK) {
                    // This case has no break and falls into default, which only breaks.
                    mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
                    mMapAddrTextView.setText(mMapInfo.getAddr());
                }

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageList != null) {
            // deleteImgFile is called for every entry. Views tagged with a non-empty path are
            // blanked before the adapter's bitmap buffer is freed.
            for (int i = 0; i < mImageList.size(); i++) {
                deleteImgFile(mImageList.get(i).mPicPath);
                if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
                    ImageView imgView = (ImageView) mGridView.findViewWithTag(mImageList.get(i).mPicPath);
                    if (imgView != null) {
                        imgView.setImageBitmap(null);
                    }
                }
            }
        }
        if (mAdapter != null) {
            FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
        }
    }

    private void deleteImgFile(String imgPath) {
        // Deletes the file only if it exists; the result of delete is not checked.
        File f = new File(imgPath);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    @Override
    public void selectImg() {
        // Choice 0 opens the gallery, and choice 1 opens the camera with a new file name from
        // getPhotoFileName(1). Any other index does nothing.
        MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                Log.e("whichButton", "whichButton: " + whichButton);
                switch (whichButton) {
                    case 0:
                        getImageFromGallery();
                        break;
                    case 1:
                        getImageFromCamera(FeatureFunction.getPhotoFileName(1));
                        break;
                }
            }
        });

    }

    /***
     * 所负责的社区dialog
     ***/
    private void showCommunityDialog(final String[] communityList) {
        if (communityList == null || communityList.length <= 0) {
            return;
        }
        MMAlert.showAlert(mContext, "", communityList, "", new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int which) {
                // The label is shown for any index inside the array. Index 0 resets mCommunityId
                // to 0. Other indexes are offset by one into the list, so which 2 takes
                // mSelectCommunityList.get(1).id.
                if (which <= communityList.length - 1) {
                    mCommunityNameTextView.setText(communityList[which]);
                }
                if (which == 0) {
                    mCommunityId = 0;
                } else {
                    if (which <= mSelectCommunityList.size()) {
                        mCommunityId = mSelectCommunityList.get(which - 1).id;
                        Log.e("社区id", mCommunityId + "");
                    }
                }
            }
        });
    }

    private void showFilterDialog(String[] items) {
        if (items == null || items.length <= 0) {
            return;
        }

        MMAlert.showAlert(mContext, null, items, null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int which) {
                // items was built from mTypeList in the same order, so which indexes mTypeList
                // directly. An index past the end of the list changes nothing.
                if (which <= mTypeList.size() - 1) {
                    mCateid = mTypeList.get(which).id;
                    mTypeNameTextView.setText(mTypeList.get(which).name);
                }
            }
        });
    }
}
