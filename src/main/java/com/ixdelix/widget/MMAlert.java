/*
 * Static helpers that build and show the app's dialogs and return them to the caller. Most inflate
 * a layout into a Dialog with the MMThem_DataSheet style. They then wire the buttons, usually to a
 * caller callback (OnAlertSelectId with an index, or OnAlertOkSelectId with a code and text)
 * followed by dismiss. Each places the window at the bottom or center, lets outside touches cancel
 * it, and attaches the optional cancel listener before show. The date and time picker helpers
 * instead write the choice straight into a TextView, sharing static fields that hold the current
 * date and time.
 */
package com.ixdelix.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelix.R;
import com.ixdelix.entity.GridViewMenuItem;
import com.ixdelix.global.FeatureFunction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class MMAlert {

	/**
	 * The class only holds static methods and is not meant to be instantiated.
	 */
	private MMAlert() {
	};

	/**
	 * Standard AlertDialog with a resource-id title and message and OK/Cancel buttons; either
	 * button dismisses the dialog after running its listener.
	 */
	public static AlertDialog showAlert(final Context context,
			final int message, final int title,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Returns null without showing anything when the context is an Activity that is already
		// finishing, so callers must check for null.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return null;
			}
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setIcon(R.drawable.ic_dialog_alert);
		ab.setTitle(title);
		ab.setMessage(message);
		ab.setPositiveButton(R.string.ok, okListener);
		ab.setNegativeButton(R.string.cancel, cancelListener);
		final AlertDialog dlg = ab.create();
		dlg.show();
		return dlg;
	}

	/**
	 * 底部弹出分享对话框
	 * 
	 * @param context
	 * @param title
	 * @param list
	 * @param item_width
	 * @param id
	 * @param lis
	 * @return
	 */
	public static Dialog showShareAlert(final Context context,
			final String title, final List<GridViewMenuItem> list,
			int item_width, final OnAlertSelectId id,
			final android.content.DialogInterface.OnCancelListener lis) {
		// Same as showNiceAler; item_width is the pixel width given to each of the three items in
		// a row.
		return showNiceAler(context, title, list, item_width, id, lis);
	}

	/**
	 * Overload with no cancel listener.
	 */
	public static Dialog showAlert(final Context context, final String title,
			final String[] items, String header, final OnAlertSelectId id) {
		return showAlert(context, title, items, header, id, null);
	}

	/**
	 * Receives the zero-based index of the chosen entry.
	 */
	public static interface OnAlertSelectId {
		public void onClick(int which);
	}

	/**
	 * which is 1 from every caller in this class; content carries the entered or chosen text, or
	 * "1"/"0" for the coupon check box.
	 */
	public static interface OnAlertOkSelectId {
		public void onOkClick(int which, String content);
	}

	/**
	 * 获取时间选定dialog
	 * 
	 * @param context
	 * @param alertDo
	 *            : 回调函数，返回所选时间
	 * @param lis
	 * @return
	 */
	public static Dialog showTimeDialog(final Context context,
			final OnAlertOkSelectId alertDo, final DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.since_some_time_dialog, null);
		final TextView TimeTV = (TextView) layout.findViewById(R.id.time);
		final TextView reSendBtn = (TextView) layout
				.findViewById(R.id.resend_text);
		final TextView ccanle = (TextView) layout.findViewById(R.id.cancel_btn);
		// The label starts at the current time in 24-hour HH:mm form, e.g. 9:05 in the evening
		// shows as 21:05.
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
		TimeTV.setText(sdf_time.format(dateAndTime.getTime()));
		TimeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh Calendar is created on each tap, so the picker opens at the current time
				// rather than the time already on the label; the trailing true selects 24-hour
				// mode.
				final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						dateAndTime.set(Calendar.MINUTE, minute);
						SimpleDateFormat sdf_time = new SimpleDateFormat(
								"HH:mm");
						String time = sdf_time.format(dateAndTime.getTime());
						TimeTV.setText(time);
					}
				}, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime
						.get(Calendar.MINUTE), true).show();
			}
		});

		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String showTime = TimeTV.getText().toString();
				// Guards against an empty or colon-less label; on failure a toast is shown and the
				// dialog stays open.
				if (TextUtils.isEmpty(showTime) || !showTime.contains(":")) {
					Toast.makeText(context, "请选择正确的时间", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Reports code 1 and the HH:mm text before dismissing.
				alertDo.onOkClick(1, showTime);
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		ccanle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel text only dismisses, so the cancel listener does not run here; it
				// fires only on back press or outside touch.
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		// A minimum width far beyond any screen makes the content stretch to the full width the
		// dialog window allows.
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// Pushes the edited attributes back to the window so the gravity change takes effect.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 底部弹出大号分享对话框，每行三项
	 * 
	 * @param context
	 * @param title
	 * @param list
	 * @param item_width
	 *            每项宽度
	 * @param alertDo
	 * @param lis
	 * @return
	 */
	public static Dialog showNiceAler(final Context context,
			final String title, final List<GridViewMenuItem> list,
			int item_width, final OnAlertSelectId alertDo,
			final android.content.DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.bottom_gridview_menu, null);
		final LinearLayout control_layout = (LinearLayout) layout
				.findViewById(R.id.control);
		layout.setMinimumWidth(10000);// 设置对话框底部的宽度
		// Number of rows needed at three items per row, rounded up: 7 items give 7/3+1 = 3 rows, 6
		// give 2, and an empty list gives none.
		int row = list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
		int k = 0;
		for (int i = 0; i < row; i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// k holds the index where the current row starts. For 7 items, row 0 takes 0-2 and
			// sets k=3, row 1 takes 3-5 and sets k=6, and row 2 takes only item 6 before the list
			// ends.
			int j = k;
			for (; j < list.size(); j++) {
				LinearLayout item_layout = (LinearLayout) inflater.inflate(
						R.layout.gridview_menu_item, null);
				// Each item gets the caller's fixed pixel width instead of sharing the row width.
				item_layout.setLayoutParams(new LinearLayout.LayoutParams(item_width,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				((ImageView) item_layout.findViewById(R.id.menu_icon))
						.setImageResource(list.get(j).resource_id);
				((TextView) item_layout.findViewById(R.id.menu_text))
						.setText(list.get(j).menu_name);
				linearLayout.addView(item_layout);
				// Copies j into a final local for the listener, which reports the item's index in
				// list.
				final int index = j;
				item_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDo.onClick(index);
						dlg.dismiss();
						layout.requestFocus();
					}
				});
				// After the third item of a row, records where the next row starts and leaves the
				// inner loop.
				if ((j + 1) % 3 == 0) {
					k = j + 1;
					break;
				}
			}
			control_layout.addView(linearLayout);
		}
		final TextView cancleBtn = (TextView) layout
				.findViewById(R.id.popup_text);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only dismisses, so the cancel listener does not run for this button.
				dlg.dismiss();
				cancleBtn.requestFocus();
			}
		});
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Offsets applied together with bottom gravity to place the sheet along the bottom edge.
		lp.x = 0;
		lp.y = -100;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * Bottom list menu: the adapter receives title, items, header and the localized Cancel text;
	 * tapping a row reports an index and dismisses.
	 */
	public static Dialog showAlert(final Context context, String title,
			final String[] items, String header, final OnAlertSelectId id,
			final android.content.DialogInterface.OnCancelListener lis) {
		final String cancel = context.getString(R.string.cancel);
		final Dialog di = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog_menu_layout, null);
		layout.setMinimumWidth(10000);
		final ListView listview = (ListView) layout
				.findViewById(R.id.content_list);
		AlertAdapter adapter = new AlertAdapter(context, title, items, header,
				cancel);
		listview.setAdapter(adapter);
		listview.setDividerHeight(0);
		// 条目较多时列表高度限制为七条的高度
		if (adapter.getCount() >= 7) {
			// Sums the heights of the first seven rows. measure(0, 0) passes UNSPECIFIED specs so
			// each row reports its natural height. Seven rows of 48 px give 336 px, so exactly
			// seven rows show and the rest scroll.
			int totalHeight = 0;
			for (int i = 0; i < 7; i++) {
				View listItem = adapter.getView(i, null, listview);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			params.height = totalHeight;
			listview.setLayoutParams(params);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 有标题时第一行为标题，下标减一
				if (title != null && !title.equals("")) {
					// With a title, position 3 is reported as index 2; without a title the
					// position passes through unchanged.
					if (position - 1 >= 0) {
						id.onClick(position - 1);
						di.dismiss();
						listview.requestFocus();
						return;
					}
				}
				id.onClick(position);
				di.dismiss();
				listview.requestFocus();
			}
		});

		Window window = di.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// Same bottom placement as showNiceAler, but with a y of -1000 instead of -100.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		di.onWindowAttributesChanged(lp);
		di.setCanceledOnTouchOutside(true);
		if (lis != null) {
			di.setOnCancelListener(lis);
		}
		di.setContentView(layout);
		di.show();
		return di;
	}

	/**
	 * 运费确认弹出框
	 * 
	 * @param context
	 * @param userName
	 *            用户名称
	 * @param freight
	 *            运费
	 * @param payType
	 *            付款方
	 * @param alertDo
	 *            回调
	 * @param lis
	 *            取消
	 * @return
	 */
	public static Dialog showTransportPriceDialog(final Context context,
			String userName, double freight, final int payType,
			final OnAlertOkSelectId alertDo, final DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.transport_price_dialog, null);
		TextView transport_money_title = (TextView) layout
				.findViewById(R.id.transport_money_title);
		// Zero freight hides the price line. Otherwise payType 1 names userName as the payer, and
		// any other value says the current user pays. The double is appended as is, so 10 shows as
		// ￥10.0.
		if (freight == 0) {
			transport_money_title.setVisibility(View.GONE);
		} else {
			transport_money_title.setVisibility(View.VISIBLE);
			if (payType == 1) {
				transport_money_title.setText("用户" + userName + "将支付运费￥"
						+ freight);
			} else {
				transport_money_title.setText("你将支付运费￥" + freight);
			}
		}

		final EditText compliteBtn = (EditText) layout
				.findViewById(R.id.content_edit);

		final TextView reSendBtn = (TextView) layout
				.findViewById(R.id.change_btn);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_btn);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only dismisses; no callback and no cancel listener run.
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the raw edit text, possibly empty, with code 1; no validation happens
				// here.
				alertDo.onOkClick(1, compliteBtn.getText().toString());
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 输入描述对话框
	 * 
	 * @param context
	 * @param desc
	 *            : 标题
	 * @param alertDo
	 *            : 回调函数，返回输入内容
	 * @param lis
	 * @return
	 */
	public static Dialog showInputDescDialog(final Context context,
			final String desc, final OnAlertOkSelectId alertDo,
			android.content.DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.input_desc_dialog, null);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		// desc fills the title; the OK button later returns whatever was typed, empty text
		// included.
		dialog_title.setText(desc);
		final EditText compliteBtn = (EditText) layout
				.findViewById(R.id.content_edit);
		final TextView reSendBtn = (TextView) layout
				.findViewById(R.id.change_btn);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_btn);
		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDo.onOkClick(1, compliteBtn.getText().toString());
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 显示内容并可复制到剪贴板
	 * 
	 * @param context
	 * @param diglogTitle
	 *            : 显示及复制的内容
	 * @param alertDo
	 * @param lis
	 * @return
	 */
	public static Dialog showCaptureDialog(final Context context,
			final String diglogTitle, final OnAlertOkSelectId alertDo,
			android.content.DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.capture_noraml_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		title.setText(diglogTitle);
		final TextView reSendBtn = (TextView) layout.findViewById(R.id.copay_btn);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_btn);
		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//复制
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		        // Copies the same string shown as the title to the system clipboard, then
		        // dismisses.
		        cmb.setText(diglogTitle);
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 改变当前件数对话框
	 * 
	 * @param context
	 * @param title
	 *            : 标题
	 * @param alertDo
	 *            : 回调函数，返回输入内容
	 * @param lis
	 * @return
	 */
	public static Dialog showModifyGoodsDialog(final Context context,
			final String title, final OnAlertOkSelectId alertDo,
			android.content.DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.input_count_dialog, null);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		final EditText compliteBtn = (EditText) layout
				.findViewById(R.id.content_edit);
		final TextView reSendBtn = (TextView) layout
				.findViewById(R.id.change_btn);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle_btn);
		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the typed count as text; no number parsing or range check happens here.
				alertDo.onOkClick(1, compliteBtn.getText().toString());
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * 获取优惠券/熊猫币dialog
	 * 
	 * @param context
	 * @param name
	 *            : 店铺名称
	 * @param descJson
	 *            : 描述列表（JSON数组）
	 * @param point
	 *            : 熊猫币数量
	 * @param alertDo
	 *            : 回调函数，是否关注店铺 "1"/"0"
	 * @param lis
	 * @return
	 */
	public static Dialog showCouponDialog(final Context context,
			final String name, String descJson, final String point,
			final OnAlertOkSelectId alertDo, final DialogInterface.OnCancelListener lis) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.capture_coupon_dialog, null);
		TextView shopTextView = (TextView) layout.findViewById(R.id.shopname);
		shopTextView.setText(name);

		final CheckBox shopCheck = (CheckBox) layout
				.findViewById(R.id.check_shop);
		LinearLayout layout2 = (LinearLayout) layout
				.findViewById(R.id.focus_shop);
		// The whole row toggles the check box, so tapping anywhere on it flips the state.
		layout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shopCheck.isChecked()) {
					shopCheck.setChecked(false);
				} else {
					shopCheck.setChecked(true);
				}
			}
		});
		boolean noDesc = true;
		LinearLayout desc_layout = (LinearLayout) layout
				.findViewById(R.id.desc_layout);
		// Descriptions are parsed only when descJson is non-empty and name is not empty; fastjson
		// reads descJson as an array of strings, giving one inflated row per entry.
		if (!TextUtils.isEmpty(descJson) && !name.equals("")) {
			List<String> descArr = JSON.parseArray(descJson, String.class);
			if (descArr != null && descArr.size() > 0) {
				noDesc = false;
				for (int i = 0; i < descArr.size(); i++) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.capture_coupon_item, null);
					TextView desc_tv = (TextView) view.findViewById(R.id.desctv);
					desc_tv.setText(descArr.get(i));
					desc_layout.addView(view);
				}
			}
		}
		// Still true when parsing was skipped or produced an empty array; then a single fallback
		// row with the point count is shown.
		if (noDesc) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.capture_coupon_item, null);
			TextView desc_tv = (TextView) view.findViewById(R.id.desctv);
			desc_tv.setText("恭喜您获得" + point + "个熊猫币");
			desc_layout.addView(view);
		}
		final TextView reSendBtn = (TextView) layout
				.findViewById(R.id.change_btn);
		reSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports code 1 with "1" when the shop box is checked and "0" otherwise. No
				// cancel view is wired here, so outside touch or cancelling is the other way out.
				alertDo.onOkClick(1, shopCheck.isChecked() ? "1" : "0");
				dlg.dismiss();
				reSendBtn.requestFocus();
			}
		});
		layout.setMinimumWidth(10000);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (lis != null) {
			dlg.setOnCancelListener(lis);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * Shared by the picker helpers. The date fields hold today's values from the latest
	 * showDatePickerDialog call and are read again when a date is set.
	 */
	private static int mYear;
	private static int mMonth;
	private static int mDay;
	private static int mHour;
	private static int mMinute;
	public static void showDatePickerDialog(
			final TextView birthdayTv,final Context mContext){
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker view, int year, 
	                        int monthOfYear, int dayOfMonth) {	
	                	// Rejects dates after today by comparing year, then month (zero-based in
	                	// both Calendar and the picker), then day. For example, the same year and
	                	// month with a later day clears the TextView and shows a toast.
	                	if(year>mYear || ( year==mYear&&monthOfYear>mMonth)|| (year==mYear&&monthOfYear==mMonth&&dayOfMonth>mDay)){
	                		Toast.makeText(mContext, "出生日期不能晚于当前时间", Toast.LENGTH_LONG).show();
	                		birthdayTv.setText("");
	                	}else{
	                		birthdayTv.setText(FeatureFunction.showdate(year,monthOfYear,dayOfMonth));
	                	}
	                }
	            };
	    new DatePickerDialog(mContext, mDateSetListener, mYear, mMonth, mDay).show();
	}
	public static void showTimePickerDialog(final TextView startTime,Context context){
		final Calendar calendar = Calendar.getInstance();
		// The picker opens at the current hour and minute in 24-hour mode.
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// Joins hour and minute without padding, so 9 and 5 give 9:5, unlike the HH:mm
					// label in showTimeDialog.
					startTime.setText(hourOfDay+":"+minute);
				}
		};
		new TimePickerDialog(context,mTimeSetListener,mHour,mMinute,true).show();
	}
}
