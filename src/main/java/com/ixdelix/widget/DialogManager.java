/*
 * Shows app dialogs as popups centered over a given parent view: a two-option choice, an amount
 * entry checked against a balance, a confirm/cancel prompt, a single-button notice, a quantity
 * picker, a promotion summary and a group-name prompt. Every show method first calls dismiss() to
 * close whatever popup the shared static field holds. It then inflates its layout, stores a new
 * focusable PopupWindow in that field, wires click handlers that report to a caller-supplied
 * listener, and shows it. Because the field is static, dismiss() and isShowing() act on whichever
 * popup was shown last, and all of this must run on the UI thread.
 */
package com.ixdelix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.widget.NumPickerText.OnClickListen;
import com.cynora.framework.view.XZToast;

public class DialogManager{

	
	/**
	 * The one popup this class currently tracks; each show method replaces it, and dismiss()
	 * clears it to null when it was on screen.
	 */
	private static PopupWindow popupWindow;
	
	
	/**
	 * Does nothing when no popup is tracked or it is already off screen. Any exception from
	 * PopupWindow.dismiss() is swallowed, so the field is still cleared afterwards.
	 */
	public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
            popupWindow = null;
        }
    }
	
	/**
	 * True only when a popup was created and is still on screen; a popup closed by an outside
	 * touch reports false even though the field still holds it.
	 */
	public static boolean isShowing(){
		if(popupWindow!=null && popupWindow.isShowing()){
			return true;
		}
		return false;		
	}
	
	/**
	 * Callbacks for the two options of showAlertDialog, fired when the matching checkbox is
	 * clicked and before both checkbox states are set.
	 */
	public interface AlertBtnClickListener  {
		
		void checkBoxOneSelete();
		
		void checkBoxTwoSelect();
	}
	
	
	
	/**
	 * title, methodOne and methodTwo are string resource ids resolved through context, so each
	 * must be a valid id or getString throws Resources.NotFoundException.
	 */
	public static void showAlertDialog(final Activity activity,final Context context, View parent, 
			final int title, final int methodOne,final int methodTwo,final AlertBtnClickListener listener) {
		dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        String title_s=resources.getString(title);
        String methodOne_s=resources.getString(methodOne);
        String methodTwo_s=resources.getString(methodTwo);
     
       
        View layout = inflater.inflate(R.layout.dialog_transpotation, null);
        // The true argument makes the popup focusable so it takes key input; MATCH_PARENT on both
        // axes makes it cover the whole window.
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        
        
        TextView title_tx=(TextView) layout.findViewById(R.id.title);
        TextView methodOne_tx=(TextView) layout.findViewById(R.id.method_one);
        TextView methodTwo_tx=(TextView) layout.findViewById(R.id.method_two);
        
        title_tx.setText(title_s == null ? "" : title_s);
        methodOne_tx.setText(methodOne_s == null ? "" : methodOne_s);
        methodTwo_tx.setText(methodTwo_s == null ? "" : methodTwo_s);
        

		final CheckBox cb1 = (CheckBox) layout.findViewById(R.id.checkbox01);
		final CheckBox cb2 = (CheckBox) layout.findViewById(R.id.checkbox02);
		Button btn = (Button) layout.findViewById(R.id.ok_btn);
		// The two checkboxes act as a radio pair; the ok button closes the dialog
		OnClickListener listener_btn = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// All three branches, including the ok button, run only with a non-null listener,
				// so with a null listener clicks neither change the checkboxes nor close the
				// popup.
				if (listener != null) {
					switch (view.getId()) {
					case R.id.checkbox01:
						listener.checkBoxOneSelete();
						// A CheckBox toggles itself before its click handler runs, so clicking an
						// already checked box unchecks it first; setting both states here restores
						// it and keeps exactly one of the pair checked once either has been
						// picked.
						cb1.setChecked(true);
						cb2.setChecked(false);
						break;
					case R.id.checkbox02:
						listener.checkBoxTwoSelect();
						cb1.setChecked(false);
						cb2.setChecked(true);
						break;
					case R.id.ok_btn:
						dismiss();
						break;
					}
				}
			}
		};
		cb1.setOnClickListener(listener_btn);
		cb2.setOnClickListener(listener_btn);
		btn.setOnClickListener(listener_btn);
		
		LinearLayout ll=(LinearLayout) layout.findViewById(R.id.alert_rl_content);
		
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Gravity.CENTER with zero offsets centers the popup in the window that parent belongs to.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
   
	}
	
	
	/**
	 * Receives the amount field itself, so the caller reads the entered text.
	 */
	public interface selectGiveOutFriendsListener {
		
		void  selectGiveOutFriends(View v);
		
	}

	/**
	 * Tapping the select-friends row checks the typed amount against gNum before handing the field
	 * to the listener.
	 */
	public static void showGiveOutGCountAlertDialog(Activity activity,final Context context, View parent, 
	         final int gNum,	   	final selectGiveOutFriendsListener listener) 
	{
		dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_giveout_select_friend, null);
        // -2 is the value of LayoutParams.WRAP_CONTENT, so the popup sizes to its content on both
        // axes.
        popupWindow = new PopupWindow(layout, -2, LayoutParams.WRAP_CONTENT, true);
       final EditText et=(EditText) layout.findViewById(R.id.alert_tv_giveOut_g_edt);
        TextView tx = (TextView) layout.findViewById(R.id.select_friends_tv);
        LinearLayout ll=(LinearLayout) layout.findViewById(R.id.select_friends_layout);
		

		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// With gNum 50: blank input shows a toast and keeps the popup open, "80" shows a
				// toast and closes it, and "30" or "50" reach the listener.
				if(TextUtils.isEmpty(et.getText().toString().trim())){
					new XZToast(context, "请输入赠送金额");
				}else if(Integer.parseInt(et.getText().toString().trim())>gNum){
					new XZToast(context, "G币金额不足");
					dismiss();
				}else{
					listener.selectGiveOutFriends(et);
				}
				
			}
		});


		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
  
	}
	
	
	/**
	 * Callbacks for the confirm and cancel labels of showSelectGiveFriendsAlertDialog.
	 */
	public interface selectGiveFriendsListener {
		
		void  selectFriend();
		
		void cancleSelect();
	}
	
	
	/**
	 * A null title shows as empty, and a null or empty sure falls back to a built-in label for the
	 * confirm button.
	 */
	public static void showSelectGiveFriendsAlertDialog(Activity activity,final Context context, View parent, String title,String sure, final selectGiveFriendsListener listener) {
		dismiss();
       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_give_friend_g, null);
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView tx = (TextView) layout.findViewById(R.id.alert_tv_title);
        TextView tx_cancle = (TextView) layout.findViewById(R.id.alert_tv_cancel);
        TextView tx_ok = (TextView) layout.findViewById(R.id.alert_tv_ok);

        tx.setText(title == null ? "" : title);
        if(TextUtils.isEmpty(sure)){
        	tx_ok.setText("确定");
        }else{
        	tx_ok.setText(sure);
        }
        
        
        OnClickListener listener_btn = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener != null) {
		        	switch (view.getId()) {
					// Confirm only notifies, leaving the popup open until the caller calls
					// dismiss(); cancel notifies first and then closes it.
					case R.id.alert_tv_ok:
						listener.selectFriend();
						break;
					case R.id.alert_tv_cancel:
						listener.cancleSelect();
						dismiss();
						break;
					

					default:
						break;
					}
				}
			}
		};
		tx_cancle.setOnClickListener(listener_btn);
		tx_ok.setOnClickListener(listener_btn);
		

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
   
	}
	
	/**
	 * Callback for the only button of showSingleOkBtnAlertDialog.
	 */
	public interface singleBtnOkClickListener {
		
		void  okBtnClick();
		
	}
	
	/**
	 * A null title shows as empty, and a null or empty okBtn_text falls back to a built-in label.
	 */
	public static void showSingleOkBtnAlertDialog(Activity activity,final Context context, View parent, String title,String okBtn_text, final singleBtnOkClickListener listener) {
		dismiss();
       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_single_okbtn, null);
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView tx = (TextView) layout.findViewById(R.id.alert_tv_title);
        TextView tx_ok = (TextView) layout.findViewById(R.id.alert_tv_ok);

        tx.setText(title == null ? "" : title);
        if(TextUtils.isEmpty(okBtn_text)){
        	tx_ok.setText("确定");
        }else{
        	tx_ok.setText(okBtn_text);
        }
        
        
        OnClickListener listener_btn = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener != null) {
		        	switch (view.getId()) {
					case R.id.alert_tv_ok:
						// The popup is not closed here; the listener decides when to call
						// dismiss().
						listener.okBtnClick();
						break;
					
					default:
						break;
					}
				}
			}
		};
		tx_ok.setOnClickListener(listener_btn);
		

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
   
	}
	
	
	/**
	 * numberChanged receives the picker's value as a decimal string; cancleDialog fires just
	 * before the popup closes.
	 */
	public interface changeNumberListener {
		
		void  numberChanged(String newNum);
		
		void cancleDialog();
	}
	
	/**
	 * limite_num is passed to the picker as its maximum, and init_number is put into the edit
	 * field as shown.
	 */
	public static void showAddOrDiscreaseNumAlertDialog(Activity activity,final Context context, View parent, String init_number,int limite_num,final changeNumberListener listener) {
		dismiss();
       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_add_or_decrease_num, null);
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView tx_cancle = (TextView) layout.findViewById(R.id.alert_tv_cancel);
        TextView tx_ok = (TextView) layout.findViewById(R.id.alert_tv_ok);
        Button btn_decrease=(Button) layout.findViewById(R.id.decreass_btn);
        Button btn_add=(Button) layout.findViewById(R.id.increass_btn);
        final EditText tx_number=(EditText) layout.findViewById(R.id.goods_numEdt);
        final NumPickerText pickerText=(NumPickerText) layout.findViewById(R.id.num_pickerLayout);
        pickerText.setMaxnum(limite_num);
        tx_number.setText(init_number);
        

		// Each picker change copies the picker's lastnumber argument into the edit field so the
		// visible number follows the picker.
		pickerText.setClickListen(new OnClickListen() {

			@Override
			public void onClick(View view, String lastnumber,
					String currentnumber) {
				tx_number.setText(lastnumber);
			}
		});
        
        
        OnClickListener listener_btn = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener != null) {
		        	switch (view.getId()) {
		        	case R.id.alert_tv_cancel:
						listener.cancleDialog();
						dismiss();
						break;
					case R.id.alert_tv_ok:
						
						// The reported value comes from the picker, not from the edit field's
						// text, and the popup stays open after confirming.
						listener.numberChanged(String.valueOf(pickerText.getNum()));
						break;
					
					default:
						break;
					}
				}
			}
		};
		tx_cancle.setOnClickListener(listener_btn);
		tx_ok.setOnClickListener(listener_btn);
		

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
   
	}
	
	/**
	 * A read-only summary with no listener or buttons wired; it closes through an outside touch or
	 * dismiss(). msg1 is always made visible, while msg2 to msg4 are shown or hidden by their
	 * inputs.
	 */
	public static void showPurchaseDetailAlertDialog(Activity activity,final Context context, View parent, String title,String goodsName,
			String discount,String gift_goodsName,String limited_number,String add_goodsCount,String startDate_or_EndDate,
			boolean isEnd,int shoppingType) {
		dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_purchase_detail, null);
        popupWindow = new PopupWindow(layout, -2, LayoutParams.WRAP_CONTENT, true);
        TextView tx_title = (TextView) layout.findViewById(R.id.title);
        TextView msg1 = (TextView) layout.findViewById(R.id.msg1);
        TextView msg2 = (TextView) layout.findViewById(R.id.msg2);
        TextView msg3 = (TextView) layout.findViewById(R.id.msg3);
        TextView msg4 = (TextView) layout.findViewById(R.id.msg4);

        // An empty title keeps the layout's own title text.
        if(!TextUtils.isEmpty(title)){
        	tx_title.setText(title);
        }
       
        msg1.setVisibility(View.VISIBLE);
        
        // With type 0, goodsName is placed where a count goes: goodsName "3" and gift "X" give a
        // message with 3 and X, and without a gift only the count. Type 1 shows discount as a
        // percentage only when discount is non-empty. Any other type leaves msg1 with its layout
        // text.
        if(shoppingType==0){
        	if(!TextUtils.isEmpty(gift_goodsName)){
            	msg1.setText("买"+goodsName+"件赠送"+gift_goodsName);
            }else{
            	msg1.setText("买"+goodsName+"件");
            }
        }else if(shoppingType==1){
        	if(!TextUtils.isEmpty(discount)){
            	msg1.setText("活动价格扣点"+discount+"%");
            }
        }
        
        
        // A non-empty limit makes msg2 visible with a unit word chosen by shoppingType; for a type
        // other than 0 or 1 it is made visible but keeps its layout text.
        if(!TextUtils.isEmpty(limited_number)){
        	msg2.setVisibility(View.VISIBLE);
        	if(shoppingType==0){
        		msg2.setText("限购"+limited_number+"套");
        	}else if(shoppingType==1){
        		msg2.setText("限购"+limited_number+"件");
        	}
        	
        }else{
        	msg2.setVisibility(View.GONE);
        }
        
        
        // msg3 shows the count of further promoted goods only when add_goodsCount is non-empty.
        if(!TextUtils.isEmpty(add_goodsCount)){
        	msg3.setVisibility(View.VISIBLE);
        	msg3.setText("还有"+add_goodsCount+"件活动商品");
        }else{
        	msg3.setVisibility(View.GONE);
        }
        
        
		// isEnd chooses between the end and start wording around the same date string.
		if(!TextUtils.isEmpty(startDate_or_EndDate)){
			msg4.setVisibility(View.VISIBLE);
			if(isEnd){
				msg4.setText("本次活动于"+startDate_or_EndDate+"结束");
			}else{
				msg4.setText("本次活动于"+startDate_or_EndDate+"开始");
			}
        	
        }else{
        	msg4.setVisibility(View.GONE);
        }
        
        
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
  
	}
	
	/**
	 * No click handlers are attached here, so the popup closes through an outside touch or
	 * dismiss().
	 */
	public static void showGroupAlertDialog(Context context, View parent, String title,String addTitle,
			String editTitle, String fromEdittext,String einBtn_str,String ausBtn_str,String showText,
			boolean showET,int orderByType) {
		dismiss();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_add_edit_group, null);
        popupWindow = new PopupWindow(layout, -2, LayoutParams.WRAP_CONTENT, true);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        EditText et_content = (EditText) layout.findViewById(R.id.et_content);
        TextView tv_cancle = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView tv_yes = (TextView) layout.findViewById(R.id.tv_add);

        if(!TextUtils.isEmpty(title)){
        	tv_title.setText(title);
        }
        // This check runs after the title one, so a non-empty addTitle always replaces the given
        // title with a fixed rename heading.
        if(!TextUtils.isEmpty(addTitle)){
        	tv_title.setText("修改分组名称");
        }
                
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
  
	}
	
}
