/*
 * Builds a new group chat from a form, checks it, and submits it to the server on a background
 * thread. setupViews sets the default option values and binds the views that onClick and
 * onActivityResult later use. Option rows in onClick set int fields and swap check icons. The tag
 * picker, the map picker and the Matisse image picker return through onActivityResult, which fills
 * label_ids, lat, lon, the address text and logo. next_btn validates these fields and calls
 * createTeam, which sends them all as ParamsKey entries. The reply goes to mHandler on the main
 * thread; on success it registers a chat session, sends a broadcast and closes the screen.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.LabelEnity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.global.Common;
import com.ixdelix.global.FileUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.CircleImageView;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateTeamActivity extends IndexActivity {

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. The image
	 * picker uses the literal 0x12 instead.
	 */
	private static final int SELECT_MAP_ADDR = 1;
	private final static int SELECT_TAG = 2;
	private EditText et_team_name;
	private EditText et_price;
	private TextView tv_interest;
	private TextView tv_address;
	private ImageView iv_team_member_limit_one;
	private ImageView iv_team_member_limit_two;
	private ImageView iv_team_auth_type_one;
	private ImageView iv_team_auth_type_two;
	private ImageView iv_team_auth_type_three;
	private ImageView iv_team_open_type_one;
	private ImageView iv_team_open_type_two;
	private ImageView iv_team_charge_one;
	private ImageView iv_team_charge_two;
	private LinearLayout ll_price;

	/**
	 * Comma-joined tag ids from the tag picker. Tags with ids 3 and 7 give "3,7". next_btn refuses
	 * to submit while this is null or empty.
	 */
	private String label_ids;
	private String name;
    /**
     * File path of the compressed picked image. It stays null if no image was picked, and is sent
     * as is.
     */
    private String logo;
	/**
	 * Member limit sent to the server: 500 by default, or 200 when the first limit row is chosen.
	 */
	private int people_num;
	/**
	 * Takes 0, 1 or 2, one value per auth row; 1 is the default.
	 */
	private int check_type;
	/**
	 * tourist_look and search_show are 0/1 toggles, both off by default.
	 */
	private int tourist_look;
	private int search_show;
	private String join_money;
	/**
	 * 1 means the charge option is selected and a price must be entered; 0 hides the price row.
	 */
	private int join_type;
	private PoiItem mMapInfo;
	private List<LabelEnity> labelEnityList;
	/**
	 * lat and lon are set only from a map pick, as decimal strings; both are required before
	 * submit.
	 */
	private String lat;
	private String lon;
	CircleImageView header;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_team);
	}

	@Override
	public void setupViews() {
		// These defaults are what gets sent if the user never touches the option rows.
		people_num = 500;
		check_type=1;
		tourist_look=0;
		search_show=0;
		join_type=0;
		setTitleLayout("新建群聊");
		findViewById(R.id.ll_choose_interest).setOnClickListener(this);
		findViewById(R.id.ll_choose_address).setOnClickListener(this);
		findViewById(R.id.ll_team_member_limit_one).setOnClickListener(this);
		findViewById(R.id.ll_team_member_limit_two).setOnClickListener(this);
		findViewById(R.id.ll_team_auth_type_one).setOnClickListener(this);
		findViewById(R.id.ll_team_auth_type_two).setOnClickListener(this);
		findViewById(R.id.ll_team_auth_type_three).setOnClickListener(this);
		findViewById(R.id.ll_team_open_type_one).setOnClickListener(this);
		findViewById(R.id.ll_team_open_type_two).setOnClickListener(this);
		findViewById(R.id.ll_team_charge_one).setOnClickListener(this);
		findViewById(R.id.ll_team_charge_two).setOnClickListener(this);
		findViewById(R.id.ll_head).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);

		et_team_name = (EditText) findViewById(R.id.et_team_name);
		tv_interest = (TextView) findViewById(R.id.tv_interest);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_team_member_limit_one = (ImageView) findViewById(R.id.iv_team_member_limit_one);
		iv_team_member_limit_two = (ImageView) findViewById(R.id.iv_team_member_limit_two);
		iv_team_auth_type_one = (ImageView) findViewById(R.id.iv_team_auth_type_one);
		iv_team_auth_type_two = (ImageView) findViewById(R.id.iv_team_auth_type_two);
		iv_team_auth_type_three = (ImageView) findViewById(R.id.iv_team_auth_type_three);
		iv_team_open_type_one = (ImageView) findViewById(R.id.iv_team_open_type_one);
		iv_team_open_type_two = (ImageView) findViewById(R.id.iv_team_open_type_two);
		iv_team_charge_one = (ImageView) findViewById(R.id.iv_team_charge_one);
		iv_team_charge_two = (ImageView) findViewById(R.id.iv_team_charge_two);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		et_price = (EditText) findViewById(R.id.et_price);
		header = (CircleImageView) findViewById(R.id.header);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click hides the keyboard first, including clicks on rows that do nothing else.
		hideKeyboard();
		int id = v.getId();
		switch (id) {
			case R.id.leftlayout:
				finish();
				break;
			case R.id.ll_choose_interest: {
				Intent intent = new Intent();
				intent.setClass(mContext, TeamTagActivity.class);
				startActivityForResult(intent, SELECT_TAG);
				break;
			}
			case R.id.ll_choose_address: {
				Intent intent = new Intent();
				intent.setClass(mContext, MapActivity.class);
				startActivityForResult(intent, SELECT_MAP_ADDR);
				break;
			}
			case R.id.ll_head:
				// Opens the picker for a single image with camera capture allowed; the result
				// comes back under request code 0x12.
				Matisse.from(this)
						.choose(MimeType.ofImage())
						.countable(false)
						.maxSelectable(1)
						.capture(true)
						.captureStrategy( new CaptureStrategy(true, "com.chaju.fileprovider"))
						.imageEngine(new GlideEngine())
						.forResult(0x12);
				break;
			// The two limit rows act as a radio pair: each sets people_num and marks only its own
			// icon as checked.
			case R.id.ll_team_member_limit_one:
				people_num = 200;
				iv_team_member_limit_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				iv_team_member_limit_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				break;
			case R.id.ll_team_member_limit_two:
				people_num = 500;
				iv_team_member_limit_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_member_limit_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				break;
			// The three auth rows form a radio group that writes 0, 1 or 2 into check_type and
			// checks only the tapped icon.
			case R.id.ll_team_auth_type_one:
				check_type = 0;
				iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				break;
			case R.id.ll_team_auth_type_two:
				check_type = 1;
				iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				break;
			case R.id.ll_team_auth_type_three:
				check_type = 2;
				iv_team_auth_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_auth_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_auth_type_three.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				break;
			case R.id.ll_team_open_type_one:
				// This is a toggle, not a radio choice: a first tap sets 1 and checks the icon,
				// and a second tap resets to 0.
				if(tourist_look==1){
				    tourist_look=0;
					iv_team_open_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
					break;
				}
				tourist_look=1;
				iv_team_open_type_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				break;
			case R.id.ll_team_open_type_two:
				// search_show toggles the same way, independently of tourist_look.
				if(search_show==1){
				    search_show=0;
					iv_team_open_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
					break;
				}
				search_show=1;
				iv_team_open_type_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				break;
			case R.id.ll_team_charge_one:
				// Choosing the charge option reveals ll_price so a join amount can be typed in.
				join_type = 1;
				iv_team_charge_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				iv_team_charge_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				ll_price.setVisibility(View.VISIBLE);
				break;
			case R.id.ll_team_charge_two:
				join_type = 0;
				// The free option hides the price row, but any earlier join_money value is kept in
				// the field.
				ll_price.setVisibility(View.GONE);
				iv_team_charge_one.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_check_blue_icon));
				iv_team_charge_two.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue_icon));
				break;
			case R.id.next_btn:
				// Checks run in this order: interest, name, location, then price for paid groups.
				// The first failure shows a toast and returns without submitting.
				if (TextUtils.isEmpty(label_ids)) {
					new XZToast(mContext, "请选择兴趣");
					return;
				}
				// The name is trimmed, so a name of only spaces counts as empty.
				name = et_team_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					new XZToast(mContext, "请输入群名称");
					return;
				}
				if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)) {
					new XZToast(mContext, "请选择群地点");
					return;
				}
				if (join_type == 1) {
					// join_money is read only here and only for paid groups. The text is not
					// trimmed or parsed.
					join_money = et_price.getText().toString();
					if (TextUtils.isEmpty(join_money)) {
						new XZToast(mContext, "请输入进群金额");
						return;
					}
				}
				createTeam();
				break;
		}
	}

	/**
	 * Sends the collected form fields to the server in one request. The outcome reaches mHandler
	 * as message 11121 or mBaseHandler as message 11115.
	 */
	private void createTeam() {
		// The network state is checked on the calling thread, before any background work starts.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext,mContext.getResources().getString(R.string.network_error));
			return;
		}
		// The blocking request runs off the main thread. Results go back through handlers, so no
		// views are touched inside run() apart from reading the address text.
		new Thread() {
			@Override
			public void run() {
				try {
					// Posts the please-wait text to mBaseHandler before building the request.
					Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
					List<ParamsKey> mParams = new ArrayList<ParamsKey>();
					// uid and token come from app-wide storage via the application instance, not
					// from this activity.
					String uid = Common.getUid(LoveLifeApp.getInstance());
					String token = Common.getToken(LoveLifeApp.getInstance());
					mParams.add(new ParamsKey(true, "uid", uid));
					mParams.add(new ParamsKey(true, "token", token));
					mParams.add(new ParamsKey(true, "label_ids", label_ids));
					mParams.add(new ParamsKey(true, "name", name));
					mParams.add(new ParamsKey(true, "logo", logo));
					mParams.add(new ParamsKey(true, "people_num", people_num+""));
					mParams.add(new ParamsKey(true, "check_type", check_type+""));
					mParams.add(new ParamsKey(true, "tourist_look", tourist_look+""));
					mParams.add(new ParamsKey(true, "search_show", search_show+""));
					mParams.add(new ParamsKey(true, "lat", lat+""));
					// The longitude field goes out under the key "lng", not "lon".
					mParams.add(new ParamsKey(true, "lng", lon+""));
					mParams.add(new ParamsKey(true, "address", tv_address.getText().toString()));
					mParams.add(new ParamsKey(true, "join_type", join_type+""));
					mParams.add(new ParamsKey(true, "join_money", join_money+""));
					// This call blocks until the server replies or an exception is thrown.
					AppState state = Common.getLoveLifeInfo().createTeam(mParams);
					Common.sendMsg(mHandler, 11121, state);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11115,mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					Common.sendMsg(mHandler, 11121, null);
					mBaseHandler.sendEmptyMessage(69907);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11121) {
				AppState state = (AppState) msg.obj;
				// A null state means the request threw an exception other than LoveLifeException.
				if(state==null){
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String errorMsg = state.errorMsg;
				// Any non-zero code counts as a failure. The server's errorMsg is shown, or the
				// commit-error string if that message is null or empty.
				if(state.code != 0){
					 if(errorMsg==null||errorMsg.equals("")){
						 errorMsg = mContext.getResources().getString(R.string.commit_data_error);
						}
					    new XZToast(mContext,errorMsg);
						return;
				}
				Group group = state.getGroup();
				Log.e("测试",JSONObject.toJSONString(group));
				// When the group is missing the session step is skipped, but the success toast
				// still shows and the screen still closes.
				if (group != null) {
					// The session is built from the returned group's name, id and small logo, with
					// chat type 200. It is stamped with the current time before being added to
					// TCChatManager.
					TCSession mTCSession = new TCSession();
					mTCSession.setSessionName(group.getGroupName());
					mTCSession.setChatType(200);
					mTCSession.setFromId(group.getGroupID());
					mTCSession.setmSessionHead(group.getGroupLogoSmall());
					mTCSession.setLastMessageTime(System.currentTimeMillis());
					TCChatManager.getInstance().addSession(mTCSession);
					sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
				}
				new XZToast(mContext, "群创建成功");
				finish();
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SELECT_MAP_ADDR: // 地址选择
				if (RESULT_OK == resultCode) {
					// The map screen returns a PoiItem under "locationInfo". Its title fills the
					// address text, and its coordinates become lat and lon.
					mMapInfo = data.getParcelableExtra("locationInfo");
					if (mMapInfo != null) {
						tv_address.setText(mMapInfo.getTitle());
						lat=""+mMapInfo.getLatLonPoint().getLatitude();
						lon=""+mMapInfo.getLatLonPoint().getLongitude();
					}
				}
				break;
			case SELECT_TAG:
				if (RESULT_OK == resultCode) {
					// label_ids is reset before rebuilding, so a new pick replaces the old one.
					// Tags {3,"A"} and {7,"B"} give the text "A|B" and label_ids "3,7". An empty
					// result leaves label_ids as "", so next_btn rejects it.
					label_ids="";
					String temp = "";
					String result = data.getStringExtra("labels");
					if (!TextUtils.isEmpty(result)) {
						labelEnityList = JSONObject.parseArray(result,LabelEnity.class);
						for (int i = 0; i < labelEnityList.size(); i++) {
							if (i != labelEnityList.size() - 1) {
								temp += labelEnityList.get(i).name + "|";
								label_ids += labelEnityList.get(i).id + ",";
							} else {
								temp += labelEnityList.get(i).name;
								label_ids += labelEnityList.get(i).id;
							}
						}
					}
					if (!TextUtils.isEmpty(temp)) {
						tv_interest.setText(temp);
					} else {
						// With no tags picked, the label text is reset to the "please choose"
						// placeholder.
						tv_interest.setText("请选择");
					}
				}
				break;
			case 0x12:
				// Only a null data Intent is rejected here; resultCode is not checked.
				if (data == null) {
					return;
				}
				List<Uri> selected =Matisse.obtainResult(data);
					// Each picked Uri is turned into a file and compressed. logo takes the
					// compressed path, while the preview loads the original Uri. With
					// maxSelectable(1), at most one image comes back.
					for(Uri uri:selected){
						File originfile=FileUtils.uriToFile(uri,mContext);
						File resultFile=CompressHelper.getDefault(mContext).compressToFile(originfile);
						logo=resultFile.getPath();
						Glide.with(mContext).load(uri).into(header);
					}
				break;
		}
	}

}
