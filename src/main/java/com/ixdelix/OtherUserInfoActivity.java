/*
 * Shows another user's profile, chosen by the "fuid" intent extra, and lets the viewer open a chat
 * or send a friend request. setupViews binds the views, routes clicks to onClick and calls
 * getUserData. getUserData posts uid, token and fuid, parses a non-empty "data" field into user
 * and passes it to setUserData. setUserData picks a stranger or friend layout from is_friend and
 * is_tmp and sets isFriend, which onClick reads to choose between opening a chat and sending a
 * request. Two EventBus user-update events re-run the fetch, so the page refreshes while it is
 * open.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherUserInfoActivity extends IndexActivity {
    ImageView iv_head;
    TextView tv_name;
    TextView tv_nick_name;//昵称
    TextView tv_friend;
    LinearLayout ll_tag;
    LinearLayout ll_from;
    LinearLayout ll_sign;
    TextView tv_sign;//个性签名内容
    TextView tv_area;//地区
    TagFlowLayout id_flowlayout;//个人标签，用户自定义
    RelativeLayout rl_friend_circle;
    GridView gridview;//朋友圈动态图片集合
    ImageView iv_chat;
    TextView tv_chat,tv_member_type,tv_number;
    RelativeLayout rl_chat,rl_video_chat;
    /**
     * type is sent as add_type by addFriend. is_add_friend defaults to 1, which makes the stranger
     * button read as a temporary-friend request.
     */
    private int type,is_add_friend;
    /**
     * Id of the profiled user, read from the intent. It is sent with every request and passed to
     * each follow-up screen.
     */
    private String fuid;
    /**
     * Stays null until the first fetch succeeds and parses; onClick checks it before using its
     * fields.
     */
    private User user;
    LinearLayout ll_member_type;
    /**
     * Starts false, so until setUserData runs, the chat row takes the friend-request path and the
     * settings button only shows a toast.
     */
    boolean isFriend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_info_view);
        // Registering here pairs with unregistering in onDestroy, so the handlers below only run
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both events lead to a refetch. ThreadMode.MAIN keeps the dialog and view updates in
     * getUserData on the main thread.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserEvent event){
        getUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserList event){
        getUserData();
    }
    @Override
    public void setupViews() {
        // fuid has no default and stays null if the extra is absent. type defaults to 0 and
        // is_add_friend to 1.
        this.fuid = getIntent().getStringExtra("fuid");
        type = getIntent().getIntExtra("type",0);
        is_add_friend = getIntent().getIntExtra("is_add_friend",1);
        // mRightBtn is the title bar's more button. setUserData hides it and shows it again only
        // for friends.
        setTitleContent(R.drawable.black_back_icon,R.drawable.near_more, "");
        mRightBtn =  (ImageView)findViewById(R.id.right_btn);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_nick_name = (TextView)findViewById(R.id.tv_nick_name);//昵称
        tv_member_type = (TextView)findViewById(R.id.tv_member_type);
        tv_number = (TextView)findViewById(R.id.tv_number);
        tv_area = (TextView)findViewById(R.id.tv_area);
        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        id_flowlayout = (TagFlowLayout)findViewById(R.id.id_flowlayout);//个人标签，用户自定义
        tv_friend = (TextView)findViewById(R.id.tv_friend);//朋友圈或广场
        rl_friend_circle = (RelativeLayout)findViewById(R.id.rl_friend_circle);
        gridview = (GridView)findViewById(R.id.gridview);//朋友圈动态图片集合
        gridview.setClickable(false);
        gridview.setFocusable(false);
        ll_sign = (LinearLayout)findViewById(R.id.ll_sign);
        tv_sign = (TextView)findViewById(R.id.tv_sign);//个性签名内容
        ll_from = (LinearLayout)findViewById(R.id.ll_from);
        rl_chat = (RelativeLayout)findViewById(R.id.rl_chat);
        iv_chat = (ImageView)findViewById(R.id.iv_chat);
        tv_chat = (TextView)findViewById(R.id.tv_chat);
        rl_video_chat = (RelativeLayout)findViewById(R.id.rl_video_chat);

        ll_member_type = (LinearLayout)findViewById(R.id.ll_member_type);
        // These four views, plus the title bar's leftlayout and rightlayout, are handled by id in
        // onClick.
        iv_head.setOnClickListener(this);
        rl_friend_circle.setOnClickListener(this);
        rl_chat.setOnClickListener(this);
        rl_video_chat.setOnClickListener(this);
        // The first fetch runs only after every view is bound, because setUserData writes straight
        // into them.
        getUserData();
    }

    /**
     * 获取用户资料
     */
    public void getUserData() {
        Map<String,String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("fuid", fuid);
        // Each path out of the request, error or completion, hides this dialog before anything
        // else.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject s) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("用户资料",s.toString());
                // A missing, empty or "[]" data field means the user does not exist. A toast is
                // shown and user keeps its previous value.
                if(TextUtils.isEmpty(s.getString("data"))||s.getString("data").equals("[]"))
                {
                    new XZToast(mContext,"用户不存在");
                    return;
                }
                // setUserData runs only when fastjson produced a User, so it can read user without
                // a null check.
                user = JSONObject.parseObject(s.getString("data"),User.class);
                if(user != null)
                   setUserData();
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.USER_INFO, map);
    }

    /**
     * Sends a friend request with an empty remark and add_type taken from the "type" extra. The
     * server's message is shown as a toast.
     */
    public void addFriend()
    {
        Map<String,String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("fuid", fuid);
        map.put("remark", "");
        map.put("add_type", type+"");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject s) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // The toast text is errorMsg from the AppState built from the response's state
                // field.
                AppState appState = new AppState(s.getString("state"));
                String msg = "申请成功";
                if(appState != null)
                    msg = appState.errorMsg;
                new XZToast(mContext,msg);
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.ADD_FRIEND, map);
    }

    /**
     * Like addFriend but without remark or add_type, sent to the temporary-friend endpoint.
     * onClick picks it when the button text contains "临时".
     */
    public void addTempFriend()
    {
        Map<String,String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("fuid", fuid);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject s) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                AppState appState = new AppState(s.getString("state"));
                String msg = "申请成功";
                if(appState != null)
                    msg = appState.errorMsg;
                new XZToast(mContext,msg);
            }
        }, "https://www.app-server.example/index.php" + GlobalInterface.ADD_TMP_FRIEND, map);
    }

    /**
     * Chooses the layout from two flags. The stranger branch runs only when neither is_friend nor
     * is_tmp is 1. For example, is_friend=0 with is_tmp=1 still takes the friend branch and shows
     * the "临时好友" label.
     */
    private void setUserData() {
       int is_friend = user.is_friend;
        int is_tmp = user.is_tmp;
        if(user.sign != null)
            tv_sign.setText(user.sign);
        else
            tv_sign.setText("");
        if(user.head != null)
        GlideUtils.loadHeadRadius(mContext,user.head,iv_head,5);
        if(user.name != null)
            tv_name.setText(user.name);//用户名字
        else
            tv_name.setText("");
        // A friend remark replaces the name in tv_name, and the real name moves to the nickname
        // line. The name set just above is overwritten in this case.
        if(!TextUtils.isEmpty(user.friend_remark)){
            tv_name.setText(user.friend_remark);
            tv_nick_name.setText("昵称:"+user.name);
            tv_nick_name.setVisibility(View.VISIBLE);
        }else{
            tv_nick_name.setVisibility(View.GONE);
            if(user.name != null)
               tv_name.setText(user.name);
            else
                tv_name.setText("");
        }
        // An empty or null city hides the area line. The placeholder text is set but stays hidden.
        if(!TextUtils.isEmpty(user.city)){
            tv_area.setVisibility(View.VISIBLE);
            tv_area.setText("地区:"+user.city);
        }else{
            tv_area.setVisibility(View.GONE);
            tv_area.setText("地区:未知星球");
        }
        mRightBtn.setVisibility(View.GONE);
        if(is_friend!= 1 && is_tmp != 1)//不是好友
        {
            isFriend = false;
            ll_member_type.setVisibility(View.GONE);
            ll_tag.setVisibility(View.GONE);
            tv_friend.setText("广场");
            //广场
            int s_brtk = user.s_brtk;//0可见，1不可见
            int s_bkt  = user.s_bkt;//0可见，1不可见
            if(s_brtk == 0 && s_bkt == 0){
                rl_friend_circle.setVisibility(View.VISIBLE);
                  List<String> listUrl = user.square;
                // Only the first four URLs are shown. For example, 7 URLs become subList(0,4),
                // indexes 0 to 3, which is a view over user.square rather than a new list.
                if(listUrl.size()>4)
                    listUrl = listUrl.subList(0,4);
                if(listUrl.size() > 0){
                    gridview.setAdapter(new CommonAdapter<String>(mContext,R.layout.image_item,listUrl) {
                        @Override
                        protected void convert(ViewHolder holder, String s, int position) {
                            ImageView imageView = holder.getView(R.id.iv_head);
                            if(!TextUtils.isEmpty(s))
                                GlideUtils.load(mContext,s,imageView);

                        }
                    });

                    // The tapped position is ignored; every tap opens the full list. Here
                    // tv_friend reads "广场", so the tap goes to SquareOhterInfoActivity.
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(tv_friend.getText().toString().equals("朋友圈"))
                            {
                                startActivity(new Intent(mContext, CircleFriendListActivity.class).putExtra("fuid",fuid));
                            }else{
                                startActivity(new Intent(mContext,SquareOhterInfoActivity.class).putExtra("fuid",fuid));
                            }
                        }
                    });
                    gridview.setVisibility(View.VISIBLE);
                }else
                    gridview.setVisibility(View.GONE);
            }else
                rl_friend_circle.setVisibility(View.GONE);

            // A stranger sees only the request row, without an icon. With is_add_friend at its
            // default of 1, the label becomes "添加临时好友", and onClick routes on that text.
            ll_from.setVisibility(View.GONE);
            rl_chat.setVisibility(View.VISIBLE);
            tv_chat.setText("添加好友");
            iv_chat.setVisibility(View.GONE);
            rl_video_chat.setVisibility(View.GONE);
            if(is_add_friend == 1)
                tv_chat.setText("添加临时好友");
        }else{
            // The uid is shown as the account number only when present.
            if(user.uid != null){
                tv_number.setText("差聚号:"+user.uid);
                tv_number.setVisibility(View.VISIBLE);
            }
             mRightBtn.setVisibility(View.VISIBLE);
            // isFriend is set to true here and to false in the stranger branch. It gates both the
            // chat action and the settings button, so each refresh sets it from the fetched data.
            isFriend = true;
            //是好友
            if(is_tmp == 1 ){
                ll_member_type.setVisibility(View.VISIBLE);
                tv_member_type.setText("临时好友");
            }else
                ll_member_type.setVisibility(View.GONE);

             ll_tag.setVisibility(View.VISIBLE);
               rl_friend_circle.setVisibility(View.VISIBLE);
                tv_friend.setText("朋友圈");
                // Fills the tag flow from the comma-separated user_label string.
                initChildView(user.user_label);
                int c_brtk = user.c_brtk;
                int s_bkt  = user.s_bkt;
                // The circle preview is gated by c_brtk and the same s_bkt flag used for the
                // square, and is capped at four like the square.
                if(c_brtk == 0 && s_bkt == 0){
                    rl_friend_circle.setVisibility(View.VISIBLE);
                    List<String> listUrl = user.circle;
                    if(listUrl.size()>4)
                        listUrl = listUrl.subList(0,4);
                    if(listUrl.size() > 0){
                        gridview.setAdapter(new CommonAdapter<String>(mContext,R.layout.image_item,listUrl) {
                            @Override
                            protected void convert(ViewHolder holder, String s, int position) {
                                ImageView imageView = holder.getView(R.id.iv_head);
                                if(!TextUtils.isEmpty(s))
                                    GlideUtils.load(mContext,s,imageView);
                            }
                        });

                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(tv_friend.getText().toString().equals("朋友圈"))
                                {
                                    startActivity(new Intent(mContext, CircleFriendListActivity.class).putExtra("fuid",fuid));
                                }else{
                                    startActivity(new Intent(mContext,SquareOhterInfoActivity.class).putExtra("fuid",fuid));
                                }
                            }
                        });
                        gridview.setVisibility(View.VISIBLE);
                    }else
                        gridview.setVisibility(View.GONE);
                }else
                    rl_friend_circle.setVisibility(View.GONE);

            // Friends get a "发消息" chat row, the video row and the from section. isFriend, set
            // above, makes the chat row open a session.
            rl_chat.setVisibility(View.VISIBLE);
                ll_from.setVisibility(View.VISIBLE);
            tv_chat.setText("发消息");
            rl_video_chat.setVisibility(View.VISIBLE);


    }
    }


    /**
     * Splits on commas, so "a,b" gives two tags. A null or empty label gives an empty list, and
     * the adapter then shows no tags. String.split drops trailing empty pieces, so "a,b," also
     * gives two tags, while "a,,b" gives three, one of them empty.
     */
    private void initChildView(String user_label) {

        final List<String> listLabel = new ArrayList<>();
        if(!TextUtils.isEmpty(user_label))
        {
            String[] labels =  user_label.split(",");
            for(String str:labels){
                listLabel.add(str);
            }
        }
        id_flowlayout.setAdapter(new TagAdapter<String>(listLabel)
        {
            @Override
            public View getView(FlowLayout parent, int position, String s)
            {
                // Inflating against id_flowlayout without attaching lets the layout params apply
                // while the TagFlowLayout adds the view itself.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.user_tag_text,id_flowlayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first and the keyboard is hidden, then the view id
        // picks the action.
        super.onClick(view);
        hideKeyboard();
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rl_chat:
                // For friends, an existing chat session for fuid with chat type 100 is reused.
                // Otherwise a new one is built from the loaded user, with is_friend stored under
                // "isfollow" in its extension map.
                if(isFriend){
                    // Needs user loaded with a non-empty uid; otherwise the user-missing toast is
                    // shown.
                    if(user!= null && !TextUtils.isEmpty(user.uid)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ChatUserActivity.class);
                        TCSession session = TCChatManager.getInstance().getSessionByID(fuid,100);
                        if (session == null) {
                            session = new TCSession();
                            session.setChatType(100);
                            session.setSessionName(user.name);
                            session.setSessionHead(user.head);
                            session.setFromId(user.uid);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("isfollow",String.valueOf(user.is_friend));
                            session.setExtendMap(map);
                        }
                        intent.putExtra("session", session);
                        startActivity(intent);
                    }else
                        new XZToast(mContext,"用户不存在");
                }else{
                    // For non-friends, the button label set in setUserData decides which request
                    // endpoint is called.
                    if(tv_chat.getText().toString().contains("临时")) {
                        addTempFriend();
                    }else
                        addFriend();

                }
            break;
            case R.id.iv_head:
                // Opens the image viewer with a one-item list whose original and small URLs are
                // both the head URL, starting at position 0 with the "hide" extra set to 1.
                if(user != null && user.head != null)
                {
                    Intent showMultiImageIntent = new Intent(mContext, ShowMultiImageActivity.class);
                    Picture picture = new Picture();
                    picture.originUrl = user.head;
                    picture.smallUrl = user.head;
                    ArrayList<Picture> listMultImage = new ArrayList<>();
                    listMultImage.add(picture);
                    showMultiImageIntent.putExtra("picList",listMultImage);
                    showMultiImageIntent.putExtra("hide",1);
                    showMultiImageIntent.putExtra("pos",0);
                    mContext.startActivity(showMultiImageIntent);
                }
                break;
            case R.id.rightlayout:
                // The settings screen opens only for friends; for anyone else a toast is shown and
                // the method returns.
                if(isFriend == false)
                {
                    new XZToast(mContext,"你们还不是好友");
                    return;
                }
                startActivity(new Intent(mContext,OtherUserSetttingActivity.class).putExtra("fuid",fuid));
                break;
            case R.id.gridview:
            // Both ids route on tv_friend's text. Only the friend branch sets it to "朋友圈", so
            // strangers always go to the square screen.
            case R.id.rl_friend_circle://朋友圈 or 广场
                if(tv_friend.getText().toString().equals("朋友圈"))
                {
                    startActivity(new Intent(mContext, CircleFriendListActivity.class).putExtra("fuid",fuid));
                }else{
                    startActivity(new Intent(mContext,SquareOhterInfoActivity.class).putExtra("fuid",fuid));
                }
                break;
            default:
                break;

        }
    }
}
