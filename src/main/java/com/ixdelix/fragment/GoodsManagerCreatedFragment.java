/*
 * A form with company name, contact person and phone fields, and a grid of up to IMAGE_MAX images
 * to upload. mImageList drives the grid through UploadPicAdapter: image entries have mType 0, and
 * an add-button entry with mType 1 sits at the end while there is room. Grid taps preview an
 * image, delete it while the adapter is in delete mode, or start picking a new one. Camera and
 * gallery results go to doChoose, and the processed picture returns as REQUEST_PICTURE and is
 * inserted before the add button. setupViews relies on mView from onCreateView.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

public class GoodsManagerCreatedFragment extends PhotoFragment implements AdapterView.OnItemClickListener {

	private View mView;
	private EditText companyNameEdt,companyContactPersonEdt,companyContactPhoneEdt;
	private int iconId;
	private String title;
	private int textColor;
	private MyGridView myGridView;
	/**
	 * Caps the number of images; while the add button is present, the image count is the list size
	 * minus one.
	 */
	private int IMAGE_MAX = 6;
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	private UploadPicAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.goods_manager_created, null);
		return mView;
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		initView(mView);
		initGridView();
	}
	
	private void initGridView() {
		// 类型1为添加按钮
		mImageList.add(new UploadImg("", 1));
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		myGridView.setAdapter(mAdapter);
		myGridView.setOnItemClickListener(this);
	}

	private void initView(View mView) {
		companyNameEdt = ((EditText)mView.findViewById(R.id.company_name_Edt));
		companyContactPersonEdt = ((EditText)mView.findViewById(R.id.company_contact_person_Edt));
		companyContactPhoneEdt = ((EditText)mView.findViewById(R.id.company_contact_phone_Edt));
		
		myGridView = (MyGridView) mView.findViewById(R.id.gridview);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
    	case 1:// 图片预览页返回的图片列表
			// The preview screen returns its list with result code 2. A missing list leaves the
			// current images unchanged.
			if ((data != null) && (resultCode == 2)) {
				@SuppressWarnings("unchecked")
				List<UploadImg> mList = (List<UploadImg>) data
						.getSerializableExtra("img_list");
				if (mList != null) {
					// The whole list is replaced, so images removed on the preview screen
					// disappear here too.
					if ((mImageList != null) && (mImageList.size() > 0)) {
						mImageList.clear();
					}
					mImageList.addAll(mList);
					// An add-button entry is appended when the returned list does not already end
					// with one and there is still room for more images.
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Camera and gallery results go to doChoose, with the first argument marking a camera
		// capture; cancelled results are ignored.
		case PhotoBaseActivity.REQUEST_CAMERA:
			if (resultCode == getActivity().RESULT_OK) {
				doChoose(true, data,false, Common.getCamerUrl(mContext),0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_GALLERY:
			if (resultCode == getActivity().RESULT_OK) {
				doChoose(false, data,false,  Common.getCamerUrl(mContext),0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_PICTURE:
			if (resultCode == getActivity().RESULT_OK) {
				// An empty path is ignored, and so is a path already held by an image entry, so no
				// image is listed twice.
				String mPicPath = data.getStringExtra("path");
				if (TextUtils.isEmpty(mPicPath))
					return;
				boolean isContain = false;
				if ((mImageList != null) && (mImageList.size() != 0)) {
					for (int i = 0; i < mImageList.size(); i++) {
						if (mImageList.get(i).mType == 0) {
							if (mImageList.get(i).mPicPath.equals(mPicPath)) {
								isContain = true;
								break;
							}
						}
					}
				}
				if (!isContain) {
					// Inserted at size minus one, just before the trailing add button; this relies
					// on the list ending with that button.
					mImageList
							.add(mImageList.size() - 1, new UploadImg(mPicPath, 0));
					// With 5 images plus the button, the insert gives 7 entries; 7 minus 1 equals
					// 6, so the button is removed, leaving 6 images and no button.
					if (mImageList.size() - 1 == IMAGE_MAX) {
						mImageList.remove(mImageList.size() - 1);
					}
					mAdapter.notifyDataSetChanged();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the list are the empty part of the grid; tapping there only leaves delete
		// mode.
		if (position < mImageList.size()) {
			// 点击项的类型为图片
			if (mImageList.get(position).mType == 0) {
				// Deleting removes the entry, clears the ImageView tagged with its path, recycles
				// and drops the cached bitmap, and deletes the file.
				if (mAdapter.getIsDelete()) {
					HashMap<String, Bitmap> bmpMap = mAdapter.getImageBuffer();
					String imgPath = mImageList.get(position).mPicPath;
					ImageView img = (ImageView) myGridView
							.findViewWithTag(imgPath);
					mImageList.remove(position);
					if (img != null) {
						img.setImageBitmap(null);
					}
					if (bmpMap.get(imgPath) != null) {
						Bitmap bmp = bmpMap.get(imgPath);
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
						bmpMap.remove(imgPath);
					}
					deleteImgFile(imgPath);

					// Restores the add button after deleting from a full list; for example, 6
					// images with no button become 5 images plus the button.
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// The preview gets the full list, including the button entry; its result comes
					// back as request code 1.
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent, 1);
				}
			} else if (mImageList.get(position).mType == 1) {
				// Tapping the add button in delete mode only leaves delete mode.
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					if (mImageList.size() - 1 >= IMAGE_MAX) {
						Toast.makeText(mContext,
								mContext.getString(R.string.upload_image_max),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Starts image selection; the result returns through the camera or gallery
					// case above.
					selectImg();
				}
			}
		} else {
			// 超出的时候表示点击右边空白区域，使删除否定；
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A path with no file is skipped; the result of delete is not checked, so a failed delete goes
	 * unreported.
	 */
	protected void deleteImgFile(String mPicPath) {
		File f = new File(mPicPath);
		if ((f != null) && f.exists()) {
			f.delete();
		}
	}

	/**
	 * Tab metadata for the base class, with the same contract as in GoodsFragment: defaults of 0
	 * and null until the setters run.
	 */
	@Override
	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
