/*
 * Holds one chat message and fills it from JSON, given as raw text or as a parsed object; both
 * constructors read the same keys into IDs, names, avatars, three extension blocks and one body
 * object chosen by the "typefile" number. Each extension block is kept twice, as JSON text and as
 * a String-to-String map: parsing fills both, map setters rebuild the text, and text setters leave
 * the map alone. Equality and hash code use the tag only. Send, read and voice-read states, auto
 * ID, token and the show-time flag never come from JSON; callers set them.
 */
package com.cynora.thinkchatsdk.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体
 */
public class TCMessage extends TCSNSMessage {
    private static final long serialVersionUID = -4274108350647182194L;
    private String id = "";// 消息ID(加密长ID)
    /**
     * Sole key for equals and hashCode; starts as "" and must stay non-null because hashCode calls
     * tag.hashCode().
     */
    private String tag = "";// 消息ID(唯一ID)
    /**
     * Never read from JSON; stays 0 until setAutoID.
     */
    private int auto_id;//自动ID
    /**
     * Read from "typechat" by getInt; stays 0 when that key is absent or null.
     */
    private int mChatType;//聊天类型
    private String toId = "";// 接收者ID
    private String fromId = "";// 发送者ID
    /**
     * Picks which single body the JSON constructors build. It is 0 when "typefile" is absent, and
     * 0 or any number not listed builds no body.
     */
    private int msgType;// 消息的类型 1、21、22.文字消息 	2、图片消息	3、音频(语音)消息	4、地理位置消息	6、视频消息	9、文件消息
    /**
     * This and the next two states start at 0 and change only through their setters.
     */
    private int sendState = 0;// 消息发送状态
    private int readState = 0;// 消息读状态
    private int isReadVoice = 0;// 语音消息是否已读
    private String mFromName = "";
    private String mFromHead = "";
    private String mToName = "";
    private String mToHead = "";
    private String mFromExtend = "";//发送者扩展字段
    private String mToExtend = "";//接收者扩展字段
    private String mMsgExtend = "";//消息扩展字段
    /**
     * Filled key by key from the JSON objects. getString turns non-string values into text, so
     * {"vip":1} stores "vip" → "1", and a nested object is stored as its JSON text.
     */
    private HashMap<String, String> mFromExtendMap = new HashMap<String, String>();//发送者扩展字段
    private HashMap<String, String> mToExtendMap = new HashMap<String, String>();//接收者扩展字段
    private HashMap<String, String> mMsgExtendMap = new HashMap<String, String>();//消息扩展字段
    /**
     * Never parsed from JSON; stays "" until setToken.
     */
    private String token = "";
    /**
     * The JSON constructors fill at most one of these six bodies, the one matching msgType, and
     * leave the rest null.
     */
    private TextMessageBody mTextMessageBody; //文字
    private VoiceMessageBody mVoiceMessageBody; //声音
    private ImageMessageBody mImageMessageBody; //图片
    private LocationMessageBody mLocationMessageBody; // 地理位置
    private FileMessageBody     mFileMessageBody;//文件消息
    private VideoMessageBody mVideoMessageBody;//视频
    /**
     * Set to the current clock only by the no-argument constructor. The JSON constructors don't
     * chain to it, so for them the value is "time" from JSON, or 0 when that key is absent.
     */
    private long time;
    public boolean mIsLazyLoad;// 懒加载

    /**
     * Display flag with no JSON source; false until setShowTime(true).
     */
    private boolean isShowTime;

    public TCMessage() {
        // Only this constructor stamps the time; otherwise the instance starts empty, with every
        // String "" and every body null.
        time = System.currentTimeMillis();
    }

