/*
 * Opens each picker on a blank activity, turns its WheelViews with synthetic drags, presses the
 * confirm button and checks the text written into the target TextView or handed to the listener.
 * latestPopup finds the PopupWindow that show opened. turnTo converts an absolute index into a
 * relative turn, and turn fakes a vertical drag of whole item heights. The cart test instead
 * drives the app through Phone against the shop host, so it needs a login and a cart row before
 * the screen opens.
 */
package com.ixdelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.ixdelix.Phone;
import com.ixdelix.global.Common;
import com.ixdelix.R;
import com.ixdelix.city.wheelview.City;
import com.ixdelix.city.wheelview.CityPickerDialog;
import com.ixdelix.city.wheelview.County;
import com.ixdelix.city.wheelview.Province;
import com.ixdelix.single.wheelview.SingleCalendarTimePicker;
import com.ixdelix.whole.wheelview.BirthdayCalendarDatePicker;
import com.ixdelix.whole.wheelview.WholeTimeCalendarDatePicker;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The values that the date, time and area pickers and the cart's count dialog hand back for the positions the user turns to. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private Activity activity;
	private TextView target;

	@Before
	public void setUp() {
		// Each test gets a fresh activity whose only content is the target TextView, giving the
		// pickers' show(target, activity) a window to attach to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		target = new TextView(activity);
		activity.setContentView(target);
	}

	@Test
	public void dateTimePickerWritesTheChosenTimeAndKeepsTheDayInsideTheChosenMonth() {
		new WholeTimeCalendarDatePicker(activity, target).show(target, activity);
		PopupWindow popup = latestPopup();
		View v = popup.getContentView();
		WheelView month = wheel(v, R.id.month);
		WheelView day = wheel(v, R.id.day);
		turn(wheel(v, R.id.year), 1); // next year
		// Turning by minus the current index lands on item 0, whatever the wheel started on.
		turn(month, -month.getCurrentItem()); // January
		turn(day, 30 - day.getCurrentItem()); // the 31st
		// Changing the month after day 31 is picked checks that the day wheel is clamped to the
		// new month's length.
		turn(month, 1); // February: the 31st becomes its last day
		turnTo(wheel(v, R.id.hour), 9);
		turnTo(wheel(v, R.id.minute), 5);
		v.findViewById(R.id.bt_sure).performClick();

		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// The expected end of February follows GregorianCalendar's leap-year rule for next year.
		String last = new GregorianCalendar().isLeapYear(year) ? "29" : "28";
		// Hour 9 and minute 5 appear zero-padded as 09:05.
		assertEquals(year + "-02-" + last + " 09:05", target.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void timePickerWritesHoursAndMinutesWithTwoDigits() {
		new SingleCalendarTimePicker(activity, target).show(target, activity);
		View v = latestPopup().getContentView();
		turnTo(wheel(v, R.id.hour), 7);
		turnTo(wheel(v, R.id.minute), 3);
		v.findViewById(R.id.bt_sure).performClick();
		assertEquals("07:03", target.getText().toString());
	}

	@Test
	public void birthdayPickerRefusesADayAfterTodayAndTakesAPastOne() {
		Calendar today = Calendar.getInstance();
		// On 31 December the date picked below would be today rather than a later day, so the test
		// is skipped on that day.
		Assume.assumeFalse(today.get(Calendar.MONTH) == 11 && today.get(Calendar.DAY_OF_MONTH) == 31);
		new BirthdayCalendarDatePicker(activity, target).show(target, activity);
		PopupWindow popup = latestPopup();
		View v = popup.getContentView();
		turnTo(wheel(v, R.id.month), 11);
		// Both wheels count from index 0, so index 11 is December and index 30 is the 31st.
		turnTo(wheel(v, R.id.day), 30); // 31 December of this year: later than now
		v.findViewById(R.id.bt_sure).performClick();
		assertEquals("出生日期不能晚于当前时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", target.getText().toString());
		// A refused date leaves the popup open and the target empty.
		assertTrue(popup.isShowing());

		// One year back, the same 31 December lies in the past, so the same press now writes it
		// and closes the popup.
		turn(wheel(v, R.id.year), -1);
		v.findViewById(R.id.bt_sure).performClick();
		assertEquals((today.get(Calendar.YEAR) - 1) + "-12-31", target.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void birthdayPickerKeepsTheDayInsideTheChosenMonth() {
		new BirthdayCalendarDatePicker(activity, target).show(target, activity);
		View v = latestPopup().getContentView();
		WheelView month = wheel(v, R.id.month);
		turn(wheel(v, R.id.year), -1); // last year
		turnTo(month, 0); // January
		turnTo(wheel(v, R.id.day), 30); // the 31st
		turn(month, 1); // February: the 31st becomes its last day
		v.findViewById(R.id.bt_sure).performClick();

		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// year % 4 matches the leap-year rule for every year from 1901 to 2099.
		assertEquals(year + "-02-" + (year % 4 == 0 ? "29" : "28"), target.getText().toString());
	}

	@Test
	public void areaPickerStartsAtTheGivenIdsAndResetsLowerWheelsWhenAHigherOneTurns() {
		final String[] picked = new String[1];
		// Only ids are given; the names come from the dialog's own area data, as the picked text
		// shows.
		CityPickerDialog dialog = new CityPickerDialog(activity, null, new Province("320000", null, null),
				new City("320500", null, null), new County("320508", null), new CityPickerDialog.onCityPickedListener() {
					@Override
					public void onPicked(Province province, City city, County county) {
						picked[0] = province.getName() + city.getName() + county.getName() + county.getId();
					}
				});
		dialog.show();
		dialog.findViewById(R.id.bt_sure).performClick();
		assertEquals("江苏省苏州市姑苏区320508", picked[0]);
		assertFalse(dialog.isShowing());

		dialog.show();
		// The area wheels reuse the year and month ids. The province moves one row, then the city
		// one row, and the county is left alone; the result is the first county of the new city,
		// which shows that the lower wheels reset.
		turn((WheelView) dialog.findViewById(R.id.year), 1);
		turn((WheelView) dialog.findViewById(R.id.month), 1);
		dialog.findViewById(R.id.bt_sure).performClick();
		assertEquals("浙江省宁波市海曙区330203", picked[0]);
	}

	@Test
	public void cartCountDialogKeepsTheCountPickedWithItsButtons() throws Exception {
		// Logs in and adds one of goods 101 to the cart through the shop API, so the cart screen
		// has a row to open.
		Phone.login("13800000071", "123456");
		Phone.post("https://www.shop.example/index.php/order/api/addCart", "uid", Common.getUid(activity),
				"token", Common.getToken(activity), "id", "101", "count", "1");
		Phone phone = new Phone(System.out);
		phone.start(".activity.MyShopCarActivity");
		// Touching the count opens DialogManager's count dialog over the cart.
		phone.click("goods_numEdt");
		// The screen text lists the popup's title, minus button and count of 1.
		assertTrue(phone.screen(), phone.screen().contains("-- popup\n  修改购买数量\n  decreass_btn: -\n  goods_numEdt: 1"));
		phone.click("increass_btn");
		phone.click("alert_tv_ok");
		assertFalse(phone.screen(), phone.screen().contains("-- popup"));
		assertTrue(phone.screen(), phone.screen().contains("goods_numEdt: 2"));
		// The server's cart count confirms that the new count was sent, not only shown.
		assertEquals("2", Phone.post("https://www.shop.example/index.php/order/api/getCartGoodsCount", "uid",
				Common.getUid(activity), "token", Common.getToken(activity)).getJSONObject("data").getString("cartcount"));
	}

	private static PopupWindow latestPopup() {
		// Runs pending main-looper tasks so that a popup shown by a posted call exists before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static WheelView wheel(View root, int id) {
		return (WheelView) root.findViewById(id);
	}

	private static void turnTo(WheelView wheel, int index) {
		turn(wheel, index - wheel.getCurrentItem());
	}

	/** Drags the wheel by whole items: positive rows bring later items to the middle. */
	private static void turn(WheelView wheel, int rows) {
		if (rows == 0) {
			return;
		}
		// Measuring with unbounded specs gives the wheel a height without a layout pass; one row
		// is then taken as a fifth of that height.
		int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		wheel.measure(any, any);
		float item = wheel.getMeasuredHeight() / 5f;
		long now = SystemClock.uptimeMillis();
		// The finger moves up by rows * item from y = 100 to bring later items to the middle; for
		// rows = 1 and a 40 px item, the move ends at y = 60.
		float y = 100 - rows * item;
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
