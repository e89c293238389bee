/*
 * Shows a three-level cascading picker in a popup, with province, city and county wheels all built
 * from one list of area entities and their nested children. The constructor inflates the layout,
 * and initView points the wheels at the first province and that province's first city. Selecting a
 * province rebuilds the city and county adapters. Selecting a city rebuilds only the county
 * adapter, using the province index kept in cityPos. Confirming reads the three positions, stores
 * the chosen ids for the getters and writes the joined names into the target text view, while show
 * dims the host window until the popup closes.
 */
package com.ixdelix.whole.wheelview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.AreaEnity;
import com.ixdelix.entity.AreaItemEnity;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.List;

@SuppressLint("CutPasteId")
public class AreaWheelPicker {
	private PopupWindow popupWindow;
	private Context context;
	private com.contrarywind.view.WheelView province;
	private com.contrarywind.view.WheelView city;
	private com.contrarywind.view.WheelView county;
	/**
	 * Province entities: each province's children are cities and each city's children are
	 * counties, so every list reached through get(0) during setup must be non-empty.
	 */
	private List<AreaEnity> areaList;
	TextView mDate;
	private Activity activity;
	/**
	 * Set only by the confirm button, so these stay null until the user confirms once.
	 */
	String provinceId,cityId,countyId;

	/**
	 * Holds the index of the selected province, not a city; the city listener uses it to find
	 * which province's cities to descend into. It starts at 0 to match the initial province
	 * position.
	 */
	private int cityPos;

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCountyId() {
		return countyId;
	}

	public AreaWheelPicker(Context context, TextView mDate, List<AreaEnity> list) {
		this.context = context;
		this.mDate = mDate;

		// The context must be an Activity, because its inflater is used here and its window
		// manager is used in getScreenWidth.
		View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.wheel_dialog_birthday, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		areaList = list;
		initView(popupWindow_view);

	}

	private void initView(View parent) {
		province = (com.contrarywind.view.WheelView) parent.findViewById(R.id.year);
		TextView tv_title = (TextView) parent.findViewById(R.id.tv_title);
		tv_title.setText("家乡选择");
		DataWheelAdapter areaWheelAdapter = new DataWheelAdapter(areaList);
		province.setAdapter(areaWheelAdapter);
		province.setCyclic(true);
		province.setOnItemSelectedListener(onWheelYearChangedListener);
		city = (com.contrarywind.view.WheelView) parent.findViewById(R.id.month);
		// The city and county wheels start from the first province and its first city, matching
		// the current items set to 0 below.
		List<AreaItemEnity> areaItemEnitys = areaList.get(0).getChild();
		DataWheelAdapter areaItemWheelAdapter = new DataWheelAdapter(areaItemEnitys);
		city.setAdapter(areaItemWheelAdapter);
		city.setCyclic(true);
		city.setOnItemSelectedListener(onWheelMonthChangedListener);
		county = (com.contrarywind.view.WheelView) parent.findViewById(R.id.day);
		county.setAdapter(new DataWheelAdapter(areaList.get(0).getChild().get(0).getChild()));
		county.setCyclic(true);
		province.setCurrentItem(0);
		city.setCurrentItem(0);
		county.setCurrentItem(0);

		TextView ok = (TextView) parent.findViewById(R.id.bt_sure);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each level is looked up in the one above it, from the province index down. The three wheel
				// positions must therefore still match the adapters set by the listeners.
				AreaEnity provinceEnity = areaList.get(province.getCurrentItem());
				AreaItemEnity cityEnity = provinceEnity.getChild().get(city.getCurrentItem());
				AreaItemEnity countyEnity = cityEnity.getChild()
						.get(county.getCurrentItem());

				provinceId = provinceEnity.getId();
				cityId = cityEnity.getId();
				countyId = countyEnity.getId();
				dismiss();
				// The text is the three names joined by hyphens; names A, B and C give "A-B-C".
				mDate.setText(provinceEnity.getName() + "-" + cityEnity.getName() + "-" + countyEnity.getName());
			}
		});
		ImageView cancel = (ImageView) parent.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void show(View view, Activity activity) {
		this.activity = activity;
		// Dims the whole activity window to 70% opacity; the dismiss listener below sets it back
		// to 1, so closing the popup by any route restores the window.
		changeWindowAlfa(0.7f);
		popupWindow.setFocusable(true);// 取得焦点
		// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置弹出动画
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置要显示的位置
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		// 监听PopupWindow的关闭事件
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// popWindow消失屏幕变为不透明
				changeWindowAlfa(1f);
			}
		});

	}

	void changeWindowAlfa(float alfa) {
		// activity stays null until show is called, so before then this does nothing.
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alfa;
			activity.getWindow().setAttributes(lp);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void hidePopView() {
		// The popup is dismissed and its reference cleared only when it is showing; a hidden popup
		// is left as it is.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 返回指定月份的天数
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// Any year divisible by 4 takes the 29-day February branch below; months 1, 3, 5, 7, 8, 10
		// and 12 give 31 days and the remaining months give 30.
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int arg1, int arg2) {
	}

	OnItemSelectedListener onWheelYearChangedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			// The province index is remembered so the city listener can look up this province's
			// cities later.
			cityPos = index;
			city.setAdapter(new DataWheelAdapter(areaList.get(index).getChild()) {
			});
			// The city position goes back to 0, so the county list built below from the first city
			// matches the city wheel.
			city.setCurrentItem(0);
			county.setAdapter(new DataWheelAdapter(areaList.get(cityPos).getChild().get(0).getChild()));
		}
	};
	OnItemSelectedListener onWheelMonthChangedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			// Counties are looked up under the province remembered in cityPos; for example,
			// province 2 and city index 3 show the children of the fourth city of areaList.get(2).
			county.setAdapter(new DataWheelAdapter(areaList.get(cityPos).getChild().get(index).getChild()));
		}
	};

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {

		}
	};

}