    /**
     * Uses the tag only, matching equals: 31 * 1 + tag.hashCode(), so tag "a" (hash 97) gives 128.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.tag.hashCode();
        return result;
    }

    /**
     * Equal when the tags match, regardless of ID, sender or body; two messages that still hold
     * the default "" tag are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain TCMessage
        // with the same tag.
        if (getClass() != obj.getClass())
            return false;
        TCMessage other = (TCMessage) obj;
        // TextUtils.equals also counts two null tags as equal.
        if (TextUtils.equals(tag, other.tag))
            return true;
        return false;
    }

    /**
     * Parses raw JSON text. Invalid text, or any JSONException while reading, is printed and
     * swallowed; the fields read so far are kept and the rest keep their defaults.
     */
    public TCMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            // isNull is true both for a missing key and for JSON null, so optional fields keep
            // their "" default in either case.
            if (!obj.isNull("id"))
                this.id = obj.getString("id");

            if (!obj.isNull("tag"))
                this.tag = obj.getString("tag");
            // getInt accepts numbers and numeric strings; any other value throws and ends parsing
            // here.
            if (!obj.isNull("typechat")) {
                this.mChatType = obj.getInt("typechat");
            }

            // fromid and toid are required. If either is missing, getString throws and the catch
            // ends parsing, so names, extensions, time, type and body all stay at their defaults.
            this.fromId = obj.getString("fromid");
            this.toId = obj.getString("toid");

            if (!obj.isNull("fromname"))
                this.mFromName = obj.getString("fromname");

            if (!obj.isNull("fromhead"))
                this.mFromHead = obj.getString("fromhead");

            if (!obj.isNull("toname"))
                this.mToName = obj.getString("toname");

            if (!obj.isNull("tohead"))
                this.mToHead = obj.getString("tohead");

            // Only a JSON object counts; a string or array under "fromextend" is skipped, leaving
            // "" and an empty map.
            if (!obj.isNull("fromextend")) {
                Object fext = obj.get("fromextend");
                if (fext instanceof JSONObject) {
                    JSONObject fextjson = (JSONObject) fext;
                    // The text is re-serialized by toString, not copied from the input.
                    mFromExtend = fextjson.toString();
                    if (fextjson != null) {
                        Iterator iter = fextjson.keys();
                        String key;
                        while (iter.hasNext()) {
                            key = (String) iter.next();
                            mFromExtendMap.put(key, fextjson.getString(key));
                        }
                    }
                    // An empty object {} yields no keys, so the text goes back to "" rather than
                    // "{}". After parsing, a non-empty string therefore means the map holds at
                    // least one key.
                    if (mFromExtendMap.isEmpty()) {
                        mFromExtend = "";
                    }
                }
            }

            // Same rules as "fromextend": object only, text re-serialized, and "" when the object
            // has no keys.
            if (!obj.isNull("toextend")) {
                Object text = obj.get("toextend");
                if (text instanceof JSONObject) {
                    JSONObject textjson = (JSONObject) text;
                    mToExtend = textjson.toString();

                    if (textjson != null) {
                        Iterator iter = textjson.keys();
                        String key;
                        while (iter.hasNext()) {
                            key = (String) iter.next();
                            mToExtendMap.put(key, textjson.getString(key));
                        }
                    }
                    if (mToExtendMap.isEmpty()) {
                        mToExtend = "";
                    }
                }
            }

            // Here "extend" may be an object or a string that holds JSON: getString turns an
            // object into its text, which is then parsed again below.
            if (!obj.isNull("extend")) {
                String extend = obj.getString("extend");
                // Empty, "[]" and "{}" are skipped, leaving "" and an empty map. Any other text
                // that is not a JSON object, such as "[1]" or "abc", makes new JSONObject throw,
                // which ends parsing before time, type and body are read.
                if (!TextUtils.isEmpty(extend) && !extend.equals("") &&
                        !extend.equals("[]") && !extend.equals("{}")) {
                    JSONObject textjson = new JSONObject(extend);
                    // Keeps the text as received rather than re-serialized. "{ }" with a space
                    // passes the check above, parses to no keys and is reset to "" below.
                    mMsgExtend = extend;
                    if (textjson != null) {
                        Iterator iter = textjson.keys();
                        String key;
                        while (iter.hasNext()) {
                            key = (String) iter.next();
                            mMsgExtendMap.put(key, textjson.getString(key));
                        }
                    }
                    if (mMsgExtendMap.isEmpty()) {
                        mMsgExtend = "";
                    }
                }
            }
            if (!obj.isNull("time"))
                this.time = obj.getLong("time");

