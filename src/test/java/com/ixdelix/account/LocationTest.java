/*
 * Checks the location screens against a fixed located position. The profile address is picked on
 * the map and saved. The location picker returns a MapInfo with the shown city and latitude, a
 * picker opened with preset coordinates keeps them, and the watch screen shows the address passed
 * to it.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ixdelix.EditUserInfoActivity;
import com.ixdelix.LocationActivity;
import com.ixdelix.Phone;
import com.ixdelix.activity.MapActivity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The location screens on the map stand-in: pick a place for the profile, the location picker, a place shown. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final Phone phone = Users.phone();

	@Test
	public void pickTheProfilesAddressOnTheMap() throws Exception {
		User user = Users.login("13800000091");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("iv_head");
		phone.click("ll_address");
		assertEquals(MapActivity.class, phone.top().getClass());
		// The map opens on a fixed located address; typing over it changes what rightlayout sends
		// back to the profile.
		assertEquals("北京市东城区东长安街", Users.text(phone.top(), "map_address"));
		phone.type("map_address", "东城区王府井大街1号");
		phone.click("rightlayout");
		assertEquals(EditUserInfoActivity.class, phone.top().getClass());
		assertEquals("东城区王府井大街1号", Users.text(phone.top(), "tv_address"));
		// next_btn saves the profile, after which the user's stored address must equal the typed
		// text.
		phone.click("next_btn");
		assertEquals("东城区王府井大街1号", Users.stored(user).getString("address"));
	}

	@Test
	public void theLocationPickerGivesThePlaceShown() throws Exception {
		Activity picker = phone.start(".LocationActivity");
		assertEquals("北京市东城区东长安街", Users.text(picker, "current_addr"));
		phone.click("right_text_btn");
		// The picker sets its result intent when right_text_btn is clicked, so the MapInfo is read
		// from the picker's shadow.
		MapInfo place = (MapInfo) Shadows.shadowOf(picker).getResultIntent().getSerializableExtra("mapInfo");
		assertEquals("北京市", place.getCtiy());
		assertEquals("39.915119", place.getLat());
	}

	@Test
	public void aPresetPlaceStaysShownWithoutAFix() throws Exception {
		Activity watch = phone.start(".WatchLocationActivity", "addressName", "天河路100号");
		// With show true and preset lat and lng, the returned latitude must be 39.9 and not the
		// located 39.915119, so the preset place wins over the location fix.
		watch.startActivity(new Intent(watch, LocationActivity.class).putExtra("show", true)
				.putExtra("lat", 39.9).putExtra("lng", 116.4));
		phone.settle();
		Activity picker = phone.top();
		phone.click("right_text_btn");
		MapInfo place = (MapInfo) Shadows.shadowOf(picker).getResultIntent().getSerializableExtra("mapInfo");
		// getLat returns a string, so the preset 39.9 comes back as "39.9".
		assertEquals("39.9", place.getLat());
	}

	@Test
	public void aPlaceIsShownWithItsAddress() throws Exception {
		Activity watch = phone.start(".WatchLocationActivity", "addressName", "天河路100号");
		assertEquals("天河路100号", Users.text(watch, "address"));
	}
}
