/*
 * Builds and publishes a post made of trimmed text, up to MAX_IMAGE picked images or videos, an
 * optional map location, a visibility choice, reminded contacts and one type-dependent toggle.
 * Each option row opens another screen with startActivityForResult, and onActivityResult copies
 * the returned values into fields and labels. The text watcher and the image result both call
 * changeSendState, which sets isCanSend and the publish button's background. Tapping publish runs
 * releaseCircle, which builds request parameters on a worker thread, compresses each file and
 * makes the blocking request. The outcome is handed to mHandler, which either shows an error or
 * posts an update event and closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.services.core.PoiItem;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.adapter.AddImageAdapter;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ImageBean;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.net.LoveLifeException;
import com.iceteck.silicompressorr.SiliCompressor;
import com.nanchen.compresshelper.CompressHelper;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircleFriednSendActivity extends IndexActivity
{
    /**
     * Request code for the map picker; the four request codes must stay distinct because
     * onActivityResult dispatches on them.
     */
    private final static int RESQUEST_CODE_MAP = 1;
    private EditText            et_content;//输入内容

    private String              content;

    private GridView            gridview;

    private AddImageAdapter     addImageAdapter;

    /**
     * Static, so one value is shared by every instance; initeView overwrites it with 1 when type
     * is 1 and with 9 otherwise, and both the picker limit and the add-tile removal read it.
     */
    public static int           MAX_IMAGE      = 9;

    private String              lat;

    private String              lng;

    private String              city;

    private String              address;

    private TextView            tv_one, tv_two, tv_three, tv_four, tv_content_three, tv_content_four;

    private ImageView           iv_check, iv_four;

    /**
     * Stays -1 until initeView sets it to 0 for type 0; the rl_four row then flips it between 0
     * and 1, and it is sent only when type is 0.
     */
    private int                 sync_square    = -1;                      //同步到广场
    /**
     * Set to 0 by initeView for type 1 and flipped between 0 and 1 by rl_four; sent only when type
     * is not 0.
     */
    private int                 is_shield_friend = -1;               //屏蔽好友

    /**
     * Recomputed by changeSendState; onClick ignores the publish tap while it is false.
     */
    private boolean             isCanSend;                                //能否点击发送

    /**
     * Read from the launching intent's "type" extra, defaulting to 0; type 1 hides the contact
     * row, allows one image and requires a file before sending.
     */
    private int type;

    /**
     * Placeholder entry (flag true, no Uri) that stands for the add tile inside filepath, so the
     * number of real items is filepath.size() minus one while it is present.
     */
    private ImageBean           deleteImageBean;

    /**
     * The same list is handed to AddImageAdapter, so changes here must be followed by
     * notifyDataSetChanged.
     */
    private List<ImageBean>     filepath       = new ArrayList<ImageBean>();
    private static final int        REQUEST_CODE=2;//选择图片
    private static final int REQUEST_LOOK_CODE = 3; //谁可见返回code


    //谁可见
    private int look_type = 1; //可见类别 1:全部可见 2:仅自己可见 3:选中朋友可见 4：选中朋友不可见
    /**
     * Comma-joined uids from the contact picker with no trailing comma; sent only when non-empty.
     */
    private String remind_uids;
    private static final int REQUEST_LOOK_CODE_TWO = 4; //选择联系人
    /**
     * Display names returned by the visibility screen; passed back to that screen so it can show
     * the current choice.
     */
    private String userNames = "";
    /**
     * Uids for visibility 3 or 4; releaseCircle sends them only for those two values.
     */
    private String ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_friedn_send);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code that started the sub-screen.
        switch (requestCode)
        {
            case REQUEST_CODE:

                if (resultCode == RESULT_OK)
                {

                    // Uri 路径数组
                    List<Uri> uris= Matisse.obtainResult(data);

                    for(Uri imageUrl : uris) {
                        // Once the list holds MAX_IMAGE entries the placeholder is dropped so the
                        // add tile disappears. Example with MAX_IMAGE 9, placeholder plus 7 images
                        // and 2 picked: the first add makes 9 entries; before the second the size
                        // is 9, so the placeholder is removed and the second add leaves 9 real
                        // images. Removing an absent placeholder leaves the list unchanged.
                        if(filepath.size()>= MAX_IMAGE)//删除  添加按钮
                        {
                            filepath.remove(deleteImageBean);
                        }
                        filepath.add(new ImageBean(false,imageUrl));
                    }
                    addImageAdapter.notifyDataSetChanged();

                }
                // Runs even when the picker was cancelled, so the button state is always
                // refreshed.
                changeSendState();
                break;
            case RESQUEST_CODE_MAP:

                if (data != null && RESULT_OK == resultCode)
                {
                    Bundle b = data.getExtras();
                    if (b != null)
                    {
                        // The map screen returns an AMap PoiItem under "locationInfo"; without it
                        // a toast is shown and nothing is stored.
                        PoiItem mLoaction = data.getParcelableExtra("locationInfo");
                        if (mLoaction == null)
                        {
                            new XZToast(mContext, mContext.getResources().getString(R.string.get_location_failed));
                            return;
                        }
                        // Latitude and longitude are turned into strings by concatenating with "";
                        // only lat, lon and city are read back from the MapInfo, while the address
                        // comes from the POI title.
                        MapInfo mMapInfo = new MapInfo(mLoaction.getProvinceName(), mLoaction
                                .getCityName(), mLoaction.getAdName(), mLoaction.getSnippet(), "", mLoaction
                                .getLatLonPoint().getLatitude()
                                + "", mLoaction.getLatLonPoint().getLongitude() + "");

                        lat = mMapInfo.getLat();
                        lng = mMapInfo.getLon();
                        city = mMapInfo.getCtiy();
                        address = mLoaction.getTitle();
                        tv_one.setText(mLoaction.getTitle());

                    }
                }

                break;
            case REQUEST_LOOK_CODE: //谁可见
                if ((resultCode == RESULT_OK) && (data != null)) {
                    // Falls back to 1 (everyone) when the extra is missing; ids is replaced only
                    // for 3 or 4, so for 1 or 2 it keeps its old value, which is then not sent.
                    look_type = data.getIntExtra("type", 1);
                    userNames = data.getStringExtra("content");
                    if (look_type == 3) {
                        ids = data.getStringExtra("section_uids");
                    } else if (look_type == 4) {
                        ids = data.getStringExtra("no_look_uids");
                    }

                    // Names are written only when non-empty; the switch below then decides whether
                    // the line is shown, hiding it for 1 and 2.
                    if (!TextUtils.isEmpty(userNames))
                        tv_content_three.setText(userNames);
                    tv_content_three.setVisibility(View.VISIBLE);
                    switch (look_type) {
                        case 1:
                            tv_two.setText("所有朋友可见");
                            tv_two.setTextColor(Color.parseColor("#ff333333"));
                            tv_content_three.setVisibility(View.GONE);
                            break;
                        case 2:
                            tv_two.setText("仅自己可见");
                            tv_two.setTextColor(Color.parseColor("#ff333333"));
                            tv_content_three.setVisibility(View.GONE);
                            break;
                        case 3:
                            tv_two.setText("选中的朋友可见");
                            tv_two.setTextColor(Color.parseColor("#28a236"));
                            tv_content_three.setTextColor(Color.parseColor("#28a236"));
                            tv_content_three.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            tv_two.setText("选中的朋友不可见");
                            tv_content_three.setVisibility(View.VISIBLE);
                            tv_two.setTextColor(Color.parseColor("#ff0000"));
                            tv_content_three.setTextColor(Color.parseColor("#ff0000"));
                            break;
                    }
                }
                break;
            case REQUEST_LOOK_CODE_TWO:
                if (data != null && RESULT_OK == resultCode)
                {
                    // Cleared before parsing so a new selection replaces the previous one instead
                    // of adding to it.
                    remind_uids = "";
                    String userName = "";
                    String team_selectUsers = data.getStringExtra("selectUsers");
                    List<TeamMember> mTeamMembers = null;
                    //解析json串
                    if (!TextUtils.isEmpty(team_selectUsers))
                        mTeamMembers = JSONArray.parseArray(team_selectUsers, TeamMember.class);
                    if (mTeamMembers != null && mTeamMembers.size() > 0) {
                        for (TeamMember mTeamMember : mTeamMembers) {
                            remind_uids += mTeamMember.getUid() + ",";
                            userName += mTeamMember.getName() + ",";
                        }
                        if (remind_uids != null && remind_uids.length() > 0) {
                            // Drops the trailing comma, e.g. uids 12 and 34 build "12,34," and end
                            // as "12,34".
                            remind_uids = remind_uids.substring(0, remind_uids.length() - 1);
                        }
                        if (userName != null && userName.length() > 0) {
                            userName = userName.substring(0, userName.length() - 1);
                        }

                        tv_three.setTextColor(Color.parseColor("#28a236"));
                        tv_content_four.setText(userName);
                    } else {
                        // An empty selection resets the colour and text; remind_uids stays empty
                        // and is therefore not sent.
                        tv_three.setTextColor(Color.parseColor("#ff333333"));
                        tv_content_four.setText("");
                    }
                }
                break;
        }
    }

    @Override
    public void setupViews()
    {
        // Read before initeView because initeView branches on it.
        type = getIntent().getIntExtra("type", 0);
        setRightButtonTextTitle(R.drawable.black_back_icon, "发布", "");
        right_text.setText("发布");
        right_text.setBackground(mContext.getResources().getDrawable(R.drawable.blue_light_bg_3));
        this.initeView();
    }

    private void initeView()
    {
        et_content = (EditText) findViewById(R.id.et_content);
        gridview = (GridView) findViewById(R.id.gridview);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        tv_content_three = (TextView) findViewById(R.id.tv_content_three);
        tv_content_four = (TextView) findViewById(R.id.tv_content_four);

        // The activity itself handles these row clicks in onClick.
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);

        // Type 1 has no contact-reminder row, so remind_uids can never be filled for it.
        if (type == 1)
        {
            findViewById(R.id.rl_three).setVisibility(View.GONE);
        }

        et_content.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Trimmed so whitespace-only text counts as empty and keeps publishing disabled.
                content = et_content.getText().toString();
                if (content != null)
                {
                    content = content.trim();
                }
                changeSendState();
            }
        });

        // Chooses which toggle rl_four controls and how many images may be picked; the untouched
        // toggle keeps -1 and is never sent.
        if (type == 1)
        {
            is_shield_friend = 0;
            iv_four.setImageDrawable(getResources().getDrawable(R.drawable.send_circle_four));
            tv_four.setText("屏蔽好友");
            MAX_IMAGE = 1;
        } else
        {
            MAX_IMAGE = 9;
            sync_square = 0;
            iv_four.setImageDrawable(getResources().getDrawable(R.drawable.send_circle_five));
            tv_four.setText("同步到广场");
        }

        deleteImageBean=new ImageBean(true,null);

        // Added as the only entry before the adapter is built, so the grid starts with just the
        // add tile.
        filepath.add(deleteImageBean);
        addImageAdapter = new AddImageAdapter(this ,filepath);
        addImageAdapter.setDeletImageBean(deleteImageBean);

        addImageAdapter.setOnclickItemLister(new ListOnclickLister() {
            @Override
            public void onclick(View v, int position) {
                // Free slots equal MAX_IMAGE minus the real items (size minus the placeholder),
                // e.g. 9 - (4 - 1) = 6; with none left the picker is not opened.
                int k=MAX_IMAGE-(filepath.size()-1);
                if(k<=0)
                {
                    return;
                }
                // Opens the Matisse picker for all media types with numbered selection, at most k
                // items and camera capture; thumbnails load through Glide and the result returns
                // with REQUEST_CODE.
                Matisse.from(CircleFriednSendActivity.this)
                        .choose(MimeType.ofAll())
                        .countable(true)
                        .maxSelectable(k)
                        .capture(true)//是否需要拍照
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_CODE);
            }
        });
        gridview.setAdapter(addImageAdapter);
    }

    /**
     * 改变发送状态
     */
    private void changeSendState()
    {
        // Rules: trimmed text is always required; type 0 needs nothing else, any other type also
        // needs at least one file from the adapter.
        isCanSend = false;
        if (!TextUtils.isEmpty(content))
        {
            if (type == 0)
            {
                isCanSend = true;
            } else
            {
                if (addImageAdapter.getFiles() != null && addImageAdapter.getFiles().size() > 0)
                {
                    isCanSend = true;
                }
            }
        }
        if (isCanSend)
        {
            right_text.setBackground(mContext.getResources().getDrawable(R.drawable.blue_bg_3));
        } else
        {
            right_text.setBackground(mContext.getResources().getDrawable(R.drawable.blue_light_bg_3));
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Base handling runs first, and the keyboard is hidden before any row opens another
        // screen.
        super.onClick(v);
        hideKeyboard();
        switch (v.getId())
        {
            case R.id.rightlayout:
                // Tapping publish while disabled does nothing.
                if (isCanSend)
                {
                    releaseCircle();
                }
                break;
            case R.id.leftlayout:
                finish();
                break;

            case R.id.rl_one:
                intent = new Intent(CircleFriednSendActivity.this, MapActivity.class);
                startActivityForResult(intent, RESQUEST_CODE_MAP);
                break;
            case R.id.rl_two:
                // The current choice and names go along so the visibility screen starts from them.
                intent = new Intent(mContext, CircleFriednLookActivity.class);
                intent.putExtra("type",look_type);
                intent.putExtra("content", userNames);
                startActivityForResult(intent, REQUEST_LOOK_CODE);
                break;
            case R.id.rl_three:
                intent = new Intent(mContext, SelectUserActivity.class);
                // SelectUserActivity is opened with its type extra set to 5; its JSON result is
                // handled under REQUEST_LOOK_CODE_TWO.
                intent.putExtra("type", 5);
                intent.putExtra("title", "选择联系人");
                startActivityForResult(intent, REQUEST_LOOK_CODE_TWO);
                break;
            case R.id.rl_four:

                // Flips whichever flag belongs to the current type between 0 and 1 and mirrors it
                // in the check icon; the first tap turns it on since both start at 0.
                if (type == 0)
                {
                    if (sync_square == 1)
                    {
                        sync_square = 0;
                        iv_check.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.check_gender_un_check));
                    } else
                    {
                        sync_square = 1;
                        iv_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                    }
                } else
                {//屏蔽好友 1 屏蔽，0，不屏蔽
                    if (is_shield_friend == 1)
                    {
                        iv_check.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.check_gender_un_check));
                        is_shield_friend = 0;
                    }else {
                        iv_check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_gender_check));
                        is_shield_friend = 1;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 发布消息
     */
    private void releaseCircle()
    {
        // Checked on the calling thread so an offline tap shows a toast without starting the
        // worker.
        if (!Common.getNetWorkState())
        {
            new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
            return;
        }
        // Compression and the request block, so they run on a worker thread and report back
        // through the handlers.
        Thread networkThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Shows progress text through mBaseHandler before any parameter is built.
                    Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
                    List<ParamsKey> params = new ArrayList<ParamsKey>();
                    String uid = Common.getUid(mContext);
                    if(TextUtils.isEmpty(uid))
                    {
                        new XZToast(mContext,"请登录");
                        return;
                    }
                    params.add(new ParamsKey(false, "uid", uid));
                    params.add(new ParamsKey(false, "token", Common.getToken(mContext)));

                    // Location fields are optional and are added only after a place was picked.
                    if (!TextUtils.isEmpty(lat))
                    {
                        params.add(new ParamsKey(false, "lat", lat));
                    }

                    if (!TextUtils.isEmpty(lng))
                    {
                        params.add(new ParamsKey(false, "lng", lng));
                    }
                    if (!TextUtils.isEmpty(lat))
                    {
                        params.add(new ParamsKey(false, "city", city));
                    }
                    if (!TextUtils.isEmpty(address))
                    {
                        params.add(new ParamsKey(false, "address", address));
                    }
                    params.add(new ParamsKey(false, "content", content));
                    params.add(new ParamsKey(false, "type", type + ""));


                    // Only one toggle is sent, chosen by type, matching the one initeView set up.
                    if (type == 0)
                    {
                        params.add(new ParamsKey(false, "sync_square", sync_square + ""));

                    } else
                    {
                        params.add(new ParamsKey(false, "is_shield_friend", is_shield_friend + ""));

                    }

                    // The screen's values 1 to 4 are sent shifted down by one, e.g. 3 (selected
                    // friends can see) is sent as "2".
                    params.add(new ParamsKey(false, "look_type", look_type - 1 + ""));

                    // The same ids field is sent under a key that depends on whether the list
                    // allows or excludes viewers.
                    if (look_type == 3) {//仅选中的人可见
                        params.add(new ParamsKey(false, "section_uids", ids + ""));
                    }
                    if (look_type == 4) {//不给谁看
                        params.add(new ParamsKey(false, "no_look_uids", ids + ""));
                    }

                    if (!TextUtils.isEmpty(remind_uids)) {
                        params.add(new ParamsKey(false, "remind_uids", remind_uids + ""));
                    }

                    List<MorePicture> mMorePictures = new ArrayList<MorePicture>();
                    List<File> files=addImageAdapter.getFiles();
                    if (files!= null && files.size() > 0)
                    {
                        // Each file is compressed before upload: videos with SiliCompressor under
                        // a name from fixFileName, others with CompressHelper at quality 90. Parts
                        // are named image1, image2 and so on in list order, whatever their kind.
                        int i=0;
                            for(File file :files)
                            {
                                String photo=file.getPath();
                                if(FeatureFunction.isVideo(photo))
                                {
                                    photo = SiliCompressor.with(CircleFriednSendActivity.this).compressVideo(photo, FeatureFunction.fixFileName(photo));
                                }else
                                {
                                    photo =new CompressHelper.Builder(mContext).setQuality(90).build().compressToFile(file).getPath();
                                }

                                i++;
                                mMorePictures.add(new MorePicture("image"+i,photo));
                            }

                    }
                    if (mMorePictures != null && mMorePictures.size() > 0) {
                        // All compressed files travel as one parameter holding the list of named
                        // parts.
                        params.add(new ParamsKey(false, "image", mMorePictures));
                    }
                    // The result is handed to mHandler with code 11121, then mBaseHandler gets
                    // 69907, the same message the general failure branch sends.
                    AppState mAppState = Common.getLoveLifeInfo().releaseCircle(params);
                    Common.sendMsg(mHandler, 11121, mAppState);
                    mBaseHandler.sendEmptyMessage(69907);
                } catch (LoveLifeException e)
                {
                    e.printStackTrace();
                    // The exception's status code is used as a string resource id for the message
                    // shown through mBaseHandler.
                    Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(
                            e.getStatusCode()));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    mBaseHandler.sendEmptyMessage(69907);
                    // An empty 11121 message leaves msg.obj null, so mHandler shows the generic
                    // commit error.
                    mHandler.sendEmptyMessage(11121);
                }
            }
        };
        networkThread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 11121:// 发布返回请求结果
                    // Null comes from the failure branch of releaseCircle and only shows the
                    // generic error.
                    AppState mAppState = (AppState) msg.obj;
                    // 请求返回页面没有信息
                    if (mAppState == null)
                    {
                        new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
                        return;
                    }
                    String error = mAppState.errorMsg;
                    // Code 0 means success; otherwise the server's errorMsg is shown, or the
                    // generic text when it is null or empty.
                    if (mAppState.code != 0)
                    {
                        if (error == null || error.equals(""))
                        {
                            error = mContext.getResources().getString(R.string.commit_data_error);
                        }

                        new XZToast(mContext, error);
                    } else
                    {
                        // Subscribers to UpdateFriednCircle get the event before this screen
                        // closes.
                        EventBus.getDefault().post(new UpdateFriednCircle());
                        new XZToast(mContext, "发布成功");
                        finish();
                    }

                    break;
            }

        }
    };

    private void getVideo()
    {
        // Opens the system chooser for any video content and expects the result under request code
        // 125.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, mContext.getResources().getString(R.string.choose_video)),
                125);
    }
}
