/*
 * Screen where a shop owner adds one goods item: it gathers name, stock, price, description, up to
 * IMAGE_MAX photos, category picks, a freight template and a pricing mode, then submits them on a
 * worker thread. setupViews wires the views and starts HTTP loads. Which category lists are
 * loaded, and which submit call is made, depends on mSellType (1, 2 or 3). Those loads wait until
 * a location is known, either from the cache or from a one-shot fix in getLocationData. Category
 * rows are inflated goods_type_item views: onActivityResult writes a pick's label and id into the
 * row that opened the picker, and getTypeId later collects those ids. The submit threads report
 * progress and results only through mHandler, which toasts, broadcasts a refresh and finishes the
 * screen.
 */
package com.ixdelix;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.LifeClassficationSelectActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.Express;
import com.ixdelix.entity.ExpressDetail;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyShopEntity;
import com.ixdelix.entity.NearlyShopItem;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.ixdelix.widget.MyGridView;
import com.umeng.socialize.controller.utils.ToastUtil;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGoodsActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener {
	
	public static final String TEMP_COMMUNITY_FILE_NAME = "neary_goods.jpg";
	
	/**
	 * Upper bound on real photos (type 0 entries) in mImageList. Once the list holds this many
	 * photos, the trailing add tile is dropped, so the list is never longer than IMAGE_MAX.
	 */
	private int IMAGE_MAX = 6;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
	 * must differ from every other request code here, or results would be routed to the wrong
	 * case.
	 */
	private static final int SHOW_IMAGE_CODE = 1; //查看/删除已选图片
	private static final int CLASSFICATION_SELECT_CODE = 55; //商品分类
	private static final int PEOPLE_CATEGORY_CODE = 96;
	private static final int GIFTS_CATEGORY_CODE = 97;
	private static final int PHOTO_GRAPH_CODE = 101;// 拍照
	private static final int PHOTO_RESULT_CODE = 124;// 图片结果
	
	/**
	 * Message "what" values that the submit threads post to mHandler. START and END drive the
	 * progress dialog; SUCCESS carries an AppState and FAILED carries a message String in msg.obj.
	 */
	private static final int SHOP_GOODS_COMMIT_START = 11112;
	private static final int SHOP_GOODS_COMMIT_END = 11113;
	private static final int SHOP_ADD_GOODS_SUCCESS = 11121;
	private static final int SHOP_GOODS_COMMIT_FAILED = 11307;
	
	private static final int SHOP_CATEGORY_CODE = 95; //店内分类
	private LinearLayout mShopClassificationLayout; //店铺分类
	
	private static final int LOVE_LIFE_NEARY_DESC_GOODS_TYPE = 98; //爱生活商家的店铺分类
	private static final int NEARY_SHOP_SHOP_TYPE_CODE = 99;  //第三种 社区
	
	/**
	 * Result of the multi-image selection. onActivityResult hands it to doChoose with its first
	 * argument false, whereas PHOTO_GRAPH_CODE passes true.
	 */
	private static final int REQUEST_IMG_SELECT_MULTI = 1002;
	private LinearLayout mComIdLayout,mMearyKJtypeLayout,mComIdParentIdLayout;
	private MyGridView myGridView;
	/**
	 * Photos (mType 0, mPicPath set) followed by at most one add tile (mType 1, empty path), which
	 * is kept last while there is room. The list is shared with mAdapter, so each change here is
	 * followed by notifyDataSetChanged.
	 */
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	private UploadPicAdapter mAdapter;
	
	/**
	 * Category lists filled by the network callbacks and handed to
	 * LifeClassficationSelectActivity. They stay empty until their response arrives, and tapping a
	 * row while its list is empty only shows a toast.
	 */
	private ArrayList<NearlyShopEntity> mIndustryMenuList = new ArrayList<NearlyShopEntity>(); //商品分类
	private ArrayList<NearlyShopEntity> mShopMenuList = new ArrayList<NearlyShopEntity>();
	private ArrayList<NearlyShopEntity> mPeopleMenuList = new ArrayList<NearlyShopEntity>();
	private ArrayList<NearlyShopEntity> mGifsMenuList = new ArrayList<NearlyShopEntity>();
	private ArrayList<NearlyShopEntity> mKJMenuList = new ArrayList<NearlyShopEntity>(); //爱生活商家小店分类
	private ArrayList<NearlyShopEntity> mBLList = new ArrayList<NearlyShopEntity>(); //生活小店第三种社区
	private RelativeLayout mTransportTypeLayout; //运费模版
	private LinearLayout mSellerPriceLayout,mMoneyLayout;
	private EditText mMoneyEdit;
	private TextView mTransporteTypeTV;
	private RadioGroup mTransportTypeGroup;
	private List<Express> mExpressList = new ArrayList<Express>(); //运费模板
	private ExpressDetail mExpressDetail;
	private RadioGroup mValuationMethodGroup; //计价方式
	/**
	 * Labels for the freight picker: index 0 is the "未选择" placeholder and index i shows
	 * mExpressList item i-1. It stays null until a successful freight load; tapping the row while
	 * it is null requests the templates again.
	 */
	private String[] expressArray; //快递
	
	/**
	 * Child index of the row whose picker was opened last in each category layout.
	 * onActivityResult writes the picked category into that child.
	 */
	private int mClickGoodsPos;
	private int mClickPeolePos;
	private int mClickGifsPos;
	
	private EditText mGoodsNameEdit;
	private EditText mStockEdit;
	private EditText mPriceEdit;
	private EditText mPanderMoneyEdit;
	private EditText mGoodsDescEdit;
	private Button mCommitBtn;
	
	private String mInputGoodsName;
	private String mInputStock;
	private String mInputPrice;
	private String mInputPanderMoney;
	private String mInputDesc;
	/**
	 * Set only by the NEARY_SHOP_SHOP_TYPE_CODE result. commitData refuses to submit for sell type
	 * 3 while it is empty.
	 */
	private String mComId;//社区ID
	
	
	private LocationClient mLocationClient;

	private LinearLayout mGoodsTypeLayout;
	private LinearLayout mShopTypeLayout;
	private LinearLayout mAddGoodsTypeBtn;
	private LinearLayout mPeopleTypeLayout;
	private LinearLayout mAddPeopleTypeBtn;
	private LinearLayout mGifsTypeLayout;
	private LinearLayout mAddGifsTypeBtn;
	private LinearLayout mParentShopTypeLayout; //上级父级分类
	private LinearLayout mGifsLayout;
	/**
	 * A value of 0 means no known coordinate; each request omits a coordinate that is 0, and the
	 * category requests omit both when either is 0.
	 */
	private double mLat;
	private double mLng;
	/**
	 * Taken from the stored current community. When it is 0 or below, initCategoryData stops with
	 * a toast for any sell type other than 1.
	 */
	private int mCommunityId;
	
	private CommunityEntity currentCommunityEntity;
	/**
	 * In-shop category id, set by the SHOP_CATEGORY_CODE result; both submit paths send it, null
	 * if nothing was picked.
	 */
	private String mShopTypeId;
	private String mKJMenuTypeId; //生活小店商家中的快捷菜单
	/**
	 * From the "shop_id" extra; the default 0 makes getFreightModule, shopCategoryLists and
	 * getComIdList stop with a toast.
	 */
	private int mShopId;
	/**
	 * From the "selltype" extra, default 1. It decides which category lists load, which rows show
	 * and which submit call commitData makes.
	 */
	private int mSellType;
	
	/**
	 * Id of the chosen freight template, where "0" means none is chosen. Sell type 1 cannot submit
	 * while it is "0" or empty.
	 */
	private String mTransportExpressModuleId="0";
	/**
	 * Both flags are rewritten by the transport and valuation RadioGroup listeners and by the
	 * freight response, and both are sent with each submit.
	 */
	private int mIsBaoYou; //是否包邮(1:包邮 0:不包邮)
	private int mJJFS; //计价方式: 1:固定金额 0:非固定金额
	
	/**
	 * Fixed-amount text. commitData requires it only when mJJFS is 1, but both submit calls send
	 * it either way.
	 */
	private String mMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_goods_view);
	}

	@Override
	protected void onDestroy() {
		// Stops a location client whose fix has not arrived yet, so its listener no longer fires
		// after the screen is gone.
		if(mLocationClient != null){
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void setupViews() {
		setTitleLayout("添加商品");
		// Both extras have defaults: a missing shop id gives 0, which the shop-bound requests
		// reject, and a missing sell type gives 1.
		mShopId = getIntent().getIntExtra("shop_id", 0);
		mSellType = getIntent().getIntExtra("selltype", 1);
		// With no stored community, mCommunityId keeps its default 0.
		currentCommunityEntity = Common.getCurrentCommunity(mContext);
		if(currentCommunityEntity!=null){
			mCommunityId = currentCommunityEntity.community.id;
		}
		
		mGoodsNameEdit = (EditText)findViewById(R.id.goods_name_edit);
		mStockEdit = (EditText)findViewById(R.id.stock_edit);
		mPriceEdit = (EditText)findViewById(R.id.price);
		mPanderMoneyEdit = (EditText)findViewById(R.id.pander_money);
		mGoodsDescEdit = (EditText)findViewById(R.id.goods_desc);
		mCommitBtn = (Button)findViewById(R.id.commint_btn);
		// The activity is the click listener for several buttons; onClick dispatches on the view
		// id.
		mCommitBtn.setOnClickListener(this);
		
		mGoodsTypeLayout = (LinearLayout)findViewById(R.id.goods_type_layout);
		mAddGoodsTypeBtn = (LinearLayout)findViewById(R.id.add_goods_type_btn);
		mAddGoodsTypeBtn.setOnClickListener(this);
		
		mShopTypeLayout = (LinearLayout)findViewById(R.id.shop_type_layout); //店内分类
		mMearyKJtypeLayout = (LinearLayout)findViewById(R.id.neary_kjtype_layout); //生活小店商家快捷分类
		mComIdParentIdLayout = (LinearLayout)findViewById(R.id.comid_parentid_layout);
		mComIdLayout = (LinearLayout)findViewById(R.id.comid_type_layout);
		mParentShopTypeLayout = (LinearLayout)findViewById(R.id.parent_shop_type_layout); 
		mShopClassificationLayout = (LinearLayout)findViewById(R.id.shop_classification);
		
		mTransportTypeLayout=(RelativeLayout) findViewById(R.id.transport_type_layout);
		mSellerPriceLayout=(LinearLayout) findViewById(R.id.seller_price_layout);
		mMoneyEdit=(EditText) findViewById(R.id.money_edit);
		mMoneyLayout=(LinearLayout) findViewById(R.id.money_layout);
		mTransporteTypeTV=(TextView) findViewById(R.id.transporte_type_tv);
		mTransportTypeGroup = (RadioGroup) findViewById(R.id.transprot_type);
		// Any change first hides the fixed-amount field. Choosing "no" clears both flags and shows
		// the seller price field only while the template id is "a1". Choosing "yes" forces the
		// valuation group to the moving option. That callback reads mValuationMethodGroup, which
		// is assigned a few lines below; it runs only on a later check change, after setupViews
		// has finished.
		mTransportTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						mMoneyLayout.setVisibility(View.GONE);
						switch (i) {
						// 是否包邮
						case R.id.no:
							mIsBaoYou=0;
							mJJFS=0;
							if(mTransportExpressModuleId.equals("a1")){
								mSellerPriceLayout.setVisibility(View.VISIBLE);
							}else{
								mSellerPriceLayout.setVisibility(View.GONE);
							}
							break;
						case R.id.yes:
							//是否包邮
							mValuationMethodGroup.check(R.id.moving);
							mSellerPriceLayout.setVisibility(View.GONE);
							mIsBaoYou=1;
							mJJFS=0;
							break;
						}
					}
				});
		
		mValuationMethodGroup = (RadioGroup) findViewById(R.id.valuation_method);
		mValuationMethodGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// "moving" clears mJJFS and hides the amount input; "fixed" sets mJJFS to
						// 1 and shows the input that commitData then requires.
						switch (i) {
						case R.id.moving:
							mJJFS=0;
							mMoneyLayout.setVisibility(View.GONE);
							break;
						case R.id.fixed:
							mMoneyLayout.setVisibility(View.VISIBLE);
							mJJFS=1;
							break;
						}
					}
				});
		
		
		// The parent category row is hidden only for sell type 2.
		if(mSellType==2){//社区 第二种
			mParentShopTypeLayout.setVisibility(View.GONE);
		}else{
			mParentShopTypeLayout.setVisibility(View.VISIBLE);
		}
		
		myGridView = (MyGridView)findViewById(R.id.goods_pic_gridview);
		myGridView.setOnItemClickListener(this);
		// Seeds the grid with the add tile alone, so the first cell opens image selection. Later
		// insertions go before this tile.
		mImageList.add(new UploadImg("",1));
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		myGridView.setAdapter(mAdapter);
		
		// First goods category row. It is index 0, so its delete button stays invisible and the
		// row cannot be removed.
		addGoodsTypeItem(mGoodsTypeLayout,mIndustryMenuList);
		addShopType();
		mShopClassificationLayout.setVisibility(View.VISIBLE);
		// The people and gifts views are looked up only for sell type 1. For other types those
		// fields stay null and getTypeId(null) returns null.
		if(mSellType==1){//商城标志
			mGifsLayout = (LinearLayout)findViewById(R.id.gifs_layout);
			mGifsLayout.setVisibility(View.VISIBLE);
			
			mPeopleTypeLayout = (LinearLayout)findViewById(R.id.people_type_layout);
			mAddPeopleTypeBtn = (LinearLayout)findViewById(R.id.add_people_type_btn);
			mAddPeopleTypeBtn.setOnClickListener(this);
			mGifsTypeLayout = (LinearLayout)findViewById(R.id.gifs_type_layout);
			mAddGifsTypeBtn = (LinearLayout)findViewById(R.id.add_gifs_type_btn);
			mAddGifsTypeBtn.setOnClickListener(this);
			addGoodsTypeItem(mGifsTypeLayout,mGifsMenuList);
		}
		
		// A cached location is parsed as text; a non-numeric lat or lon string makes
		// Double.parseDouble throw here.
		MapInfo locationInfo = Common.getCurrentLocation(mContext);
		if(locationInfo != null){
			mLat = Double.parseDouble(locationInfo.getLat());
			mLng = Double.parseDouble(locationInfo.getLon());
		}
		
		// With no cached location, the category loads run later from the location callback; with
		// one, they start at once with the parsed coordinates.
		if(locationInfo == null){
			getLocationData();
		}else{
			initCategoryData();
			if(mSellType==1){
				getPeopleTyper();
				getGifsType();
			}else if(mSellType==2){
				getCatList();
			}else if(mSellType==3){
				getComIdList();
			}
		}
		// Shop categories and freight templates do not depend on location, so they are requested
		// in both cases.
		shopCategoryLists();
		getFreightModule();
	}
	
	/**
	 * 运输方式
	 */
	public void getFreightModule() {
		// Both a user id and a shop id are required; without either, the request is not sent and
		// the transport row gets no click listener.
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			ToastUtil.showToast(mContext, "用户不存在");
			return;
		}
		if (0 == mShopId) {
			ToastUtil.showToast(mContext, "店铺不存在");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success)
					return;
				AppState state = new AppState(object.getString("state"));
				if ((null != mExpressList) && (0 > mExpressList.size())) {
					mExpressList.clear();
				}
				
				// The transport row's click handler is installed on every successful response,
				// even when the state code is not 0, in which case expressArray may still be null.
				mTransportTypeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(expressArray == null){
							getFreightModule();
						}else{
							MMAlert.showAlert(mContext, null, expressArray, null, new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Guards against an index past the label array.
									if(whichButton >= expressArray.length){
										return;
									}
									String express = expressArray[whichButton];
									mTransporteTypeTV.setText(express);
									
									// The seller price field shows only when shipping is not free
									// and the picked label is "商家自送".
									if(mIsBaoYou == 0 && express.equals("商家自送")){
										mSellerPriceLayout.setVisibility(View.VISIBLE);
									}else{
										mSellerPriceLayout.setVisibility(View.GONE);
									}
									
									// Index 0 is the placeholder and maps to "0". Other entries
									// are resolved by matching names in mExpressList, and if two
									// templates share a name the last one wins.
									if(whichButton == 0){
										mTransportExpressModuleId = "0";
									}else{
										for (Express item : mExpressList) {
											if(item.name.equals(express)){
												mTransportExpressModuleId = item.id;
											}
										}
									}
								}
							});
						}
					}
				});
				
				// State code 0 means the data payload holds an ExpressDetail.
				if(state != null && state.code == 0){
					mExpressDetail = JSONObject.parseObject(object.getString("data"), ExpressDetail.class);
					if(null == mExpressDetail) return;
					// The shop's free-shipping flag comes from the server before any template
					// check, so it applies even when the template list is empty.
					mIsBaoYou=mExpressDetail.is_baoyou;
					if(null==mExpressDetail.express || mExpressDetail.express.size() <= 0)
						return;
					//跳过name为空的模板
					for (int i = 0; i < mExpressDetail.express.size(); i++) {
						if(!TextUtils.isEmpty(mExpressDetail.express.get(i).name)){
							mExpressList.add(mExpressDetail.express.get(i));
						}
					}
					// Example: two named templates give an array of three entries, {"未选择", nameA,
					// nameB}, and the loop below fills indexes 1 and 2.
					expressArray = new String[mExpressList.size()+1];
					String express_name="";
					String receive_cate_express_name="";
					String receive_cate_express_id="0";
					
					expressArray[0] = "未选择";
					int count = 1;
					for (Express item : mExpressList) {
						expressArray[count] = item.name;
						// A template marked selected becomes the current choice; if several are
						// marked, the last one wins.
						if(item.selected==1){
							express_name=item.name;
							mTransportExpressModuleId=item.id;
						}
						// The template with this fixed name is remembered as the fallback used
						// just below.
						if(item.name.equals("西竹配送")){
							receive_cate_express_name="西竹配送";
							receive_cate_express_id=item.id;
						}
						count ++;
					}
					
					// With no preselected template, sell types 2 and 3 fall back to the remembered
					// template. If it is absent, that leaves id "0" and an empty label. Other sell
					// types show the placeholder.
					if(TextUtils.isEmpty(express_name)){
						if(mSellType==2 || mSellType==3){
							mTransportExpressModuleId = receive_cate_express_id;
							express_name=receive_cate_express_name;
						}else{
							express_name="未选择";
							mTransportExpressModuleId="0";
						}
					}
					mTransporteTypeTV.setText(express_name);
					
					// check() fires the transport listener when the checked id changes, so
					// mIsBaoYou and mJJFS are set again by that listener. The visibility lines
					// here then fix up the seller price field for the loaded template.
					if(mIsBaoYou == 1){
						mTransportTypeGroup.check(R.id.yes);
						mSellerPriceLayout.setVisibility(View.GONE);
					}else{
						mTransportTypeGroup.check(R.id.no);
						if(express_name.equals("商家自送")){
							mSellerPriceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				ToastUtil.showToast(mContext, volleyError.getMessage());
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.FEELIST, params);
	}
	
	/**
	 * Appends one category row to typeLayout and binds it to the given list. The request code for
	 * its picker is chosen by comparing typeLayout with the three known layouts. Any other layout
	 * records no position and opens no picker.
	 */
	public void addGoodsTypeItem(final LinearLayout typeLayout,final List<NearlyShopEntity> typeMenuList){
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.goods_type_item, null);
		RelativeLayout typeBtn = (RelativeLayout)view.findViewById(R.id.type_layout);
		typeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's index is found at tap time by view identity, because deleting rows
				// shifts the indexes of the rows after them.
				if(typeLayout != null){
					int childCount = typeLayout.getChildCount();
					if(childCount >0){
						for (int i = 0; i < childCount; i++) {
							if(typeLayout.getChildAt(i).findViewById(R.id.type_layout) == v){
								if(typeLayout == mGoodsTypeLayout){
									mClickGoodsPos = i;
								}else if(typeLayout == mPeopleTypeLayout){
									mClickPeolePos = i;
								}else if(typeLayout == mGifsTypeLayout){
									mClickGifsPos = i;
								}
								break;
							}
						}
					}
				}
				// Tapping before the list has loaded, or when it came back empty, only shows a
				// toast.
				if(typeMenuList != null && typeMenuList.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putSerializable("classficationData", (Serializable)typeMenuList);
					bundle.putBoolean("isNearlyShop", false);
					Intent toIntent = new Intent();
					toIntent.putExtras(bundle);
					toIntent.setClass(mContext, LifeClassficationSelectActivity.class);
					if(typeLayout == mGoodsTypeLayout){
						startActivityForResult(toIntent, CLASSFICATION_SELECT_CODE);
					}else if(typeLayout == mPeopleTypeLayout){
						startActivityForResult(toIntent, PEOPLE_CATEGORY_CODE);
					}else if(typeLayout == mGifsTypeLayout){
						startActivityForResult(toIntent, GIFTS_CATEGORY_CODE);
					}
				}else{
					new XZToast(mContext, "商家类别不存在");
				}
			}
		});
		
		typeLayout.addView(view);
		// Every row is rebound on each add: rows after the first get a delete button that removes
		// whichever child holds the tapped button, and the first row keeps its button hidden.
		for(int index = 0; index < typeLayout.getChildCount(); index ++){
			View dView = typeLayout.getChildAt(index);
			ImageView delBtn = (ImageView)dView.findViewById(R.id.del_btn);
			if(index > 0){
				delBtn.setVisibility(View.VISIBLE);
				delBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(typeLayout != null){
							int childCount = typeLayout.getChildCount();
							if(childCount >0){
								for (int i = 0; i < childCount; i++) {
									if(typeLayout.getChildAt(i).findViewById(R.id.del_btn) == v){
										typeLayout.removeViewAt(i);
										break;
									}
								}
							}
						}
					}
				});
			}else{
				delBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Rebuilds the single in-shop category row. The "not found" label is decided when the row is
	 * built, while the click handler checks mShopMenuList again at tap time, so a list that
	 * arrives later still opens the picker.
	 */
	public void addShopType(){
		
		if(mShopTypeLayout.getChildCount() > 0){
			mShopTypeLayout.removeAllViews();
		}
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.goods_type_item, null);
		if(mShopMenuList == null || mShopMenuList.size() <= 0){
			((TextView)view.findViewById(R.id.goods_type)).setText("店内分类不存在");
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mShopMenuList != null && mShopMenuList.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putSerializable("classficationData", (Serializable)mShopMenuList);
					bundle.putBoolean("isNearlyShop", false);
					Intent toIntent = new Intent();
					toIntent.putExtras(bundle);
					toIntent.setClass(mContext, LifeClassficationSelectActivity.class);
					startActivityForResult(toIntent, SHOP_CATEGORY_CODE);
				}else{
					new XZToast(mContext, "店内分类不存在");
				}
			}
		});
		
		mShopTypeLayout.addView(view);
	}
	
	/**
	 * Rebuilt after each FASTCATES response. The row shows a default label until a pick sets
	 * mKJMenuTypeId.
	 */
	public void addNearyShopKJMenuType(){
		
		if(mMearyKJtypeLayout.getChildCount() > 0){
			mMearyKJtypeLayout.removeAllViews();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.goods_type_item, null);
		((TextView)view.findViewById(R.id.goods_type)).setText("默认分类");
		view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mKJMenuList != null && mKJMenuList.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putSerializable("classficationData", (Serializable)mKJMenuList);
					bundle.putBoolean("isNearlyShop", false);
					Intent toIntent = new Intent();
					toIntent.putExtras(bundle);
					toIntent.setClass(mContext, LifeClassficationSelectActivity.class);
					startActivityForResult(toIntent, LOVE_LIFE_NEARY_DESC_GOODS_TYPE);
				}else{
					new XZToast(mContext, "店内分类不存在");
				}
			}
		});
		mMearyKJtypeLayout.addView(view);	
		
	}
	
	/**
	 * Rebuilt after each STORECOMLIST response. Picking from this row fills mComId.
	 */
	public void addBLMenuType(){
		
		if(mComIdLayout.getChildCount() > 0){
			mComIdLayout.removeAllViews();
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.goods_type_item, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mBLList != null && mBLList.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putSerializable("classficationData", (Serializable)mBLList);
					bundle.putBoolean("isNearlyShop", false);
					Intent toIntent = new Intent();
					toIntent.putExtras(bundle);
					toIntent.setClass(mContext, LifeClassficationSelectActivity.class);
					startActivityForResult(toIntent, NEARY_SHOP_SHOP_TYPE_CODE);
				}else{
					new XZToast(mContext, "店内分类不存在");
				}
			}
		});
		mComIdLayout.addView(view);
	}
	
	/**
	 * Creates the location client only if none exists. The first callback runs even with a null
	 * location; it then runs the same category loads as setupViews, stops the client and caches
	 * the coordinates. Example: with a null fix and no earlier values, "0.0" is cached for both,
	 * and later reads treat that as an unknown location.
	 */
	private void getLocationData(){
		if(mLocationClient == null){
			mLocationClient = ToolUtil.getLocation(mContext, new BDLocationListener(){

				@Override
				public void onReceiveLocation(BDLocation location) {
					if(location != null){
						mLat = location.getLatitude();
						mLng = location.getLongitude();
						Log.e("LoveLift::", String.valueOf(mLat)+"----weidu:"+String.valueOf(mLng));
					}
					initCategoryData();
					if(mSellType==1){
						getPeopleTyper();
						getGifsType();
					}else if(mSellType==2){
						getCatList();
					}else if(mSellType==3){
						getComIdList();
					}
					if(mLocationClient != null){
						mLocationClient.stop();
						mLocationClient = null;
					}
					MapInfo mapInfo = new MapInfo();
					mapInfo.setLat(String.valueOf(mLat));
					mapInfo.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, mapInfo);
				}
			});
		}
	}
	
	/**
	 * Sell type 1 asks for the mall category list with is_show_hot set to "0". Other sell types
	 * need a community and send type = mSellType - 1, so type 2 sends "1" and type 3 sends "2".
	 * The response replaces mIndustryMenuList.
	 */
	private void initCategoryData(){

		Map<String, String> params = new HashMap<String, String>();
		if(mLat != 0 && mLng != 0){
			params.put("lng", String.valueOf(mLng));
			params.put("lat", String.valueOf(mLat));
		}
		String url = "https://www.shop.example/index.php";
		if(mSellType==1){
			url +=GlobalInterface.LOVE_SHOP_MAIN;
			params.put("is_show_hot", "0");
		}else{
			if(mCommunityId <= 0){
				new XZToast(mContext, "社区不存在");
				return;
			}
			params.put("comid", String.valueOf(mCommunityId));
			params.put("type", String.valueOf(mSellType-1));
			url +=GlobalInterface.NEARSHOPCAT;
		}
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if(!success) return;
				
				List<NearlyShopEntity> dataList = JSONObject.parseArray(object.getString("data"), NearlyShopEntity.class);
				if(mIndustryMenuList != null || mIndustryMenuList.size() > 0){
					mIndustryMenuList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mIndustryMenuList.addAll(dataList);
				}
			}
		}, url,params);
	}
	
	/**
	 * Loads the people category list into mPeopleMenuList. It opens no progress dialog of its own,
	 * yet calls hideProgressDialog when it finishes.
	 */
	private void getPeopleTyper(){
		String APIUrl = "https://www.shop.example/index.php"+GlobalInterface.CATEGORYPERSONLISTS;
		Map<String, String> params = new HashMap<String, String>();
		if(mLat != 0 && mLng != 0){
			params.put("lng", String.valueOf(mLng));
			params.put("lat", String.valueOf(mLat));
		}
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if(!success) return;
				
				List<NearlyShopEntity> dataList = JSONObject.parseArray(object.getString("data"),NearlyShopEntity.class);
				if(mPeopleMenuList != null || mPeopleMenuList.size() > 0){
					mPeopleMenuList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mPeopleMenuList.addAll(dataList);
				}
			}
		}, APIUrl,params);
	}
	
	/**
	 * Loads the gift category list into mGifsMenuList, with the same coordinate rule and dialog
	 * handling as getPeopleTyper.
	 */
	private void getGifsType(){
		String APIUrl = "https://www.shop.example/index.php"+GlobalInterface.CATEGORYGIFTLISTS;
		Map<String, String> params = new HashMap<String, String>();
		if(mLat != 0 && mLng != 0){
			params.put("lng", String.valueOf(mLng));
			params.put("lat", String.valueOf(mLat));
		}
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if(!success) return;
				
				List<NearlyShopEntity> dataList = JSONObject.parseArray(object.getString("data"),NearlyShopEntity.class);
				if(mGifsMenuList != null || mGifsMenuList.size() > 0){
					mGifsMenuList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mGifsMenuList.addAll(dataList);
				}
			}
		}, APIUrl,params);
	}
	/**
	 * Needs both a shop id and a user id. The result fills mShopMenuList, which the in-shop row
	 * reads at tap time.
	 */
	private void shopCategoryLists(){
		Map<String, String> params = new HashMap<String, String>();
		if(mShopId == 0){
			new XZToast(mContext,"店铺不存在");
			return;
		}
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			new XZToast(mContext,"用户不存在");
			return;
		}
		params.put("id", String.valueOf(mShopId));
		params.put("uid", uid);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if(!success) return;
				
				List<NearlyShopEntity> dataList = JSONObject.parseArray(object.getString("data"),NearlyShopEntity.class);
				if(mShopMenuList != null || mShopMenuList.size() > 0){
					mShopMenuList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mShopMenuList.addAll(dataList);
				}
			}
		}, "https://www.shop.example/index.php"+GlobalInterface.GET_SHOP_CATEGORY, params);
	}
	
	/**
	 * The user id and each coordinate are sent only when present. The result replaces mKJMenuList,
	 * and the quick-menu row is rebuilt after it.
	 */
	public void getCatList() {
		String uid = Common.getUid(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(uid))
			params.put("uid", uid);
		if (0 != mLat)
			params.put("lat", String.valueOf(mLat));
		if (0 != mLng)
			params.put("lng", String.valueOf(mLng));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success)
					return;
				
				List<NearlyShopEntity> dataList = JSONObject.parseArray(
						object.getString("data"), NearlyShopEntity.class);
				if (null != mKJMenuList || 0 < mKJMenuList.size()) {
					mKJMenuList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mKJMenuList.addAll(dataList);
				}
				addNearyShopKJMenuType();
			}

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.FASTCATES, params);
	}
	
	/**
	 * Needs a shop id. The result replaces mBLList, and the community row is rebuilt after it.
	 */
	public void getComIdList() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (0 == mShopId) {
			new XZToast(mContext, "店铺不存在");
			return;
		}
		params.put("id", String.valueOf(mShopId));
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();
				if (!success)
					return;
				List<NearlyShopEntity> dataList = JSONObject.parseArray(object.getString("data"), NearlyShopEntity.class);
				if (null != mBLList || 0 < mBLList.size()) {
					mBLList.clear();
				}
				if (null != dataList && 0 < dataList.size()) {
					mBLList.addAll(dataList);
				}
				addBLMenuType();
			}

			@Override
			public void onError(VolleyError volleyError) {
				hideProgressDialog();
				new XZToast(mContext, volleyError.errorMsg);
			}
		}, "https://www.shop.example/index.php" + GlobalInterface.STORECOMLIST, params);
	}
	
	/**
	 * Copies the inputs into fields because the submit threads read those fields. Checks run in
	 * this order: name, stock, price, then the fixed amount when mJJFS is 1. Only emptiness is
	 * checked here.
	 */
	private void commitData(){
		
		mInputGoodsName = mGoodsNameEdit.getText().toString();
		mInputStock = mStockEdit.getText().toString();
		mInputPrice = mPriceEdit.getText().toString();
		mInputPanderMoney = mPanderMoneyEdit.getText().toString();
		mInputDesc = mGoodsDescEdit.getText().toString();
		mMoney=mMoneyEdit.getText().toString();
		
		if(TextUtils.isEmpty(mInputGoodsName)){
			new XZToast(mContext, "请输入商品名称");
			return;
		}else if(TextUtils.isEmpty(mInputStock)){
			new XZToast(mContext, "请输入库存");
			return;
		}else if(TextUtils.isEmpty(mInputPrice)){
			new XZToast(mContext, "请输入销售价");
			return;
		}
		// Comma-joined ids of all goods rows that carry a pick, or null when none does.
		String goodscateid = getTypeId(mGoodsTypeLayout);
		if(mJJFS==1){//计价方式
			if(TextUtils.isEmpty(mMoney)){
				new XZToast(mContext, "请输入计价方式固定金额");
				return;
			}
		}
		
		// Sell type 1 must have a freight template. Its people and gift ids may be null when no
		// row carries a pick.
		if(mSellType==1){
			String actorcateid = getTypeId(mPeopleTypeLayout);
			String giftcateid = getTypeId(mGifsTypeLayout);
			if(TextUtils.isEmpty(mTransportExpressModuleId) || mTransportExpressModuleId.equals("0")){
				new XZToast(mContext, "商城商家商品必须选择运费模板");
				return;
			}
			addMallGoods(goodscateid, actorcateid, giftcateid);
		}else if(mSellType==2){
			addNearyShopGoods(goodscateid);
		}else if(mSellType==3){
			if(TextUtils.isEmpty(mComId)){
				new XZToast(mContext, "请选择社区");
				return;
			}
			addNearyShopGoods(goodscateid);
		}
	}
	
	/**
	 * Runs the synchronous addGoods call off the UI thread and sends only messages to mHandler.
	 * Success queues SUCCESS and then END. A LoveLifeException becomes FAILED with the string
	 * resource named by its status code, and any other exception becomes FAILED with the generic
	 * commit error.
	 */
	private void addMallGoods(final String goodscateid,final String actorcateid,final String giftcateid){
		
		new Thread(){

			@Override
			public void run() {
				mHandler.sendEmptyMessage(SHOP_GOODS_COMMIT_START);
				try {
					AppState appState = Common.getLoveLifeInfo().addGoods(mShopId, mInputGoodsName, mInputStock, mInputPrice, mInputPanderMoney, mInputDesc,goodscateid,actorcateid,giftcateid, mShopTypeId, mImageList,mTransportExpressModuleId,mIsBaoYou,mJJFS,mMoney);
					Common.sendMsg(mHandler, SHOP_ADD_GOODS_SUCCESS, appState);
					mHandler.sendEmptyMessage(SHOP_GOODS_COMMIT_END);
				} catch(LoveLifeException e){
					e.printStackTrace();
					Common.sendMsg(mHandler, SHOP_GOODS_COMMIT_FAILED, mContext.getResources().getString(e.getStatusCode()));
				}catch (Exception e) {
					e.printStackTrace();
					Common.sendMsg(mHandler, SHOP_GOODS_COMMIT_FAILED, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
			
		}.start();
		
	}
	
	/**
	 * Same flow as addMallGoods, but it also sends the quick-menu id and community id; both may be
	 * null for sell type 2.
	 */
	private void addNearyShopGoods(final String goodscateid){
		
		new Thread(){

			@Override
			public void run() {
				mHandler.sendEmptyMessage(SHOP_GOODS_COMMIT_START);
				try {
					AppState appState = Common.getLoveLifeInfo().addNearyShopGoods(mShopId, mInputGoodsName, mInputStock, mInputPrice, mInputPanderMoney, mInputDesc,goodscateid, mShopTypeId, mImageList,mKJMenuTypeId,mComId,mTransportExpressModuleId,mIsBaoYou,mJJFS,mMoney);
					Common.sendMsg(mHandler, SHOP_ADD_GOODS_SUCCESS, appState);
					mHandler.sendEmptyMessage(SHOP_GOODS_COMMIT_END);
				} catch(LoveLifeException e){
					e.printStackTrace();
					Common.sendMsg(mHandler, SHOP_GOODS_COMMIT_FAILED, mContext.getResources().getString(e.getStatusCode()));
				}catch (Exception e) {
					e.printStackTrace();
					Common.sendMsg(mHandler, SHOP_GOODS_COMMIT_FAILED, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
			
		}.start();
		
	}
	
	
	/**
	 * Example: rows tagged "12", untagged and "7" give "12,7", with the last comma trimmed. The
	 * result is null when the layout is null, has no rows, or no row carries a non-empty tag.
	 */
	public String getTypeId(LinearLayout layout){
		
		if(layout != null && layout.getChildCount() > 0){
			StringBuffer cacheId = new StringBuffer();
			for (int i = 0; i < layout.getChildCount(); i++) {
				if(layout.getChildAt(i).findViewById(R.id.goods_type).getTag() != null){
				String id = layout.getChildAt(i).findViewById(R.id.goods_type).getTag().toString();
				if(!TextUtils.isEmpty(id)){
					cacheId.append(id);
					cacheId.append(",");
				}
				}
			}
			String verfiId = null;
			if(cacheId != null && cacheId.length() > 0){
				verfiId = cacheId.toString().substring(0, cacheId.length()-1);
				Log.e("goodscateid", verfiId);
			}
			return verfiId;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the back area finishes the screen, the add
		// buttons append category rows and the commit button runs commitData.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.add_goods_type_btn:
			addGoodsTypeItem(mGoodsTypeLayout,mIndustryMenuList);
			break;
		case R.id.add_people_type_btn:
			addGoodsTypeItem(mPeopleTypeLayout,mPeopleMenuList);
			break;
		case R.id.add_gifs_type_btn:
			addGoodsTypeItem(mGifsTypeLayout,mGifsMenuList);
			break;

		case R.id.commint_btn:
			commitData();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// ShowImageActivity signals a change with result code 2. A non-empty returned list
		// replaces mImageList and may get the add tile back; an empty list leaves the grid as it
		// was.
		case SHOW_IMAGE_CODE:
			if(data == null || resultCode != 2)
				return;
			List<UploadImg> listData = (List<UploadImg>) data.getSerializableExtra("img_list");
			if (null != listData && 0 < listData.size()) {
				if(null != mImageList && 0 < mImageList.size()){
					mImageList.clear();
				}
				mImageList.addAll(listData);
				UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
				mAdapter.notifyDataSetChanged();
			}
			break;

		case REQUEST_IMG_SELECT_MULTI:
			if (resultCode == Activity.RESULT_OK) {
				// The chosen or captured image is passed to doChoose with the camera path from
				// Common.getCamerUrl.
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;

		case PHOTO_GRAPH_CODE:// 拍照         
			if (resultCode == Activity.RESULT_OK) {
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;

		// Each picker returns "typeName" and a "category" item. The row at the stored position
		// gets the label "typeName/itemName" and the item id as its tag, which getTypeId reads
		// later.
		case PEOPLE_CATEGORY_CODE:
			if (resultCode == Activity.RESULT_OK){
				if(data == null)
					return;
				Bundle bundle = data.getExtras();
				String subtypeName = bundle.getString("typeName");
				NearlyShopItem shopItem = (NearlyShopItem)bundle.getSerializable("category");
				if(shopItem != null){
					TextView textView = (TextView)mPeopleTypeLayout.getChildAt(mClickPeolePos).findViewById(R.id.goods_type);
					textView.setText(subtypeName+"/"+shopItem.getName());
					textView.setTag(shopItem.getId());
				}
			}
			break;
		case GIFTS_CATEGORY_CODE:
			if (resultCode == Activity.RESULT_OK){
				if(data == null)
					return;
				Bundle bundle = data.getExtras();
				String subtypeName = bundle.getString("typeName");
				NearlyShopItem shopItem = (NearlyShopItem)bundle.getSerializable("category");
				if(shopItem != null){
					TextView textView = (TextView)mGifsTypeLayout.getChildAt(mClickGifsPos).findViewById(R.id.goods_type);
					textView.setText(subtypeName+"/"+shopItem.getName());
					textView.setTag(shopItem.getId());
				}
			}
			break;
		case CLASSFICATION_SELECT_CODE:
			if (resultCode == Activity.RESULT_OK){	
				if(data == null)
					return;
				Bundle bundle = data.getExtras();
				String subtypeName = bundle.getString("typeName");
				NearlyShopItem shopItem = (NearlyShopItem)bundle.getSerializable("category");
				if(shopItem != null){
					TextView textView = (TextView)mGoodsTypeLayout.getChildAt(mClickGoodsPos).findViewById(R.id.goods_type);
					textView.setText(subtypeName+"/"+shopItem.getName());
					textView.setTag(shopItem.getId());
				}
			
			}
			break;
		
		// The single-row pickers write into child 0 and keep the id in a field instead of the tag.
		case NEARY_SHOP_SHOP_TYPE_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if(data == null)
					return;
				Bundle bundle = data.getExtras();
				String subtypeName = bundle.getString("typeName");
				NearlyShopItem shopItem = (NearlyShopItem) bundle.getSerializable("category");
				if(shopItem != null){
					((TextView)mComIdLayout.getChildAt(0).findViewById(R.id.goods_type)).setText(subtypeName+"/"+shopItem.getName());
					mComId = shopItem.getId();
				}
			}
			break;

		case LOVE_LIFE_NEARY_DESC_GOODS_TYPE:
		if (resultCode == Activity.RESULT_OK){	
			if(data == null)
				return;
			Bundle bundle = data.getExtras();
			String subtypeName = bundle.getString("typeName");
			NearlyShopItem shopItem = (NearlyShopItem)bundle.getSerializable("category");
			if(shopItem != null){
				((TextView)mMearyKJtypeLayout.getChildAt(0).findViewById(R.id.goods_type)).setText(subtypeName+"/"+shopItem.getName());
				mKJMenuTypeId = shopItem.getId();
			}
		}
		break;
		case SHOP_CATEGORY_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if(data == null)
					return;
				Bundle bundle = data.getExtras();
				String subtypeName = bundle.getString("typeName");
				NearlyShopItem shopItem = (NearlyShopItem) bundle.getSerializable("category");
				if(shopItem != null){
					((TextView)mShopTypeLayout.getChildAt(0).findViewById(R.id.goods_type)).setText(subtypeName+"/"+shopItem.getName());
					mShopTypeId = shopItem.getId();
				}
			}
			break;
			
		case PHOTO_RESULT_CODE:// 结果          
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Duplicate detection compares paths against photo entries only, so the add tile is
			// never matched.
			String picPath = data.getStringExtra("path");
			if(TextUtils.isEmpty(picPath))
				return;
			boolean isAddedBefor = false;
			if(mImageList.size() !=0){
				for(int index = 0; index < mImageList.size(); index ++){
					if(mImageList.get(index).mType == 0 && mImageList.get(index).mPicPath.equals(picPath)){
						isAddedBefor = true;
						break;
					}
				}
			}
			// The new photo goes just before the add tile. Example: five photos plus the tile
			// gives size 7 after the insert; size - 1 equals IMAGE_MAX (6), so the tile is dropped
			// and no more photos can be added.
			if(!isAddedBefor){
				mImageList.add(mImageList.size()-1, new UploadImg(picPath,0));
				if(mImageList.size()-1 == IMAGE_MAX){
					 mImageList.remove(mImageList.size()-1);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;	
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap past the list's end only leaves delete mode.
		if(position < mImageList.size()){
			if(mImageList.get(position).mType == 0){
				// In delete mode, a photo is removed from the list. Its ImageView, found by its
				// path tag, is cleared, its cached bitmap is recycled and dropped, and its file is
				// deleted. Then the add tile is restored when the list no longer ends with one, as
				// happens after a full list of six.
				if(mAdapter.getIsDelete()){
					HashMap<String,Bitmap> bufferMap = mAdapter.getImageBuffer();
					String picPath = mImageList.get(position).mPicPath;
					ImageView picView = (ImageView)myGridView.findViewWithTag(picPath);
					mImageList.remove(position);
					if(picView != null){
						picView.setImageBitmap(null);
					}
					if(bufferMap.get(picPath) != null){
						Bitmap oldBitmap = bufferMap.get(picPath);
						if(oldBitmap != null && !oldBitmap.isRecycled()){
							oldBitmap.recycle();
						}
						bufferMap.remove(picPath);
					}
					deleteImgFile(picPath);
					if(mImageList.get(mImageList.size()-1).mType != 1){
						mImageList.add(new UploadImg("",1));
					}
					mAdapter.notifyDataSetChanged();
				}else{
					// Outside delete mode, the photo viewer opens with the whole list and the
					// tapped position; any change comes back under SHOW_IMAGE_CODE.
					Intent toIntent = new Intent();
					toIntent.setClass(mContext, ShowImageActivity.class);
					toIntent.putExtra("type", 1);
					toIntent.putExtra("pos", position);
					toIntent.putExtra("img_list", (Serializable)mImageList);
					startActivityForResult(toIntent,SHOW_IMAGE_CODE);
				}
			}else if(mImageList.get(position).mType == 1){
				// Tapping the add tile first leaves delete mode. Otherwise it starts image
				// selection unless the photo count, size minus the tile, has reached IMAGE_MAX.
				if(mAdapter.getIsDelete()){
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				}else{
					if(mImageList.size()-1 >= IMAGE_MAX){
						Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
						return;
					}
					selectImg();
				}
			}
		}else{
			if(mAdapter.getIsDelete()){
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created on the UI thread, so these messages run there. Only state code 0 counts as success:
	 * it shows the server message or a pending-review text, broadcasts the goods list refresh and
	 * finishes. A null state or a nonzero code shows an error and leaves the screen open.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOP_ADD_GOODS_SUCCESS:
				
				AppState state = (AppState)msg.obj;
				if(state == null){
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String errorMessage = state.errorMsg;
				if(state.code != 0){
					if(errorMessage == null || errorMessage.equals("")){
						errorMessage = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext, errorMessage);
					return;
				}
				if(errorMessage == null || errorMessage.equals("")){
					errorMessage = "审核中...";
				}
				new XZToast(mContext, errorMessage);
				
				sendBroadcast(new Intent("com.xizuelife.intent.action.REFRESH_GOODS_LIST"));
				
				finish();
				break;
			case SHOP_GOODS_COMMIT_START:
				showProgressDialog("正在提交数据,请稍后...");
				break;
			// On success END is queued after SUCCESS, so the dialog is hidden after finish() has
			// been called. FAILED hides it itself because END is never sent on that path.
			case SHOP_GOODS_COMMIT_END:
				hideProgressDialog();
				break;
			case SHOP_GOODS_COMMIT_FAILED:
				hideProgressDialog();
				String activityName = (String)msg.obj;
				new XZToast(mContext, activityName);
				break;
			}
		}
		
	};
	
}
