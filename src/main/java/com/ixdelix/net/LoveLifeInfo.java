/*
 * Builds form requests for many server endpoints, sends them through request, which calls
 * Utility.openUrl, and turns the JSON replies into AppState, UserResult, User, Group or entity
 * lists. Most endpoint methods follow one path: check the required arguments and return null early
 * if one is missing, fill a LoveLifeParameters with text fields and with file entries under "pic",
 * then post or get SERVER_PREFIX plus an endpoint path. A reply is parsed only if it is non-null,
 * non-empty, not the text "null" and starts with "{". The class holds no instance fields; uid and
 * token are read from Common through the LoveLifeApp instance on each call. A null result can mean
 * bad input, a rejected reply or a parse error, and callers cannot tell these apart, while a
 * LoveLifeException from the transport propagates.
 */
package com.ixdelix.net;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.entity.AdsEntity;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.ShopListroy;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.entity.User;
import com.ixdelix.entity.UserResult;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoveLifeInfo {

	/**
	 * Base address for every call; each method appends an endpoint path such as
	 * "/user/api/updateGps" by plain string concatenation, so those paths must begin with "/" to
	 * form a valid URL.
	 */
	public static final String SERVER_PREFIX = "https://www.server.example/index.php";

	public static final int PAGESIZE = 20;

	public LoveLifeInfo() {
	}

	/**
	 * Request the server and return the string response
	 *
	 * @param url    the resource to request
	 * @param params the query parameters and values
	 * @return a string response
	 * @throws com.ixdelix.net.LoveLifeException
	 */
	public String request(String url, LoveLifeParameters params, String httpMethod, int isNeedToken) throws LoveLifeException {

		// The last argument goes straight through as isNeedToken; the endpoint methods below pass
		// 1 for calls made as a signed-in user and 0 for registration, searches and ad lists.
		String rlt = Utility.openUrl(url, httpMethod, params, isNeedToken);
		// A null or empty reply is returned unchanged, and callers then reject it with their own
		// null and empty checks.
		if (rlt != null && rlt.length() != 0) {
			// Any text before the first "{" is cut off so the reply can be parsed as JSON, for
			// example "abc{\"state\":1}" has index 3 and becomes "{\"state\":1}"; index 0 leaves
			// the reply alone, and -1 (no brace at all) returns it untouched, so callers then
			// reject it because it does not start with "{". Text after the closing brace is kept.
			int index = rlt.indexOf("{");
			if (index > 0) {
				rlt = rlt.subSequence(index, rlt.length()).toString();
			}
		}
		return rlt;
	}

	/**
	 * Request the server and return the string response
	 *
	 * @param url    the resource to request
	 * @param params the query parameters and values
	 * @return a string response
	 * @throws com.ixdelix.net.LoveLifeException
	 */
	public String requestProtocol(String url, LoveLifeParameters params, String httpMethod) throws LoveLifeException {

		// Unlike request, the raw reply is returned without trimming leading text, and 0 is always
		// passed for isNeedToken.
		return Utility.openUrl(url, httpMethod, params, 0);
	}

	
	/**
	 * @Title: regist
	 * @Description: 注册
	 * @return UserResult 返回类型 
	 * @throws
	 */
	public UserResult regist(String imgpath,String username,String phone,
			String pwd,String vercode,String invitecode,String phone_sys,
			String phone_type) throws LoveLifeException{
		// Required: username, phone, pwd, vercode, phone_sys and phone_type; imgpath and
		// invitecode are optional. An early return of null happens after some fields are already
		// added, but the half-built parameters are dropped and nothing is sent.
		LoveLifeParameters params=new LoveLifeParameters();
		if(!TextUtils.isEmpty(imgpath)){
			List<MorePicture> imglist = new ArrayList<MorePicture>();
			// The avatar file is wrapped as a one-item list with entry name "head" and attached
			// under "pic", the same key the other upload methods use.
			imglist.add(new MorePicture("head", imgpath));
			params.addPicture("pic", imglist);
		}
		if(!TextUtils.isEmpty(username)){
			params.add("name", username);
		}else{
			return null;
		}
		if(!TextUtils.isEmpty(phone)){
			params.add("phone", phone);
		}else{
			return null;
		}
		if(!TextUtils.isEmpty(pwd)){
			params.add("password", pwd);
		}else{
			return null;
		}
		if(!TextUtils.isEmpty(vercode)){
			params.add("code", vercode);
		}else{
			return null;
		}
		if(!TextUtils.isEmpty(invitecode)){
			params.add("invitecode", invitecode);
		}
		if(!TextUtils.isEmpty(phone_sys)){
			params.add("phone_sys", phone_sys);
		}else{
			return null;
		}
		if(!TextUtils.isEmpty(phone_type)){
			params.add("phone_type", phone_type);
		}else{
			return null;
		}
		// Registration passes 0 for isNeedToken, since the user has no session yet.
		String result=request(SERVER_PREFIX+GlobalInterface.REGIST,params,"POST",0);
		
		// The four checks keep the parser away from an absent reply, an empty body, a literal
		// "null" body and non-JSON text such as an HTML error page.
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				// fastjson maps the whole reply onto UserResult; a parse error is printed and
				// falls through to the final return of null.
				return JSONObject.parseObject(result, UserResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	/**********************第三方注册************************/
	public UserResult registThird(int type, String openid, String nickname,
			String head, String invitecode, String phone_sys,
			String phone_type, String phone,
			String vercode, String pwd) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// phone and vercode are both required; because the first two branches return, the password
		// branch runs only when both are present, and a missing password is simply left out.
		if(TextUtils.isEmpty(phone)){
			return null;
		}
		else if(TextUtils.isEmpty(vercode)){
			return null;
		}
		else if(!TextUtils.isEmpty(pwd)){
			params.add("password", pwd);
		}
		
		params.add("phone", phone);
		params.add("code", vercode);
		
		if(!TextUtils.isEmpty(head)){
			params.add("head", head);
		}
		
		// The login type is sent as its decimal text, for example 2 becomes "2".
		params.add("type", String.valueOf(type));
		
		// The nickname check comes after phone, code, head and type are added, but a failure still
		// drops the whole parameter set without sending anything.
		if(TextUtils.isEmpty(nickname)){
			return null;
		}
		params.add("name", nickname);
		if(!TextUtils.isEmpty(invitecode)){
			params.add("invitecode", invitecode);
		}
		// openid is added without an emptiness check, unlike the other fields in this method.
		params.add("openid", openid);
		if(TextUtils.isEmpty(phone_sys)){
			return null;
		}
		params.add("phone_sys", phone_sys);	
		if(TextUtils.isEmpty(phone_type)){
			return null;
		}
		params.add("phone_type", phone_type);
		// Third-party registration also passes 0 for isNeedToken and, like regist, maps the reply
		// to UserResult.
		String result = request(SERVER_PREFIX+GlobalInterface.REGISTTHIRD, params, "POST", 0);
		if (result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")) {//JSON字符串正常
			try {
				return JSONObject.parseObject(result, UserResult.class);
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}		
		return null;
	}


	/**
	 * @Title: updateGps
	 * @Description: 更新GPS
	 * @return AppState 返回类型 
	 * @throws
	 */
	public AppState updateGps(double lat,double lng) throws LoveLifeException{
		
		// An exact 0.0 in either coordinate is treated as having no position, so the call returns
		// null without contacting the server.
		if(lat== 0||lng==0){
			return null;
		}
			
		LoveLifeParameters params=new LoveLifeParameters();
		
		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));
		
		// Coordinates are sent as String.valueOf of the double, for example 30.5 becomes "30.5".
		params.add("lat",String.valueOf(lat));
		
		params.add("lng",String.valueOf(lng));
				
		String result=request(SERVER_PREFIX+"/user/api/updateGps",params,"POST",1);
		
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			
			try{
				// The org.json object of the whole reply is handed to AppState; an exception from
				// either constructor is printed and null is returned.
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}		
		return null;
		
	}
	
	/**
	 * @Title: addShare
	 * @Description: 添加分享
	 * @param lat 纬度
	 * @param lng 经度
	 * @param address 定位
	 * @param content 内容
	 * @param communityid 社区ID
	 * @param cityid 城市ID
	 * @param rootid 根选帖ID
	 * @return AppState 返回类型 
	 * @throws
	 */
	public AppState addShare(String lat,String lng,String address,
			String content,int communityid,int isvote,List<MorePicture> plist,
			int cityid,int rootid,String fileUpload,String video) throws LoveLifeException{
		
		LoveLifeParameters params=new LoveLifeParameters();
		
		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));
		
		// && binds tighter than ||, so this reads as (pictures non-empty) or (content non-empty);
		// a post needs text or at least one picture, and a file_upload or video alone with neither
		// of those returns null.
		if(plist!=null&& plist.size()>0||content!=null&&!content.equals("")){
			// Inside the accepted branch cityid is required, so a post with content but cityid 0
			// sends nothing.
			if(cityid==0){
				return null;
			}
			params.add("cityid",String.valueOf(cityid));
			
			// A fresh list gathers all uploads in order: the caller's pictures, then a
			// "file_upload" entry, then a "video" entry; for example two pictures plus a video
			// give three entries, all sent under "pic".
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			if (plist != null && plist.size() > 0) {
				morePictures.addAll(plist);
			}
			if(!TextUtils.isEmpty(fileUpload)){
				morePictures.add(new MorePicture("file_upload", fileUpload));
			}
			if(!TextUtils.isEmpty(video)){
				morePictures.add(new MorePicture("video", video));
			}
			
			if(morePictures!=null&&morePictures.size()>0){
				params.addPicture("pic", morePictures);
			}
		}else{
			return null;
		}
		
		if(content!=null&&!content.equals("")){
			params.add("content",content);
		}
		
		if(lng!=null&&!lng.equals("")){
			params.add("lng",lng);
		}
		if(lat!=null&&!lat.equals("")){
			params.add("lat",lat);
		}
		if(address!=null&&!address.equals("")){
			params.add("address",address);
		}
		
		if(communityid!=0){
			params.add("communityid",String.valueOf(communityid));
		}
		
		// isvote is always sent, including 0, while communityid and rootid are left out when they
		// are 0.
		params.add("isvote",String.valueOf(isvote));
		
		if(rootid!=0){
			params.add("rootid",String.valueOf(rootid));
		}
		// New posts and the forward methods below share this addDynamics endpoint; a forward
		// differs by carrying did.
		String result=request(SERVER_PREFIX+"/group/api/addDynamics",params,"POST",1);
		
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			
			try{
				
				return new AppState(new org.json.JSONObject(result));
				
			}catch(Exception e){				
				
				e.printStackTrace();
			}
			
		}		
		return null;
		
	}
	
	/**
	 * @Title: forwardDaynamics
	 * @Description: 转发动态
	 * @param lat 纬度
	 * @param lng 经度
	 * @param address 定位
	 * @param content 内容
	 * @param cityid 城市ID
	 * @param did 动态ID
	 * @return AppState 返回类型 
	 * @throws
	 */
	public AppState forwardDaynamics(String lat,String lng,String address,
			String content,int cityid,int did) throws LoveLifeException{
		
		LoveLifeParameters params=new LoveLifeParameters();
		
		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));
		
		// Every text field and both ids are required here, so a forward with an empty address or
		// cityid 0 returns null before any request.
		if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)
				&&!TextUtils.isEmpty(address)
				&&!TextUtils.isEmpty(content)
				&&cityid!=0&&did!=0){
			
			// did is the id of the post being forwarded and is sent as decimal text.
			params.add("did",String.valueOf(did));
			
			if(cityid!=0){
				params.add("cityid",String.valueOf(cityid));
			}
			
			params.add("content",content);
			params.add("lat",lat);
			params.add("lng",lng);
			params.add("address",address);
		}else{
			return null;
		}
		
		String result=request(SERVER_PREFIX+"/group/api/addDynamics",params,"POST",1);
		
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			
			try{
				
				return new AppState(new org.json.JSONObject(result));
				
			}catch(Exception e){				
				
				e.printStackTrace();
			}
			
		}		
		return null;
		
	}

	/**
	 * Same forward as above, but the fields come from a CommunityMoving; its id is a string that
	 * must be non-empty and not "0", and cityid must be non-zero.
	 */
	public AppState forwardDaynamics(CommunityMoving groupMoving,int cityid)throws LoveLifeException  {
		LoveLifeParameters params=new LoveLifeParameters();

		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));

		if(groupMoving!=null
				&&!TextUtils.isEmpty(groupMoving.id)&&!groupMoving.id.equals("0")
				&&cityid!=0){
			params.add("did", String.valueOf(groupMoving.id));

			if(cityid!=0){
				params.add("cityid",String.valueOf(cityid));
			}
			if(!TextUtils.isEmpty(groupMoving.picString)){
				// picString is sent as the text field "filecontent", not uploaded as a file, so
				// the forward refers to existing pictures instead of sending new ones.
				params.add("filecontent",groupMoving.picString);
			}
			if(!TextUtils.isEmpty(groupMoving.content)){
				params.add("content",groupMoving.content);
			}
			// Coordinates are added only as a pair and only when both are non-zero; one zero
			// leaves both out without failing the call.
			if(groupMoving.lng!=0&&groupMoving.lat!=0){
				params.add("lng",String.valueOf(groupMoving.lng));
				params.add("lat",String.valueOf(groupMoving.lat));
			}
			if(!TextUtils.isEmpty(groupMoving.address)){
				params.add("address",groupMoving.address);
			}
			if(groupMoving.communityid!=0){
				params.add("communityid",String.valueOf(groupMoving.communityid));
			}
			// isvote is always copied from the moving, even when 0.
			params.add("isvote",String.valueOf(groupMoving.isvote));
		}
		else{
			return null;
		}
		String result=request(SERVER_PREFIX+"/group/api/addDynamics",params,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}
		return null;
	}

	public User completeInfo(String realname, String sex, String birthday,
			String city, String tag, String imgpath, String love, String industry,
			String income, String hometown,
			String education, String isCar, String isHouse, String province_id,
			String city_id, String district_id,
			String introducation, String slogan) throws LoveLifeException {

		// uid and token are read from Common and sent as form fields, in addition to passing 1 for
		// isNeedToken.
		String uid = Common.getUid(LoveLifeApp.getInstance());
		String token = Common.getToken(LoveLifeApp.getInstance());

		LoveLifeParameters params = new LoveLifeParameters();
		
		params.add("uid", uid);
		params.add("token", token);
		
		//内心独白
		if(!TextUtils.isEmpty(introducation)){
			params.add("sign", introducation);		
		}
		//常驻地
		if(!TextUtils.isEmpty(slogan)){
			params.add("address", slogan);		
		}
		
		//昵称
		if(!TextUtils.isEmpty(realname)){
			params.add("name", realname);
		}
		//生日
		if(!TextUtils.isEmpty(birthday)){
			params.add("birthday", birthday);
		}
		//性别
		if(!TextUtils.isEmpty(sex)){
			params.add("gender", sex);
		}		
		//头像
		if(!TextUtils.isEmpty(imgpath)){
			// A new avatar goes up as a one-file "pic" list with entry name "head", the same shape
			// regist uses.
			List<MorePicture> imglist = new ArrayList<MorePicture>();
			imglist.add(new MorePicture("head", imgpath));
			params.addPicture("pic",imglist);
		}
		//常住地
		if(!TextUtils.isEmpty(city)){
			params.add("city", city);
		}
		//个人职业
		if(!TextUtils.isEmpty(industry)){
			params.add("profession", industry);
		}
		//择偶标签
		if(!TextUtils.isEmpty(tag)){
			params.add("labels", tag);
		}
		//收入
		if(!TextUtils.isEmpty(income)){
			params.add("income", income);
		}
		if(!TextUtils.isEmpty(love)){
			params.add("love", love);
		}
		//家乡
		if(!TextUtils.isEmpty(hometown)){
			params.add("hometown", hometown);
		}
		//教育程度
		if(!TextUtils.isEmpty(education)){
			params.add("education", education);
		}
		//是否购车
		if(!TextUtils.isEmpty(isCar)){
			params.add("is_car", isCar);
		}
		//是否购房
		if(!TextUtils.isEmpty(isHouse)){
			params.add("is_house", isHouse);
		}
		//省id
		if(!TextUtils.isEmpty(province_id)){
			params.add("province_id", province_id);
		}
		//市id
		if(!TextUtils.isEmpty(city_id)){
			params.add("city_id", city_id);
		}
		//区id
		if(!TextUtils.isEmpty(district_id)){
			params.add("district_id", district_id);
		}
		
		String result = request(SERVER_PREFIX+GlobalInterface.COMPLETEINFO, params,
				"POST", 1);

		// The raw reply is logged at error level under the tag shown before it is checked.
		Log.e("测试", result);
		if (result != null && !result.equals("") && !result.equals("null")
				&& result.startsWith("{")) {// JSON字符串正常
			try {
				// The reply is read in two parts: the "state" object supplies a message, and the
				// "data" object becomes the returned User.
				JSONObject jsonObject = JSONObject.parseObject(result);
				JSONObject jo = jsonObject.getJSONObject("state");
				String msg = "";
				if (jo != null) {
					String code = jo.getString("code");

					// The message is copied only when state.code is the text "1"; any other code,
					// or a missing state, leaves msg empty. For
					// {"state":{"code":"1","msg":"ok"},"data":{...}}, user.msg becomes "ok".
					if (!TextUtils.isEmpty(code) && code.equals("1")) {
						msg = jo.getString("msg");
					}
				}

				// If "data" is absent and the parse yields no User, the assignment below throws,
				// the exception is caught, and the method returns null.
				User user = JSONObject.parseObject(
						(jsonObject.getString("data")), User.class);
				user.msg = msg;
				return user;
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * 添加福利活动
	 *
	 * @param gid 群id
	 * @param picList  活动图片数组
	 * @param cateId       分类ID
	 * @param title 活动标题
	 * @param content 活动内容
	 * @param address 活动地址
	 * @param start   活动开始时间
	 * @param end     活动结束时间
	 * @param closeDate  报名截止时间
	 * @param lat   纬度
	 * @param lng   经度
	 * @param limitCount 限制个数
	 * @param signup 活动报名
	 * @param cityshow  是否城市展示
	 * @return
	 */
	public AppState addActivitiy(int gid,List<MorePicture> picList, int cateId, String title, String content,String address,long start,long end,long closeDate,String lat,String lng,String limitCount,int signup,int cityshow) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();

		// Required: non-zero gid and cateId, at least one picture, title, content, non-zero start
		// and end, lat, lng and limitCount. address is not checked but is still added.
		if(gid ==0|| picList ==null || picList.size()<=0|| cateId == 0|| TextUtils.isEmpty(title)|| TextUtils.isEmpty(content)|| start == 0 || end == 0 || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng) || TextUtils.isEmpty(limitCount)){
			return null;
		}
		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		// The group id argument gid is sent under the key "cid".
		params.add("cid", String.valueOf(gid));

		params.addPicture("pic", picList);

		params.add("cateid", String.valueOf(cateId));

		params.add("title", title);

		params.add("content", content);

		params.add("address",address);

		// start, end and closeDate are sent as the decimal text of the longs passed in; this
		// method does no unit conversion.
		params.add("start", String.valueOf(start));

		params.add("end", String.valueOf(end));

		// closeDate 0 means no sign-up deadline and the field is left out; cityshow 0 is likewise
		// omitted, while signup is always sent.
		if(closeDate != 0) {
			params.add("closedate", String.valueOf(closeDate));
		}

		params.add("lat",lat);

		params.add("lng",lng);

		params.add("signup",String.valueOf(signup));

		params.add("limitcount",limitCount);

		if(cityshow != 0){
			params.add("cityshow",String.valueOf(cityshow));
		}

		String result=request(SERVER_PREFIX+"/group/api/addActivity",params,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 福利拼团
	 *
	 * @param cid         群ID
	 * @param picList     福利拼团图片
	 * @param cateId      类型ID
	 * @param title       标题
	 * @param content     内容
	 * @param address     地址
	 * @param lat         纬度
	 * @param lng         经度
	 * @param cityshow    是否城市显示
	 * @param contact     联系方式
	 * @param identity
	 * @param type
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState addMarket(int cid, List<MorePicture> picList, int cateId, String title, String content,String address,
			String lat,String lng,int cityshow,String contact,int identity,int type) throws LoveLifeException{

		LoveLifeParameters params = new LoveLifeParameters();
		// Required: non-zero cid and cateId, at least one picture, title, content, address, lat
		// and lng; contact is optional.
		if(cid==0||picList == null||picList.size() <= 0||cateId == 0|| TextUtils.isEmpty(title)|| TextUtils.isEmpty(content)|| TextUtils.isEmpty(address)
				|| TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
			return null;
		}
		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));
		params.add("cid", String.valueOf(cid));
		params.addPicture("pic", picList);
		params.add("cateid", String.valueOf(cateId));
		params.add("title",title);
		params.add("content",content);
		params.add("address",address);
		params.add("lat",lat);
		params.add("lng",lng);
		// cityshow, identity and type are always sent, even when 0, unlike addActivitiy, which
		// drops cityshow 0.
		params.add("cityshow",String.valueOf(cityshow));
		if(!TextUtils.isEmpty(contact)){
			params.add("contact",contact);
		}
		params.add("identity",String.valueOf(identity));
		params.add("type",String.valueOf(type));

		String result=request(SERVER_PREFIX+"/group/api/addMarket",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 添加群
	 * @param groupname(群名称)
	 * @param description(类型描述)
	 * @param content(活动描述)
	 * @param cid(圈子类型）
	 * @param picture(图片)
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState addIntergroup(String groupname,String description,String content,int cid,String picture
	) throws LoveLifeException{

		// Group name, both descriptions and a non-zero circle type are required; the picture is
		// optional.
		if(TextUtils.isEmpty(groupname)||TextUtils.isEmpty(description)||TextUtils.isEmpty(content)
				||cid==0){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));


		params.add("name",groupname);

		params.add("description",description);

		params.add("content",content);

		params.add("cid",String.valueOf(cid));

		if(!TextUtils.isEmpty(picture)){
			List<MorePicture> assess=new ArrayList<MorePicture>();
			// The optional image goes up with entry name "picture" under "pic".
			assess.add(new MorePicture("picture", picture));
			params.addPicture("pic", assess);

		}

		String result=request(SERVER_PREFIX+"/group/api/addIntergroup",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 添加社区群
	 *
	 * @param name 名称
	 * @param description 描述
	 * @param address 定位
	 * @param picture 图像
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState generalGroup(String name, String description, String address, String picture, String lat, String lng) throws LoveLifeException {
		// name, description, lat and lng are required; address is not checked but is always added,
		// even when empty.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(description) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
			return null;
		}

		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		params.add("name",name);

		params.add("description",description);

		params.add("address",address);

		params.add("lat",lat);

		params.add("lng",lng);

		if(!TextUtils.isEmpty(picture)) {
			List<MorePicture> assess = new ArrayList<MorePicture>();
			assess.add(new MorePicture("picture", picture));
			params.addPicture("pic", assess);
		}

		String result=request(SERVER_PREFIX+"/group/api/generalGroup",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发起社区群
	 * @param labelIds 标签
	 * @param name
	 * @param peopleNum 限制人数
	 * @param checkType 审核方式
	 * @param touristLook 游客查看
	 * @param touristSpeak 游客发言
	 * @param joinType 加入方式
	 * @param joinMoney 加入费用
	 * @param picture 图像
	 * @param lat
	 * @param lng
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState createTeam(String labelIds, String name, String peopleNum, String checkType,
							   String touristLook, String touristSpeak, String joinType, String joinMoney,
							   String picture, String lat, String lng) throws LoveLifeException {
		// No argument is checked here: every field is added as given, the token is sent as a form
		// field, and the logo uses entry name "logo". It posts to the same generalGroup endpoint
		// as generalGroup.
		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));
		params.add("token", Common.getToken(LoveLifeApp.getInstance()));

		if (!TextUtils.isEmpty(labelIds)){
			params.add("label_ids",labelIds);
		}
		params.add("name",name);

		params.add("people_num",peopleNum);

		params.add("check_type",checkType);

		params.add("tourist_look",touristLook);

		params.add("tourist_speak",touristSpeak);

		params.add("join_type",joinType);

		params.add("join_money",joinMoney);

		params.add("lat",lat);

		params.add("lng",lng);

		if(!TextUtils.isEmpty(picture)) {
			List<MorePicture> assess = new ArrayList<MorePicture>();
			assess.add(new MorePicture("logo", picture));
			params.addPicture("pic", assess);
		}

		String result=request(SERVER_PREFIX+"/group/api/generalGroup",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 申请加入群
	 *
	 * @param id 群ID
	 * @param reason 申请理由
	 * @param voice 申请语音
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState applyJoinGroup(String id, String reason, String voice) throws LoveLifeException {
		// A group id is required, and at least one of a text reason or a voice file must be
		// present.
		if(TextUtils.isEmpty(id)){
			return null;
		}
		if(TextUtils.isEmpty(reason) && TextUtils.isEmpty(voice)){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		params.add("groupid",id);

		if(!TextUtils.isEmpty(reason)){
			params.add("content",reason);
		}

		// The voice recording is uploaded as a file entry named "voice", so an application may
		// carry text, voice or both.
		if(!TextUtils.isEmpty(voice)) {
			List<MorePicture> assess = new ArrayList<MorePicture>();
			assess.add(new MorePicture("voice", voice));
			params.addPicture("pic", assess);
		}

		String result=request(SERVER_PREFIX+"/group/api/apply",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 编辑群名片
	 * @param groupid
	 * @param name 备注昵称
	 * @param avater 备注头像
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState editUserCard(String groupid, String name, String avater) throws LoveLifeException {
		// groupid and the card name are required; the avatar file is optional and uses the entry
		// name "avater".
		if(TextUtils.isEmpty(groupid) || TextUtils.isEmpty(name)){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();
		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		params.add("groupid",groupid);

		params.add("name",name);

		if(!TextUtils.isEmpty(avater)) {
			List<MorePicture> assess = new ArrayList<MorePicture>();
			assess.add(new MorePicture("avater", avater));
			params.addPicture("pic", assess);
		}

		String result=request(SERVER_PREFIX+"/group/api/editUserCard",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState ventAdd(String city, String content, String voice,
							String background) throws LoveLifeException {
		// city and content are required; the voice and background files are optional and share one
		// "pic" list, voice first.
		if(TextUtils.isEmpty(city)||TextUtils.isEmpty(content)){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		params.add("city",city);

		params.add("content",content);

		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		if(!TextUtils.isEmpty(voice)){
			morePictures.add(new MorePicture("voice", voice));
		}

		if(!TextUtils.isEmpty(background)){
			morePictures.add(new MorePicture("background", background));
		}

		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}

		String result=request(SERVER_PREFIX+"/user/api/ventAdd",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * One picture path is required and goes up as a single "picture" entry.
	 */
	public AppState addGallery(String picture) throws LoveLifeException {
		if(TextUtils.isEmpty(picture)){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();

		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		morePictures.add(new MorePicture("picture", picture));
		params.addPicture("pic", morePictures);

		String result=request(SERVER_PREFIX+"/user/api/addGallery",params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;

	}

	public AppState openNearlyShop(int cityid, String cateid,
								   String name, String description, String shophours,
								   String address, String lat, String lng, String imgpath, String contact, String financial, String salename,
								   List<MorePicture> plist) throws LoveLifeException {
		// Every text field, imgpath and a non-empty plist are required; cityid and cateid are not
		// checked and are always added.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(description) || TextUtils.isEmpty(shophours) || TextUtils.isEmpty(address) || TextUtils.isEmpty(lat)
				||TextUtils.isEmpty(lng)||TextUtils.isEmpty(imgpath)||TextUtils.isEmpty(contact)||TextUtils.isEmpty(financial)||TextUtils.isEmpty(salename)||plist==null||plist.size()<=0) {
			return null;
		}
		// The main picture must exist on disk with a non-zero length; otherwise its length is
		// logged and null is returned before any request.
		File file = new File(imgpath);
		if(!file.exists() || file.length() <= 0){
			Log.e("file_length", file.length()+"");
			return null;
		}

		LoveLifeParameters params = new LoveLifeParameters();

		params.add("cityid", String.valueOf(cityid));
		params.add("cateid", cateid);

		params.add("name", name);

		params.add("description", description);

		params.add("shophours", shophours);

		params.add("address", address);

		params.add("lat", lat);

		params.add("lng", lng);

		// The main picture comes first as "picture", followed by the caller's list; financial is
		// sent as "companyname" and salename as "contactperson".
		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		morePictures.add(new MorePicture("picture", imgpath));
		params.add("contact", String.valueOf(contact));
		params.add("companyname", String.valueOf(financial));
		params.add("contactperson", String.valueOf(salename));
		morePictures.addAll(plist);

		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}
		String result=request(SERVER_PREFIX+GlobalInterface.OPEN_NEARLY_SHOP,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public AppState claimShop(int shopId,String contactPerson,String phone,List<MorePicture> shopCertificate,List<MorePicture> bankCardPhoto,
							  List<MorePicture> bankImage,String remake) throws LoveLifeException {
		// shopId must be non-zero, contactPerson and phone non-empty, and each of the three
		// picture lists must hold at least one entry.
		if(shopId==0||TextUtils.isEmpty(contactPerson)||TextUtils.isEmpty(phone)||shopCertificate==null||shopCertificate.size()<=0||
				bankCardPhoto==null||bankCardPhoto.size()<=0||bankImage==null||bankImage.size()<=0)
			return null;
		
		LoveLifeParameters params = new LoveLifeParameters();
		
		params.add("id", String.valueOf(shopId));
		params.add("contactperson", contactPerson);
		params.add("phone", phone);
		// The remake argument is sent under the key "remark" and only when non-empty.
		if(!TextUtils.isEmpty(remake)){
			params.add("remark", remake);
		}
		// The three lists are merged in a fixed order, certificate, bank card photo, bank image,
		// into one "pic" upload; for one file each the list has three entries.
		List<MorePicture> picList = new ArrayList<MorePicture>();
		picList.addAll(shopCertificate);
		picList.addAll(bankCardPhoto);
		picList.addAll(bankImage);
		if(picList!=null&&picList.size()>0){
			params.addPicture("pic", picList);
		}
		String result=request(SERVER_PREFIX+GlobalInterface.SHOPCLAIM,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public AppState giveOutConpus(String type,String title,String price,String details,String amount,String imgPath,String endTime) throws LoveLifeException{
		
		LoveLifeParameters params = new LoveLifeParameters();
		// Every argument is required; the text fields are added before the image file is checked,
		// but a missing or zero-length file still returns null without sending.
		if(TextUtils.isEmpty(amount) || TextUtils.isEmpty(type) || TextUtils.isEmpty(title) || TextUtils.isEmpty(price) ||
				TextUtils.isEmpty(details)|| TextUtils.isEmpty(imgPath)|| TextUtils.isEmpty(endTime)){
			return null;
		}
		
		params.add("type", String.valueOf(type));
		params.add("title", title);
		params.add("price", price);
		params.add("content", details);
		// amount goes out as "totalnumber" and details as "content".
		params.add("totalnumber", amount);
		params.add("endtime", endTime);
		File file = new File(imgPath);
		if(!file.exists() || file.length() <= 0){
			return null;
		}
		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		morePictures.add(new MorePicture("picture", imgPath));
		
		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}
		String result=request(SERVER_PREFIX+GlobalInterface.NEARSHOP_ADDCOUPONS,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public AppState commitGoodsComment(String id,String commentLevel,String comment,List<MorePicture> picture,String shopGoodsId) throws LoveLifeException{
		LoveLifeParameters param = new LoveLifeParameters();
		// id, commentLevel and comment are required; shopGoodsId is added without a check.
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(commentLevel) || TextUtils.isEmpty(comment))
			return null;
		param.add("id", String.valueOf(id));
		param.add("order_goods_id", shopGoodsId);
		param.add("star", commentLevel);
		param.add("content", comment);
		
		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		// Review pictures are optional; "pic" is added only when at least one is given.
		if(picture!=null&&picture.size()>0){
			morePictures.addAll(picture);
			param.addPicture("pic", morePictures);
		}
		String result=request(SERVER_PREFIX+GlobalInterface.ADD_COMMENT,param,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * @Title: shopMangerSendMecherMsg
	 * @Description: 订单发送消息
	 * @param content 发送的内容
	 * @param uids 发送给的UID
	 * @param picturePath  图片路径
	 * @return 
	 * @throws
	 */
	public AppState shopMangerSendMecherMsg(String content,String uids, String picturePath)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		
		// content and the recipient uids are required; the uids string is sent as given without
		// splitting.
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(uids)){
			return null;
		}
		
		params.add("content", content);
		
		params.add("uids", uids);
		
		// The picture is optional, but when a path is given the file must exist with non-zero
		// length, or the whole message is dropped rather than sent without it.
		if(!TextUtils.isEmpty(picturePath)){
			File file = new File(picturePath);
			if(!file.exists() || file.length() <= 0){
				return null;
			}
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			morePictures.add(new MorePicture("picture", picturePath));		
			if(morePictures != null && morePictures.size() > 0){
				params.addPicture("pic", morePictures);
			}
		}
		
		String result=request(SERVER_PREFIX+GlobalInterface.SHOP_MANAGER_SEND_MECHER_MSG,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}
		return null;		
	}
	
	/**
	 * @Title: CommunityManagerSendNotify
	 * @Description: 群发通知
	 * @param title 标题
	 * @param content 发送内容
	 * @param picturePath 图片路径
	 * @param id 社区ID
	 * @return 
	 * @throws
	 */
	public AppState CommunityManagerSendNotify(String title,String content,String picturePath,String id)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// title, content and the community id are required; the optional picture follows the same
		// rule as above, where a bad path cancels the whole notice.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(id)){
			return null;
		}
		params.add("title", title);
		params.add("content", content);
		params.add("id", id);
		if (!TextUtils.isEmpty(picturePath)) {
			File file = new File(picturePath);
			if(!file.exists() || file.length() <= 0){
				return null;
			}
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			morePictures.add(new MorePicture("picture", picturePath));
			if(morePictures != null && morePictures.size() > 0){
				params.addPicture("pic", morePictures);
			}
		}
		String result=request(SERVER_PREFIX+GlobalInterface.SERVICE_COMMUNITY_SEND_NOTIFY,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}		
		return null;		
	}
	
	/**
	 * @Title: userReport
	 * @Description: 投诉
	 * @param title 标题
	 * @param content 发送内容
	 * @param picturePath 图片路径
	 * @param id 对象ID
	 * @return 
	 * @throws
	 */
	public AppState userReport(String title,String content,String picturePath,String id, int type)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// Same checks as CommunityManagerSendNotify, plus type, which is always sent as decimal
		// text even when 0.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(id)){
			return null;
		}
		params.add("title", title);
		params.add("content", content);
		params.add("id", id);
		params.add("type", String.valueOf(type));
		if (!TextUtils.isEmpty(picturePath)) {
			File file = new File(picturePath);
			if(!file.exists() || file.length() <= 0){
				return null;
			}
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			morePictures.add(new MorePicture("picture", picturePath));
			if(morePictures != null && morePictures.size() > 0){
				params.addPicture("pic", morePictures);
			}
		}
		String result=request(SERVER_PREFIX+GlobalInterface.USER_REPORT,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}		
		return null;		
	}
	
	
	
	/**
	 * @Title: shopSetting
	 * @Description: 设置
	 * @param picturePath  图片路径
	 * @param isOpen 是否开启
	 * @param description 商品描诉
	 * @param shopHours  营业时间
	 * @param contact  商家联系方式
	 * @param address 地址
	 * @param lat 纬度
	 * @param lng 经度
	 * @return 
	 * @throws
	 */
	public AppState shopSetting(String picturePath, String isOpen, String description,String shopHours,
									String contact, String address, String lat, String lng)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// isOpen is added without a check; the other text fields are sent only when non-empty.
		params.add("isopen", isOpen);
		if (!TextUtils.isEmpty(description)) {
			params.add("description", description);
		}
		if (!TextUtils.isEmpty(shopHours)) {
			params.add("shophours", shopHours);
		}
		if (!TextUtils.isEmpty(contact)) {
			params.add("contact", contact);
		}
		if (!TextUtils.isEmpty(address)) {
			params.add("address", address);
		}
		// Coordinates are sent only as a pair; one missing value leaves both out.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			params.add("lat", lat);
			params.add("lng", lng);
		}
		// A picture path that points to a missing or empty file cancels the whole settings update.
		if(!TextUtils.isEmpty(picturePath)){
			
			File file = new File(picturePath);
			if(!file.exists() || file.length() <= 0){
				return null;
			}
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			morePictures.add(new MorePicture("picture", picturePath));
			
			if(morePictures != null && morePictures.size() > 0){
				params.addPicture("pic", morePictures);
			}
		}	
		
		String result=request(SERVER_PREFIX+GlobalInterface.SHOP_SETTING,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}		
		return null;		
	}

	public AppState completeGroupEdtInfo(String id,String logo,String notice,
										 String description) throws LoveLifeException {
		String uid = Common.getUid(LoveLifeApp.getInstance());
		// The stored uid and the group id are both required.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(id)){
			return null;
		}
		LoveLifeParameters params = new LoveLifeParameters();
		params.add("uid", uid);
		params.add("groupid", id);
		// notice is sent as "description" and description as "content", so the keys are crossed
		// relative to the parameter names.
		if(!TextUtils.isEmpty(notice)){
			params.add("description", notice);
		}
		if(!TextUtils.isEmpty(description)){
			params.add("content", description);
		}
		if(!TextUtils.isEmpty(logo)){
			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			morePictures.add(new MorePicture("pictue", logo));
			params.addPicture("pic", morePictures);
		}
		String result=request(SERVER_PREFIX+GlobalInterface.COMPLETE_EDIT_GROUP,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){				
				e.printStackTrace();
			}
		}		
		return null;				
	}

	/**
	 * @Title: getAdsList
	 * @Description: 广告列表
	 * @param position 位置
	 * @param lat 纬度
	 * @param lng 经度
	 * @return 
	 * @throws
	 */
	public List<AdsEntity> getAdsList(int position,long lat,long lng)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// position 0 returns null without a request.
		if(position == 0)
			return null;
		
		params.add("position", String.valueOf(position));
		
		// lat and lng are longs here, so only whole-number coordinates can be sent, and both must
		// be non-zero to be added.
		if(lat != 0 && lng != 0){
			params.add("lat", String.valueOf(lat));
			params.add("lng", String.valueOf(lng));
		}
		
		// The ad list is fetched by GET with 0 for isNeedToken.
		String result=request(SERVER_PREFIX+GlobalInterface.POSITION_LIST,params,"GET",0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				org.json.JSONObject jsonobj = new org.json.JSONObject(result);
				// AppState is built from the text of the "state" member; the "data" array is
				// parsed into ads only when its code is 0, and any other code returns null.
				AppState appState = new AppState(jsonobj.getString("state"));
				if(appState != null && appState.code == 0){
					return JSON.parseArray(jsonobj.getString("data"),AdsEntity.class);
				}
			}catch(JSONException e){				
				e.printStackTrace();
			}
		}
		
		return null;		
	}
	
	/**
	 * @Title: regShop
	 * @Description: 申请微店
	 * @param type 类型
	 * @param cityid 城市ID
	 * @param name 店铺名称
	 * @param description 店铺描述
	 * @param address 店铺地址
	 * @param lat 纬度
	 * @param lng 经度
	 * @param contact 联系电话
	 * @param remark 备注
	 * @param companyname 公司名称
	 * @param contactperson 联系人
	 * @param companyphone 公司电话
	 * @param uploads 证件照
	 * @param head_pic 店铺头像
	 * @param map_address 地图地址
	 * @return 
	 * @throws
	 */
	public AppState  regShop(int type, int cityid,
							 String name, String description,
							 String address, double lat,
							 double lng, String contact, String remark, String companyname,
							 String contactperson, String companyphone, List<UploadImg> uploads,
							 int comId, String open_start_time, String open_end_time, int isAppendUid,
							 String head_pic, String map_address) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// With isAppendUid 0 the stored uid is required and sent, and 1 is passed for isNeedToken;
		// any other value sends no uid and passes 0.
		if (isAppendUid == 0){
			String uid = Common.getUid(LoveLifeApp.getInstance());
			if (TextUtils.isEmpty(uid)) {
				return null;
			}
			params.add("uid", uid);
		}
		// Required in this order: non-zero type and cityid, name, description, address, non-zero
		// lat and lng, and contact; map_address, remark, companyname, contactperson and
		// companyphone are optional.
		if (type == 0){
			return null;
		}else{
			params.add("type", String.valueOf(type));

		}
		if (cityid == 0){
			return null;
		}else{
			params.add("city_id", String.valueOf(cityid));
		}

		if (TextUtils.isEmpty(name)){
			return null;
		}else{
			params.add("name", name);
		}

		if (TextUtils.isEmpty(description)){
			return null;
		}else{
			params.add("description", description);
		}

		if (TextUtils.isEmpty(address)){
			return null;
		}else{
			params.add("address", address);
		}
		if (lat == 0 || lng == 0 ){
			return null;
		}else{
			params.add("lat", String.valueOf(lat));
			params.add("lng", String.valueOf(lng));
		}
		if (!TextUtils.isEmpty(map_address)){
			params.add("map_address", map_address);
		}
		if (TextUtils.isEmpty(contact)){
			return null;
		}else{
			params.add("contact", contact);
		}
		if (!TextUtils.isEmpty(remark)){
			params.add("remark", remark);
		}
		if (!TextUtils.isEmpty(companyname)){
			params.add("companyname", companyname);
		}
		if (!TextUtils.isEmpty(contactperson)){
			params.add("contactperson", contactperson);
		}
		if (!TextUtils.isEmpty(companyphone)){
			params.add("companyphone", companyphone);
		}
		if (uploads == null
				|| uploads.size() <= 0){
			return null;
		}

		List<MorePicture> morePictures = new ArrayList<>();
		// Entry names use the index in uploads, so skipped empty paths leave gaps: paths [a, "",
		// c] become "files_0" and "files_2".
		for (int i = 0; i < uploads.size(); i++) {
			if (!TextUtils.isEmpty(uploads.get(i).mPicPath)) {
				morePictures.add(new MorePicture("files_" + i, uploads.get(i).mPicPath));
			}

		}

		// At least one usable document image is required; if every path was empty the call returns
		// null.
		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}else{
			return null;
		}

		if (!TextUtils.isEmpty(head_pic)){
			morePictures.add(new MorePicture("shoppic1", head_pic));
		}
		if (comId != 0){
			params.add("comid", String.valueOf(comId));
		}
		// Opening hours are sent only when both the start and the end are given.
		if (!TextUtils.isEmpty(open_start_time) && !TextUtils.isEmpty(open_end_time)){
			params.add("open_start_time",open_start_time);
			params.add("open_end_time",open_end_time);
		}

		// The ternary matches the uid choice above: 1 when the uid was added, 0 otherwise.
		String result=request(SERVER_PREFIX+GlobalInterface.REGSHOP,params,"POST",isAppendUid == 0? 1: 0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @Title: regSupplier
	 * @Description: 申请供应商
	 * @param cityid 城市ID
	 * @param remark 备注
	 * @param companyname 公司名称
	 * @param contactperson 联系人
	 * @param contact 联系电话
	 * @param uploads 证件照
	 * @return
	 * @throws
	 */
	public AppState regSupplier(int cityid,
								String remark, String companyname, String contactperson, String contact, List<UploadImg> uploads
			) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// Every argument is required here, including remark, which regShop treats as optional.
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		params.add("uid", uid);

		if (cityid == 0){
			return null;
		}else{
			params.add("city_id", String.valueOf(cityid));
		}

		if (TextUtils.isEmpty(remark)){
			return null;
		}else{
			params.add("remark", remark);
		}

		if (TextUtils.isEmpty(companyname)){
			return null;
		}else{
			params.add("companyname", companyname);
		}

		if (TextUtils.isEmpty(contactperson)){
			return null;
		}else{
			params.add("contactperson", contactperson);
		}
		if (TextUtils.isEmpty(contact)){
			return null;
		}else{params.add("contact", contact);
		}

		if (uploads == null
				|| uploads.size() <= 0){
			return null;
		}

		List<MorePicture> morePictures = new ArrayList<>();
		for (int i = 0; i < uploads.size(); i++) {
			if (!TextUtils.isEmpty(uploads.get(i).mPicPath)) {
				// Supplier documents are named "images_" plus the index in uploads, with the same
				// gap rule as regShop.
				morePictures.add(new MorePicture("images_" + i, uploads.get(i).mPicPath));
			}

		}

		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}else{
			return null;
		}

		// Supplier applications post to the same REGSHOP endpoint as regShop, with 1 for
		// isNeedToken.
		String result=request(SERVER_PREFIX+GlobalInterface.REGSHOP,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @param id 微店ID
	 * @param logo 头像
	 * @param open_status 开业标志
	 * @param open_start_time 开业时间
	 * @param open_end_time
	 * @param contact 联系电话
	 * @param address 地址
	 * @param lng
	 * @param lat
	 * @param complain_phone 申诉电话
	 * @param name
	 * @param description 描述
	 * @param update_reason 申诉原因
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState updateInfo(int id, String logo, int open_status, String open_start_time,
							   String open_end_time, String contact, String address, String lng,
							   String lat, String complain_phone, String name, String description,
							   String update_reason,
							   int is_open_member, int is_noreason, int is_selfsend, int is_baoyou, int is_voice) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if (TextUtils.isEmpty(uid))
			return null;

		params.add("uid",uid);
		if (id == 0){
			return null;
		}else{
			params.add("id", String.valueOf(id));
		}

		if ( TextUtils.isEmpty(logo)){
			return null;
		}else {
			// 只上传本地图片
			if (!logo.contains("http://") && !logo.contains("https://")) {
				List<MorePicture> assess = new ArrayList<>();
				assess.add(new MorePicture("logo", logo));
				params.addPicture("pic", assess);
			}
		}


		params.add("open_status", String.valueOf(open_status));

		// Opening hours must come as a pair here; one missing value cancels the update, unlike
		// regShop, where they are optional.
		if (!TextUtils.isEmpty(open_start_time) && !TextUtils.isEmpty(open_end_time)){
			params.add("open_start_time",String.valueOf(open_start_time));
			params.add("open_end_time",String.valueOf(open_end_time));
		}else{
			return null;
		}


		if (TextUtils.isEmpty(contact)){
			return null;
		}else{
			params.add("contact", contact);
		}
		if (TextUtils.isEmpty(address)){
			return null;
		}else{
			params.add("address", address);
		}
		// Both coordinates are required, checked as a pair.
		if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)){
			params.add("lng",String.valueOf(lng));
			params.add("lat",String.valueOf(lat));
		}else{
			return null;
		}

		if (TextUtils.isEmpty(complain_phone)){
			return null;
		}else{
			params.add("complain_phone", complain_phone);
		}

		if (TextUtils.isEmpty(name)){
			return null;
		}else{
			params.add("name", String.valueOf(name));
		}
		if (TextUtils.isEmpty(description)){
			return null;
		}else{
			params.add("description", description);
		}
		if (TextUtils.isEmpty(update_reason)){
			return null;
		}else{
			params.add("update_reason", update_reason);
		}

		// The five service switches are always sent as decimal text, including 0.
		params.add("is_open_member",String.valueOf(is_open_member));

		params.add("is_noreason",String.valueOf(is_noreason));

		params.add("is_selfsend",String.valueOf(is_selfsend));

		params.add("is_baoyou",String.valueOf(is_baoyou));

		params.add("is_voice",String.valueOf(is_voice));

		String result=request(SERVER_PREFIX+GlobalInterface.UPDATEINFO,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @Title: getAdsList
	 * @Description: 商家/商品 广告
	 * @param shopid 商家ID
	 * @return
	 * @throws
	 */
	public List<AdsEntity> getAdsList(int shopid)
			throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();

		// A stored uid and a non-zero shop id are required.
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if(TextUtils.isEmpty(uid))
			return null;
		params.add("uid", uid);

		if(shopid == 0)
			return null;

		params.add("id", String.valueOf(shopid));

		// The shop's ads come by GET from the shop detail endpoint and are parsed as in the
		// position-based getAdsList: only state code 0 yields a list.
		String result=request(SERVER_PREFIX+GlobalInterface.SHOPDETAIL,params,"GET",0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				org.json.JSONObject jsonobj = new org.json.JSONObject(result);
				AppState appState = new AppState(jsonobj.getString("state"));
				if(appState != null && appState.code == 0){
					return JSON.parseArray(jsonobj.getString("data"),AdsEntity.class);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		return null;
	}

	public List<ShopListroy> hotSearch(int type) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// type 0 returns null; any other value is sent as decimal text.
		if(type == 0)
			return null;

		params.add("type", String.valueOf(type));

		String result=request(SERVER_PREFIX+GlobalInterface.HOTSEARCH,params,"GET",0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				// The "data" member is parsed as a list by fastjson; unlike getAdsList, the state
				// code is not checked, and every exception is caught and turned into null.
				return JSON.parseArray(JSONObject.parseObject(result).getString("data"),ShopListroy.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public List<ShopListroy> userSearch() throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// The uid goes out as a GET parameter with 0 for isNeedToken.
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if(TextUtils.isEmpty(uid))
			return null;
		params.add("uid", uid);

		String result=request(SERVER_PREFIX+GlobalInterface.USERSEARC,params,"GET",0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return JSON.parseArray(JSONObject.parseObject(result).getString("data"),ShopListroy.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState clearHistroyData() throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if(TextUtils.isEmpty(uid))
			return null;
		params.add("uid", uid);

		String result=request(SERVER_PREFIX+GlobalInterface.REMOVESEARCH,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				// AppState is built from the text of the "state" member, not from the whole reply
				// as most other methods do.
				return new AppState(JSONObject.parseObject(result).getString("state"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState addGoods(int shopid, String name, String n, String goldSum,
							 String ciShu, String gz, String menu, String children, String gift,
							 String type, List<UploadImg> uploads, String expressid,
							 int is_baoyou, int jjfs, String gdje) throws LoveLifeException {
		// Each required check returns null before the request is sent; uid, a non-zero shopid,
		// name, n (sent as "stock"), goldSum (sent as "saleprice"), at least one usable image and
		// expressid are required.
		LoveLifeParameters params = new LoveLifeParameters();
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if(TextUtils.isEmpty(uid))
			return null;
		params.add("uid", uid);

		if(shopid == 0)
			return null;

		params.add("id", String.valueOf(shopid));

		if(TextUtils.isEmpty(name))
			return null;

		params.add("name", name);


		if(TextUtils.isEmpty(n))
			return null;

		params.add("stock", n);

		if(TextUtils.isEmpty(name))
			return null;

		params.add("name", name);

		if(TextUtils.isEmpty(goldSum))
			return null;

		params.add("saleprice", goldSum);

		// ciShu goes out as "gold" and gz as "description", each only when non-empty.
		if(!TextUtils.isEmpty(ciShu))
			params.add("gold", ciShu);

		if(!TextUtils.isEmpty(gz))
			params.add("description", gz);

		// menu is added only when it both starts and ends with a comma, for example ",3,5,"; the
		// next two lists are added only when they neither start nor end with one, for example
		// "3,5". Other forms are left out silently.
		if(!TextUtils.isEmpty(menu)&&menu.endsWith(",")&&menu.startsWith(","))
			params.add("goodscateid", menu);

		if(!TextUtils.isEmpty(children)&&!children.startsWith(",")&&!children.endsWith(","))
			params.add("personcateid", children);

		if(!TextUtils.isEmpty(gift)&&!gift.startsWith(",")&&!gift.endsWith(","))
			params.add("giftcateid", gift);

		if(!TextUtils.isEmpty(type))
			params.add("shopcateid", type);

		if(uploads!=null&&uploads.size()>0){
			List<MorePicture> picList = new ArrayList<>();
			// Image entries are named "images_" plus the index in uploads; a list whose paths are
			// all empty returns null.
			for (int i = 0; i < uploads.size(); i++) {
				if (!TextUtils.isEmpty(uploads.get(i).mPicPath)) {
					picList.add(new MorePicture("images_"+i, uploads.get(i).mPicPath));
				}
			}
			if(picList!=null&&picList.size()>0){
				params.addPicture("pic", picList);
			}else{
				return null;
			}
		}else{
			return null;
		}

		if(TextUtils.isEmpty(expressid))
			return null;

		params.add("expressid", expressid);

		params.add("is_baoyou", String.valueOf(is_baoyou));

		params.add("jjfs", String.valueOf(jjfs));

		// gdje is left out when empty or exactly "0"; is_baoyou and jjfs are always sent.
		if(!TextUtils.isEmpty(gdje)&&!gdje.equals("0"))
			params.add("gdje", gdje);

		String result=request(SERVER_PREFIX+GlobalInterface.ADDGOODS,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public ShopListroy shopSearchRec(String keyword, int type) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();

		if(TextUtils.isEmpty(keyword))
			return null;

		params.add("keyword", keyword);

		String url = SERVER_PREFIX;

		// type 1 uses the category endpoint and type 2 the shop endpoint; any other value sends
		// the request to SERVER_PREFIX with no path added.
		if(type == 1) {
			url += GlobalInterface.SEARCHCATREC;
		}
		else if(type == 2)
			url += GlobalInterface.SHOPSEARCHREC;

		String result=request(url,params,"GET",0);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				// "data" is parsed as a single ShopListroy object, not a list.
				return JSONObject.parseObject(JSONObject.parseObject(result).getString("data"),ShopListroy.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState addNearyShopGoods(int shopid, String name, String n, String goldSum,
									  String ciShu, String gz, String menu, String type, List<UploadImg> uploads, String gl,
									  String comid, String expressid, int is_baoyou, int jjfs, String gdje) throws LoveLifeException {
		// Same flow as addGoods, except menu is sent as "nearcateid" with no comma rule, gl as
		// "fastcateid", and comid is optional.
		LoveLifeParameters params = new LoveLifeParameters();
		String uid = Common.getUid(LoveLifeApp.getInstance());
		if(TextUtils.isEmpty(uid))
			return null;
		params.add("uid", uid);

		if(shopid == 0)
			return null;

		params.add("id", String.valueOf(shopid));

		if(TextUtils.isEmpty(name))
			return null;

		params.add("name", name);


		if(TextUtils.isEmpty(n))
			return null;

		params.add("stock", n);

		if(TextUtils.isEmpty(name))
			return null;

		params.add("name", name);

		if(TextUtils.isEmpty(goldSum))
			return null;

		params.add("saleprice", goldSum);

		if(!TextUtils.isEmpty(ciShu))
			params.add("gold", ciShu);

		if(!TextUtils.isEmpty(gz))
			params.add("description", gz);

		if(!TextUtils.isEmpty(menu))
			params.add("nearcateid", menu);

		if(!TextUtils.isEmpty(type))
			params.add("shopcateid", type);

		if(!TextUtils.isEmpty(gl))
			params.add("fastcateid", gl);

		if(uploads!=null&&uploads.size()>0){
			List<MorePicture> picList = new ArrayList<>();
			for (int i = 0; i < uploads.size(); i++) {
				if (!TextUtils.isEmpty(uploads.get(i).mPicPath)) {
					picList.add(new MorePicture("images_"+i, uploads.get(i).mPicPath));
				}
			}
			if(picList!=null&&picList.size()>0){
				params.addPicture("pic", picList);
			}else{
				return null;
			}
		}else{
			return null;
		}

		if(!TextUtils.isEmpty(comid))
			params.add("comid", String.valueOf(comid));


		if(TextUtils.isEmpty(expressid))
			return null;

		params.add("expressid", String.valueOf(expressid));

		params.add("is_baoyou", String.valueOf(is_baoyou));

		params.add("jjfs", String.valueOf(jjfs));

		if(!TextUtils.isEmpty(gdje)&&!gdje.equals("0"))
			params.add("gdje", String.valueOf(gdje));

		String result=request(SERVER_PREFIX+GlobalInterface.ADDNEARYGOODS,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState report(String id, String reason, List<MorePicture> pictures,
						   int type) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		// id must be non-empty and not "0", and reason, sent as "content", is required.
		if(TextUtils.isEmpty(id)|| id.equals("0")|| TextUtils.isEmpty(reason))
			return null;

		params.add("id", id);

		params.add("content", reason);

		List<MorePicture> morePictures = new ArrayList<MorePicture>();
		if(pictures!=null&&pictures.size()>0){
			morePictures.addAll(pictures);
		}

		if(morePictures!=null&&morePictures.size()>0){
			params.addPicture("pic", morePictures);
		}

		// type 0 is left out; any other value is sent as decimal text.
		if(type != 0)
			params.add("type", String.valueOf(type));

		String result=request(SERVER_PREFIX+GlobalInterface.REPORT,params,"POST",1);
		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常
			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发送附近消息
	 * @param id 附近店铺ID
	 * @param type 类型
	 * @param lat 纬度
	 * @param lng 经度
	 * @param content 发送消息
	 * @param plist 上传图片
	 * @return
	 * @throws LoveLifeException
	 */
	public AppState sendNearyMessage(int id, int type, String lat,
									 String lng, String content, List<MorePicture> plist) throws LoveLifeException {
		LoveLifeParameters params = new LoveLifeParameters();
		params.add("uid", Common.getUid(LoveLifeApp.getInstance()));

		// A non-zero shop id and non-empty content are required; type is always sent and pictures
		// are optional.
		if(id != 0 && content != null && !content.equals("")){
			params.add("id", String.valueOf(id));

			params.add("type",String.valueOf(type));

			List<MorePicture> morePictures = new ArrayList<MorePicture>();
			if(plist!=null&&plist.size()>0){
				morePictures.addAll(plist);
			}

			if(morePictures!=null&&morePictures.size()>0){
				params.addPicture("pic", morePictures);
			}

		}else{
			return null;
		}

		if(content!=null&&!content.equals("")){
			params.add("content",content);
		}

		// lng and lat are added independently, so one can be sent without the other.
		if(lng!=null&&!lng.equals("")){
			params.add("lng",lng);
		}
		if(lat!=null&&!lat.equals("")){
			params.add("lat",lat);
		}

		String result=request(SERVER_PREFIX+GlobalInterface.SENDNEARMESSAGE,params,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * @Title: authUser
	 * @Description: 用户认证
	 * @param pictures 图片
	 * @return
	 * @throws
	 */
	public AppState authUser(List<MorePicture> pictures)
			throws LoveLifeException {
		LoveLifeParameters params=new LoveLifeParameters();
		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));
		// No argument is checked; the token is sent as a form field and the pictures only when the
		// list is non-empty.
		params.add("token",Common.getToken(LoveLifeApp.getInstance()));

		if(pictures!=null&&pictures.size()>0){
			params.addPicture("pic", pictures);
		}

		String result=request(SERVER_PREFIX+GlobalInterface.VERIFIED,params,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}



	/**
	 * @Title: applyPartner
	 * @Description: 申请合伙人
	 * @param pictures 图片
	 * @param payment
	 * @param name
	 * @param phone
	 * @return
	 * @throws
	 */
	public AppState applyPartner(List<MorePicture> pictures,String payment,String name,String phone)
			throws LoveLifeException {
		LoveLifeParameters params=new LoveLifeParameters();
		params.add("uid",Common.getUid(LoveLifeApp.getInstance()));
		params.add("token",Common.getToken(LoveLifeApp.getInstance()));

		// partner_abt is a fixed value; payment, name and phone are added without checks.
		params.add("partner_abt","dream");
		params.add("payment",payment);
		params.add("name",name);
		params.add("phone",phone);

		if(pictures!=null&&pictures.size()>0){
			params.addPicture("pic", pictures);
		}

		String result=request(SERVER_PREFIX+GlobalInterface.APPLY_PARTNER,params,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}


	public AppState createTeam(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		// Only the fields in the list are sent, and nothing is added from Common. Entries with
		// empty values are skipped; the entry named "logo" is uploaded as a file and every other
		// entry is sent as a text field.
		for (ParamsKey key: params) {
			if (!TextUtils.isEmpty(key.paramsValue)) {// 参数
				if (key.paramsName.equals("logo")){
					List<MorePicture> morePictures=new ArrayList<>();
					morePictures.add(new MorePicture("logo",key.paramsValue));
					lparams.addPicture("pic",morePictures);
				}else{
					lparams.add(key.paramsName, key.paramsValue);
				}
			}
		}
		String result=request(SERVER_PREFIX+GlobalInterface.CREATE_TEAM,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{
				// The reply is parsed twice: org.json gives the AppState, and fastjson reads
				// "data" as a Group that is attached to it with setGroup.
				JSONObject jsonObject = JSONObject.parseObject(result);
				AppState appState = new AppState(new org.json.JSONObject(result));
				if (jsonObject != null){
					appState.setGroup(JSONObject.parseObject((jsonObject.getString("data")), Group.class));
				}
				return appState;

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}

	public AppState editGroup(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		for (ParamsKey key: params) {
			if (!TextUtils.isEmpty(key.paramsValue)) {// 参数
				// Here the entry named "logosmall" is the one uploaded as a file; the request goes
				// to the same endpoint as completeGroupEdtInfo.
				if (key.paramsName.equals("logosmall")){
					List<MorePicture> morePictures=new ArrayList<>();
					morePictures.add(new MorePicture("logosmall",key.paramsValue));
					lparams.addPicture("pic",morePictures);
				}else{
					lparams.add(key.paramsName, key.paramsValue);
				}
			}
		}
		String result=request(SERVER_PREFIX+GlobalInterface.COMPLETE_EDIT_GROUP,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{
				return new AppState(new org.json.JSONObject(result));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	public AppState releaseCircle(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		for (ParamsKey key: params) {
			// An entry that carries pictures is attached under "pic"; any other entry is sent as a
			// text field even when its value is empty, unlike the three methods below, which skip
			// empty values.
			List<MorePicture> plist = key.picList;
			if(plist!=null&&plist.size()>0){
				lparams.addPicture("pic", plist);
			}else{
				lparams.add(key.paramsName, key.paramsValue);
			}
		}

		String result=request(SERVER_PREFIX+GlobalInterface.RELEASECIRCLE,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}

	public AppState regAdShop(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		for (ParamsKey key: params) {
			List<MorePicture> plist = key.picList;
			if(plist!=null&&plist.size()>0){
				// Same loop as releaseCircle, but text entries with empty values are dropped.
				lparams.addPicture("pic", plist);
			}else{
				if (!TextUtils.isEmpty(key.paramsValue)) {// 参数
					lparams.add(key.paramsName, key.paramsValue);
				}
			}
		}

		String result=request(SERVER_PREFIX+GlobalInterface.REGADSHOP,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}

	public AppState redAppeal(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		for (ParamsKey key: params) {
			List<MorePicture> plist = key.picList;
			if(plist!=null&&plist.size()>0){
				// Same loop as regAdShop: pictures go under "pic" and empty text values are
				// dropped.
				lparams.addPicture("pic", plist);
			}else{
				if (!TextUtils.isEmpty(key.paramsValue)) {// 参数
					lparams.add(key.paramsName, key.paramsValue);
				}
			}
		}

		String result=request(SERVER_PREFIX+GlobalInterface.REDBOXAPPEAL,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}

	public AppState feedback(List<ParamsKey> params) throws LoveLifeException {
		LoveLifeParameters lparams=new LoveLifeParameters();
		for (ParamsKey key: params) {
			List<MorePicture> plist = key.picList;
			if(plist!=null&&plist.size()>0){
				// Same loop as regAdShop, posted to the feedback endpoint.
				lparams.addPicture("pic", plist);
			}else{
				if (!TextUtils.isEmpty(key.paramsValue)) {// 参数
					lparams.add(key.paramsName, key.paramsValue);
				}
			}
		}

		String result=request(SERVER_PREFIX+GlobalInterface.FEEDBACK,lparams,"POST",1);

		if(result!=null&&!result.equals("")&&!result.equals("null")&&result.startsWith("{")){//JSON字符串正常

			try{

				return new AppState(new org.json.JSONObject(result));

			}catch(Exception e){

				e.printStackTrace();
			}

		}

		return null;
	}
}
