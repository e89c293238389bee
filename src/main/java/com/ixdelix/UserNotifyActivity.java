/*
 * Lists the stored chat notifications, lets the user filter them by name or user ID, and answers
 * notifications of types 202, 205 and 10001 by posting to server endpoints. setupViews and the
 * broadcast receiver both load notifications from TCChatManager, drop type 10050, and fill
 * mNotifyList, which the adapter displays. They also copy it into mNotifyListTwo, the full
 * snapshot that the search watcher filters back into mNotifyList. Tapping an item marks it read;
 * tapping an unprocessed item of an answerable type opens a bottom sheet whose buttons call agree
 * or refuse. After a successful reply the item is marked processed, saved through TCChatManager
 * and redrawn.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.NotifyAdapter;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.widget.DialogManager;
import com.umeng.socialize.utils.Log;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suppresses the lint hint to use SparseArray, because showSelectDiaglog keys a HashMap by Integer
 * list positions.
 */
@SuppressLint("UseSparseArrays")
public class UserNotifyActivity extends IndexActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * When this action is received, both lists are reloaded from TCChatManager while the screen is
     * open.
     */
    public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.lovelife.intent.action.ACTION_NOTIFY_SYSTEM_MESSAGE";
    /**
     * When this action is received, the open screen finishes itself.
     */
    public static final String NOTIFY_DESTORY_ACTION = "com.lovelife.intent.action.NOTIFY_DESTORY_ACTION";
    
    private RelativeLayout mRightLayout;
    private ImageView mRightBtn;
    private TextView mRightTv;
    private ListView mListView;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced, and notifyDataSetChanged then shows the change. It holds the currently filtered
     * view, so positions from clicks and checkboxes index into it.
     */
    private List<TCNotifyVo> mNotifyList = new ArrayList<TCNotifyVo>();
    /**
     * Unfiltered snapshot that the search filter reads from. It must be refreshed every time
     * mNotifyList is reloaded, or clearing the search box would bring back stale items.
     */
    private List<TCNotifyVo> mNotifyListTwo = new ArrayList<TCNotifyVo>();
    private NotifyAdapter mAdapter;
    /**
     * Lets onDestroy unregister only a receiver that was registered; unregistering one that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mIsRegisterReceiver = false;
    private boolean mIsEdit = false;
    private EditText goods_search_edt;
    
    /**
     * The index is a position in the filtered mNotifyList. Both lists hold references to the same
     * objects, so a checked flag survives changing the filter.
     */
    SelectAllCheckedListener selectAllCheckedListener = new SelectAllCheckedListener(){
        @Override
        public void onCheckBoxChecked(View view, boolean isChecked, int index) {
            mNotifyList.get(index).isChecked = isChecked;
            mAdapter.notifyDataSetChanged();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_page);
        // Later methods use mContext for system services, resources, dialogs and broadcasts, so it
        // is set before anything else runs.
        mContext = this;
        
        registerFinishReceiver();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_SYSTEM_MESSAGE);
        filter.addAction(NOTIFY_DESTORY_ACTION);
        // Registered here and paired with unregisterReceiver in onDestroy, so reloads and finish
        // requests arrive for the whole life of the activity.
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;
    }
    
    @Override
    public void setupViews() {
       
        setRightTextTitleContent(R.drawable.black_back_icon, "添加朋友", "新的朋友");
        
        goods_search_edt = (EditText)this.findViewById(R.id.goods_search_edt);
        
        goods_search_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            // Rebuilds the visible list from the snapshot on every edit. For example, with the
            // names "Ann" and "Bob", the key "An" keeps only Ann, while "bo" keeps neither unless
            // a user ID contains it, because contains is case-sensitive. An empty or all-space key
            // restores the full snapshot.
            @Override
            public void afterTextChanged(Editable s) {
                // filter the notifications by user name or user id
                String searchKey = goods_search_edt.getText().toString();
                if(searchKey == null) {
                    searchKey = "";
                }
                searchKey = searchKey.trim();
                // Cleared in place so the adapter's reference to this list stays valid.
                mNotifyList.clear();
                if(!TextUtils.isEmpty(searchKey)) {
                    for(TCNotifyVo o : mNotifyListTwo) {
                        // Substring match on either the name or the user ID; one match is enough
                        // to keep the item.
                        if(o.getUser().getName().contains(searchKey) || o.getUser().getUserID().contains(searchKey)) {
                            mNotifyList.add(o);
                        }
                    }
                } else {
                    mNotifyList.addAll(mNotifyListTwo);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
       
        mListView = (ListView) findViewById(R.id.notify_list);
        // A cache color hint of 0 (transparent) keeps the list background from flashing a solid
        // color while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);

        // Removes the status-bar notification posted under this fixed ID as soon as the list is
        // shown.
        clearNotification();
        
        // Same load-and-filter step as the receiver: everything except type 10050 goes into the
        // visible list.
        List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
        if (mNotifyList != null && mNotifyList.size() > 0) {
            mNotifyList.clear();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() != 10050) { // notifications of type 10050 are not listed
                    mNotifyList.add(list.get(i));
                }
            }
        }
        
        // The snapshot is taken after type 10050 is dropped, so searching can never bring those
        // items back.
        mNotifyListTwo.clear();
        mNotifyListTwo.addAll(mNotifyList);
        // The adapter receives mNotifyList itself, which is why every later update changes that
        // list in place.
        mAdapter = new NotifyAdapter(mContext, mNotifyList, selectAllCheckedListener);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each return to the screen, so a status-bar entry posted while the user was
        // elsewhere is also removed.
        clearNotification();
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager)mContext.
                getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
        if(notificationManager != null) {
            notificationManager.cancel(1000000023);
        }
    }



    /**
     * Toggles the adapter's mIsCancel flag and redraws, so every row re-renders in or out of that
     * mode at once.
     */
    public void showCancelBtn(boolean isEdit) {
        mAdapter.mIsCancel = isEdit;
        mAdapter.notifyDataSetChanged();
    }

    
    @Override
    protected void onDestroy() {
        if(mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
        }
        
        super.onDestroy();
    }
    
    /**
     * onReceive runs on the main thread here, because registerReceiver was called without a
     * Handler, so it can touch the lists and the adapter directly.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Reloads exactly as setupViews does, then hands the adapter the same list and
                // resets the search snapshot. Text already in the search box is not reapplied, so
                // the list shows everything until the next edit.
                if (action.equals(ACTION_NOTIFY_SYSTEM_MESSAGE)) {
                    List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
                    if (mNotifyList != null && mNotifyList.size() > 0) {
                        mNotifyList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getType() != 10050) { // notifications of type 10050 are not listed
                                mNotifyList.add(list.get(i));
                            }
                        }
                    }
                    mAdapter.setData(mNotifyList);
                    mAdapter.notifyDataSetChanged();
                    mNotifyListTwo.clear();
                    mNotifyListTwo.addAll(mNotifyList);
                } else if (action.equals(NOTIFY_DESTORY_ACTION)) {
                    finish();
                }
                
            }
        }
    };
    
    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread
     * during activity construction, so these cases may update dialogs, toasts and the adapter.
     * Cases 11112, 11818 and 11307 read their text from msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {  
                
                case 11112:  //显示加载框
                    
                    String message = (String)msg.obj;
                    // The caller supplies the progress text, for example send_loading for agree
                    // and add_more_loading for refuse.
                    showProgressDialog(message);
                    
                    break;
                    
                case 11113: //隐藏加载框
                    
                    new XZToast(mContext, mContext.getResources().getString(R.string.operate_success));
                    hideProgressDialog();
                    mAdapter.notifyDataSetChanged();
                    break;
                    
                case 11306:  //数据异常，返回错误提示
                    
                    hideProgressDialog();
                    new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
                    
                    break;
                    
                case 11818:  //数据异常，返回错误提示
                    
                    String requestMsg = (String)msg.obj;
                    hideProgressDialog();
                    //若获得服务器端返回的数据错误，则弹出错误提示
                    if (requestMsg != null && !requestMsg.equals("")) { 
                        new XZToast(mContext, requestMsg);
                    } else {
                        new XZToast(mContext, mContext.getResources().getString(R.string.operate_failed));
                    }
                    break;
                    
                case 11307:
                    
                    hideProgressDialog();
                    String netOrJsonError = (String)msg.obj;
                    // An empty message falls back to the timeout string, so the toast is never
                    // blank.
                    if(netOrJsonError == null || netOrJsonError.equals("")) {
                        netOrJsonError = mContext.getResources().getString(R.string.timeout);
                    }
                    new XZToast(mContext, netOrJsonError);
                    break;
            }
        };
    };
    

    /**
     * The keyboard is hidden before any action, so it does not stay open over the next screen or
     * after finish.
     */
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId())
        {
            // The left layout closes the screen; the right layout opens AddFriendActitivy; other
            // IDs are ignored.
            case R.id.leftlayout:
            {
                finish();
            }
            break;
                
            case R.id.rightlayout:
            {
                startActivity(new Intent(mContext, AddFriendActitivy.class));
            }
            break;
              
            default:
            break;
        
        }
    }
    
    private void deleteNotifyItem(final View view){
        boolean isCheckData = false;
        if(mNotifyList != null && mNotifyList.size() > 0 ){
            for(int i=0;i<mNotifyList.size();i++){
                
                if(mNotifyList.get(i).isChecked == true){
                    isCheckData = true;
                }
            }
            
        }
        if(!isCheckData){
            mRightTv.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.VISIBLE);
            showCancelBtn(false);
        }else if(isCheckData){
            showSelectDiaglog(view, "确认删除吗？","确定");
        }
    }
    
    private void showSelectDiaglog(final View curView, String agreetext, String titleText){
        final Map<Integer, TCNotifyVo> delectedIndexmap = new HashMap<Integer, TCNotifyVo>();
        DialogManager.showSelectGiveFriendsAlertDialog(this,mContext,curView,agreetext,titleText,new DialogManager.selectGiveFriendsListener(){
    
            @Override
            public void selectFriend() {
    
                DialogManager.dismiss();
                mRightTv.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.VISIBLE);
                for(int i=0;i<mNotifyList.size();i++){
                   
                   if(mNotifyList.get(i).isChecked == true){
                       delectedIndexmap.put(i, mNotifyList.get(i));
                   }else{
                       delectedIndexmap.remove(i);
                   }
                }
                if(delectedIndexmap != null && delectedIndexmap.size() > 0){
                   Set<Map.Entry<Integer, TCNotifyVo>> en = delectedIndexmap.entrySet();
                   if(en != null && !en.isEmpty()){
                       for(Map.Entry<Integer, TCNotifyVo> entry : en){
                           TCNotifyVo vo = entry.getValue();
                           TCChatManager.getInstance().deleteNotify(vo);
                           mNotifyList = TCChatManager.getInstance().queryNotifyList();
                           
                       }
                    }
                    
                    
                }
                mAdapter.setmData(mNotifyList);
                mNotifyListTwo.clear();
                mNotifyListTwo.addAll(mNotifyList);
                showCancelBtn(false);
                //对于消息状态的改变，应该通知消息图标更新
                mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
            }
    
    
            @Override
            public void cancleSelect() {
                DialogManager.dismiss();
            }
            
            
        });
         
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only an unread item (state 0) is changed. It is saved through updateNotify and a
		// count-update broadcast is sent; tapping an item that is already read sends nothing.
		if (mNotifyList.get(position).getNotifyReadState() == 0) {
            mNotifyList.get(position).setNotifyReadState(1);
            TCChatManager.getInstance().updateNotify(mNotifyList.get(position));
            mAdapter.notifyDataSetChanged();
            //对于消息状态的改变，应该通知消息图标更新
            mContext.sendBroadcast(new Intent("com.lovelife.intent.action.UPDATE_COUNT_ACTION"));
        }
		
		// The sheet opens only for types 202, 205 and 10001 whose processed flag is still 0. For
		// example, a type 205 item with processed 1 is only marked read, and a type 10050 item
		// never reaches this point because it is filtered out on load.
		int notifytype = mNotifyList.get(position).getType();
		if ((notifytype == 202 || 
                notifytype == 205 ||
                notifytype == 10001) 
                && mNotifyList.get(position).getProcessed() == 0) {
            showPromptDialog(position, mNotifyList.get(position).getType());
        }
		
		
	}
	
	 /**
	  * Reuses the chat_add_menu_dialog layout as an action sheet. sendType becomes "agree", camera
	  * becomes "refuse", and cancel closes the sheet. The row holding galleryLayout is hidden. pos
	  * indexes mNotifyList as it was when tapped.
	  */
	 private void showPromptDialog(final int pos, final int type) {
	        
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
                
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.chat_add_menu_dialog, null);
        
        // A minimum width larger than any screen makes the layout stretch across the full width of
        // the dialog window.
        layout.setMinimumWidth(10000);
        Button sendTypeBtn = (Button)layout.findViewById(R.id.sendType);
        Button cameraBtn = (Button)layout.findViewById(R.id.camera);
        Button cancelBtn = (Button)layout.findViewById(R.id.cancelbtn);
        Button galleryBtn = (Button)layout.findViewById(R.id.gallery);
        
        layout.findViewById(R.id.galleryLayout).setVisibility(View.GONE);
        cameraBtn.setBackgroundResource(R.drawable.bottom_half_transparent_btn);
        sendTypeBtn.setText(mContext.getResources().getString(R.string.agree));
        cameraBtn.setText(mContext.getResources().getString(R.string.refuse));
        cancelBtn.setText(mContext.getResources().getString(R.string.cancel));
        // For type 205 the gallery button keeps its layout label, and its click handler below does
        // nothing for that type.
        if (type != 205) {
            galleryBtn.setText(mContext.getResources().getString(R.string.view_user_info));
        }
        
        sendTypeBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                
                // The loading dialog is requested through mHandler (11112) before the request
                // starts; agree and refuse then call showProgressDialog themselves.
                Message dialogMessage = new Message();
                dialogMessage.obj = mContext.getResources().getString(R.string.send_loading);
                dialogMessage.what = 11112;
                mHandler.sendMessage(dialogMessage); 
                
                agree(pos, type);
            }
            
        });
        
        cameraBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Message dialogMessage = new Message();
                dialogMessage.obj = mContext.getResources().getString(R.string.add_more_loading);
                dialogMessage.what = 11112;
                mHandler.sendMessage(dialogMessage);
                
                refuse(pos, type);
            }
            
        });
        
        galleryBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (type != 205) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    // The profile screen receives the notification's user ID under the "fuid"
                    // extra.
                    intent.putExtra("fuid", mNotifyList.get(pos).getUserId());
                    startActivity(intent);
                }
            }
            
        });
  
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        // Gravity BOTTOM anchors the sheet to the bottom edge. The changed attributes take effect
        // only once onWindowAttributesChanged is called.
        WindowManager.LayoutParams wlp = dlg.getWindow().getAttributes();
        wlp.x = 0;
        wlp.y = -1000;  
        wlp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(wlp);    
        // The sheet can be closed by touching outside it or by pressing Back, in addition to the
        // cancel button.
        dlg.setCanceledOnTouchOutside(true);  
        dlg.setCancelable(true);  
        dlg.setContentView(layout);
        dlg.show();
    }
	 
	 /**
	  * Dispatches by type. Type 202 posts uid, token, groupid and fuid to AGREEAPPLY; type 205
	  * posts the same fields to AGREEINVITE; type 10001 calls applyFriends with action 0. If no
	  * uid is stored, the login screen opens and no request is sent.
	  */
	 private void agree(final int pos, int type) {
	        if (type == 202) {
	          String userId = Common.getUid(mContext);
	            
	            if(TextUtils.isEmpty(userId)){
	                Intent intent = new Intent();
	                intent.setClass(mContext, LoginActivity.class);
	                startActivity(intent);
	                return;
	            }
	            
	            Map<String, String> parms = new HashMap<String, String>();
	            parms.put("uid", userId);
	            parms.put("token", Common.getToken(mContext));
	            parms.put("groupid", mNotifyList.get(pos).getRoomID());
	            parms.put("fuid", mNotifyList.get(pos).getUserId());
	            showProgressDialog();
	            // onError and onComplete with success false both only hide the progress dialog.
	            // The item stays unprocessed, so tapping it opens the sheet again.
	            getData(new CallBack<JSONObject>() {
                    
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }
                    
                    @Override
                    public void onComplete(boolean success, JSONObject data) {
                        hideProgressDialog();
                        
                        if (!success) {
                            return;
                        }
                        Log.e("同意入群",data.toString());
                        new XZToast(mContext, "处理成功");
                        // On success the processed flag is saved, so the sheet no longer opens for
                        // this item. A group-list refresh broadcast is also sent.
                        mNotifyList.get(pos).setProcessed(1);
                        TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
                        mContext.sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));
                        mAdapter.notifyDataSetChanged();
                    }
                    
                }, "https://www.app-server.example/index.php" + GlobalInterface.AGREEAPPLY, parms);
	            
	                
	        } else if (type == 205) {
	           
	            String userId = Common.getUid(mContext);
	            if(TextUtils.isEmpty(userId)){
	                Intent intent = new Intent();
	                intent.setClass(mContext, LoginActivity.class);
	                startActivity(intent);
	                return;
	            }
	            
	            Map<String, String> parms = new HashMap<String, String>();
	            parms.put("uid", userId);
	            parms.put("token", Common.getToken(mContext));
	            parms.put("groupid", mNotifyList.get(pos).getRoomID());
	            parms.put("fuid", mNotifyList.get(pos).getUserId());
	            showProgressDialog();
                // Same flow as the type 202 branch above, but posted to the AGREEINVITE endpoint.
                getData(new CallBack<JSONObject>() {
                    
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }
                    
                    @Override
                    public void onComplete(boolean success, JSONObject data) {
                        hideProgressDialog();
                        
                        if (!success) {
                            return;
                        }
                        Log.e("同意邀请",data.toString());
                        new XZToast(mContext, "处理成功");
                        mNotifyList.get(pos).setProcessed(1);
                        TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
                        mContext.sendBroadcast(new Intent("com.lovelife.intent.action.ACTION_REFRESH_GROUP_PARTNER_LIST"));
                        mAdapter.notifyDataSetChanged();
                    }
                    
                }, "https://www.app-server.example/index.php" + GlobalInterface.AGREEINVITE, parms);
                
                    
	        }
	       else if (type == 10001) {
	           applyFriends(pos,0);
	        }
	    }
	    
	    /**
	     * Mirrors agree for each type: 202 posts to DISAGREEAPPLY, 205 to DISAGREEINVITE, and
	     * 10001 calls applyFriends with action 1. Because the types are exclusive, the separate if
	     * at 593 acts like an else-if. Unlike agree, a successful refusal sends no group-list
	     * refresh broadcast.
	     */
	    private void refuse(final int pos, int type) {
	        if (type == 202) {
	            String userId = Common.getUid(mContext);
	            
	            if(TextUtils.isEmpty(userId)){
	              Intent intent = new Intent();
	              intent.setClass(mContext, LoginActivity.class);
	              startActivity(intent);
	              return;
	            }
	            Map<String, String> parms = new HashMap<String, String>();
	            parms.put("uid", userId);
	            parms.put("groupid", mNotifyList.get(pos).getRoomID());
	            parms.put("fuid", mNotifyList.get(pos).getUserId());
	            parms.put("token", Common.getToken(mContext));
	            showProgressDialog();
	            getData(new CallBack<JSONObject>() {
                    
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }
                    
                    @Override
                    public void onComplete(boolean success, JSONObject data) {
                        hideProgressDialog();
                        
                        if (!success) {
                            return;
                        }
                        Log.e("不同意入群",data.toString());
                        new XZToast(mContext, "处理成功");
                        // A refusal also sets processed to 1, so a refused item can no longer be
                        // answered from this screen.
                        mNotifyList.get(pos).setProcessed(1);
                        TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
                        mAdapter.notifyDataSetChanged();
                    }
                    
                }, "https://www.app-server.example/index.php" + GlobalInterface.DISAGREEAPPLY, parms);
	        }
	        if (type == 205) {
                String userId = Common.getUid(mContext);
                
                if(TextUtils.isEmpty(userId)){
                  Intent intent = new Intent();
                  intent.setClass(mContext, LoginActivity.class);
                  startActivity(intent);
                  return;
                }
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("uid", userId);
                parms.put("groupid", mNotifyList.get(pos).getRoomID());
                parms.put("fuid", mNotifyList.get(pos).getUserId());
                parms.put("token", Common.getToken(mContext));
                showProgressDialog();
                // Same request flow as the type 202 refusal, but posted to the DISAGREEINVITE
                // endpoint.
                getData(new CallBack<JSONObject>() {
                    
                    @Override
                    public void onError(VolleyError error) {
                        hideProgressDialog();
                    }
                    
                    @Override
                    public void onComplete(boolean success, JSONObject data) {
                        hideProgressDialog();
                        
                        if (!success) {
                            return;
                        }
                        Log.e("不同意邀请",data.toString());
                        new XZToast(mContext, "处理成功");
                        mNotifyList.get(pos).setProcessed(1);
                        TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
                        mAdapter.notifyDataSetChanged();
                    }
                    
                }, "https://www.app-server.example/index.php" + GlobalInterface.DISAGREEINVITE, parms);
            } else if (type == 10001) {
                applyFriends(pos,1);
            }
	    }
        /**
         * action is 0 when agree calls this method and 1 when refuse calls it; it is sent to
         * FRIEND_CHECK along with uid, token and fuid. When no uid is stored, this method returns
         * without a request or a login redirect.
         */
        private void applyFriends(final int pos, int action){
            String userId = Common.getUid(mContext);
            
            if(TextUtils.isEmpty(userId)){
                return;
            }
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("token", Common.getToken(mContext));
            parms.put("uid", userId);
            parms.put("fuid", mNotifyList.get(pos).getUserId());
            parms.put("action", String.valueOf(action));
            showProgressDialog();
            getData(new CallBack<JSONObject>() {
                        
                        @Override
                        public void onError(VolleyError error) {
                            hideProgressDialog();
                        }
                        
                        @Override
                        public void onComplete(boolean success, JSONObject data) {
                            
                            hideProgressDialog();
                            // On failure nothing is changed, so the friend request remains
                            // answerable.
                            if (!success) {
                                return;
                            }
                            android.util.Log.e("applyFriends",data.toString());
                            // On success the item is saved as processed and two refresh broadcasts
                            // go out, one for the friends/follow list and one for contacts.
                            mNotifyList.get(pos).setProcessed(1);
                            TCChatManager.getInstance().updateNotify(mNotifyList.get(pos));
                            mAdapter.notifyDataSetChanged();
                            sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_REFRESH_USER_FRIENDS_FOLLOW"));
                            sendBroadcast(new Intent("com.lovelife.intent.action.REFRESH_CONTACT_ACTION"));
                            
                        }

                   }, "https://www.app-server.example/index.php" + GlobalInterface.FRIEND_CHECK,parms);
        }
}
