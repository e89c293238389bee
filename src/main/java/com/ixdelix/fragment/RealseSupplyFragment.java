/*
 * Fragment for composing and posting a market or supply listing: a title, a description, a
 * contact, a category, a community, a map location, a neighbour-visibility flag, a merchant or
 * personal role, and up to IMAGE_MAX pictures. setupViews wires the views and builds the role
 * selector. It then requests the community and category lists, which later fill the pick dialogs.
 * mImageList holds type-0 pictures followed by a trailing type-1 add tile, and grid clicks delete,
 * preview or add pictures depending on mode and type. Submitting validates the fields, then a
 * worker thread calls addMarket and posts the result to mHandler, which shows a toast on the main
 * thread.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid taps arrive through onItemClick. Every other click goes through onClick, which calls the
 * PhotoFragment handler first and then dispatches by view id.
 */
public class RealseSupplyFragment extends PhotoFragment implements AdapterView.OnItemClickListener{

	private View mView;
	
	//商家 。个人布局
	private List<String> mMenuList=new ArrayList<String>(); 
	/**
	 * Holds one inflated radio row per mMenuList entry, added at child index i, so child order
	 * matches mMenuList order.
	 */
	private LinearLayout mMyRoleTypeLayout;
	//当前选中商家个人的索引
	private int mSelectIndex=0;
	
	//发起活动按钮
	private Button mRealseBtn;
	
	//图片上传
	//上传图片的网格
	private MyGridView mGridView;
	//图片的适配器
	private UploadPicAdapter mAdapter;
	
	//第一张图片
	private String mJumpImageUrl;
	//可上传图片的最大张数
	private int IMAGE_MAX = 6;
	/** 要上传的图片（类型0为图片，类型1为添加按钮） */
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	
	//选择类别布局
	private LinearLayout mTypeLayout;
	//类别名称
	private TextView mTypeNameTextView;
	//类别id
	private int mCateid;
	
	//输入的标题
	private EditText mTitleEdit;
	//输入的标题值
	private String mInputTitle;

	//切换城市展示的布局选择
	private RelativeLayout mCityshowLayout;
	//切换城市展示的按钮
	private ImageView mCityShowIcon;
	//选择城市展示
	private int mCityShow=1;
	
	//输入的内容描述
	private EditText mDescEdit;
	//输入的描述值
	private String mInputDesc;
	
	//输入的联系方式
	private EditText mTelTypeEdit;
	//输入的联系方式
	private String mInputTelType;
	
	//选择指定小区布局
	private LinearLayout mSelectCommunityLayout;
	//选择的小区列表
	private List<CommunityItem> mSelectCommunityList=new ArrayList<CommunityItem>();
	//选择小区名称
	private TextView mCommunityNameTextView;
    //选择的小区id
	private int mCommunityId;
	/**
	 * Labels for the community dialog: slot 0 is "未选择" and slot i+1 is the name of
	 * mSelectCommunityList entry i. It stays null until the community request succeeds, and until
	 * then the dialog does not open.
	 */
	private String[] mMenuArray;
	
	//活动类别列表
	private List<ActivityType> mTypeList=new ArrayList<ActivityType>();
	/**
	 * Rebuilt from mTypeList on every category click, so dialog indices line up with mTypeList
	 * when the dialog opens.
	 */
	String[] mTypeMenu;
	//选择地图布局
	private LinearLayout mSelectMapLayout;
	//地图地址信息
	private TextView mMapAddrTextView;
	//活动坐标信息
	private MapInfo mMapInfo;
	/**
	 * Request code for LocationActivity; onActivityResult reads a MapInfo from the "mapInfo" extra
	 * under this code.
	 */
	private static final int SELECT_MAP_ADDR=257;
	
	//点击是否让小区居民看到起到的作用
	private boolean mIsClick=true;
	
