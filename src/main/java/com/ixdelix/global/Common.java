/*
 * Keeps app-wide state and saved settings for an Android app. Static fields cache network state,
 * coordinates, uid and token, and static methods read and write small values in SharedPreferences
 * files named by the constants declared here. Objects such as the logged-in User, community
 * entities, map info and a URL array are turned into bytes with Java serialization, stored as
 * Base64 text, and read back by reversing those steps; a read that throws inside its try block
 * returns null. Uid and token lookups prefer the values set in memory and otherwise fall back to
 * the stored User. Several files are opened in multi-process mode from API level 11, so a change
 * made by another process is reloaded. The class also wraps sending Handler messages.
 */
package com.ixdelix.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.User;
import com.ixdelix.net.LoveLifeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Common {

	public static boolean isApplicationActive = false;

	public static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	public static final String KEY_UID = "uid";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";
	/**
	 * The file named by LOGIN_SHARED holds the Base64 text of the serialized User under
	 * LOGIN_RESULT; saveLoginResult writes it and getLoginResult reads it.
	 */
	public static final String LOGIN_SHARED = "login_shared";
	public static final String LOGIN_RESULT = "login";

	/**
	 * Used by saveInstallFirst and getInstallFirst. A missing entry reads as true, so the flag
	 * counts as set until false is first saved.
	 */
	public static final String INSTALL_FIRST_SHARED = "install_first_shared";
	public static final String FIRST_SPLASH_RESULT = "first_splash";
	
	public static final String REMENBER_SHARED = "remenber_shared";
	public static final String ISREMENBER = "isRemenber";
	
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String LOGINTYPE = "logintype";
	public static final String LOGINTIME = "logintime";
	public static final String LOGINTIME_SHARED = "logintime_shared";
	public static final String SHOWGUDIEWELCOME = "showgudie_welcome";
	public static final String SHOWGUDIEVERSION = "version_shared";
	public static final String WELCOMEURL = "welcomeurl";
	public static final String ADVERTISEMENT = "advertisement";
	public static boolean mChatInit =false;

	public static final String ENGLISH = "en";
	public static final String CHINESE = "zh";
	public static final String RUSSIAN = "ru";

	public static final String LANGUAGE_SHARED = "language_shared";

	public static final String LANGUAGE_CHOOSED = "language_choosed";

	/**
	 * Key for the uid that saveContactTip stores next to the tip. getContactTip compares it with
	 * the current uid.
	 */
	public static final String LOGIN_ID = "login_id";

	public static final String TENCENT_ACCOUNT_SHARED = "tencentaccount";

	public static final String TENCENT_UID = "tencent_uid";

	public static final String TENCENT_ACCESS_TOKEN = "tencent_accesstoken";

	public static final String TENCENT_EXPIRES_IN = "tencent_expires_in";

	public static final String TENCENT_SCREENNAME = "tencent_nick";
	public static final String TENCENT_USERID = "tencent_userid";
	public static final String TENCENT_HEAD = "tencent_head";
	
	public static final String WEIXIN_ACCOUNT_SHARED = "weixinaccount";
	public static final String WEIXIN_UID = "weixin_uid";
	public static final String WEIXIN_ACCESS_TOKEN = "weixin_accesstoken";
	public static final String WEIXIN_EXPIRES_IN = "weixin_expires_in";
	public static final String WEIXIN_SCREENNAME = "weixin_nick";
	public static final String WEIXIN_USERID = "weixin_userid";
	public static final String WEIXIN_HEAD = "weixin_head";

	public static final String VERSION_RESULT = "version";
	/**
	 * Holds the same text as SHOWGUDIEVERSION, so both constants name one preferences file when
	 * used as a file name.
	 */
	public static final String VERSION_SHARED = "version_shared";

	public static final String SERVER_SHARED = "server_shared";
	public static final String SERVER_LIST = "server_list";
	public static final String CURRENT_SERVER_SHARED = "current_server_shared";
	
	public static final String CURRENT_SERVER = "current_server";
	
	/**
	 * The file named here holds a serialized MapInfo under CURRENT_LOCATION, written by
	 * saveCurrentLocation.
	 */
	public static final String CURRENT_LOCATION_SHARE = "current_location";
	public static final String CURRENT_LOCATION = "location_string";
	
	/**
	 * getCurrentLat and getCurrentLng read LAT and LNG from this file with getString. A value
	 * stored under these keys with another type makes getString throw ClassCastException.
	 */
	public static final String LOCATION_SHARED = "location_shared";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	
	/**
	 * LOCAL_CITY_SHARED holds the community found from location, and CURRENT_CITY_SHARED holds the
	 * chosen one. getCommunity prefers the chosen one.
	 */
	public static final String LOCAL_CITY_SHARED = "local_city_shared";
	public static final String LOCAL_STRING = "local_string";
	
	public static final String CURRENT_CITY_SHARED = "current_city_shared";
	public static final String CURRENT_STRING = "current_string";
	
	public static final String PURCHASE_GOODS_INFO = "purchase_goods_info";
	public static final String PURCHASE_GOODS_STRING = "purchase_goods_string";
	
	public static final String APPLYMONEY_SHARED = "applymoney_shared";
	public static final String APPLYMONEY_ACCOUNT = "account";
	public static final String APPLYMONEY_ACCOUNT_NAME = "account_name";
	
	/**
	 * This file holds three separate strings, each read back with an empty-string default: shop
	 * id, coupon id and goods id.
	 */
	public static final String CAPTER_SHARED = "capter_shared";
	
	public static final String CAPTER_GOODSID = "goodsid";
	public static final String SHOPID = "shopId";
	public static final String COUNPONID = "counponid";
	
	/**
	 * One file holds two entries: a single URL stored as plain text under CAMER_URL, and a
	 * serialized String[] stored as Base64 under CAMER_ARRAY_URL.
	 */
	public static final String CAMER_URL_SHARED = "camer_url_shared";
	public static final String CAMER_URL = "camer_url";
	public static final String CAMER_ARRAY_URL = "camer_array_url";
	
	/**
	 * This file holds the int "chat_type" and the SOUND boolean. It is opened in multi-process
	 * mode where supported.
	 */
	public static final String MESSAGE_NOTIFY_SHARED = "message_notify_shared";
	
	public static final String NOTIFY_VOICE_SHARE = "notify_voice_share";
	public static final String CURRENT_NOTIFY_VOICE = "current_notify_voice_string";
	
	public static final String CURRENT_MOVING_SHARED = "current_moving_shared";
	public static final String CURRENT_MOVING_TYPE = "current_moving_type";
	
	public static final String MOVING_COMMENT_NOTIFY_NUM = "moving_comment_notify_num";
	
	public static final String CONTACT_TIP = "contact_tip";
	
	public static final String MESSAGE_NOTIFY = "message_notify";

	public static final String SELECT_TAB_SHARED = "select_tab_shared";
	public static final String SELECT_TAB = "select_tab";	
	
	public static final String SELECT_TAG_SHARED = "select_tag_shared";
	public static final String SELECT_TAG = "select_tag";	

	public static final String NEW_TIP_SHARED = "new_tip_shared";
	
	public static final String TABBAR = "tabbar";
	public static final String SOUND = "sound";
	public static final String CHATROOM = "chatroom";
	
	/**
	 * These four values identify screens. The codes after them reuse the numbers 2 to 4 as a
	 * separate set, so compare each value only against its own set.
	 */
	public static final int LOGINT_ACITITY = 1;
	public static final int CHNAGE_DEIVCELOGIN_ACTIVITY = 2;
	public static final int COMPLETE_INFO_ACTIVITY = 3;
	public static final int COMPLETE_INFO_TWO_ACTIVITY = 4;
	public static final int EXPIRED_CODE = 2;
	public static final int PRIVATE_MSG_CONTROL_CODE = 3;
	public static final int MEETING_NO_START_CODE = 4;
	public static final int MEETING_IS_OVER_CODE = 5;
	public static final int MEETING_EXPIRED_CODE = 6;
	public static final int SENSITIVE_WORD_CODE = 7;
	public static final int IDENTITY_INVALID_CODE = 8;
	
	/**
	 * NOTIFICATION_INTERVAL is 5 * 1000 = 5000, and VOICE_PLAY_INTERVAL is 5 * 60 * 1000 = 300000,
	 * sixty times larger. Both products are small enough to fit in an int before they are widened
	 * to long.
	 */
	public static final long NOTIFICATION_INTERVAL = 5 * 1000;
	public static final long VOICE_PLAY_INTERVAL = 5 * 60 * 1000;
	
	public static final String NOTIFICATION_TIME_SHARED = "notification_time_shared";
	public static final String NOTIFICATION_TIME = "notification_time";
	public static final int LOAD_SIZE = 20;
	public static final int SEND_CONTENT_LEN = 120;
	public static final int MESSAGE_CONTENT_LEN = 5000;
	
	public static final String VOICE_PLAY_TIME_SHARED = "voice_play_time_shared";
	public static final String VOICE_TIME = "voice_time";
	
	/**
	 * Cached coordinates. A value of 0.0 means not loaded, so the context-taking getters read
	 * preferences again while a value stays 0.0.
	 */
	private static double mCurrentLat;
	private static double mCurrentLng;
	
	/**
	 * Created once when the class loads. getLoveLifeInfo returns this same instance to every
	 * caller.
	 */
	private static LoveLifeInfo mLoveLifeInfo = new LoveLifeInfo();

	/**
	 * Declared as a non-static inner class, so creating a GPSInfo needs an enclosing Common
	 * instance.
	 */
	public class GPSInfo {

		public double lat;
		public double lng;
	}

	private static int mIsReceive = -1;
    public static int mPlaySimpleRate = 8000;
	public final static int SAMPLERATE_LIMIT_LOWER = 1500;
	public final static int SAMPLERATE_LIMIT_HIGN = 1700;
	public final static int SAMPLERATE_OFFSET = 800;

	/**
	 * In-memory uid and token. An empty or null value means not set, and getUid and getToken then
	 * read the stored User.
	 */
	private static String mToken = "";
    private static String mUid ="";
	private void saveFansList() {

	}

	private void getFansList() {

	}
	/**
	 * Stores the result of the last setNetWorkState or verifyNetwork call. It starts as false and
	 * is only ever assigned from a primitive, so getNetWorkState never unboxes null.
	 */
	private static Boolean mIsNetWorkAvailable = false;

	public static void setNetWorkState(boolean isCon){
		mIsNetWorkAvailable = isCon;
	}
	public static boolean getNetWorkState(){
		return mIsNetWorkAvailable;
	}
	/**
	 * Each call asks ConnectivityManager for the active network and also records the answer in the
	 * cached flag, so getNetWorkState reports the most recent check.
	 */
	public static boolean verifyNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and it is treated the same as a
		// network that is present but not connected.
		if( ni != null){

			if(ni.isConnected()){
				setNetWorkState(true);
				return true;
			}else{
				setNetWorkState(false);
				return false;
			}
		}else{
		     setNetWorkState(false);
			return false;
		}
	}
	
	public static LoveLifeInfo getLoveLifeInfo(){
		return mLoveLifeInfo;
	}

	// Multi-process mode where the platform supports it
	public static void saveSelectTab(Context context, int selectTabId) {

		SharedPreferences sp = context.getSharedPreferences(
				SELECT_TAB_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SELECT_TAB, selectTabId);
		// commit writes to disk before it returns, and the later reads in this class see the value
		// at once.
		editor.commit();
	}

	public static int getSelectTab(Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				SELECT_TAB_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		// Returns 0 when no tab has been saved yet.
		return sp.getInt(SELECT_TAB, 0);
	}

	public static void saveSelectTag(Context context, int selectTagId) {

		SharedPreferences sp = context.getSharedPreferences(
				Common.SELECT_TAG_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Common.SELECT_TAG, selectTagId);
		editor.commit();
		Log.e("saveSelectTag", "tag:" + selectTagId);

	}

	public static int getSelectTag(Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				Common.SELECT_TAG_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		// Returns 0 when nothing has been saved.
		return sp.getInt(Common.SELECT_TAG, 0);

	}

	public static void saveNotifyVoiceSetting(Context context, int index) {

		SharedPreferences sp = context.getSharedPreferences(NOTIFY_VOICE_SHARE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CURRENT_NOTIFY_VOICE, index);
		editor.commit();
	}

	public static int getNotifyVoiceSetting(Context context) {

		SharedPreferences sp = context.getSharedPreferences(NOTIFY_VOICE_SHARE,
				Context.MODE_PRIVATE);
		// Returns 0 when no voice setting has been saved.
		return sp.getInt(CURRENT_NOTIFY_VOICE, 0);
	}

	public static void saveCurrentMovingType(Context context, int index) {

		SharedPreferences sp = context.getSharedPreferences(
				CURRENT_MOVING_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CURRENT_MOVING_TYPE, index);
		editor.commit();
	}

	public static int getCurrentMovingType(Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				CURRENT_MOVING_SHARED, Context.MODE_PRIVATE);
		return sp.getInt(CURRENT_MOVING_TYPE, 0);
	}

	public static void saveContactTip(Context context, int index) {

		SharedPreferences sp = context.getSharedPreferences(
				NEW_TIP_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CONTACT_TIP, index);
		// Records which user the tip belongs to. getUid returns "" when no one is logged in, and a
		// tip saved that way always reads back as 0.
		editor.putString(LOGIN_ID, Common.getUid(context));
		editor.commit();
	}

	// The tip only counts for the user who stored it
	public static int getContactTip(Context context) {

		
		SharedPreferences sp = context.getSharedPreferences(
				NEW_TIP_SHARED,
				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
		
		String uid = sp.getString(LOGIN_ID, "");
		
		// If the stored owner is "A" and the current uid is "A", the stored int is returned. If
		// the current uid is "B", or the stored owner is empty, 0 is returned.
		return ((uid != null) && (!uid.equals(""))) && uid.equals(Common.getUid(context)) ? sp.getInt(CONTACT_TIP, 0) : 0;
	}

	/**
	 * Writing null is allowed: ObjectOutputStream records a null marker, and getLoginResult then
	 * returns null, so isLogin reports false.
	 */
	public static void saveLoginResult(Context context, User loginResult) {

		SharedPreferences sp = context.getSharedPreferences(LOGIN_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// 3000 is only the starting size of the buffer; it grows to fit larger objects.
		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(3000);
		ObjectOutputStream objOut;
		try {
			objOut = new ObjectOutputStream(byteArrayOut);

			objOut.writeObject(loginResult);
			// Closing flushes the object stream's internal buffer into byteArrayOut. Without it,
			// toByteArray could miss the last bytes written.
			objOut.close();

		} catch (IOException exc) {
			// If writing fails here, whatever bytes the buffer holds at that point are still
			// encoded and stored below.
			exc.printStackTrace();
		}

		// Base64.DEFAULT adds line breaks to long output, and Base64.decode in the reader accepts
		// them.
		editor.putString(LOGIN_RESULT,
				new String(Base64.encode(byteArrayOut.toByteArray(),
						Base64.DEFAULT)));

		editor.commit();
	}

	/**
	 * Every call reads the preference and deserializes again, so each call returns a new User
	 * object. Nothing is cached here.
	 */
	public static User getLoginResult(Context context) {

		SharedPreferences sp = context.getSharedPreferences(LOGIN_SHARED,
				Context.MODE_PRIVATE);
		String base64 = sp.getString(LOGIN_RESULT, "");

		// An empty string means no login has been saved.
		if (base64.equals("")) {
			return null;
		}

		// Decoding happens before the try block, so malformed Base64 text throws
		// IllegalArgumentException to the caller instead of returning null.
		byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);

		ByteArrayInputStream byteInput = new ByteArrayInputStream(data);

		ObjectInputStream inputStream;

		try {

			inputStream = new ObjectInputStream(byteInput);

			// A stored object of another class fails this cast with ClassCastException. The last
			// catch block handles it, and the method returns null.
			User loginResult = (User) inputStream.readObject();

			return loginResult;

		} catch (StreamCorruptedException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	public static boolean isLogin(Context context){
		
		// True only when a User is stored and its gender is non-empty. A saved User with gender ""
		// counts as not logged in. getLoginResult can run twice here, each time deserializing
		// again.
		return (getLoginResult(context) == null || TextUtils.isEmpty(getLoginResult(context).gender)) ? false : true;
	}
	
	/**
	 * A non-empty value overrides the uid in the stored User until it is set back to empty or
	 * null.
	 */
	public static void setUid(String uid){
		mUid = uid;
	}
	

	public static void setToken(String token){
		mToken = token;
	}
	
	/**
	 * When mUid is null or "", the uid comes from the stored User, or "" if none is stored. A null
	 * mUid is safe here because isEmpty is checked first, so equals is never reached.
	 */
	public static String getUid(Context context){
		String uid = "";
		if(TextUtils.isEmpty(mUid) || mUid.equals("")){

			User loginResult = getLoginResult(context);						
			uid = loginResult != null ? loginResult.uid : "";
		}else{
			uid = mUid;
		}
		return uid;
	}
	/**
	 * Works the same way as getUid, using mToken and the token field of the stored User.
	 */
	public static String getToken(Context context){
		String token = "";
		if(TextUtils.isEmpty(mToken) || mToken.equals("")){

			User loginResult = getLoginResult(context);						
			token = loginResult != null ? loginResult.token : "";
		}else{
			token = mToken;
		}
		return token;
	}
	
	/**
	 * The three capter setters each commit one key in the same file, so saving a shop id leaves
	 * any stored coupon or goods id as it was.
	 */
	public static void saveCapterShopId(Context context, String shopId) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SHOPID, shopId);

		editor.commit();
	}
	
	public static void saveCapterCoponId(Context context, String couponid) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(COUNPONID, couponid);

		editor.commit();
	}
	public static void saveGoodsId(Context context, String goodsid) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CAPTER_GOODSID, goodsid);

		editor.commit();
	}
	
	/**
	 * Returns "" when no shop id has been saved. The coupon and goods getters below behave the
	 * same way.
	 */
	public static String getCapterShopId(Context context) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		return sp.getString(SHOPID, "");
	}
	
	public static String getCapterConpuonId(Context context) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		return sp.getString(COUNPONID, "");
	}
	
	public static String getCapterGoodsId(Context context) {

		SharedPreferences sp = context.getSharedPreferences(CAPTER_SHARED,
				Context.MODE_PRIVATE);
		return sp.getString(CAPTER_GOODSID, "");
	}
	
	/**
	 * Uses the same serialize-then-Base64 steps as saveLoginResult, stored under LOCAL_STRING.
	 */
	public static void saveLocationCommunityResult(Context context, CommunityEntity result) {

		SharedPreferences sp = context.getSharedPreferences(LOCAL_CITY_SHARED,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(3000);
		ObjectOutputStream objOut;
		try {
			objOut = new ObjectOutputStream(byteArrayOut);

			objOut.writeObject(result);
			objOut.close();

		} catch (IOException exc) {
			exc.printStackTrace();
		}

		editor.putString(LOCAL_STRING,
				new String(Base64.encode(byteArrayOut.toByteArray(),
						Base64.DEFAULT)));

		editor.commit();
	}
		
    /**
     * Returns null when nothing is stored or when deserialization throws inside the try block.
     * Malformed Base64 throws before that block.
     */
    public static CommunityEntity getLocationCommunityResult(Context context) {

		SharedPreferences sp = context.getSharedPreferences(LOCAL_CITY_SHARED,
				Context.MODE_PRIVATE);
		String base64 = sp.getString(LOCAL_STRING, "");

		if (base64.equals("")) {
			return null;
		}

		byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);

		ByteArrayInputStream byteInput = new ByteArrayInputStream(data);

		ObjectInputStream inputStream;

		try {

			inputStream = new ObjectInputStream(byteInput);

			CommunityEntity result = (CommunityEntity) inputStream.readObject();

			return result;

		} catch (StreamCorruptedException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stores a serialized MapInfo. Saving null stores a null marker, and getCurrentLocation then
	 * returns null.
	 */
	public static void saveCurrentLocation(Context context, MapInfo mapInfo) {

		SharedPreferences sp = context.getSharedPreferences(CURRENT_LOCATION_SHARE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(3000);
		ObjectOutputStream objOut;
		try {
			objOut = new ObjectOutputStream(byteArrayOut);

			objOut.writeObject(mapInfo);
			objOut.close();

		} catch (IOException exc) {
			exc.printStackTrace();
		}

		editor.putString(CURRENT_LOCATION,
				new String(Base64.encode(byteArrayOut.toByteArray(),
						Base64.DEFAULT)));

		editor.commit();
	}
		
    /**
     * Uses the same read path as getLoginResult, casting the result to MapInfo.
     */
    public static MapInfo getCurrentLocation(Context context) {

		SharedPreferences sp = context.getSharedPreferences(CURRENT_LOCATION_SHARE,
				Context.MODE_PRIVATE);
		String base64 = sp.getString(CURRENT_LOCATION, "");

		if (base64.equals("")) {
			return null;
		}

		byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);

		ByteArrayInputStream byteInput = new ByteArrayInputStream(data);

		ObjectInputStream inputStream;

		try {

			inputStream = new ObjectInputStream(byteInput);

			MapInfo mapInfo = (MapInfo) inputStream.readObject();

			return mapInfo;

		} catch (StreamCorruptedException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
    
    
    /**
     * Holds the community the user chose, separate from the located one in LOCAL_CITY_SHARED.
     */
    public static void saveCurrentCommunity(Context context, CommunityEntity result) {
		
 		SharedPreferences sp = context.getSharedPreferences(CURRENT_CITY_SHARED,
 				Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = sp.edit();
 		
 		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(3000);
 		ObjectOutputStream objOut;
 		try {
 			objOut = new ObjectOutputStream(byteArrayOut);

 			objOut.writeObject(result);
 			objOut.close();
 			
 		} catch (IOException exc) {
 			exc.printStackTrace();
 		}
 		
 		editor.putString(CURRENT_STRING,
 				new String(Base64.encode(byteArrayOut.toByteArray(),
 						Base64.DEFAULT)));
 		
 		editor.commit();
 	}
 		
     /**
      * Returns null when no community has been chosen, which lets getCommunity fall back to the
      * located one.
      */
     public static CommunityEntity getCurrentCommunity(Context context) {
         
 		SharedPreferences sp = context.getSharedPreferences(CURRENT_CITY_SHARED,
 				Context.MODE_PRIVATE);
 		String base64 = sp.getString(CURRENT_STRING, "");
 		
 		if (base64.equals("")) {
 			return null;
 		}
 		
 		byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);
 		
 		ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
         
 		ObjectInputStream inputStream;
         
 		try {
             
 			inputStream = new ObjectInputStream(byteInput);
             
 			CommunityEntity result = (CommunityEntity) inputStream.readObject();
             
 			return result;
             
 		} catch (StreamCorruptedException e) {
             
 			e.printStackTrace();
 		} catch (IOException e) {
             
 			e.printStackTrace();
 		} catch (ClassNotFoundException e) {
             
 			e.printStackTrace();
 		} catch (Exception e) {
             
 			e.printStackTrace();
 		}
 		return null;
 	}
     
     // Falls back to the located community when none was chosen
     public static CommunityEntity getCommunity(Context context){
    	 
    	 CommunityEntity currentCommunity = getCurrentCommunity(context);
    	 
    	 if(currentCommunity == null){
    		 currentCommunity = Common.getLocationCommunityResult(context);
    	 }
    	 return currentCommunity;
     }
     
     /**
      * Updates only the in-memory cache; nothing is written to preferences. A value of 0.0 makes
      * getCurrentLat read storage again.
      */
     public static void setCurrentLat(double lat){
    	 mCurrentLat = lat;
     }
     public static void setCurrentLng(double lng){
    	 mCurrentLng = lng;
     }
     /**
      * Returns the raw cache without reading storage, which is 0.0 until a setter or getCurrentLat
      * has filled it.
      */
     public static double getLat(){
    	 return mCurrentLat;
     }
     public static double getLng(){
    	 return mCurrentLng;
     }
     
     public static double getCurrentLat(Context context){
    	 
    	 // Any non-zero cached value skips storage. A value of 0.0 is treated as unset, so the
    	 // preferences are re-read on every call while it stays 0.0.
    	 if(mCurrentLat != 0){
    		 
    		 return mCurrentLat;
    	 }
    	 
    	 SharedPreferences sp = context
    				.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
          // The default "0" parses to 0.0, so a missing entry keeps the cache unset.
          String lat = sp.getString(LAT, "0");
    	 
          // A stored "31.2" is cached as 31.2, and later calls return it without reading storage.
          // Text that is not a number throws NumberFormatException.
          mCurrentLat = Double.parseDouble(lat);
          return mCurrentLat;
     }
     
     public static double getCurrentLng(Context context){
    	 
    	 // As with latitude, a longitude of 0.0 never counts as cached, so the
    	 // preferences are read again each time.
    	 if(mCurrentLng != 0){
    		 return mCurrentLng;
    	 }
    	 
    	 SharedPreferences sp = context
     			.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
    	 
    	 // A missing entry falls back to "0", which parses to 0.0.
    	 String lng = sp.getString(LNG, "0");
    	 
    	 mCurrentLng = Double.parseDouble(lng);
    	 return mCurrentLng;
     }
     
     /**
      * A String argument selects this overload and goes into obj. The message is delivered on the
      * Handler's own thread.
      */
     public static void sendMsg(Handler mHandler,int msgType, String param){
 		Message msg = new Message();
 		msg.what = msgType;
 		msg.obj = param;
 		mHandler.sendMessage(msg);
 	}
     public static void sendMsg(Handler mHandler,int msgType, Object param){
  		Message msg = new Message();
  		msg.what = msgType;
  		msg.obj = param;
  		mHandler.sendMessage(msg);
  	}
     /**
      * The int goes into arg1, and obj is left null.
      */
     public static void sendMsg(Handler mHandler,int msgType, int param){
   		Message msg = new Message();
   		msg.what = msgType;
   		msg.arg1 = param;
   		mHandler.sendMessage(msg);
   	}
     /**
      * obj and one int go into arg1. The next overload also fills arg2.
      */
     public static void sendMsg(Handler mHandler,int msgType, Object obj,int param){
    		Message msg = new Message();
    		msg.what = msgType;
    		msg.arg1 = param;
    		msg.obj = obj;
    		mHandler.sendMessage(msg);
    	}
     public static void sendMsg(Handler mHandler,int msgType, Object obj,int param,int param1){
   		Message msg = new Message();
   		msg.what = msgType;
   		msg.arg1 = param;
   		msg.arg2 = param1;
   		msg.obj = obj;
   		mHandler.sendMessage(msg);
   	}

     /**
      * getNotificationTime returns 0 until a time has been saved.
      */
     public static void saveNotificationTime(Context context, long time) {
 		
 		SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_TIME_SHARED,
 				Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = sp.edit();
 		editor.putLong(NOTIFICATION_TIME, time);
 		editor.commit();
     }
     
     public static long getNotificationTime(Context context) {
 		
 		SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_TIME_SHARED,
 				Context.MODE_PRIVATE);
 		
 		return sp.getLong(NOTIFICATION_TIME, 0);
 	}
     
     public static void saveVoicePlayTime(Context context, long time) {
  		
  		SharedPreferences sp = context.getSharedPreferences(VOICE_PLAY_TIME_SHARED,
  				Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = sp.edit();
  		editor.putLong(VOICE_TIME, time);
  		editor.commit();
      }
  
      /**
       * Returns 0 when no play time has been saved.
       */
      public static long getVoicePlayTime(Context context) {
  		
  		SharedPreferences sp = context.getSharedPreferences(VOICE_PLAY_TIME_SHARED,
  				Context.MODE_PRIVATE);
  		
  		return sp.getLong(VOICE_TIME, 0);
  	}
     
      public static void saveInstallFirst(Context context,boolean isFirst) {
  		
  		SharedPreferences sp = context.getSharedPreferences(INSTALL_FIRST_SHARED,
  				Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = sp.edit();
  		editor.putBoolean(FIRST_SPLASH_RESULT, isFirst);
  		editor.commit();
      }
  
      public static boolean getInstallFirst(Context context) {
  		
  		SharedPreferences sp = context.getSharedPreferences(INSTALL_FIRST_SHARED,
  				Context.MODE_PRIVATE);
  		
  		return sp.getBoolean(FIRST_SPLASH_RESULT, true);
  	}
      
      /**
       * The key "chat_type" is a literal, not a constant, so getChatType must use the same text.
       */
      public static void setChatType(Context context, int type) {
  		
  		SharedPreferences sp = context.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
  				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
  						: Context.MODE_WORLD_WRITEABLE);
  		SharedPreferences.Editor editor = sp.edit();
  		editor.putInt("chat_type", type);
  		editor.commit();
      }
      public static int getChatType(Context context) {
   		
   		SharedPreferences sp = context.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
   				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
						: Context.MODE_WORLD_WRITEABLE);
   		
   		// Returns 0 when no chat type has been saved.
   		return sp.getInt("chat_type", 0);
      }
      
      /**
       * Stored as plain text under CAMER_URL, which is a different key from the array below, so
       * neither entry overwrites the other.
       */
      public static void saveCamerUrl(Context context,String url) {
    	  	
    	  	SharedPreferences sp = context.getSharedPreferences(CAMER_URL_SHARED,
       				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
       						: Context.MODE_WORLD_WRITEABLE);
    		SharedPreferences.Editor editor = sp.edit();
    		editor.putString(Common.CAMER_URL, url);
    		editor.commit();
      }
      
      public static String getCamerUrl(Context context) {
    		
    		SharedPreferences sp = context.getSharedPreferences(CAMER_URL_SHARED,
    				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
       						: Context.MODE_WORLD_WRITEABLE);
    		
    		return sp.getString(Common.CAMER_URL, "");
      }
      
      /**
       * Serializes the whole array. A null array is stored as a null marker, and getCamerArrayUrl
       * returns null for it.
       */
      public static void saveCamerArrayUrl(Context context,String[] urls) {
	  	
	  	SharedPreferences sp = context.getSharedPreferences(CAMER_URL_SHARED,
   				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
   						: Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor editor = sp.edit();

		ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(3000);
		ObjectOutputStream objOut;
		try {
			objOut = new ObjectOutputStream(byteArrayOut);

			objOut.writeObject(urls);
			objOut.close();

		} catch (IOException exc) {
			exc.printStackTrace();
		}

		editor.putString(CAMER_ARRAY_URL,
				new String(Base64.encode(byteArrayOut.toByteArray(),
						Base64.DEFAULT)));

		editor.commit();
	}
      
      public static String[] getCamerArrayUrl(Context context) {
	  		
     	SharedPreferences sp = context.getSharedPreferences(CAMER_URL_SHARED,
    		(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
    		: Context.MODE_WORLD_WRITEABLE);
   			
    	String base64 = sp.getString(CAMER_ARRAY_URL, "");
    		
    	if (base64.equals("")) {
    		return null;
    	}
    		
    	byte[] data = Base64.decode(base64.getBytes(), Base64.DEFAULT);
    		
    	ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
    		
    	ObjectInputStream inputStream;
    		
    	try {
    			
    	// Each class descriptor in the stream passes through resolveClass. Only the String[] name
    	// is accepted, so a stored object of any other type throws InvalidClassException, which is
    	// caught below, and the method returns null. The String elements are written as string
    	// records that need no class lookup, so they still come through.
    	inputStream = new ObjectInputStream(byteInput) {
    		@Override
    		protected Class<?> resolveClass(ObjectStreamClass desc)
    				throws IOException, ClassNotFoundException {
    			if (!String[].class.getName().equals(desc.getName())) {
    				throw new InvalidClassException(desc.getName(), "Unexpected class");
    			}
    			return super.resolveClass(desc);
    		}
    	};
    			
    	String[] urls = (String[]) inputStream.readObject();
    			
    	return urls;
    			
    	} catch (StreamCorruptedException e) {
    			
    		e.printStackTrace();
    	} catch (IOException e) {
    			
    		e.printStackTrace();
    	} catch (ClassNotFoundException e) {
    			
    		e.printStackTrace();
    	} catch (Exception e) {
    			
    		e.printStackTrace();
    	}
    		return null;
    	}
      
      public static boolean getOpenSound(Context context) {
    		
    		SharedPreferences sp = context.getSharedPreferences(MESSAGE_NOTIFY_SHARED,
    				(Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS
        						: Context.MODE_WORLD_WRITEABLE);
    		// Returns true when the SOUND flag has not been stored.
    		return sp.getBoolean(SOUND, true);
       }
      
      public static String[] getPhoneSystem(){
    	  // Builds a new two-element array on each call: index 0 is the device model, and index 1
    	  // is the Android release string.
    	  String[] str = { android.os.Build.MODEL,android.os.Build.VERSION.RELEASE }; 
    	  return str;
      }

}
