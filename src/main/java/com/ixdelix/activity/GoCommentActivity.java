/*
 * Lets the user rate a product with a star bar, write a comment of up to 300 characters and attach
 * up to IMAGE_MAX pictures, then sends everything to the server on a background thread. The
 * picture grid is backed by mImageList. Its entries of mType 0 are picture paths, and a trailing
 * mType 1 entry is the add tile while there is room. Pictures are added through onActivityResult
 * and removed through onItemClick in delete mode. On submit, checkComment copies pictures, stars
 * and text into fields, commitComment checks the network and score before calling the server, and
 * mHandler turns the returned AppState into a toast, broadcasts and finish.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.FiveStarsSeekBar;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoCommentActivity extends PhotoBaseActivity implements
		AdapterView.OnItemClickListener {
	private String goodsId; // 商品id
	private FiveStarsSeekBar fiveStarsSeekBar;
	/**
	 * Star bar width, set to half the screen width in setupViews; the height field below holds the
	 * height of the low_comment_star image, so the bar is one star image tall.
	 */
	private int ratingBarLayoutWidth;
	private int rattingBarLayoutHeight;
	private LinearLayout ratingBarLayout;
	private Bitmap background;
	private RatingBar mRatingbar;
	private EditText orderCommentEdt;
	/**
	 * starNum and commentContent are filled by checkComment just before submission and then passed
	 * to commitComment as arguments.
	 */
	private String starNum;
	private String commentContent;
	/**
	 * Cap on pictures, not counting the add tile: the list holds at most this many type 0 entries,
	 * plus one trailing type 1 entry while below the cap.
	 */
	private int IMAGE_MAX = 6;

	private MyGridView mGridView;
	private UploadPicAdapter mAdapter;
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	/**
	 * Rebuilt from mImageList by getPicList on each submit attempt; null until the first attempt.
	 */
	private List<MorePicture> picList = null;
	/**
	 * Read from the intent only together with goodsId and passed straight through to the server
	 * call.
	 */
	private String order_goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_comment);
	}

	@Override
	public void setupViews() {
		Intent intent = getIntent();
		// Both extras are read only when goodsId is non-empty; otherwise goodsId and
		// order_goods_id stay null.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("goodsId"))) {
			goodsId = intent.getStringExtra("goodsId");
			order_goods_id = intent.getStringExtra("order_goods_id");
		}
		ratingBarLayoutWidth = ScreenUtils.getScreenWidth(mContext) / 2;
		background = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.low_comment_star);
		rattingBarLayoutHeight = background.getHeight();
		setTitleLayout(getResources().getString(R.string.goods_comment));
		initView();
	}

	private void initView() {
		fiveStarsSeekBar = new FiveStarsSeekBar(mContext,
				ratingBarLayoutWidth, rattingBarLayoutHeight, true);
		// Views are looked up in the go_comment layout, so setContentView must have run before
		// initView.
		ratingBarLayout = (LinearLayout) findViewById(R.id.ratingBar_layout);
		if (fiveStarsSeekBar != null) {
			ratingBarLayout.addView(fiveStarsSeekBar);
		}
		mRatingbar = (RatingBar) findViewById(R.id.ratingbar);
		mGridView = (MyGridView) findViewById(R.id.gridview);
		// The grid starts with a single cell, the add tile.
		mImageList.add(new UploadImg("", 1)); // add button
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		findViewById(R.id.commit_comment_btn).setOnClickListener(this);
		orderCommentEdt = (EditText) findViewById(R.id.order_comment_edt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commit_comment_btn:
			// checkComment fills starNum, commentContent and picList as a side effect, so it must
			// run before commitComment reads them.
			if (checkComment()) {
				commitComment(goodsId, starNum, commentContent, picList);
			}
			break;
		}
	}

	private boolean checkComment() {
		getPicList(); // 获取图片信息
		// The star count is taken here, but a zero rating is rejected later, in commitComment,
		// after the network check.
		starNum = String.valueOf(fiveStarsSeekBar.getSelectNums());
		commentContent = orderCommentEdt.getText().toString().trim();
		if (TextUtils.isEmpty(commentContent)) {
			new XZToast(mContext, "请输入评论内容");
			return false;
		}
		// Length is counted in chars after trimming: 300 passes, 301 is rejected.
		if (commentContent.length() > 300) {
			new XZToast(mContext, "评论内容不超过300字");
			return false;
		}
		return true;
	}

	/**
	 * 商品评论
	 * 
	 * @param id
	 * @param starNum
	 * @param content
	 * @param picList
	 */
	private void commitComment(final String id, final String starNum,
			final String content, final List<MorePicture> picList) {
		// Without a network no thread starts and only the network_error toast is shown.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext,
					mContext.getResources().getString(
							R.string.network_error));
			return;
		}
		// The score sent to the server is the star count picked on fiveStarsSeekBar. A rating of 0
		// blocks submission.
		final float scoreVal = Float.parseFloat(starNum); // 评分
		if (scoreVal == 0) {
			new XZToast(mContext, "请为该商品评分");
			return;
		}
		// The server call runs off the main thread, so results reach the UI only as messages to
		// mBaseHandler and mHandler.
		new Thread() {
			public void run() {
				super.run();
				Common.sendMsg(mBaseHandler,
						69906, "正在提交数据,请稍后...");
				try {
					// scoreVal + "" formats a float, so a count of 4 stars is sent as "4.0".
					AppState appState = Common.getLoveLifeInfo()
							.commitGoodsComment(id, scoreVal + "", content,
									picList, order_goods_id);
					// On success the AppState goes to mHandler first, then 69907 goes to the base
					// handler.
					Common.sendMsg(mHandler, HANDLER_MSG_COMMITCOMMENT,
							appState);
					mBaseHandler
							.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// The exception's status code is used as a string resource id for the message;
					// mHandler gets nothing in this branch.
					Common.sendMsg(mBaseHandler,
							11115, mContext
									.getResources()
									.getString(e.getStatusCode()));
				} catch (Exception e) {
					// Any other failure posts only 69907, so no result toast is shown and the
					// screen stays open.
					e.printStackTrace();
					mBaseHandler
							.sendEmptyMessage(69907);
				}
			}
		}.start();
	}

	private static final int HANDLER_MSG_COMMITCOMMENT = 11121;
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper and may touch views and call finish.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MSG_COMMITCOMMENT:
				AppState appState = (AppState) msg.obj;
				// A null result is treated as a failed commit.
				if (appState == null) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.commit_data_error));
					return;
				}
				String errorMsg = appState.errorMsg;
				// Code 0 counts as success. On failure an empty errorMsg falls back to the
				// commit_data_error text; on success an empty errorMsg shows no toast.
				if (appState.code != 0) {
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = mContext.getResources().getString(
								R.string.commit_data_error);
					}
					new XZToast(mContext, errorMsg);
				} else {
					if (errorMsg != null && !errorMsg.equals("")) {
						new XZToast(mContext, errorMsg);
					}
					// Four broadcasts with fixed action strings go out before finish, so any
					// registered receivers can react while this screen closes.
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_ORDER_COMMENT_LIST"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.refresh.order.list"));
					sendBroadcast(new Intent(
							"com.lovelife.intent.action.ACTION_REFRESH_ORDER_DETAIL"));
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE"));
					finish();
				}
				break;
			}
		}

	};

	/**
	 * 获取图片信息
	 */
	private void getPicList() {
		// If mImageList is empty, picList is not rebuilt and keeps its previous value.
		if (mImageList != null && mImageList.size() > 0) {
			picList = new ArrayList<MorePicture>();
			for (int i = 0; i < mImageList.size(); i++) {
				if (mImageList.get(i).mType != 1) {
					// Names follow the list index: with two pictures before the add tile they
					// become picture0 and picture1, and the tile is skipped.
					String picName = "picture" + i;
					picList.add(new MorePicture(picName, mImageList.get(i).mPicPath));
				}
			}
		}
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera and gallery results both go to doChoose with the camera path from
		// Common.getCamerUrl; only the first argument differs.
		case REQUEST_CAMERA: // 拍照
			if (resultCode == RESULT_OK) {
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case REQUEST_GALLERY: // 相册
			if (resultCode == RESULT_OK) {
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case 1: // 查看大图
			// Request code 1 is the viewer started from onItemClick; result code 2 brings back a
			// list that replaces mImageList entirely.
			if (data != null && resultCode == 2) {
				@SuppressWarnings("unchecked")
				List<UploadImg> imgList = (List<UploadImg>) data
						.getSerializableExtra("img_list");
				if (imgList != null) {
					if (mImageList != null && mImageList.size() > 0) {
						mImageList.clear();
					}
					mImageList.addAll(imgList);
					// An add button is re-appended when the returned list does not already end
					// with one and there is still room for more pictures.
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");//剪切返回数据
				boolean isNo = false;
				if (!TextUtils.isEmpty(path)) {
					// A path already held by a picture entry is ignored, so the same image is not
					// added twice.
					if (mImageList.size() != 0) {
						for (int i = 0; i < mImageList.size(); i++) {
							if (mImageList.get(i).mType == 0
									&& mImageList.get(i).mPicPath.equals(path)) {
								isNo = true;
								break;
							}
						}
					}
					if (!isNo) {
						// Inserting at size()-1 places the picture just before the last entry,
						// which is the add tile while there is room.
						mImageList.add(mImageList.size() - 1, new UploadImg(
								path, 0));
						// Example: 5 pictures plus the tile is size 6; after the insert the size
						// is 7 and 7-1 equals IMAGE_MAX 6, so the tile at the end is removed.
						if (mImageList.size() - 1 == IMAGE_MAX) {
							mImageList.remove(mImageList.size() - 1); // 上传图片达到上限,移除添加按钮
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
		// A position at or past the list size falls to the else branch, which only leaves delete
		// mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) { // 图片
				// In delete mode a tap removes the picture; otherwise it opens the viewer.
				if (mAdapter.getIsDelete()) {
					HashMap<String, Bitmap> imgBuffer = mAdapter
							.getImageBuffer();
					String mPicPath = mImageList.get(position).mPicPath;
					// Grid ImageViews are tagged with their path, so the cell showing this picture
					// is found and cleared before its cached bitmap is recycled.
					ImageView mImgIv = (ImageView) mGridView
							.findViewWithTag(mPicPath);
					mImageList.remove(position);
					if (mImgIv != null) {
						mImgIv.setImageBitmap(null);
					}
					if (imgBuffer.get(mPicPath) != null) {
						Bitmap bitmap = imgBuffer.get(mPicPath);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						imgBuffer.remove(mPicPath);
					}
					deleteImgFile(mPicPath); // 删除sd卡上图片文件
					// 添加 添加图片按钮
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						// Reached when the last entry is a picture; for example, deleting one of 6
						// pictures leaves 5 with no tile, so the tile comes back.
						mImageList.add(new UploadImg("",
								1));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// 跳转大图显示
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, ShowImageActivity.class);
					mIntent.putExtra("type", 1);
					mIntent.putExtra("pos", position);
					// The whole list, add tile included, goes to the viewer under request code 1,
					// which onActivityResult handles.
					mIntent.putExtra("img_list",
							(Serializable) mImageList);
					startActivityForResult(mIntent, 1);
				}
			} else if (mImageList.get(position).mType == 1) { // 添加按钮
				// Tapping the add tile in delete mode only leaves delete mode.
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					// 显示添加对话框
					if (mImageList.size() - 1 >= IMAGE_MAX) {
						Toast.makeText(mContext,
								mContext.getString(R.string.upload_image_max),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The picture count is size()-1 because the tile is in the list, so selection
					// is refused once IMAGE_MAX pictures are held.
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

}
