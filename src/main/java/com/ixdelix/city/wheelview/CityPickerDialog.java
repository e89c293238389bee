/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and county, and
 * passes the chosen trio to a listener on confirm. The province wheel's index decides everything
 * below it. Each time a higher wheel moves, the city wheel is rebuilt from the selected province
 * and the county wheel from the selected city, and the lower wheels go back to their first item.
 * Initial selections are matched by id. A null or empty province list falls back to data parsed
 * from the built-in table.
 */
package com.ixdelix.city.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.ixdelix.R;
import com.ixdelix.whole.wheelview.DataWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级选择框（底部弹出）：三个滚轮联动，确定后回调选中的省、市、区县。
 * 省列表为空时（如地区列表还没取到）用内置的几个省的数据。布局借用生日选择框的三个滚轮（year、month、day）。
 */
public class CityPickerDialog extends Dialog {

	/** 内置地区（行政区划代码）："省代码省名|市代码市名:区代码区名,区代码区名|..." */
	private static final String[] DEFAULT_AREAS = {
			"110000北京市|110100市辖区:110101东城区,110102西城区,110105朝阳区,110106丰台区,110108海淀区",
			"310000上海市|310100市辖区:310101黄浦区,310104徐汇区,310105长宁区,310106静安区,310115浦东新区",
			"320000江苏省|320100南京市:320102玄武区,320104秦淮区,320106鼓楼区|320500苏州市:320505虎丘区,320506吴中区,320508姑苏区",
			"330000浙江省|330100杭州市:330102上城区,330105拱墅区,330106西湖区|330200宁波市:330203海曙区,330212鄞州区",
			"440000广东省|440100广州市:440103荔湾区,440104越秀区,440105海珠区,440106天河区|440300深圳市:440303罗湖区,440304福田区,440305南山区" };

	private final List<Province> mProvinces;
	private final onCityPickedListener mListener;
	private final com.contrarywind.view.WheelView mProvinceWheel;
	private final com.contrarywind.view.WheelView mCityWheel;
	private final com.contrarywind.view.WheelView mCountyWheel;