            // Without "typefile", msgType stays 0 and none of the branches below builds a body.
            if (!obj.isNull("typefile"))
                this.msgType = obj.getInt("typefile");

            // One text and one map, handed to whichever body the type branch builds.
            String bodyextendstr = "";
            HashMap<String, String> bodyextend = new HashMap<String, String>();
            if (!obj.isNull("bodyextend")) {
                // getString turns any non-null value into text, so a scalar like 5 gives "5" here,
                // but only an object fills the map.
                bodyextendstr = obj.getString("bodyextend");
                Object bodyext = obj.get("bodyextend");
                if (bodyext instanceof JSONObject) {
                    JSONObject bodyextjson = (JSONObject) bodyext;
                    if (bodyextjson != null) {
                        Iterator iter = bodyextjson.keys();
                        String key;
                        while (iter.hasNext()) {
                            key = (String) iter.next();
                            bodyextend.put(key, bodyextjson.getString(key));
                        }
                    }
                }
            }
            // The text survives only when "bodyextend" is an object with at least one key; {} and
            // "x" both end as "" with an empty map.
            if (bodyextend.isEmpty()) {
                bodyextendstr = "";
            }

            // 1、21、22 均按文字消息处理
            if (msgType == 1 || msgType == 21
                    || msgType == 22) {
                // "content" is required for the text types: when it is missing, getString throws
                // and no text body is built.
                String text = obj.getString("content");
                this.mTextMessageBody = new TextMessageBody(text);
                this.mTextMessageBody.setExtendStr(bodyextendstr);
                this.mTextMessageBody.setExtendMap(bodyextend);
            } else if (msgType == 3) {
                // A missing or non-object "voice" leaves the voice body null. Inside it, "time"
                // defaults to 0 and "url" to "".
                if (!obj.isNull("voice")) {
                    Object voice = obj.get("voice");
                    if (voice instanceof JSONObject) {
                        JSONObject text = (JSONObject) voice;

                        int len = 0;
                        // getInt cuts a fractional length such as 3.7 down to 3.
                        if (!text.isNull("time"))
                            len = text.getInt("time");
                        String url = "";
                        if (!text.isNull("url"))
                            url = text.getString("url");

                        this.mVoiceMessageBody = new VoiceMessageBody(url, len);
                        this.mVoiceMessageBody.setExtendStr(bodyextendstr);
                        this.mVoiceMessageBody.setExtendMap(bodyextend);
                    }
                }
            } else if (msgType == 2) {
                if (!obj.isNull("image")) {
                    Object image = obj.get("image");
                    if (image instanceof JSONObject) {
                        JSONObject text = (JSONObject) image;

                        String urlsmall = "";
                        if (!text.isNull("urlsmall"))
                            urlsmall = text.getString("urlsmall");
                        String urllarge = "";
                        if (!text.isNull("urllarge"))
                            urllarge = text.getString("urllarge");
                        // Width and height stay strings, "0" when absent; a number such as 120 is
                        // read as "120".
                        String width = "0";
                        if (!text.isNull("width"))
                            width = text.getString("width");
                        String height = "0";
                        if (!text.isNull("height"))
                            height = text.getString("height");

                        this.mImageMessageBody = new ImageMessageBody();
                        this.mImageMessageBody.setImageUrlS(urlsmall);
                        this.mImageMessageBody.setImageUrlL(urllarge);
                        this.mImageMessageBody.setImageSWidth(width);
                        this.mImageMessageBody.setImageSHeight(height);
                        this.mImageMessageBody.setExtendStr(bodyextendstr);
                        this.mImageMessageBody.setExtendMap(bodyextend);
                    }
                }
            } else if (msgType == 4) {
                if (!obj.isNull("location")) {
                    Object location = obj.get("location");
                    if (location instanceof JSONObject) {
                        JSONObject text = (JSONObject) location;
                        // lat, lng and address are all required. A missing one throws before the
                        // body is created, so the location body stays null.
                        double lat = text.getDouble("lat");
                        double lng = text.getDouble("lng");
                        String address = text.getString("address");
                        this.mLocationMessageBody = new LocationMessageBody(lat,
                                lng, address);
                        this.mLocationMessageBody.setExtendStr(bodyextendstr);
                        this.mLocationMessageBody.setExtendMap(bodyextend);
                    }
                }
            }else if (msgType == 9) {
                if (!obj.isNull("file")) {
                    Object file = obj.get("file");
                    if (file instanceof JSONObject) {
                            JSONObject text = (JSONObject) file;
                            // name, size and url are required; size is read as a long, so lengths
                            // beyond the int range fit.
                            String fileName = text.getString("name");
                            long len = text.getLong("size");
                            String url = text.getString("url");
                            this.mFileMessageBody = new FileMessageBody();
                            this.mFileMessageBody.setFileName(fileName);
                            this.mFileMessageBody.setFileLen(len);
                            this.mFileMessageBody.setFileUrl(url);
                            this.mFileMessageBody.setExtendStr(bodyextendstr);
                            this.mFileMessageBody.setExtendMap(bodyextend);
                    }
                }

            } else if (msgType == 6) {
                if (!obj.isNull("video")) {
                    Object file = obj.get("video");
                    if (file instanceof JSONObject) {
                        JSONObject text = (JSONObject) file;
                        String urlsmall = "";
                        if (!text.isNull("urlsmall"))
                            urlsmall = text.getString("urlsmall");
                        long len = 0;
                        if (!text.isNull("time"))
                            len = text.getLong("time");
                        // Only "url" is required for video; thumbnail, duration, width and height
                        // fall back to "", 0, "0" and "0". A missing url throws before the body
                        // exists.
                        String url = text.getString("url");
                        String width = "0";
                        if (!text.isNull("width"))
                            width = text.getString("width");
                        String height = "0";
                        if (!text.isNull("height"))
                            height = text.getString("height");
                        this.mVideoMessageBody = new VideoMessageBody();
                        this.mVideoMessageBody.setVideoThumbUrl(urlsmall);
                        this.mVideoMessageBody.setVideoLen(len);
                        this.mVideoMessageBody.setVideoUrl(url);
                        this.mVideoMessageBody.setThumbWidth(width);
                        this.mVideoMessageBody.setThumbHeight(height);
                        this.mVideoMessageBody.setExtendStr(bodyextendstr);
                        this.mVideoMessageBody.setExtendMap(bodyextend);
                    }
                }
            }
        } catch (JSONException e) {
            // Failures are only printed and the object is still returned, so callers can't assume
            // that fromId, msgType or a body were filled.
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as the String constructor, with stricter input: "extend" must be a JSON object;
     * a string holding JSON is ignored. A JSONException stops parsing at the failing key and is
     * swallowed.
     */
    public TCMessage(JSONObject obj) {
        try {

            if (!obj.isNull("id"))
                this.id = obj.getString("id");

            if (!obj.isNull("tag"))
                this.tag = obj.getString("tag");
            if (!obj.isNull("typechat")) {
                this.mChatType = obj.getInt("typechat");
            }

            this.fromId = obj.getString("fromid");
            this.toId = obj.getString("toid");
            // Names and heads are optional, as in the String constructor.
            if (!obj.isNull("fromname"))
                this.mFromName = obj.getString("fromname");
            if (!obj.isNull("fromhead"))
                this.mFromHead = obj.getString("fromhead");
            if (!obj.isNull("toname"))
                this.mToName = obj.getString("toname");
            if (!obj.isNull("tohead"))
                this.mToHead = obj.getString("tohead");
            if(!obj.isNull("fromextend")){
                Object fext =  obj.get("fromextend");
                if(fext instanceof JSONObject)
                {
                    JSONObject fextjson = (JSONObject)fext;
                    mFromExtend = fextjson.toString();
                    if(fextjson != null){
                        Iterator iter= fextjson.keys();
                        String key ;
                        while (iter.hasNext()){
                            key = (String)iter.next();
                            mFromExtendMap.put(key, fextjson.getString(key));
                        }
                    }
                    if(mFromExtendMap.isEmpty()){
                        mFromExtend = "";
                    }
                }
            }

            if(!obj.isNull("toextend")){
                Object  text = obj.get("toextend");
                if(text instanceof JSONObject)
                {
                    JSONObject textjson = (JSONObject)text;
                    mToExtend = textjson.toString();

                    if(textjson != null){
                        Iterator iter= textjson.keys();
                        String key ;
                        while (iter.hasNext()){
                            key = (String)iter.next();
                            mToExtendMap.put(key, textjson.getString(key));
                        }
                    }
                    if(mToExtendMap.isEmpty()){
                        mToExtend = "";
                    }
                }
            }

            // The text comes from toString rather than the received spelling, and an object with
            // no keys is reset to "" below, as with the sender and receiver blocks.
            if(!obj.isNull("extend")){
                Object text = obj.get("extend");
                if(text instanceof JSONObject)
                {
                    JSONObject textjson = (JSONObject)text;
                    mMsgExtend = textjson.toString();
                    if(textjson != null){
                        Iterator iter= textjson.keys();
                        String key ;
                        while (iter.hasNext()){
                            key = (String)iter.next();
                            mMsgExtendMap.put(key, textjson.getString(key));
                        }
                    }
                    if(mMsgExtendMap.isEmpty()){
                        mMsgExtend = "";
                    }
                }
            }

            if (!obj.isNull("time"))
                this.time = obj.getLong("time");

            if (!obj.isNull("typefile"))
                this.msgType = obj.getInt("typefile");

            String bodyextendstr = "";
            HashMap<String,String> bodyextend = new HashMap<String,String>();
            if(!obj.isNull("bodyextend")){
                // As in the String constructor, the text survives only when "bodyextend" is an
                // object with at least one key.
                bodyextendstr = obj.getString("bodyextend");
                Object text = obj.get("bodyextend");
                if(text instanceof JSONObject)
                {
                    JSONObject textjson = (JSONObject)text;
                    if(textjson != null){
                        Iterator iter= textjson.keys();
                        String key ;
                        while (iter.hasNext()){
                            key = (String)iter.next();
                            bodyextend.put(key, textjson.getString(key));
                        }
                    }
                }
            }
            if(bodyextend.isEmpty()){
                bodyextendstr = "";
            }

            // 1、21、22 均按文字消息处理
            if (msgType == 1 || msgType == 21
                    || msgType == 22) {
                // Same rule as the String constructor: a missing "content" throws and leaves no
                // text body.
                String text = obj.getString("content");
                this.mTextMessageBody = new TextMessageBody(text);
                this.mTextMessageBody.setExtendStr(bodyextendstr);
                this.mTextMessageBody.setExtendMap(bodyextend);
            } else if (msgType == 3) {
                if (!obj.isNull("voice")) {
                    Object text = obj.get("voice");
                    if(text instanceof JSONObject)
                    {
                        JSONObject voice = (JSONObject)text;

                        int len = 0;
                        if(!voice.isNull("time"))
                            len = voice.getInt("time");
                        String url = "";
                        if(!voice.isNull("url"))
                            url = voice.getString("url");

                        this.mVoiceMessageBody = new VoiceMessageBody(url, len);
                        this.mVoiceMessageBody.setExtendStr(bodyextendstr);
                        this.mVoiceMessageBody.setExtendMap(bodyextend);
                    }
                }
            } else if (msgType == 2) {
                if (!obj.isNull("image")) {
                    Object text = obj.get("image");
                    if(text instanceof JSONObject)
                    {
                        JSONObject image = (JSONObject)text;

                        String urlsmall = "";
                        if(!image.isNull("urlsmall"))
                            urlsmall = image.getString("urlsmall");
                        String urllarge = "";
                        if(!image.isNull("urllarge"))
                            urllarge = image.getString("urllarge");
                        String width = "0";
                        if(!image.isNull("width"))
                            width = image.getString("width");
                        String height = "0";
                        if(!image.isNull("height"))
                            height = image.getString("height");

                        this.mImageMessageBody = new ImageMessageBody();
                        this.mImageMessageBody.setImageUrlS(urlsmall);
                        this.mImageMessageBody.setImageUrlL(urllarge);
                        this.mImageMessageBody.setImageSWidth(width);
                        this.mImageMessageBody.setImageSHeight(height);
                        this.mImageMessageBody.setExtendStr(bodyextendstr);
                        this.mImageMessageBody.setExtendMap(bodyextend);
                    }
                }
            } else if (msgType == 4) {
                if (!obj.isNull("location")) {
                    Object text = obj.get("location");
                    if(text instanceof JSONObject)
                    {
                        JSONObject location = (JSONObject)text;
                        // getDouble also accepts numeric strings such as "31.2"; any other value
                        // throws and ends parsing.
                        double lat = location.getDouble("lat");
                        double lng = location.getDouble("lng");
                        String address = location.getString("address");
                        this.mLocationMessageBody = new LocationMessageBody(lat,
                                lng, address);
                        this.mLocationMessageBody.setExtendStr(bodyextendstr);
                        this.mLocationMessageBody.setExtendMap(bodyextend);
                    }
                }
            }else if (msgType == 9){
                if(!obj.isNull("file")){
                    Object text = obj.get("file");
                    if (text instanceof JSONObject){
                        JSONObject file = (JSONObject)text;
                        String fileName = file.getString("name");
                        long len = file.getLong("size");
                        String url = file.getString("url");
                        this.mFileMessageBody = new FileMessageBody();
                        this.mFileMessageBody.setFileName(fileName);
                        this.mFileMessageBody.setFileLen(len);
                        this.mFileMessageBody.setFileUrl(url);
                        this.mFileMessageBody.setExtendStr(bodyextendstr);
                        this.mFileMessageBody.setExtendMap(bodyextend);
                    }

                }
            }else if (msgType == 6){
                if(!obj.isNull("video")){
                    Object text = obj.get("video");
                    if (text instanceof JSONObject){
                        JSONObject video = (JSONObject)text;
                        String urlsmall = "";
                        if(!video.isNull("urlsmall"))
                            urlsmall = video.getString("urlsmall");
                        long len = 0;
                        if(!video.isNull("time"))
                            len = video.getLong("time");
                        String url = video.getString("url");
                        String width = "0";
                        if(!video.isNull("width"))
                            width = video.getString("width");
                        String height = "0";
                        if(!video.isNull("height"))
                            height = video.getString("height");
                        this.mVideoMessageBody = new VideoMessageBody();
                        this.mVideoMessageBody.setVideoThumbUrl(urlsmall);
                        this.mVideoMessageBody.setVideoLen(len);
                        this.mVideoMessageBody.setVideoUrl(url);
                        this.mVideoMessageBody.setThumbWidth(width);
                        this.mVideoMessageBody.setThumbHeight(height);
                        this.mVideoMessageBody.setExtendStr(bodyextendstr);
                        this.mVideoMessageBody.setExtendMap(bodyextend);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getToId() {
        return toId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public String getFromHead() {
        return mFromHead;
    }

    public String getToName() {
        return mToName;
    }

    public String getToHead() {
        return mToHead;
    }

    // 消息的ID
    public String getMessageID() {
        return id;
    }

    public String getMessageTag() {
        return tag;
    }

    public int getChatType() {
        return mChatType;
    }

    public int getAutoId() {
        return auto_id;
    }

    public int getMessageType() {
        return msgType;
    }

    // 消息的发送状态
    public int getSendState() {
        return sendState;
    }

    public int getReadState() {
        return readState;
    }

    public int getVoiceReadState() {
        return isReadVoice;
    }

    /**
     * This is the clock time from the no-argument constructor, the JSON "time" value (or 0 when it
     * was absent), or whatever setSendTime stored last.
     */
    public long getSendTime() {
        return time;
    }

    // 文字
    public TextMessageBody getTextMessageBody() {
        // Null unless parsing matched a text type, or a setter or addBody stored one; the same
        // holds for the other body getters.
        return mTextMessageBody;
    }

    // 音频(语音)
    public VoiceMessageBody getVoiceMessageBody() {
        return mVoiceMessageBody;
    }

    // 地理位置
    public LocationMessageBody getLocationMessageBody() {
        return mLocationMessageBody;
    }

    // 图片
    public ImageMessageBody getImageMessageBody() {
        return mImageMessageBody;
    }

    public FileMessageBody getFileMessageBody(){
        return mFileMessageBody;
    }
    public VideoMessageBody getVideoMessageBody() {
        return mVideoMessageBody;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName){
        this.mFromName = fromName;
    }

    public void setFromHead(String fromHead){
        this.mFromHead = fromHead;
    }

    public void setToName(String toName){
        this.mToName = toName;
    }

    public void setToHead(String toHead){
        this.mToHead = toHead;
    }

    public void setMessageID(String id) {
        this.id = id;
    }

    /**
     * Changes the equality key. A message already held in a HashSet, or used as a HashMap key, is
     * then looked up under the wrong hash; null makes hashCode throw.
     */
    public void setMessageTag(String tag) {
        this.tag = tag;
    }

    public void setAutoID(int auto_id) {
        this.auto_id = auto_id;
    }
    public void setSendState(int state) {
        sendState = state;
    }

    public void setReadState(int state) {
        readState = state;
    }

    public void setChatType(int state) {
        mChatType = state;
    }

    /**
     * Changes only the number; no body is built, converted or cleared.
     */
    public void setMessageType(int state) {
        msgType = state;
    }

    public void setVoiceReadState(int state) {
        isReadVoice = state;
    }

    public void setSendTime(long time) {
        this.time = time;
    }

    /**
     * Body setters don't clear the other bodies, so more than one body may be non-null at once.
     */
    public void setTextMessageBody(TextMessageBody body) {
        this.mTextMessageBody = body;
    }

    public void setVoiceMessageBody(VoiceMessageBody body) {
        this.mVoiceMessageBody = body;
    }

    public void setLocationMessageBody(LocationMessageBody body) {
        this.mLocationMessageBody = body;
    }

    public void setImageMessageBody(ImageMessageBody body) {
        this.mImageMessageBody = body;
    }

    public void setFileMessageBody(FileMessageBody mFileMessageBody){
        this.mFileMessageBody = mFileMessageBody;
    }

    public void setVideoMessageBody(VideoMessageBody body) {
        this.mVideoMessageBody = body;
    }

    /**
     * Stores the body in the field that matches its runtime type. Null and any other type are
     * ignored, and msgType is not updated.
     */
    public void addBody(Object body) {
        if (body instanceof TextMessageBody) {
            this.mTextMessageBody = (TextMessageBody) body;
        } else if (body instanceof VoiceMessageBody) {
            this.mVoiceMessageBody = (VoiceMessageBody) body;
        } else if (body instanceof LocationMessageBody) {
            this.mLocationMessageBody = (LocationMessageBody) body;
        } else if (body instanceof ImageMessageBody) {
            this.mImageMessageBody = (ImageMessageBody) body;
        }else if (body instanceof FileMessageBody) {
            this.mFileMessageBody = (FileMessageBody) body;
        }else if (body instanceof VideoMessageBody) {
            this.mVideoMessageBody = (VideoMessageBody) body;
        }
    }
    /**
     * 设置发送者扩展字符串
     * @param str 扩展字符串
     */
    public void setFromExtendStr(String str){
        // Sets the text only; the map keeps its old entries, so getFromExtendMap may no longer
        // match until setFromExtendMap is called.
        mFromExtend = str;
    }

    /**
     * 设置接收者扩展字符串
     * @param str 扩展字符串
     */
    public void setToExtendStr(String str){
        mToExtend = str;
    }
    /**
     * 设置发送者扩展数据
     */
    public void setFromExtendMap(HashMap<String, String> extendmap) {
        // Keeps the given map itself and, when it has entries, rebuilds the text, e.g. {vip=1}
        // gives {"vip":"1"}. A null or empty map leaves the old text as it was.
        this.mFromExtendMap = extendmap;
        if(this.mFromExtendMap != null && !this.mFromExtendMap.isEmpty()){
            JSONObject obj = new JSONObject(this.mFromExtendMap);
            mFromExtend = obj.toString();
        }
    }
    /**
     * 设置接收者扩展数据
     */
    public void setToExtendMap(HashMap<String, String> extendmap) {
        // Same as setFromExtendMap, for the receiver block.
        this.mToExtendMap = extendmap;
        if(this.mToExtendMap != null && !this.mToExtendMap.isEmpty()){
            JSONObject obj = new JSONObject(this.mToExtendMap);
            mToExtend = obj.toString();
        }
    }

    /**
     * 设置消息扩展字符串
     */
    public void setMessageExtendStr(String str){
        // Like setFromExtendStr, this leaves the map untouched.
        mMsgExtend = str;
    }
    /**
     * 设置消息扩展数据
     */
    public void setMsgExtendMap(HashMap<String, String> extendmap) {
        // Same as setFromExtendMap, for the message block; an empty map does not clear the text.
        this.mMsgExtendMap = extendmap;
        if(this.mMsgExtendMap != null && !this.mMsgExtendMap.isEmpty()){
            JSONObject obj = new JSONObject(this.mMsgExtendMap);
            mMsgExtend = obj.toString();
        }
    }

    /**
     * 获得发送者扩展数据
     */
    public HashMap<String, String> getFromExtendMap(){
        // Returns the stored map itself, so changes made through it alter this message's map but
        // not the text from getFromExtendStr. It returns null after setFromExtendMap(null).
        return mFromExtendMap;
    }
    /**
     * 获得接收者扩展数据
     */
    public HashMap<String, String> getToExtendMap(){
        return mToExtendMap;
    }
    /**
     * 获得消息扩展数据
     */
    public HashMap<String, String> getMsgExtendMap(){
        return mMsgExtendMap;
    }
    /**
     * 获得发送者扩展字段
     */
    public String getFromExtendStr(){
        // After parsing, this is "" when the block was missing, was not an object, or had no keys.
        return mFromExtend;
    }
    /**
     * 获得接收者扩展字段
     */
    public String getToExtendStr(){
        return mToExtend;
    }

    /**
     * 获得消息扩展字段
     */
    public String getMessageExtendStr(){
        // From the String constructor this is the text as received; from the JSONObject
        // constructor or setMsgExtendMap it is JSONObject's own serialization.
        return mMsgExtend;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean isTime) {
        this.isShowTime = isTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