	/**
	 * setupViews finds every child through mView rather than through its own parameter, so this
	 * inflation must already have happened.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.realse_supply, container,false);
		return mView;
	}
	
	@Override
	public void setupViews(View view)
	{
		super.setupViews(view);
		
		//接收抓拍引用
		mJumpImageUrl=getArguments().getString("moving_url");
		
		//选择角色类型
		mMyRoleTypeLayout=(LinearLayout) mView.findViewById(R.id.type_layout);
		
		//图片
		mGridView = (MyGridView) mView.findViewById(R.id.gridview);
		// Grid taps go to onItemClick; the fragment itself is the listener.
		mGridView.setOnItemClickListener(this);
		//得到第一张抓拍图片
		if(mJumpImageUrl!=null&&!mJumpImageUrl.equals("")){
			// A non-empty "moving_url" argument becomes the first picture, so the form opens with
			// that image already attached.
			mImageList.add(new UploadImg(mJumpImageUrl, 0));
		}
		//添加图片上传
		mImageList.add(new UploadImg("", 1));
		// The adapter is given mImageList itself, so every later edit to the list only needs
		// notifyDataSetChanged.
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		mGridView.setAdapter(mAdapter);
		
		//选择活动分类类别
		mTypeLayout=(LinearLayout) mView.findViewById(R.id.activity_type);
		// The category, commit, visibility, community and map views all route to onClick, which
		// tells them apart by view id.
		mTypeLayout.setOnClickListener(this);
		mTypeNameTextView=(TextView) mView.findViewById(R.id.type_name);
		
		//输入标题
		mTitleEdit=(EditText) mView.findViewById(R.id.title_edit);
		
		//发布按钮
		mRealseBtn=(Button) mView.findViewById(R.id.commint_btn);
		mRealseBtn.setOnClickListener(this);
		
		//邻居是否可见
		mCityshowLayout=(RelativeLayout) mView.findViewById(R.id.cityshow_layout);
		mCityshowLayout.setOnClickListener(this);
		mCityShowIcon=(ImageView) mView.findViewById(R.id.cityshow_icon);
		
		//输入活动详细
		mDescEdit=(EditText) mView.findViewById(R.id.desc);
		
		//输入联系方式
		mTelTypeEdit=(EditText) mView.findViewById(R.id.tel_type);
		
		//选择小区
		mSelectCommunityLayout=(LinearLayout) mView.findViewById(R.id.select_community_layout);
		mSelectCommunityLayout.setOnClickListener(this);
		//小区名称
		mCommunityNameTextView=(TextView) mView.findViewById(R.id.community_name);
		
		//活动地址
		mSelectMapLayout=(LinearLayout) mView.findViewById(R.id.select_map_layout);
		mSelectMapLayout.setOnClickListener(this);
		mMapAddrTextView=(TextView) mView.findViewById(R.id.map_addr);
		
		//初始化发起活动角色菜单哦
		initTypeMenu();
		//获取小区列表
		getSelectCommunityList();
		//获取活动分类类别列表
		getTypeLayout();
		
	}
	
	//初始化分类菜单
	private void initTypeMenu() {
		// Index 0 (merchant) starts checked, which matches the initial mSelectIndex of 0; the
		// index is what addMarket receives as the role.
		mMenuList.add("商家");
		mMenuList.add("个人");
		// Splits the screen width minus 110dp between the two items. For example, on a 1080px
		// screen where 110dp is 330px, each item gets (1080 - 330) / 2 = 375px.
		int width = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
				.dip2px(mContext, 110)) / 2;
		for (int i = 0; i < mMenuList.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.MATCH_PARENT);

			View view = LayoutInflater.from(mContext).inflate(R.layout.select_radio_button, null);
			view.setId(i);
			// Captured so each listener knows which menu index it stands for.
			final int index = i;

			ImageView menu_check = (ImageView) view
					.findViewById(R.id.menu_check);
			menu_check.setPadding(0, 0, 0, 0);

			TextView menu_title = (TextView) view.findViewById(R.id.menu_title);
			menu_title.setText(mMenuList.get(i));
			
			if (i == 0) {
				menu_check.setImageResource(R.drawable.blue_check);
			} else {
				menu_check.setImageResource(R.drawable.blue_uncheck);
			}

			// Walks every row, unchecks all except the tapped one, marks that one checked and
			// stores its index in mSelectIndex. Tapping the selected row again leaves it selected.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 把所有的菜单重置成未选中状态
					for (int i = 0; i < mMyRoleTypeLayout.getChildCount(); i++) {
						View item_view = mMyRoleTypeLayout.getChildAt(i);
						ImageView check = (ImageView) item_view
								.findViewById(R.id.menu_check);

						if (item_view != v) {
							check.setImageResource(R.drawable.blue_uncheck);
						} else {
							// 选择当前选择的菜单项
							mSelectIndex = index;
							check.setImageResource(R.drawable.blue_check);
						}
					}
				}
			});
			// Row i is added at position i with the shared width, keeping the order of mMenuList.
			mMyRoleTypeLayout.addView(view, i,params);
		}
	}

	//获取活动类别
	private void getTypeLayout() {
		// Only this request shows the dialog. Both requests hide it in every callback, so
		// whichever finishes first closes it.
		showProgressDialog();
		getData(new CallBack<com.alibaba.fastjson.JSONObject>() {

			@Override
			public void onError(VolleyError arg0) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// Parses the "data" field into ActivityType items and replaces mTypeList with
				// them. On a failed response the old list is kept.
				List<ActivityType> list=JSONArray.parseArray(json.getString("data"), ActivityType.class);
				if(mTypeList!=null&&mTypeList.size()>0){
					mTypeList.clear();
				}
				if(list!=null){
					mTypeList.addAll(list);
				}
				
			}
		}, "https://www.supply.example/index.php" + GlobalInterface.MARKETCATEGORY,
				null);
	}
	
	
	//获取所有小区列表
	private void getSelectCommunityList() {
		// The community list is requested for the current user's uid.
		Map<String, String> map=new HashMap<String, String>();
		map.put("uid", Common.getUid(mContext));
		getData(new CallBack<com.alibaba.fastjson.JSONObject>() {

			@Override
			public void onError(VolleyError arg0) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject json) {
				hideProgressDialog();
				if (!success) {
					return;
				}
				// Replaces mSelectCommunityList with the parsed "data" items. A null or empty
				// result leaves the list empty, and the menu then holds only the "未选择" entry.
				List<CommunityItem> list=JSONArray.parseArray(json.getString("data"), CommunityItem.class);
				if(mSelectCommunityList!=null&&mSelectCommunityList.size()>0){
					mSelectCommunityList.clear();
				}
				if(list!=null&&list.size()>0){
					mSelectCommunityList.addAll(list);
				}
				// One extra slot for "未选择". For example, three communities give an array of length
				// 4 with names in slots 1 to 3.
				mMenuArray=new String[mSelectCommunityList.size()+1];
				mMenuArray[0]="未选择";
			    for(int i=0;i<mSelectCommunityList.size();i++){
			    	mMenuArray[i+1]=mSelectCommunityList.get(i).name;
			    }
				
			}
		}, "https://www.supply.example/index.php" + GlobalInterface.VALSELECTCOMMUNITY,
				map);
	}
	
    @Override
	public void onClick(View v) {
    	super.onClick(v);
		int viewId=v.getId();
		switch (viewId) {
		//小区号选择
		case R.id.select_community_layout:
			// Before the community list arrives mMenuArray is null, and the dialog returns without
			// showing anything.
			showCommunityDialog(mMenuArray);
			break;
			
		case R.id.activity_type:
			// If the category list is still empty the array has length 0, and showFilterDialog
			// returns without a dialog.
			mTypeMenu=new String[mTypeList.size()];
		
			for(int i=0;i<mTypeList.size();i++){
				mTypeMenu[i]=mTypeList.get(i).name;
			}
			showFilterDialog(mTypeMenu);
			break;
		//活动是否在小区展示布局
		case R.id.cityshow_layout:
			// mIsClick mirrors mCityShow: true means shown (1, checked icon). Each tap flips the
			// flag, the value and the icon together.
			if(mIsClick){
				mCityShow=0;
				mIsClick=false;
				mCityShowIcon.setImageResource(R.drawable.gray_uncheck);
			}
			else{
				mCityShow=1;
				mIsClick=true;
				mCityShowIcon.setImageResource(R.drawable.gray_check);
			}
			break;
		//地图位置选择
		case R.id.select_map_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, LocationActivity.class);
			startActivityForResult(intent, SELECT_MAP_ADDR);
			break;
		//发起商家活动
		case R.id.commint_btn:
			// Values are trimmed and stored in fields, because the worker thread in realseActivity
			// reads them from there.
			mInputTitle=mTitleEdit.getText().toString().trim();
			mInputDesc=mDescEdit.getText().toString().trim();
			mInputTelType=mTelTypeEdit.getText().toString().trim();
			
			boolean isPost=false;
			String msg="";
			// Checks run in order and only the first failure's message is shown. A community or
			// category id of 0 means nothing chosen. The contact and the pictures are optional.
			if(TextUtils.isEmpty(mInputTitle)){
				msg="请输入活动标题";
			}else if(TextUtils.isEmpty(mInputDesc)){
				msg="请输入活动详细内容";
			}else if(mCommunityId==0){
				msg="请选择社区";
			}else if(mMapInfo==null){
				msg="请选择地图位置";
			}else if(mCateid==0){
				msg="请选择类别";
			}else{
				isPost=true;
			}
			if(isPost){
				realseActivity();
			}else{
				new XZToast(mContext, msg);
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * is where the toasts run.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 11121, the publish result, is handled; any other message is ignored.
			switch (msg.what) {
			//发布结果
			case 11121:
				AppState state=(AppState) msg.obj;
				// A null result means the worker caught an exception.
				if(state==null){
					String defaultMsg = mContext.getResources().getString(R.string.commit_data_error);
					new XZToast(mContext, defaultMsg);
					return;
				}
				String addMsg=state.errorMsg;
				// Both outcomes show the server's errorMsg. When it is empty, success falls back to
				// a success text and failure to the generic commit error text.
				if (state.code == 0) {
					if(addMsg==null||addMsg.equals("")){
						addMsg = "提交成功";
					}
					new XZToast(mContext, addMsg);
				} else {
					if(addMsg==null||addMsg.equals("")){
						addMsg = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext,addMsg);
				}
				break;
			}
		}

	};
	
    //发起活动
	private void realseActivity() {
		// Without a network connection no thread is started and only a toast appears.
		if(!Common.getNetWorkState()){
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		// The worker reads mImageList and the form fields directly, so they should not change
		// while the upload runs.
		new Thread() {

			@Override
			public void run() {
				List<MorePicture> morePictureLst = null;
				try {
					if (mImageList != null && mImageList.size() > 0) {
						morePictureLst = new ArrayList<MorePicture>();
						for (int i = 0; i < mImageList.size(); i++) {
							// Add tiles are skipped. Names come from the list index: pictures at 0
							// and 1 with the tile at 2 give "picture0" and "picture1".
							if (mImageList.get(i).mType != 1) {
								String fileName = "picture" + i;
								morePictureLst.add(new MorePicture(fileName, mImageList.get(i).mPicPath));
							}
						}
					}
					// mMapInfo is non-null here because onClick refuses to submit without it. The
					// arguments run: community, pictures, category, title, description, address,
					// latitude, longitude, visibility flag, contact, role index, and a fixed 0.
					AppState context = Common.getLoveLifeInfo().addMarket(mCommunityId, morePictureLst,mCateid, mInputTitle,mInputDesc,mMapInfo.getAddr(),mMapInfo.getLat(),mMapInfo.getLon(),mCityShow,mInputTelType,mSelectIndex,0);
					// The result goes through mHandler so the toast is shown on the main thread.
					// If addMarket throws, an empty result is sent and the generic commit error
					// toast appears.
					Common.sendMsg(mHandler,11121,context);
				}  catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mHandler,11121,null);
				}
				catch (Exception e) {
					e.printStackTrace();
					Common.sendMsg(mHandler,11121,null);
				}
			}
		}.start();
	}
    
    //将原来页面清空
    private void clearValue(){
    	// Resets the category, title, visibility toggle, description, contact and map location.
    	// Pictures, the community and the role are left as they are.
    	mTypeNameTextView.setText("");
    	mCateid=0;
    	
    	mTitleEdit.setText("");
    	mInputTitle="";
    	
    	mCityShow=1;
    	mIsClick=true;
    	mCityShowIcon.setImageResource(R.drawable.gray_check);
    	
    	mDescEdit.setText("");
    	mInputDesc="";
    	
        mTelTypeEdit.setText("");
        mInputTelType="";
        
        mMapInfo=null;
        mMapAddrTextView.setText("");;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap outside the list's range only leaves delete mode.
		if(position < mImageList.size()){
			if (mImageList.get(position).mType == 0) {

				// In delete mode a picture tap removes the entry, blanks its view, recycles and
				// drops its cached bitmap, and deletes its file from disk.
				if (mAdapter.getIsDelete()) {
					HashMap<String, Bitmap> mCacheImageMap = mAdapter.getImageBuffer();
					String filepath = mImageList.get(position).mPicPath;
					ImageView imageView = (ImageView) mGridView
							.findViewWithTag(filepath);
					mImageList.remove(position);
					if (imageView != null) {
						imageView.setImageBitmap(null);
					}
					// 从hashMap中清除图片
					if (mCacheImageMap.get(filepath) != null) {
						Bitmap bitmap = mCacheImageMap.get(filepath);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						mCacheImageMap.remove(filepath);
					}
					// 从磁盘中删除图片
					deleteImgFile(filepath);
					// The tile is missing only when the list is full, so with 6 pictures a delete
					// leaves 5 and the add tile comes back.
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("",
								1));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					//进入大图浏览
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					// The viewer gets mode 1, the tapped position and the whole list; an edited
					// list comes back under request code 1.
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent,
							1);

				}

			} else if (mImageList.get(position).mType == 1) {
				// Tapping the tile while in delete mode ends delete mode instead of adding a
				// picture.
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					// The count excludes the tile; at IMAGE_MAX pictures a toast appears and no
					// picker opens.
					int size = mImageList.size() - 1;
					if (size >= IMAGE_MAX) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.upload_image_max),
								Toast.LENGTH_SHORT).show();
						return;
					}
					selectImg();
				}
			}
		}
		else{
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Option 0 opens the gallery and option 1 the camera with a generated file name; the results
	 * return as REQUEST_GALLERY and REQUEST_CAMERA.
	 */
	@Override
	public void selectImg() {
		MMAlert.showAlert(mContext, "",
				mContext.getResources().getStringArray(R.array.camer_item),
				null, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int witchButton) {
						Log.e("whichButton", "whichButton: " + witchButton);
						switch (witchButton) {
						case 0:
							getImageFromGallery();
							break;
						case 1:
							getImageFromCamera(FeatureFunction
									.getPhotoFileName(1));
							break;
						default:
							break;
						}

					}
				});
	}
	
    //展示位置选择对话框
    private void showCommunityDialog(final String[] menuArray) {
        if (menuArray == null || menuArray.length <= 0) {
            return;
        }
        
        MMAlert.showAlert(mContext, "", menuArray,
        		"", new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        // Ignores any index past the end of the labels.
                        if(which<=(menuArray.length-1)){
                        	mCommunityNameTextView.setText(menuArray[which]);
                        }
                        // Choosing "未选择" resets the id to 0, so submission then asks for a
                        // community again.
                        if(which==0){
                        	mCommunityId=0;
                        	return;
                        }else if(which<=mSelectCommunityList.size()){
                        	// Label index minus one maps back into mSelectCommunityList, because
                        	// slot 0 is the placeholder.
                        	mCommunityId=mSelectCommunityList.get(which-1).id;
                        	Log.e("社区id", ""+mCommunityId);
                        }
                    }

                }
        );
    }
    
    /**
     * 类别筛选对话框
     */
    private void showFilterDialog(String[] menuArray) {
        if (menuArray == null || menuArray.length <= 0) {
            return;
        }
        
        MMAlert.showAlert(mContext, null, menuArray,
                null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        // which indexes mTypeList directly, since mTypeMenu was built in the same
                        // order.
                        if(which<=(mTypeList.size()-1)){
                        	mCateid=mTypeList.get(which).id;
                        	mTypeNameTextView.setText(mTypeList.get(which).name);
                        }
                    }
                });
    }
    
    
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_MAP_ADDR:
			if (resultCode == Activity.RESULT_OK) {
				// Stores the chosen location; the submit check and addMarket both rely on it.
				mMapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
				mMapAddrTextView.setText(mMapInfo.getAddr());
			}
			break;
		/** 从相册中选择返回 */
		case PhotoBaseActivity.REQUEST_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera result goes to doChoose with true as the first argument and the
				// gallery result with false; both pass Common.getCamerUrl.
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		/** 拍照返回 */
		case PhotoBaseActivity.REQUEST_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// REQUEST_PICTURE delivers a finished picture path in "path"; an empty path is
				// ignored.
				String filename = data
						.getStringExtra("path");
				if (TextUtils.isEmpty(filename)) {
					return;
				}
				// A path already present among the type-0 entries is not added twice.
				boolean isExit = false;
				if (mImageList.size() != 0) {
					for (int i = 0; i < mImageList.size(); i++) {
						if (mImageList.get(i).mType == 0
								&& mImageList.get(i).mPicPath.equals(filename)) {
							isExit = true;
							break;
						}
					}
				}
				if (!isExit) {
					// Inserts before the trailing tile. For example, 5 pictures plus the tile is 6
					// entries, the insert makes 7, and 7 - 1 == IMAGE_MAX removes the tile,
					// leaving 6 pictures.
					mImageList.add(mImageList.size() - 1, new UploadImg(
							filename, 0));
					if (mImageList.size() - 1 == IMAGE_MAX) {
						mImageList.remove(mImageList.size() - 1);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1:
			// Result code 2 from the image viewer replaces the whole list with the returned one.
			if (data != null && resultCode == 2) {
				List<UploadImg> newList = (List<UploadImg>) data
						.getSerializableExtra("img_list");
				if(newList!=null){
					if(mImageList!=null&&mImageList.size()>0){
						mImageList.clear();
					}
					mImageList.addAll(newList);
					//末尾没有+图片且未达上限时,添加+图片
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
				
			}
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes the file of every entry, including the image passed in as "moving_url", and
		// blanks each picture's view.
		if (mImageList != null) {
			for (int i = 0; i < mImageList.size(); i++) {
				deleteImgFile(mImageList.get(i).mPicPath);
				if (!TextUtils.isEmpty(mImageList.get(i).mPicPath)) {
					ImageView imageView = (ImageView) mGridView
							.findViewWithTag(mImageList.get(i).mPicPath);
					if (imageView != null) {
						imageView.setImageBitmap(null);
					}

				}
			}
		}
		if (mAdapter != null) {
			// Releases the bitmaps still held in the adapter's cache.
			FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
		}

	}

	/** 删除磁盘中的文件 */
	private void deleteImgFile(String filePath) {
		// Files that do not exist are skipped; the result of delete is not checked.
		File file = new File(filePath);
		if (file != null) {
			if (file.exists()) {
				file.delete();
			}
		}
	}


}