	/**
	 * province、city、county 为初始选中的项（按 id 找），null 时选第一项。
	 */
	public CityPickerDialog(Context context, List<Province> provinces, Province province, City city, County county,
			onCityPickedListener listener) {
		super(context, R.style.Theme_Light_NoTitle_Dialog);
		// An empty list is treated like null, so the dialog always has at least the built-in
		// provinces to show.
		mProvinces = provinces != null && provinces.size() > 0 ? provinces : defaultProvinces();
		mListener = listener;

		View view = LayoutInflater.from(context).inflate(R.layout.wheel_dialog_birthday, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("选择地区");
		mProvinceWheel = (com.contrarywind.view.WheelView) view.findViewById(R.id.year);
		mCityWheel = (com.contrarywind.view.WheelView) view.findViewById(R.id.month);
		mCountyWheel = (com.contrarywind.view.WheelView) view.findViewById(R.id.day);
		mProvinceWheel.setCyclic(false);
		mCityWheel.setCyclic(false);
		mCountyWheel.setCyclic(false);

		mProvinceWheel.setAdapter(new DataWheelAdapter<String>(provinceNames()));
		// An unknown id gives -1, which Math.max turns into 0, so an unmatched province selects
		// the first one.
		int provinceIndex = province == null ? 0 : Math.max(0, indexOfProvince(province.getId()));
		// The province wheel must be positioned before refreshCities, because that method reads
		// the selected province from this wheel.
		mProvinceWheel.setCurrentItem(provinceIndex);
		// Builds the city and county wheels for the chosen province, trying the given ids; ids
		// that match nothing leave those wheels on their first item.
		refreshCities(city == null ? null : city.getId(), county == null ? null : county.getId());

		mProvinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// A new province drops the earlier city and county, so both lower wheels start at
				// their first item.
				refreshCities(null, null);
			}
		});
		mCityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				refreshCounties(null);
			}
		});
		view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choices are read before dismiss and passed on only when all three exist, so
				// with a province without cities or a city without counties, confirm just closes
				// the dialog.
				Province p = getSelectedProvince();
				City c = getSelectedCity();
				County d = getSelectedCounty();
				dismiss();
				if (mListener != null && p != null && c != null && d != null) {
					mListener.onPicked(p, c, d);
				}
			}
		});
		view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		Window window = getWindow();
		// Removing the decor padding and setting full width lets the content span the screen edge
		// to edge at the bottom.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	Province getSelectedProvince() {
		int index = mProvinceWheel.getCurrentItem();
		// Out-of-range indexes, as on an empty wheel, give null instead of throwing.
		return index >= 0 && index < mProvinces.size() ? mProvinces.get(index) : null;
	}

	City getSelectedCity() {
		// A null province or city list yields null, which getSelectedCounty and the confirm
		// handler treat as nothing picked.
		List<City> cities = getSelectedProvince() == null ? null : getSelectedProvince().getList();
		int index = mCityWheel.getCurrentItem();
		return cities != null && index >= 0 && index < cities.size() ? cities.get(index) : null;
	}

	County getSelectedCounty() {
		List<County> counties = getSelectedCity() == null ? null : getSelectedCity().getList();
		int index = mCountyWheel.getCurrentItem();
		return counties != null && index >= 0 && index < counties.size() ? counties.get(index) : null;
	}

	/** 按当前省重建市的滚轮，选中 id 为 cityId 的市（没有时第一个），再重建区县 */
	private void refreshCities(String cityId, String countyId) {
		List<String> names = new ArrayList<String>();
		int selected = 0;
		Province province = getSelectedProvince();
		if (province != null && province.getList() != null) {
			for (int i = 0; i < province.getList().size(); i++) {
				City city = province.getList().get(i);
				names.add(city.getName());
				// The loop does not stop on a match, so with duplicate ids the last matching city
				// is selected.
				if (cityId != null && cityId.equals(city.getId())) {
					selected = i;
				}
			}
		}
		mCityWheel.setAdapter(new DataWheelAdapter<String>(names));
		// The city wheel is set before refreshCounties runs, since that method reads the selected
		// city from this wheel.
		mCityWheel.setCurrentItem(selected);
		refreshCounties(countyId);
	}

	/** 按当前市重建区县的滚轮，选中 id 为 countyId 的区县（没有时第一个） */
	private void refreshCounties(String countyId) {
		List<String> names = new ArrayList<String>();
		int selected = 0;
		City city = getSelectedCity();
		if (city != null && city.getList() != null) {
			for (int i = 0; i < city.getList().size(); i++) {
				County county = city.getList().get(i);
				names.add(county.getName());
				if (countyId != null && countyId.equals(county.getId())) {
					selected = i;
				}
			}
		}
		mCountyWheel.setAdapter(new DataWheelAdapter<String>(names));
		mCountyWheel.setCurrentItem(selected);
	}

	private List<String> provinceNames() {
		List<String> names = new ArrayList<String>();
		for (Province province : mProvinces) {
			names.add(province.getName());
		}
		return names;
	}

	private int indexOfProvince(String id) {
		for (int i = 0; i < mProvinces.size(); i++) {
			if (id != null && id.equals(mProvinces.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** 内置地区数据 */
	static ArrayList<Province> defaultProvinces() {
		ArrayList<Province> provinces = new ArrayList<Province>();
		for (String area : DEFAULT_AREAS) {
			// The bar is escaped because split takes a regular expression, where a bare bar would
			// split between every character.
			String[] parts = area.split("\\|");
			ArrayList<City> cities = new ArrayList<City>();
			// Part 0 is the province; each later part is one city, with its counties after a colon
			// and the counties separated by commas.
			for (int i = 1; i < parts.length; i++) {
				String[] cityAndCounties = parts[i].split(":");
				ArrayList<County> counties = new ArrayList<County>();
				for (String county : cityAndCounties[1].split(",")) {
					// Each entry is a six-character code followed by its name, so substring(0, 6)
					// is the id and the rest is the name; an entry shorter than six characters
					// would throw.
					counties.add(new County(county.substring(0, 6), county.substring(6)));
				}
				cities.add(new City(cityAndCounties[0].substring(0, 6), cityAndCounties[0].substring(6), counties));
			}
			provinces.add(new Province(parts[0].substring(0, 6), parts[0].substring(6), cities));
		}
		return provinces;
	}

	/**
	 * Receives the confirmed province, city and county; it is called only when all three are
	 * non-null.
	 */
	public interface onCityPickedListener {
		void onPicked(Province province, City city, County county);
	}
}
