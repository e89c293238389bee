/*
 * Shows one vent passed in the starting intent under the extra "entity". The header above a
 * pull-to-refresh list shows its text, city, optional background image and praise state, and the
 * list holds anonymous comments. setupViews wires the views, renders the passed vent, requests
 * fresh detail for it and loads its comments. Each network callback writes into mVent or
 * mCommentList and redraws. mIsReply, mParentId and mReplyUserId together hold reply mode: a long
 * press on a comment sets them, and a successful post, the close icon or a touch on the list
 * clears them. The keyboard's send action posts either a top-level comment or a reply, depending
 * on that mode.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.VentCommentAdapter;
import com.ixdelix.entity.Browse;
import com.ixdelix.entity.MovingComment;
import com.ixdelix.entity.Vent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.MMAlert;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VentDetailActivity extends EmojiBaseListActivity implements View.OnTouchListener {

    /**
     * Comments for the current vent. The adapter is built over this same list, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<MovingComment> mCommentList = new ArrayList<MovingComment>();
	private View mHeaderView;
	private VentCommentAdapter mAdapter;
	private LinearLayout mDelVentLayout;
	private TextView mContentTextView;
	private ImageView mImageBgLayout;
	private XZImageLoader mImageLoader;
	/**
	 * The vent being shown. It starts as the intent's copy, is replaced by the detail response,
	 * and is edited in place by praise updates.
	 */
	private Vent mVent;
	private LinearLayout mReportLayout;
	private LinearLayout mPraiseLayout;
	private ImageView mPriaseIcon;
	private TextView mPraiseCount;
	private LinearLayout mPrivateLayout;
	private TextView mReplyTitle;
	private ImageView mDelReplyIcon;
	/**
	 * Reply mode flag. While it is true, sending uses mReplyUserId and mParentId instead of the
	 * vent owner and a zero parent.
	 */
	private boolean mIsReply;
	private int mParentId;
	private String mReplyUserId = "";
	private RelativeLayout mReplyLayout;
	/**
	 * Tracks whether the emoji grid is open, so the emoji button can toggle it and focus or taps
	 * on the input can close it.
	 */
	protected boolean mIsShowEmojiView;
	private Button mEmojiBtn;
	private TextView mAddrTextView;
    /**
     * Item listener handed to the comment adapter; only long presses on a comment view do
     * anything.
     */
    private ListViewItemListener mListener = new ListViewItemListener() {

        @Override
        public void onItemBtnLongClick(View view, int position) {
            if (view.getId() == R.id.comment) {

                // Offers two choices: the first enters reply mode for the pressed comment, and the
                // second only shows a toast.
                MMAlert.showAlert(mContext, "", new String[] { "回复", "举报" }, null,
                        new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                case 0:
                                    mIsReply = true;
                                    mReplyUserId = mCommentList.get(position).uid;
                                    mParentId = mCommentList.get(position).id;

                                    mReplyLayout.setVisibility(View.VISIBLE);
                                    // The floor number counts from the end of the list: with 5
                                    // comments, position 0 is shown as floor 5 and position 4 as
                                    // floor 1.
                                    mReplyTitle.setText("回复" + (mCommentList.size() - position) + "楼 | "
                                            + mCommentList.get(position).content);

                                    break;
                                case 1:
                                    new XZToast(mContext, "举报");
                                    break;
                                }
                            }

                        });
            }
        }

        @Override
        public void onItemBtnClick(View view, int position) {

        }

    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null when the extra is missing; every loader below returns early on a null
        // vent.
        mVent = (Vent) getIntent().getSerializableExtra("entity");
        
        mImageLoader = new XZImageLoader(mContext);
        setContentView(R.layout.vent_detail_view);
    }
    
    @Override
    public void setupViews() {
    	super.setupViews();
    	
    	 mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.vent_detail_header, null);
    	 // The header is attached before setAdapter, the order ListView expects for header views,
    	 // so the vent body scrolls together with the comments.
    	 mListView.addHeaderView(mHeaderView);
    	 
    	 // The adapter wraps mCommentList directly, so later changes to the list only need
    	 // notifyDataSetChanged.
    	 mAdapter = new VentCommentAdapter(mContext, mCommentList, mListener);
         mListView.setAdapter(mAdapter);
         
         mAddrTextView = (TextView) mHeaderView.findViewById(R.id.addr);
         
         mContentTextView = (TextView) mHeaderView.findViewById(R.id.content);
         mImageBgLayout = (ImageView) mHeaderView.findViewById(R.id.img_bg);
         
         mDelVentLayout = (LinearLayout) mHeaderView.findViewById(R.id.imageviewer_linearlayout_back);
         mDelVentLayout.setOnClickListener(this);
         
         mReportLayout = (LinearLayout) mHeaderView.findViewById(R.id.imageviewer_linearlayout_report);
         mReportLayout.setOnClickListener(this);
         
         mPraiseLayout = (LinearLayout) mHeaderView.findViewById(R.id.praise_layout);
         mPraiseLayout.setOnClickListener(this);
         mPriaseIcon = (ImageView) mHeaderView.findViewById(R.id.praise_icon);
         mPraiseCount = (TextView) mHeaderView.findViewById(R.id.praise_count);
         
         mPrivateLayout = (LinearLayout) mHeaderView.findViewById(R.id.private_layout);
         mPrivateLayout.setOnClickListener(this);
        
        // These views come from the activity layout rather than the header, so they stay fixed
        // outside the scrolling list.
        mReplyTitle = (TextView) findViewById(R.id.reply_title);
        mDelReplyIcon = (ImageView) findViewById(R.id.del_panel);
        mDelReplyIcon.setOnClickListener(this);
        mCommentEdit = (EditText) findViewById(R.id.comment_edit);
        // Posting is triggered by the keyboard's send action through mEditActionLister.
        mCommentEdit.setOnEditorActionListener(mEditActionLister);
        mCommentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        
        mCommentEdit.setOnClickListener(sendTextClickListener);
        mCommentEdit.setHint("匿名回应");
        mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        // Touches on the list cancel reply mode and close the input panels; see onTouch.
        mListView.setOnTouchListener(this);
        mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);
        
        // setValue renders the intent's vent at once. When its response arrives, getDetail
        // overwrites mVent and calls setValue again.
        getDetail();
        setValue();
        dynamicsCommentlist(false);
    }
    
    /**
     * Copies mVent into the header views. It is called on first setup, after the detail response
     * and after a praise toggle.
     */
    private void setValue() {
    	if(mVent == null)return;
    	// The background view is only made visible when there is a URL to load.
    	if(!TextUtils.isEmpty(mVent.background)) {
    		mImageLoader.loadImage(mContext, mImageBgLayout, mVent.background);
    		mImageBgLayout.setVisibility(View.VISIBLE);
    	}
    	
    	mContentTextView.setText(mVent.content);
    	mAddrTextView.setText(mVent.city);
    	
    	// An ispraise of 1 means the current user has praised this vent; any other value shows the
    	// unpraised icon.
    	if (mVent.ispraise == 1) {
    		mPriaseIcon.setImageResource(R.drawable.home_item_prise_d); 
    	} else {
    		mPriaseIcon.setImageResource(R.drawable.home_item_prise_n); 
    	}
    	 
    	mPraiseCount.setText(mVent.praiseCount + "");
    }
    
    // 获取详情
    private void getDetail() {
        // With no vent, an id of 0 or no signed-in user, no request is made and the intent's copy
        // stays on screen.
        if (mVent==null||mVent.id == 0)
            return;
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
           return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("vid", String.valueOf(mVent.id));
        
        showProgressDialog();

        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
			public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                if (!ok) {
                    return;
                }
                
                // The data field is parsed into a new Vent; a null result keeps the current one.
                final Vent vent = JSONObject.parseObject(response.getString("data"), Vent.class);
                
                if (vent != null) {
                	mVent = vent;
                	setValue();
                }
			}

        }, "https://www.server.example/index.php" + GlobalInterface.VENTDETAIL, params);
    }
    
    // 发起评论
    private void dynamicsAddcomment(String fromUid, final int parentId) {
        if (mVent == null){
            return;
        }
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        
        String content = mCommentEdit.getText().toString();
        // Rejects input that is empty after trimming and removing CR, tab, LF and form feed, such
        // as "\n\t". Also rejects input over 5000 characters, counted before trimming.
        if (content == null
                || content.trim().replaceAll("\r", "")
                        .replaceAll("\t", "").replaceAll("\n", "")
                        .replaceAll("\f", "").equals("")
                || content.length() > 5000) {
            new XZToast(mContext, "请输入评论内容");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("content", content);
        params.put("vid", mVent.id + "");
        params.put("fuid", fromUid);
        
        // parentid is sent only for replies; a top-level comment omits it.
        if (parentId != 0) {
            params.put("parentid", parentId + "");
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {

            }

            @Override
			public void onComplete(boolean ok, JSONObject response) {
                if (!ok) {
                    return;
                }
                
                // The input is cleared and reply mode reset only after the server accepts the
                // post, so a failed send keeps the text for another try.
                mCommentEdit.setText("");
                
                if (mIsReply) {
                    mReplyUserId = "";
                    mParentId = 0;
                    mIsReply = false;
                    mReplyLayout.setVisibility(View.GONE);
                    mReplyTitle.setText("");
                }
                
                // Reloads the full comment list rather than inserting the new comment locally.
                dynamicsCommentlist(false);
                Log.e("评论-string", response.toString());
			}
        }, "https://www.server.example/index.php" + GlobalInterface.VENTCOMMENT, params);
    }
    
    
    // 获取评论列表
    private void dynamicsCommentlist(final boolean isLoadMore) {

        // Without a signed-in user, this opens the login screen and stops.
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        
        if(mVent == null || mVent.equals(""))return;
        final int vid = mVent.id;
        if (vid == 0) {
            return;
        }
        
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("vid", String.valueOf(vid));
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
			public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                if (!ok) {
                    return;
                }
                
                final List<MovingComment> commentList = JSONObject.parseArray(
                        response.getString("data"), MovingComment.class); // 评论列表
                
                // A fresh load clears old comments before adding; a load-more keeps them and
                // appends. An empty or missing data array after a fresh load leaves the list
                // empty.
                if (!isLoadMore && mCommentList != null
                        && mCommentList.size() > 0) {
                    mCommentList.clear();
                }
                
                if (commentList != null && commentList.size() > 0) {
                    mCommentList.addAll(commentList);
                }
                
                updateListView();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.VENTCOMMENTLISTS, params);
    }
    
    /**
     * Creates the adapter here if setupViews has not made one yet.
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new VentCommentAdapter(mContext, mCommentList, mListener);
            mListView.setAdapter(mAdapter);
        }
    }
    
    /**
     * Toggles the current user's praise on mVent: action 1 cancels an existing praise, and action
     * 0 adds one.
     */
    private void praiseMoving() {
		if(mVent == null || mVent.id == 0)return;
    	final String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		
        final int mid = mVent.id;

        int action = 0; // 0点评 1取消
        int currentPraise = mVent.ispraise; // 当前状态
        if (currentPraise == 1) {
            action = 1;
        } else {
            action = 0;
        }
   
        // Captured as final so the callback knows which way the toggle went.
        final int actionState = action;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("vid", String.valueOf(mid));
        params.put("action", String.valueOf(action));
        
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }
            
            @Override
            public void onComplete(boolean ok, JSONObject response) {
                hideProgressDialog();
                if (!ok) {
                    return;
                }
                
                // The response carries updated counts, and the local flag is flipped to match the
                // action sent. For example, ispraise 1 sends action 1 and becomes 0.
                final Browse browse = JSONObject.parseObject(response.getString("data"), Browse.class);
                
                if (browse != null) {
                	mVent.commentCount = browse.commentCount;
                	mVent.praiseCount = browse.praiseCount;

                    if (actionState == 0) {
                    	mVent.ispraise = 1;
                    } else if (actionState == 1) {
                    	mVent.ispraise = 0;
                    }
                    setValue();
                }
            }

        }, "https://www.server.example/index.php" + GlobalInterface.VENTPRAISE, params);
    }
    
	@Override
    protected void onRefreshStateChanged(int refreshState,
            PullToRefreshBase pullToRefreshBase) {
        // State 1 reloads the comments from scratch, and state 2 appends more.
        if (refreshState == 1) {
            dynamicsCommentlist(false);
        } else if (refreshState == 2) {
            dynamicsCommentlist(true);
        }
    }
    
	@Override
    public void onClick(View v) {
		super.onClick(v);
        // The keyboard is hidden on every click before the click is dispatched.
        hideKeyboard();

        Intent intent = null;
        switch (v.getId()) {
           case R.id.imageviewer_linearlayout_back:
        	   finish();
        	   break;
           
            case R.id.praise_layout:
            	praiseMoving();
            	break;
            	
            case R.id.private_layout:
            	// The vent owner's uid is needed to open a one-to-one chat.
            	if(mVent == null || TextUtils.isEmpty(mVent.uid)) return;
            	intent = new Intent();
                intent.setClass(mContext, ChatUserActivity.class);
                // Reuses the chat manager's existing session for that uid and chat type 100.
                // Otherwise it builds a new one with an empty name and head and the owner as
                // sender.
                TCSession session = TCChatManager.getInstance().getSessionByID(mVent.uid,
                        100);
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(100);
                    session.setSessionName("");
                    session.setSessionHead("");
                    session.setFromId(mVent.uid);
                }
                intent.putExtra("session", session);
                startActivity(intent);
               
                break;
                
            // The close icon on the reply bar leaves reply mode without clearing the typed text.
            case R.id.del_panel:
                mReplyUserId = "";
                mParentId = 0;
                mIsReply = false;
                mReplyLayout.setVisibility(View.GONE);
                mReplyTitle.setText("");
                
                break;
            // Toggles the emoji grid, keeping mIsShowEmojiView in step with what is shown.
            case R.id.emoji_btn:
                if (mIsShowEmojiView) {
                    mIsShowEmojiView = false;
                    hideEmojiGridView();
                } else {
                    mIsShowEmojiView = true;
                    showEmojiGridView();
                }
                
                break;
            default:
                
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On each touch-down in the list, reply mode ends, the reply bar is hidden and typed text
        // is discarded. The emoji grid and keyboard also close.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mIsReply) {
                mReplyUserId = "";
                mParentId = 0;
                mIsReply = false;
                mReplyTitle.setText("");
                mReplyLayout.setVisibility(View.GONE);
            }
            mReplyLayout.setVisibility(View.GONE);
            mCommentEdit.setText("");

            hideEmojiGridView();
            mIsShowEmojiView = false;
            hideKeyboard();
        }
        // Returns the activity's onTouchEvent result; a true value would stop the list from
        // handling the touch itself.
        return super.onTouchEvent(event);
    }
    
    /** 信息发送框的焦点改变监听 */
    private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus closes the emoji grid; losing focus changes nothing.
            if (hasFocus) {
                mIsShowEmojiView = false;
                hideEmojiGridView();
            }
        }
    };

    /** 信息发送框单击监听 */
    private View.OnClickListener sendTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping an input that already has focus fires no focus change, so this closes the
            // emoji grid in that case.
            mIsShowEmojiView = false;
            hideEmojiGridView();
        }
    };
    
    /**
     * 输入框输入动作监听,点击发送键后触发
     */
    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the send action is consumed; other actions return false so the default editor
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEND) { // 点击发送键
                hideKeyboard();
                
                if (!mIsReply) {
                	dynamicsAddcomment(mVent.uid, 0);

                } else if (mIsReply) { // 针对评论回复
                    // A reply without a stored author or parent id shows a toast and sends
                    // nothing, while still consuming the action.
                    if (TextUtils.isEmpty(mReplyUserId) || mParentId == 0) {
                        new XZToast(mContext, "主评论不存在!");
                        return true;
                    }
                    
                    dynamicsAddcomment(mReplyUserId, mParentId);
                    
                }

                return true;
            }

            return false;
        }
    };
    
}
