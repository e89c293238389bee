/*
 * A form fragment that gathers community and company details as text fields, plus a grid of up to
 * IMAGE_MAX picked pictures that is backed by mImageList. The list holds picture entries of type
 * 0, followed by one trailing "add" tile of type 1 while there is room for more pictures. Results
 * from the camera, the gallery and the picture picker insert pictures before that tile, and
 * results from the large-image viewer replace the whole list. Grid taps either open the viewer,
 * remove a picture in delete mode, or start picking. setupViews must run after onCreateView,
 * because initView looks up the widgets in the view that onCreateView inflated.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.PhotoFragment;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.widget.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsManagerNotCreateFragment extends PhotoFragment implements AdapterView.OnItemClickListener{
	
	private View mView;
	private int iconId;
    private int textColor;
    private String title;
    
    private TextView communityName;
    
    private EditText communityAddressEdt;
    private EditText communityDesEdt;
    private EditText tellOtherEdt;
    private EditText companyNameEdt;
    private EditText companyContactPersonEdt;
    private EditText companyContactPhoneEdt;
    
    private CheckBox tellOtherCheckbox;
	
    private MyGridView myGridView;
    
    private UploadPicAdapter mAdapter;
    
    /**
     * Counts pictures only; the add tile is not included, so a full grid has IMAGE_MAX entries and
     * no tile.
     */
    private int IMAGE_MAX = 6;
    /**
     * The adapter receives this same list object, so every change here is followed by
     * notifyDataSetChanged to redraw the grid.
     */
    private List<UploadImg> mImageList = new ArrayList<UploadImg>();
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.goods_manager_not_create, null);
        return mView;
    }
    
	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		initView(mView);
		initGridView();
	}
	
	private void initGridView() {
		// 类型1为添加图片条目
		mImageList.add(new UploadImg("", 1));
		// The adapter is built after the tile has been added, so the grid starts with just the add
		// tile.
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		myGridView.setAdapter(mAdapter);
		myGridView.setOnItemClickListener(this);
	}

	private void initView(View view) {
		communityName = (TextView)view.findViewById(R.id.community_name);
		communityAddressEdt = (EditText)view.findViewById(R.id.community_address_Edt);
		communityDesEdt = (EditText)view.findViewById(R.id.community_des_Edt);
		tellOtherEdt = (EditText)view.findViewById(R.id.tell_other_Edt);
		companyNameEdt = (EditText)view.findViewById(R.id.company_name_Edt);
		companyContactPersonEdt = (EditText)view.findViewById(R.id.company_contact_person_Edt);
		companyContactPhoneEdt = (EditText)view.findViewById(R.id.company_contact_phone_Edt);
		tellOtherCheckbox = (CheckBox)view.findViewById(R.id.tell_other_checkbox);
		myGridView = (MyGridView)view.findViewById(R.id.gridview);
		view.findViewById(R.id.community_address_layout).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 查看大图
			if (data == null) return;
			// The viewer answers with result code 2 and the surviving pictures under "img_list".
			// An empty or missing list leaves the grid unchanged.
			if (resultCode == 2) {
				@SuppressWarnings("unchecked")
				List<UploadImg> deleteCustomerList = (List<UploadImg>) data
						.getSerializableExtra("img_list");
				if (deleteCustomerList != null
						&& deleteCustomerList.size() > 0) {
					if (mImageList != null && mImageList.size() > 0) {
						mImageList.clear();
					}
					mImageList.addAll(deleteCustomerList);

					// 判断下有没有刚好最大的数量图片,若无加号条目
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);

					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case PhotoBaseActivity.REQUEST_CAMERA:
			if (Activity.RESULT_OK == resultCode) {
				// Both the camera and the gallery branches hand off to doChoose with the same
				// camera path; only the first flag differs between them.
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_GALLERY:
			if (Activity.RESULT_OK == resultCode) {
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_PICTURE:
			if (Activity.RESULT_OK == resultCode) {
				// A path already held by a picture entry is ignored, so the same file is never
				// shown twice.
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					boolean isExit = false;
					if (mImageList.size() != 0) {
						for (int i = 0; i < mImageList.size(); i++) {
							if (mImageList.get(i).mType == 0
									&& mImageList.get(i).mPicPath.equals(path)) {
								isExit = true;
								break;
							}
						}
					}

					if (!isExit) {
						// 最后一张为添加图片的特殊条目
						mImageList.add(mImageList.size() - 1, new UploadImg(path, 0));
						if (mImageList.size() - 1 == IMAGE_MAX) {
							// 判断下有没有刚好最大的数量图片,若有去除最后一个加号条目
							mImageList.remove(mImageList.size() - 1);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a position past the end of the list only leaves delete mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) {
				if (mAdapter.getIsDelete()) {
					// Before the entry is removed, its path is read as the key. That key finds the
					// cell's ImageView by its tag and the cached bitmap in the adapter's buffer.
					// The bitmap is recycled and dropped from the buffer, so the cache does not
					// keep it alive.
					HashMap<String, Bitmap> bufferList = mAdapter.getImageBuffer();
					String key = mImageList.get(position).mPicPath;
					ImageView imgView = (ImageView) myGridView.findViewWithTag(key);
					// 更新集合重绘
					mImageList.remove(position);
					if (null != imgView)
						imgView.setImageBitmap(null);

					if (bufferList.get(key) != null) {
						Bitmap bitmap = bufferList.get(key);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bufferList.remove(key);
					}

					// 删除SD卡上图片
					deleteImgFile(key);
					// 最后一个条目是否为添加按钮
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					// The whole list, including the tile, is sent with the tapped position; the
					// viewer's reply arrives as request code 1 in onActivityResult.
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent, 1);
				}
			} else if (mImageList.get(position).mType == 1) {
				// In delete mode, tapping the tile only leaves delete mode and does not open the
				// picker.
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					// 进入选择图片界面,有数量上限
					int updateImgLength = mImageList.size() - 1;
					if (updateImgLength >= IMAGE_MAX) {
						Toast.makeText(
								mContext, 
								mContext.getString(R.string.upload_image_max), 
								Toast.LENGTH_SHORT)
								.show();
					} else {
						selectImg();
					}
				}
			}
		} else {// 否则删除状态退出
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * 删除文件
	 */
	protected void deleteImgFile(String filePath) {
		// Removes the picture file at the given path, if it exists, when its entry is deleted from
		// the grid.
		File file = new File(filePath);
		if (null != file && file.exists()) {
			file.delete();
		}
	}
	
	@Override
    public int getIconId() {
        return iconId;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
