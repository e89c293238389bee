/*
 * Sends chat messages and manages groups and temporary chat sessions by posting form parameters to
 * a chat server, then turns each JSON reply into a listener callback. Every network call goes
 * through request, which hands the joined SERVER base and endpoint path, the built BaseParameters,
 * "POST" and a retry count of 1 to Utility.openUrl and gets back the raw reply text. A reply
 * counts as usable only if it is non-null, not empty, not the text "null" and starts with "{". For
 * the group and session calls, a "state" object in the reply is read into TCState, and code 0
 * means success. The only state shared between calls is the SERVER base, so setServer must run
 * before any request that should reach a different server. JSONException is caught inside each
 * method and reported through onError, while ThinkchatException from request passes straight to
 * the caller.
 */
package com.cynora.thinkchatsdk.net;

import android.text.TextUtils;
import android.util.Log;

import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCMessageResult;
import com.cynora.thinkchatsdk.entity.TCMorePicture;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCState;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, and its only per-instance field is the server base, so a serialized instance
 * carries the configured server with it; the page size is a static constant and is not part of
 * that state.
 */
public class ThinksdkInfo implements Serializable {
    /**
     * A fixed serialization id; if it changes, instances serialized under the old value can no
     * longer be read back.
     */
    private static final long serialVersionUID = 1651654562644564L;
    /**
     * The endpoint paths below are joined to this base by plain concatenation, for example base +
     * "/group/api/add", so the base needs no trailing slash. A slash at the end would produce a
     * double slash in every URL.
     */
    private String SERVER = "https://www.chat-server.example/index.php";
    /**
     * Sent as "pageSize" by searchGroup and getMenberList. For page 2, the request asks the server
     * for 20 entries per page. Changing it changes both calls at once.
     */
    public final static int LOAD_SIZE = 20;

    /**
     * Stores the base with no checking. Because of Java string concatenation, a null base later
     * produces URLs such as "null/group/api/add".
     */
    public void setServer(String server){
        this.SERVER = server;
    }

    /**
     * A thin pass-through that reorders the arguments for Utility.openUrl (url, method, params,
     * retry, listener) and returns the reply body unchanged. Callers do all reply validation
     * themselves. Most group and session methods pass null as the listener here, while
     * sendMessage, createGroup and getGroupList pass their own listener through.
     */
    public String request(String url, BaseParameters params,
                          String httpMethod, int retry, TCBaseListener listener) throws ThinkchatException {
        return Utility.openUrl(url, httpMethod, params, retry, listener);
    }


