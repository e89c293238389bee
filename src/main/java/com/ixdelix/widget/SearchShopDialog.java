/*
 * A search dialog that shows grouped suggestions in one list and launches search screens from
 * them. When it is created, a worker thread loads hot-search and history groups. Results come back
 * through mHandler on the main thread, which fills mSearchList, the list the ShopHistroyAdapter
 * displays. The keyboard search action runs getSearchData. It fetches recommendation groups chosen
 * by mShopType and always adds a closing group of two fixed entries. Taps arrive through
 * mOnSearchClick, which either puts text into the field or starts an activity. mNormalList keeps
 * the last loaded hot and history groups, which are shown again whenever a posted result list is
 * empty.
 */
package com.ixdelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.R;
import com.ixdelix.SearchGoodsListActivity;
import com.ixdelix.SearchShopActivity;
import com.ixdelix.activity.SearchMalSellerActivity;
import com.ixdelix.activity.SearchMallGoodsActivity;
import com.ixdelix.adapter.ShopHistroyAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.ShopListroy;
import com.ixdelix.global.Common;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.sortlist.ClearEditText;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.List;

public class SearchShopDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
	private ListView mListView;
	private Context mContext;
	private ClearEditText mContentEdit; 
	private ShopHistroyAdapter mAdapter;
	/**
	 * Holds the hot and history groups from the latest getHistroyRecord run, and serves as the
	 * fallback whenever the handler receives an empty list.
	 */
	private List<ShopListroy> mNormalList=new ArrayList<ShopListroy>();
	/**
	 * Backing list of mAdapter once the adapter exists, so it must be cleared and refilled in
	 * place rather than reassigned.
	 */
	private List<ShopListroy> mSearchList=new ArrayList<ShopListroy>();
	/**
	 * The current field text, which the TextWatcher keeps up to date. Type 4 taps read it, so they
	 * use whatever is typed even if the search action was never pressed.
	 */
	private String mFilterContent;
	private OnFinishClick mOnFinishClick;
	private TextView mNoValueHint;
	private Button mCancleBtn;
	private TextView mClearHistroyBtn;
	private CommunityEntity currentCommunityEntity;
	private int mCommunityId;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Selects the catalog: 1 asks for the two near/store category lists, and 2 asks for the mall
	 * category and gift lists. It is also passed to hotSearch.
	 */
	private int mShopType=1;
	private String mToId;
	private int mChatTyp;
	/**
	 * Clearing the field calls getSearchData with an empty key. That only posts an empty list with
	 * arg1 1, so the handler falls back to mNormalList and the history view returns.
	 */
	ClearEditText.OnClearClick mOnClearClick=new ClearEditText.OnClearClick(){

		@Override
		public void onClearListener() {
			mContentEdit.setText("");
			mFilterContent="";
			getSearchData(mFilterContent);
		}};
	
		public interface OnFinishClick{
			void onFinishListener();
		}
	
	public SearchShopDialog(Context context,int style){
		super(context, R.style.ContentOverlay);
		this.mContext=context;
	}
	
	public SearchShopDialog(Context context,int style,OnFinishClick onFinishClick,int shopType){
		super(context, R.style.ContentOverlay);
		this.mContext=context;
		this.mOnFinishClick=onFinishClick;
		this.mShopType=shopType;
	}
	
	public SearchShopDialog(Context context,int style,OnFinishClick onFinishClick,int shopType,String toId,int chatType){
        super(context, R.style.ContentOverlay);
        this.mContext=context;
        this.mOnFinishClick=onFinishClick;
        this.mToId=toId;
        this.mChatTyp=chatType;
    }
	
	/**
	 * The caller's list is kept by reference. getHistroyRecord later clears it and refills it with
	 * the loaded groups, so the caller sees those changes.
	 */
	public SearchShopDialog(Context context,List<ShopListroy> list){
		super(context, R.style.ContentOverlay);
		this.mContext=context;
		this.mNormalList=list;
	}
	
    public SearchShopDialog(Context context, List<ShopListroy> list, int repId) {
        super(context, R.style.ContentOverlay);
        this.mContext=context;
        this.mNormalList=list;
    }

	
	public void setOnClearClickLister(OnFinishClick onFinishClick) {
		this.mOnFinishClick=onFinishClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_dialog);
		initComponent();
	}

	private void initComponent() {
		mCancleBtn=(Button) findViewById(R.id.cancle_btn);
		mCancleBtn.setOnClickListener(this);
		mClearHistroyBtn=(TextView) findViewById(R.id.clear_histroy);
		mClearHistroyBtn.setOnClickListener(this);
		mNoValueHint=(TextView)findViewById(R.id.no_value_hint);
		// A fresh list is made here, before any adapter is bound to it.
		mSearchList=new ArrayList<ShopListroy>();
		mContentEdit=(ClearEditText) findViewById(R.id.searchcontent);
		// 添加监听数据改变
		mContentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				mFilterContent = s.toString();
			}
		});
		mContentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mContentEdit.setSingleLine(true);
		mContentEdit.setInputType(InputType.TYPE_CLASS_TEXT); // 搜索的样式
		mContentEdit.setOnEditorActionListener(this);
		mContentEdit.setOnClearClickLister(mOnClearClick);
		mListView=(ListView) findViewById(R.id.contact_list);
		// The list stays hidden until the handler receives a non-empty result.
		mListView.setVisibility(View.GONE);
		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
		// mCommunityId stays 0 when there is no current community. It is sent as "comid" when a
		// type 3 tap opens mall goods.
		currentCommunityEntity=Common.getCurrentCommunity(mContext);
		if(currentCommunityEntity!=null){
			mCommunityId=currentCommunityEntity.community.id;
		}
		// Starts the first load of the history groups.
		getHistroyRecord();
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed. Returning false lets other editor actions take their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyBoard();
			mFilterContent= mContentEdit.getText().toString();
			getSearchData(mFilterContent);
			return true;
		}
		return false;
	}
	
	private void getHistroyRecord() {
		new Thread() {
			public void run() {
				try {
					List<ShopListroy> list=new ArrayList<ShopListroy>();
					// Both calls go to the network, so they run off the main thread. Each group is
					// added only if its list is non-empty, with hot first and history second.
					List<ShopListroy> hotList=Common.getLoveLifeInfo().hotSearch(mShopType);
					List<ShopListroy> histroyList=Common.getLoveLifeInfo().userSearch();
                    if(hotList!=null&&hotList.size()>0){
                    	list.add(new ShopListroy("热搜",1,hotList));
                    }
                    if(histroyList!=null&&histroyList.size()>0){
                    	list.add(new ShopListroy("历史记录",2,histroyList));
                    }
                    // mNormalList is refilled on this worker thread before the message is posted,
                    // so the fallback holds the new groups when the handler runs.
                    if(mNormalList!=null&&mNormalList.size()>0){
                    	mNormalList.clear();
                    }
                    if(list!=null&&list.size()>0){
						mNormalList.addAll(list);
					}
                    // arg1 of 1 marks that this result allows the clear-history button to be
                    // shown.
                    Common.sendMsg(mHandler, HANDLER_GET_SEARCH_RECORD, list, 1);
				} catch (LoveLifeException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
    private void getSearchData(final String searchKey) {
        new Thread() {
            public void run() {
                try {
                    List<ShopListroy> list = new ArrayList<ShopListroy>();
                    // noData stays 1 when shopSearchRec returns null, and only a non-null result
                    // sets it to 0.
                    int noData = 1;
                    // Posting an empty list first wipes the previous results at once, and the
                    // handler shows mNormalList in their place. For an empty or null key this is
                    // the only message sent.
                    Common.sendMsg(mHandler, HANDLER_GET_SEARCH_RECORD, list, 1);
                    if (searchKey != null && !searchKey.equals("")) {
                        Common.sendMsg(mHandler, HANDLER_SHOW_PROGRESS_DIALOG,"加载数据中,请稍候...");
                        ShopListroy searchRec=Common.getLoveLifeInfo().shopSearchRec(searchKey,mShopType);
                        if(searchRec!=null){
                        	noData=0;
                            if(mShopType==1){
                                if(searchRec.near_cat_list!=null&&searchRec.near_cat_list.size()>0 ){
                                    list.add(new ShopListroy("便利店相关类别",3,searchRec.near_cat_list));
                                }
                                if(searchRec.store_cat_list!=null&&searchRec.store_cat_list.size()>0 ){
                                    list.add(new ShopListroy("周边商家相关类别",3,searchRec.store_cat_list));
                                }
                            }else if(mShopType==2){
                                if(searchRec.cat_list!=null&&searchRec.cat_list.size()>0 ){
                                    list.add(new ShopListroy("商城相关类别",3,searchRec.cat_list));
                                }
                                if(searchRec.cat_gift_list!=null&&searchRec.cat_gift_list.size()>0 ){
                                    list.add(new ShopListroy("商城送礼相关类别",3,searchRec.cat_gift_list));
                                }
                            }
                            
                        }
						// This group is appended for every non-empty key. The final list is
						// therefore never empty, and the history fallback is not used after a real
						// search.
						List<ShopListroy> otherList=new ArrayList<ShopListroy>();
						otherList.add(new ShopListroy("搜商品",1));
						otherList.add(new ShopListroy("搜商家",2));
						list.add(new ShopListroy("其他",4,otherList));
						// The progress dialog is hidden before the results are posted, and this
						// message carries no text, so no toast appears.
						mHandler.sendEmptyMessage(HANDLER_HEDIE_PROGRESS_DIALOG);
						Common.sendMsg(mHandler, HANDLER_GET_SEARCH_RECORD, list, noData);
                    }
                } catch (LoveLifeException e) {
                    e.printStackTrace();
                    // On failure the progress dialog is hidden and the string resource named by
                    // the exception's status code is shown as a toast.
                    Common.sendMsg(mHandler, HANDLER_HEDIE_PROGRESS_DIALOG, mContext.getResources().getString(e.getStatusCode()));
                }
            }
        }.start();
    }

	public Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what=msg.what;
			switch(what){
			// arg1 is read as noData. The old results are cleared, then the new list is added. If
			// the total is still empty, mNormalList is copied in instead.
			case HANDLER_GET_SEARCH_RECORD:
				int noData=msg.arg1;
				if(mSearchList!=null&&mSearchList.size()>0){
					mSearchList.clear();
					if(mAdapter!=null){
			            mAdapter.notifyDataSetChanged();
					}
				}
				List<ShopListroy> list=(List<ShopListroy>) msg.obj;
				if(list!=null&&list.size()>0){
					mSearchList.addAll(list);
			        updateListView();
				}
			    if(mSearchList!=null&&mSearchList.size()>0){
			    	 mListView.setVisibility(View.VISIBLE);
			         mNoValueHint.setVisibility(View.GONE);
			    }else{
			    	if(mNormalList!=null&&mNormalList.size()>0){
			    		mSearchList.addAll(mNormalList);
			    		updateListView();
			    	}
			    }
			    // The clear button is shown only when a type 2 (history) group is present and
			    // noData is 1. For example, a history load posts arg1 1 and includes a type 2
			    // group, so the button is shown. A search result posts its own list, which has no
			    // type 2 group, so the button is hidden.
			    if(mSearchList!=null&&mSearchList.size()>0){
			    	for(int i=0;i<mSearchList.size();i++){
			    		ShopListroy shopListroy=mSearchList.get(i);
			    		if(shopListroy.type==2){
							if(noData==1){
							    mClearHistroyBtn.setVisibility(View.VISIBLE);
							}else{
							    mClearHistroyBtn.setVisibility(View.GONE);
							}
							return;
			    		}
			    	}
			    }
			    mClearHistroyBtn.setVisibility(View.GONE);
			    break;
			case HANDLER_SHOW_PROGRESS_DIALOG:
				String showMsg1=(String) msg.obj;
				showProgressDialog(showMsg1);
				break;
			// The progress dialog is always hidden, but a toast appears only when the message
			// carries non-empty text. That happens on the error paths.
			case HANDLER_HEDIE_PROGRESS_DIALOG:
				hideProgressDialog();
				String showMsg=(String) msg.obj;
				if(showMsg!=null&&!showMsg.equals("")){
				    Toast.makeText(mContext, showMsg, Toast.LENGTH_LONG).show();
				}
				break;
			// A null state gives the generic error text, and a non-zero code gives the server
			// message or the generic text. Only code 0 goes on to reload the history groups.
			case HANDLER_CLEAR_HISTROY_RECORD:
				AppState clearHistoryState=(AppState) msg.obj;
				if(clearHistoryState==null){
					XZToast xzToast=new XZToast(mContext,mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String toastMsg=clearHistoryState.errorMsg;
				if(clearHistoryState.code!=0){
					if(toastMsg==null||toastMsg.equals("")){
						toastMsg=mContext.getResources().getString(R.string.commit_data_error);
					}
					XZToast xzToast=new XZToast(mContext,toastMsg);
					return;
				}
				if(toastMsg==null||toastMsg.equals("")){
					toastMsg="清楚数据成功";
				}
				XZToast xZToast=new XZToast(mContext,toastMsg);
                getHistroyRecord();
				break;
			}
		};
	};
	/**
	 * Message codes that handleMessage switches on. They must stay distinct.
	 */
	private static final int HANDLER_CLEAR_HISTROY_RECORD = 11121;
	private static final int HANDLER_GET_SEARCH_RECORD=38;
	private static final int HANDLER_HEDIE_PROGRESS_DIALOG=11113;
	private static final int HANDLER_SHOW_PROGRESS_DIALOG=11112;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * The adapter is created once and bound to mSearchList. Later calls only notify it, which
	 * relies on mSearchList keeping the same reference.
	 */
	private void updateListView() {
		if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
		}else{
		    if(mSearchList!=null){
		        mAdapter=new ShopHistroyAdapter(mContext,mSearchList,mOnSearchClick);
		        mListView.setAdapter(mAdapter);
		    }
		}
	}
	
	
	private OnSearchClick mOnSearchClick=new OnSearchClick(){
		@Override
		public void searchListener(int type, int position, String mFilterText,String rec) {
			// Hot and history entries only fill the field. The TextWatcher updates mFilterContent,
			// and no search starts until the search action is used.
			if(type==2||type==1){
				mContentEdit.setText(mFilterText);
			}else if(type==3){
				Intent in=new Intent(mContext,SearchMallGoodsActivity.class);
				in.putExtra("goodsname", mFilterText);
				if(mShopType==2){
					in.putExtra("type", 1);
					in.putExtra("comid", mCommunityId);
					mContext.startActivity(in);
				}else{
				    Intent intent=new Intent(mContext,SearchGoodsListActivity.class);
				    intent.putExtra("filter_content", mFilterText);
				    mContext.startActivity(intent);
				}
			}
		}

		@Override
		public void searchListener(int type, int position, String mFilterText) {
			// Only the type 4 group is handled here. Position 0 searches goods and position 1
			// searches sellers or shops, using the typed text rather than the entry text.
			if(type==4){
				if(mShopType==2){
					if(position==0){
						Intent intent=new Intent(mContext,SearchMallGoodsActivity.class);
						intent.putExtra("goodsname", mFilterContent);
						intent.putExtra("type", 1);
						mContext.startActivity(intent);
					}else if(position==1){
						Intent intent=new Intent(mContext,SearchMalSellerActivity.class);
						intent.putExtra("goodsname", mFilterContent);
						intent.putExtra("type", 1);
						mContext.startActivity(intent);
					}
				}else{
					if(position==0){
						Intent intent=new Intent(mContext,SearchGoodsListActivity.class);
						intent.putExtra("filter_content", mFilterContent);
						mContext.startActivity(intent);
					}else if(position==1){
						Intent intent=new Intent(mContext,SearchShopActivity.class);
						intent.putExtra("filter_content", mFilterContent);
						mContext.startActivity(intent);
					}
				}
			}
			
		}

	};
	
	public interface OnSearchClick{
		public void searchListener(int type,int position,String mFilterText, String rec);
		public void searchListener(int type,int position,String mFilterText);
	}         

	/**
	 * Runs the clear request on a worker thread. The progress dialog is shown and hidden around
	 * it, and the result goes to HANDLER_CLEAR_HISTROY_RECORD.
	 */
	public void clearHistroyData(){
		new Thread(){
			public void run() {
				AppState appState;
				try {
					Common.sendMsg(mHandler, HANDLER_SHOW_PROGRESS_DIALOG,"提交数据中...");
					appState = Common.getLoveLifeInfo().clearHistroyData();
					mHandler.sendEmptyMessage(HANDLER_HEDIE_PROGRESS_DIALOG);
					Common.sendMsg(mHandler, HANDLER_CLEAR_HISTROY_RECORD, appState);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mHandler, HANDLER_HEDIE_PROGRESS_DIALOG, mContext.getResources().getString(e.getStatusCode()));
				}
		};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Notifies the listener before hiding the keyboard and dismissing the dialog.
		case R.id.cancle_btn:
			if(mOnFinishClick!=null){
				mOnFinishClick.onFinishListener();
			}
			hideKeyBoard();
			dismiss();
			break;
		case R.id.clear_histroy:
			clearHistroyData();
			break;
		}
		
	}

	/**
	 * Does nothing when no view has focus or the focused view has no window token.
	 */
	private void hideKeyBoard() {
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                // A touch dismisses the dialog only while the list is empty. When results are
	                // shown, the touch goes to the default handling.
	                if (mSearchList==null||mSearchList.size()<=0) {
	                if(mOnFinishClick!=null){
	                	mOnFinishClick.onFinishListener();
	                }
	                hideKeyBoard();
	                dismiss();
	            }
	        }
	        return super.onTouchEvent(event);
	    }
	 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back dismisses the dialog itself only while the list is empty. In every case the
				// event still goes on to the default dispatch.
				if (mSearchList==null||mSearchList.size()<=0) {
				if(mOnFinishClick!=null){
					mOnFinishClick.onFinishListener();
				}
				dismiss();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	public void showProgressDialog(String showMsg, Context context) {
    	// Each call creates a new dialog and overwrites the reference, so hideProgressDialog can
    	// only dismiss the latest one.
    	mProgressDialog = new CustomProgressDialog(mContext);
    	mProgressDialog.setMessage(showMsg);
    	mProgressDialog.show();
    	
    }
    public void showProgressDialog(String showMsg) {
    	mProgressDialog = new CustomProgressDialog(mContext);
    	mProgressDialog.setMessage(showMsg);
    	mProgressDialog.show();
    }
		
	/**
	 * The reference is cleared only when the dialog was showing.
	 */
	public void hideProgressDialog() {
		if(mProgressDialog!=null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}
		}
	}
	
	/**
	 * Same empty-list dismissal as onTouchEvent, but without notifying mOnFinishClick.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mSearchList==null||mSearchList.size()<=0) {
                hideKeyBoard();
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }
	
}