    /**
     * 发送消息
     */
    public TCMessageResult sendMessage(TCMessage message, TCMessageListener listener) throws ThinkchatException {
        // Builds the form from the message's common fields, then adds the body that matches
        // getMessageType. For voice, image, location, file and video, a missing body is reported
        // through onError and the method returns null before any request is made. On success it
        // returns a TCMessageResult built from the raw reply; every failure path returns null. The
        // reply's state code is not checked here, because the whole JSON string is handed to
        // TCMessageResult.
        BaseParameters bundle = new BaseParameters();
        // The default error, reported when the server reply is unusable. Each validation branch
        // below overwrites its code and message before reporting it.
        TCError error = new TCError();
        error.errorCode = 100009;
        error.errorMessage = "消息发送失败";
        // The chat type and tag are always added. The optional sender and receiver fields below
        // are added only when TextUtils.isEmpty reports them as neither null nor zero-length.
        bundle.add("typechat", String.valueOf(message.getChatType()));
        bundle.add("tag", message.getMessageTag());
        if(!TextUtils.isEmpty(message.getFromName()))
            bundle.add("fromname", message.getFromName());
        if(!TextUtils.isEmpty(message.getFromHead()))
            bundle.add("fromhead", message.getFromHead());
        if(!TextUtils.isEmpty(message.getToken()))
            bundle.add("token", message.getToken());
        if(!TextUtils.isEmpty(message.getFromExtendStr()))
            bundle.add("fromextend", message.getFromExtendStr());
        // The receiver id is added without an emptiness check, unlike the names, heads and extend
        // strings around it, and it is also written to the error log on every send.
        bundle.add("toid", message.getToId());
        Log.e("toid",message.getToId());
        if(!TextUtils.isEmpty(message.getToName()))
            bundle.add("toname", message.getToName());
        if(!TextUtils.isEmpty(message.getToHead()))
            bundle.add("tohead", message.getToHead());
        if(!TextUtils.isEmpty(message.getToExtendStr()))
            bundle.add("toextend", message.getToExtendStr());
        // The same numeric type selects the body branch below: 1, 21 or 22 text; 3 voice; 2 image;
        // 4 location; 9 file; 6 video. Any other value sends only the common fields, and
        // bodyExtend stays empty and is not sent.
        bundle.add("typefile", String.valueOf(message.getMessageType()));

        // Collects the selected body's extend string, so it is sent once as "bodyextend" after the
        // branch instead of inside each case.
        String bodyExtend = "";
        if(message.getMessageType() == 1 || message.getMessageType() == 21 ||
                message.getMessageType() == 22 ){		//纯文本内容
            // Text content goes in as a plain "content" field; no file is attached for text types.
            bundle.add("content", message.getTextMessageBody().getContent());
            bodyExtend = message.getTextMessageBody().getExtendStr();
            Log.e("messagetext",bodyExtend);
        }else if(message.getMessageType() == 3){		//语音
            // Voice needs a body with a non-empty voice URL. Otherwise it reports code 1000013 and
            // returns null without contacting the server.
            if(message.getVoiceMessageBody() == null || TextUtils.isEmpty(message.getVoiceMessageBody().getVoiceUrl())){
                error.errorCode = 1000013;
                error.errorMessage = "请传入上传音频文件路径";
                if(listener != null)
                    listener.onError(error);
                return null;
            }
            bodyExtend = message.getVoiceMessageBody().getExtendStr();
            // The voice file is attached as a single "fileList" entry tagged "image", the same tag
            // the image and file branches use. Its duration is sent separately as "voicetime" in
            // text form.
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("image", message.getVoiceMessageBody().getVoiceUrl()));
            bundle.addPicture("fileList", pictureList);
            bundle.add("voicetime", String.valueOf(message.getVoiceMessageBody().getVoiceTime()));
        }else if(message.getMessageType() == 2){		//图片
            // Image needs a body with a non-empty getImageUrlS value. Otherwise it reports code
            // 1000014 and returns null before any request.
            if(message.getImageMessageBody() == null || TextUtils.isEmpty(message.getImageMessageBody().getImageUrlS())){
                error.errorCode = 1000014;
                error.errorMessage = "请传入上传图片文件路径";
                if(listener != null)
                    listener.onError(error);
                return null;
            }
            bodyExtend = message.getImageMessageBody().getExtendStr();
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("image", message.getImageMessageBody().getImageUrlS()));
            bundle.addPicture("fileList", pictureList);
        }else if(message.getMessageType() == 4){	//位置
            // Location checks only that the body exists. Latitude and longitude are sent in
            // String.valueOf form, for example 31.25 becomes "31.25", and no file list is
            // attached.
            if(message.getLocationMessageBody() == null){
                error.errorCode = 1000015;
                error.errorMessage = "请传入地理位置信息";
                if(listener != null)
                    listener.onError(error);
                return null;
            }
            bodyExtend = message.getLocationMessageBody().getExtendStr();
            bundle.add("lat", String.valueOf(message.getLocationMessageBody().getLocaitonLat()));
            bundle.add("lng", String.valueOf(message.getLocationMessageBody().getLocaitonLng()));
            bundle.add("address", message.getLocationMessageBody().getLocationAddr());
        }else if(message.getMessageType() == 9){		//文件
            // File needs a non-empty file URL. Otherwise it reports code 1000016 and returns null;
            // a valid file is uploaded as one "fileList" entry.
            if(message.getFileMessageBody() == null || TextUtils.isEmpty(message.getFileMessageBody().getFileUrl())){
                error.errorCode = 1000016;
                error.errorMessage = "请传入上传文件路径";
                if(listener != null)
                    listener.onError(error);
                return null;
            }
            bodyExtend = message.getFileMessageBody().getExtendStr();
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("image", message.getFileMessageBody().getFileUrl()));
            bundle.addPicture("fileList", pictureList);
        }else if(message.getMessageType() == 6){		//视频
            // Video needs a non-empty file URL, or it reports code 1000017. The file list holds
            // the video first, tagged "video", then a "picture" thumbnail only when a thumbnail
            // URL is set, so it has either one or two entries.
            if(message.getVideoMessageBody() == null || TextUtils.isEmpty(message.getVideoMessageBody().getFileUrl())){
                error.errorCode = 1000017;
                error.errorMessage = "请传入上传视频路径";
                if(listener != null)
                    listener.onError(error);
                return null;
            }
            bodyExtend = message.getVideoMessageBody().getExtendStr();
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("video", message.getVideoMessageBody().getFileUrl()));
            if(!TextUtils.isEmpty(message.getVideoMessageBody().getVideoThumbUrl()))
                pictureList.add(new TCMorePicture("picture", message.getVideoMessageBody().getVideoThumbUrl()));
            // The video length is sent as "videotime" next to the attached files.
            bundle.add("videotime", String.valueOf(message.getVideoMessageBody().getVideoLen()));
            bundle.addPicture("fileList", pictureList);
        }
        // Sent only when the chosen body supplied a non-empty extend string; unknown types and
        // bodies without one send nothing here.
        if(!TextUtils.isEmpty(bodyExtend))
            bundle.add("bodyextend", bodyExtend);
        // A message-level extend string, separate from the body-level one above, sent under
        // "extend" only when non-empty.
        if(!TextUtils.isEmpty(message.getMessageExtendStr()))
            bundle.add("extend", message.getMessageExtendStr());
        // The listener is passed through to request, so Utility.openUrl gets the same listener
        // that receives onError here.
        String result = request(SERVER +"/message/api/sendMessage", bundle, "POST", 1, listener);
        // Rejects replies such as null, "", "null", an HTML page, a JSON array "[...]" or text
        // with leading whitespace before "{". All of them report the default code 100009 and
        // return null.
        if(result == null || result.equals("") || result.equals("null") || !result.startsWith("{")){
            if(listener != null)
                listener.onError(error);
            return null;
        }
        Log.e("SEND_MESSAGE_RESULT", result);
        // All parsing of the reply, including its state, happens in the TCMessageResult
        // constructor.
        return new TCMessageResult(result);
    }
    /**
     * 创建群组
     */
    public void createGroup(String name, String image, String description, HashMap<String, String> extend, TCBaseListener listener) throws ThinkchatException{
        // Always sends the name. It adds the image as an uploaded "pic" file, the extend map as
        // JSON text and the description, each only when present. A state code of 0 calls
        // doComplete. Any other outcome calls onError, with the server's code and message when the
        // reply carried a state, or otherwise with 1000020.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        bundle.add("name",name);
        error.errorCode = 1000020;
        error.errorMessage = "创建失败";

        if(!TextUtils.isEmpty(image)){
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("pic", image));
            bundle.addPicture("fileList", pictureList);
        }
        String extendStr = "";
        // JSONObject(Map) turns the map into JSON text; for example {level=2} becomes
        // {"level":"2"}. A null or empty map leaves extendStr empty, so no "extend" field is sent.
        if(extend != null && !extend.isEmpty()){
            JSONObject jsonObject = new JSONObject(extend);
            extendStr = jsonObject.toString();
        }
        if(!TextUtils.isEmpty(extendStr))
            bundle.add("extend", extendStr);
        if(!TextUtils.isEmpty(description))
            bundle.add("description", description);

        String result = request(SERVER +"/group/api/add", bundle, "POST", 1, listener);
        // The same usability test as in sendMessage, written positively. Any reply that fails it
        // skips straight to the shared onError call at the end.
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // A missing or JSON-null "state" leaves the default error in place. A "state" that
                // is not an object makes getJSONObject throw, which the catch below handles.
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    // Only code 0 counts as success. For any other code, that code replaces the
                    // default, but the message is replaced only when errorMsg is non-empty. For
                    // example, code 5 with an empty message reports 5 with the default failure
                    // text.
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                // After the stack trace is printed, control falls through to the shared onError
                // call, so malformed JSON is reported with the default code and message.
                e.printStackTrace();
            }
        }
        // The single failure exit, reached for an unusable reply, a missing state, a non-zero code
        // or a parse error. With a null listener, every outcome is silently dropped.
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 获取当前用户的群组列表
     */
    public void getGroupList(TCGroupListListener listener) throws ThinkchatException{
        // Sends no parameters, so the server decides whose groups to return. Each element of the
        // "data" array becomes a TCGroup. A non-empty list is stored through
        // TCChatManager.insertGroupList before the listener gets it. A missing, non-array or empty
        // "data" still counts as success, but the list passed to doComplete is null, not empty.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000021;
        error.errorMessage = "数据加载失败";
        String result = request(SERVER +"/group/api/groupList", bundle, "POST", 1, listener);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        List<TCGroup> groupList = null;
                        // Checking instanceof before getJSONArray means an object or string in
                        // "data" yields a null list instead of an exception.
                        if(!jsonObject.isNull("data") && (jsonObject.get("data") instanceof JSONArray)){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if(jsonArray != null && jsonArray.length() != 0){
                                groupList = new ArrayList<TCGroup>();
                                for(int i=0;i<jsonArray.length();i++){
                                    // An element that is not a JSON object makes getJSONObject
                                    // throw. The whole call then reports the default error, and
                                    // nothing is stored, because storing happens only after the
                                    // loop finishes.
                                    groupList.add(new TCGroup(jsonArray.getJSONObject(i)));
                                }
                                if(groupList != null && groupList.size() != 0){
                                    // Hands the complete parsed list to TCChatManager with the
                                    // argument 200. The same list instance is then passed to
                                    // doComplete.
                                    TCChatManager.getInstance().insertGroupList(groupList,200);
                                }
                            }
                        }
                        if(listener != null)
                            listener.doComplete(groupList);
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 获取群组详情
     */
    public void getGroupDetail(String groupId, TCGroupDetailListener listener) throws ThinkchatException{
        // Posts "groupid" and builds one TCGroup from "data" when it is a JSON object. A code-0
        // reply whose "data" is missing or not an object still calls doComplete, with null.
        // Nothing is stored in TCChatManager here.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000021;
        error.errorMessage = "数据加载失败";
        bundle.add("groupid", groupId);
        String result = request(SERVER +"/group/api/detail", bundle, "POST", 1, listener);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        TCGroup group = null;
                        if(!jsonObject.isNull("data")){
                            Object dataObject = jsonObject.get("data");
                            if(dataObject instanceof JSONObject){
                                group = new TCGroup((JSONObject)dataObject);
                            }
                        }
                        if(listener != null)
                            listener.doComplete(group);
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }else{
                    // A reply with no state is reported with code 1000021 and the default
                    // load-failure message.
                    error.errorMessage = "数据加载失败";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 搜索群组
     */
    public void searchGroup(String query, int page, final TCGroupListListener listener) throws ThinkchatException{
        // Sends the query, the page number and LOAD_SIZE, so page 1 posts "page"="1" and
        // "pageSize"="20". request gets a null listener here. A "data" array that is present but
        // empty gives an empty list. A missing or non-array "data" gives a null list and a null
        // pageInfo.
        BaseParameters bundle = new BaseParameters();
        final TCError error = new TCError();
        error.errorCode = 1000021;
        error.errorMessage = "数据加载失败";
        bundle.add("search", query);
        bundle.add("page",String.valueOf(page));
        bundle.add("pageSize",String.valueOf(LOAD_SIZE));

        String result = request(SERVER +"/group/api/search", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        List<TCGroup> groupList = null;
                        TCPageInfo pageInfo = null;

                        // pageInfo is read only inside this branch. A reply that has "pageInfo"
                        // but no "data" array still passes null as the page info.
                        if(!jsonObject.isNull("data") && (jsonObject.get("data") instanceof JSONArray)){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            groupList = new ArrayList<TCGroup>();
                            if(jsonArray != null && jsonArray.length() != 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    groupList.add(new TCGroup(jsonArray.getJSONObject(i)));
                                }
                            }
                            // A "pageInfo" value that is not an object makes getJSONObject throw,
                            // which turns the whole search into an onError with the default code.
                            if(!jsonObject.isNull("pageInfo"))
                                pageInfo = new TCPageInfo(jsonObject.getJSONObject("pageInfo"));
                        }
                        if(listener != null)
                            listener.doComplete(groupList, pageInfo);
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }

    /**
     * 设置群消息类型
     */
    public void setMsgType(String groupId, String getMsg, TCBaseListener listener) throws ThinkchatException{
        // Posts the group id and the getmsg value as given, with no checks. Success calls
        // doComplete; failure reports the server's code or the default 1000022.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid", groupId);
        bundle.add("getmsg", getMsg);
        String result = request(SERVER +"/group/api/getmsg", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 修改群组详情
     */
    public void editGroup(String groupId, String name, String image, String description, HashMap<String, String> extend, final TCBaseListener listener) throws ThinkchatException{
        // Unlike createGroup, this always adds "groupid", "name" and "description", even when they
        // are empty. The image and a non-empty extend map are added only when present, so a null
        // or empty map sends no "extend" field at all. The reply is checked the same way as in
        // setMsgType.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("name",name);
        if(!TextUtils.isEmpty(image)){
            List<TCMorePicture> pictureList = new ArrayList<TCMorePicture>();
            pictureList.add(new TCMorePicture("pic", image));
            bundle.addPicture("fileList", pictureList);
        }
        String extendStr = "";
        if(extend != null && !extend.isEmpty()){
            // Converts the map into JSON text in the same way as createGroup.
            JSONObject jsonObject = new JSONObject(extend);
            extendStr = jsonObject.toString();
        }
        if(!TextUtils.isEmpty(extendStr))
            bundle.add("extend", extendStr);
        bundle.add("description", description);
        String result = request(SERVER +"/group/api/edit", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 获取群成员列表
     */
    public void getMenberList(String groupId, int position, final TCMenberListListener listener) throws ThinkchatException{
        // Sends position as "page" and LOAD_SIZE as "pageSize", so position 3 asks for page "3" of
        // 20 members. Each array element becomes a TCUser. An empty array gives an empty list,
        // while a missing or non-array "data" gives null for both the list and pageInfo.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000021;
        error.errorMessage = "数据加载失败";
        bundle.add("groupid",groupId);
        bundle.add("page",String.valueOf(position));
        bundle.add("pageSize",String.valueOf(LOAD_SIZE));
        String result = request(SERVER +"/group/api/groupUserList", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        List<TCUser> menberList = null;
                        TCPageInfo pageInfo = null;
                        if(!jsonObject.isNull("data") && (jsonObject.get("data") instanceof JSONArray)){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            menberList = new ArrayList<TCUser>();
                            if(jsonArray != null && jsonArray.length() != 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    // Any element that is not an object throws, so the caller gets
                                    // onError and never a partial member list.
                                    menberList.add(new TCUser(jsonArray.getJSONObject(i)));
                                }

                            }
                            if(!jsonObject.isNull("pageInfo"))
                                pageInfo = new TCPageInfo(jsonObject.getJSONObject("pageInfo"));
                        }
                        if(listener != null)
                            listener.doComplete(menberList, pageInfo);
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 用户申请加入群组
     */
    public void applyAddGroup(String groupId, TCBaseListener listener) throws ThinkchatException{
        // Posts only the group id. Success or failure is reported through doComplete or onError in
        // the same way as setMsgType.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        String result = request(SERVER +"/group/api/apply", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 同意用户加入群组
     */
    public void agreeAddGroup(String groupId, String fuid, TCBaseListener listener) throws ThinkchatException{
        // Posts the group id together with the fuid value of the user whose application is being
        // accepted. Code 0 calls doComplete; anything else reports onError.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("fuid",fuid);
        String result = request(SERVER +"/group/api/agreeApply", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null){
                            listener.doComplete();
                        }
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 拒绝用户加入群组
     */
    public void refuseAddGroup(String groupId, String fuid, TCBaseListener listener) throws ThinkchatException{
        // Takes the same two parameters as agreeAddGroup but posts to the disagreeApply endpoint,
        // so the two can only be told apart by path.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("fuid",fuid);
        String result = request(SERVER +"/group/api/disagreeApply", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 邀请用户加入群组
     */
    public void inviteAddGroup(String groupId, String fuid, TCBaseListener listener) throws ThinkchatException{
        // Posts the group id and the fuid value of the user being invited. The reply is handled
        // exactly as in the other group actions.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("fuid",fuid);
        String result = request(SERVER +"/group/api/invite", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 用户同意加入群
     */
    public void agreeInvite(String groupId, String token, TCBaseListener listener) throws ThinkchatException{
        // Sends a token instead of fuid. The token is passed through unchanged, so the caller must
        // supply the one tied to the invitation.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("token",token);
        String result = request(SERVER +"/group/api/agreeInvite", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 用户拒绝加入群组
     */
    public void refuseInvite(String groupId, String token, TCBaseListener listener) throws ThinkchatException{
        // Takes the same group id and token pair as agreeInvite but posts to disagreeInvite.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("token",token);
        String result = request(SERVER +"/group/api/disagreeInvite", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 群成员主动退出群组
     */
    public void exitGroup(String groupId, TCBaseListener listener) throws ThinkchatException{
        // Only the server request is made. No TCChatManager call happens here, unlike getGroupList
        // and createTempChat, so any local group data is left as it was.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        String result = request(SERVER +"/group/api/quit", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }

    /**
     * 解散群组
     */
    public void deleteGroup(String groupId, TCBaseListener listener) throws ThinkchatException{
        // Posts only the group id to the delete endpoint. As with exitGroup, nothing local is
        // updated on success.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        String result = request(SERVER +"/group/api/delete", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                            error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 将成员踢出群组
     */
    public void kickGroupMenber(String groupId, String fuid, TCBaseListener listener) throws ThinkchatException{
        // Posts the group id and the fuid value of the member to remove. The reply is handled like
        // the other group actions.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("groupid",groupId);
        bundle.add("fuid",fuid);
        String result = request(SERVER +"/group/api/remove", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 创建临时聊天
     */
    public void createTempChat(String name, String uids, TCGroupDetailListener listener) throws ThinkchatException{
        // Sends the session name and the uids string unchanged; its format is not built here.
        // Success requires both code 0 and a "data" object, which becomes a TCGroup and is stored
        // through TCChatManager.insertGroup before doComplete runs. A code-0 reply without an
        // object in "data" falls through to onError with the default 1000022, unlike
        // getGroupDetail, which reports null as success.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("name",name);
        bundle.add("uids",uids);
        String result = request(SERVER +"/session/api/add", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(!jsonObject.isNull("data")){
                            Object dataObject = jsonObject.get("data");
                            if(dataObject instanceof JSONObject){
                                TCGroup group = new TCGroup(((JSONObject)dataObject));
                                // The new session is stored with the argument 300 before the
                                // listener is called, so the listener can already find it through
                                // TCChatManager.
                                TCChatManager.getInstance().insertGroup(group,300);
                                if(listener != null)
                                    listener.doComplete(group);
                                return;
                            }
                        }
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }

    /**
     * 临时聊天增加成员
     */
    public void addPersonToTempChat(String sessionId, String uids, TCBaseListener listener) throws ThinkchatException{
        // Posts the session id and the uids string to add members. Success calls doComplete only;
        // the stored session is not updated here.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        bundle.add("uids",uids);
        String result = request(SERVER +"/session/api/addUserToSession", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 获取指定临时聊天的信息
     */
    public void getTempChatDetail(String sessionId, TCGroupDetailListener listener) throws ThinkchatException{
        // Mirrors getGroupDetail but posts "sessionid" to the session endpoint. Code 0 with a
        // missing or non-object "data" passes null to doComplete. A reply without a state keeps
        // the default code and message.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000021;
        error.errorMessage = "数据加载失败";
        bundle.add("sessionid", sessionId);
        String result = request(SERVER +"/session/api/detail", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        TCGroup group = null;
                        if(!jsonObject.isNull("data")){
                            Object dataObject = jsonObject.get("data");
                            if(dataObject instanceof JSONObject){
                                group = new TCGroup((JSONObject)dataObject);
                            }
                        }
                        if(listener != null)
                            listener.doComplete(group);
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 临时聊天踢人
     */
    public void kickPersonFromTempChat(String sessionId, String fuid, TCBaseListener listener) throws ThinkchatException{
        // Posts the session id and the fuid value of the member to remove from the temporary chat.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        bundle.add("fuid",fuid);
        String result = request(SERVER +"/session/api/remove", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 临时聊天退出
     */
    public void exitTempChat(String sessionId, TCBaseListener listener) throws ThinkchatException{
        // Posts only the session id to the quit endpoint. Nothing is removed from TCChatManager on
        // success.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        String result = request(SERVER +"/session/api/quit", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 临时聊天修改名称
     */
    public void editTempChat(String sessionId, String name, TCBaseListener listener) throws ThinkchatException{
        // Changes only the session name. Both fields are sent as given, even when empty.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        bundle.add("name",name);
        String result = request(SERVER +"/session/api/edit", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 临时聊天修改消息接收方式
     */
    public void setTempChatMsgType(String sessionId, String getMsg, TCBaseListener listener) throws ThinkchatException{
        // The session counterpart of setMsgType: it sends "sessionid" in place of "groupid"
        // together with the getmsg value.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        bundle.add("getmsg",getMsg);
        String result = request(SERVER +"/session/api/getmsg", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
    /**
     * 临时聊天注销
     */
    public void deleteTempChat(String sessionId, TCBaseListener listener) throws ThinkchatException{
        // Posts only the session id to the delete endpoint. Success and failure reach the listener
        // in the same way as every other session action.
        BaseParameters bundle = new BaseParameters();
        TCError error = new TCError();
        error.errorCode = 1000022;
        error.errorMessage = "操作失败";
        bundle.add("sessionid",sessionId);
        String result = request(SERVER +"/session/api/delete", bundle, "POST", 1, null);
        if(result != null && !result.equals("") && !result.equals("null") && result.startsWith("{")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("state")){
                    TCState state = new TCState(jsonObject.getJSONObject("state"));
                    if(state != null && state.code == 0){
                        if(listener != null)
                            listener.doComplete();
                        return;
                    }else if(state != null){
                        error.errorCode = state.code;
                        if(!TextUtils.isEmpty(state.errorMsg))
                                error.errorMessage = state.errorMsg;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listener != null)
            listener.onError(error);
    }
}
