/*
 * Checks the call-log screen, the pager's second page. Each call type is written to the system
 * call log, a missed call can post a notification, and an empty number is refused. The inserts are
 * read back from Robolectric's record of the content resolver.
 */
package ph.calmezo.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	MainActivity activity;
	View page;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() runs the activity through resume, so the pager has already created this page's
		// view.
		page = activity.pages[1].getView();
	}

	/**
	 * The type is checked first, because the type decides whether the notify box is enabled; then
	 * the fields are filled and add is pressed.
	 */
	void add(int type, String name, String phone, String duration) {
		((RadioGroup) page.findViewById(R.id.rdType)).check(type);
		((EditText) page.findViewById(R.id.etName)).setText(name);
		((EditText) page.findViewById(R.id.etPhone)).setText(phone);
		((EditText) page.findViewById(R.id.etDuration)).setText(duration);
		page.findViewById(R.id.add).performClick();
	}

	List<InsertStatement> inserts() {
		return shadowOf(activity.getContentResolver()).getInsertStatements();
	}

	@Test
	public void writesEachTypeIntoTheCallLog() {
		// Two days back at 09:05, a time in the past; the first entry's date is checked against
		// it.
		Calendar picked = FakeCallTest.pick(page, -2, 9, 5);
		add(R.id.out, "An", "0901", "");
		add(R.id.in, "Binh", "0902", "42");
		add(R.id.miss, "", "0903", "");

		int[] types = { CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.MISSED_TYPE };
		assertEquals(3, inserts().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(CallLog.Calls.CONTENT_URI, inserts().get(i).getUri());
			assertEquals(types[i], (int) inserts().get(i).getContentValues().getAsInteger(CallLog.Calls.TYPE));
		}
		ContentValues first = inserts().get(0).getContentValues();
		assertEquals("An", first.getAsString(CallLog.Calls.CACHED_NAME));
		assertEquals("0901", first.getAsString(CallLog.Calls.NUMBER));
		// An empty duration is stored as 0, while the second call's 42 is stored as 42.
		assertEquals(0L, (long) first.getAsLong(CallLog.Calls.DURATION));
		FakeCallTest.assertPicked(picked, first.getAsLong(CallLog.Calls.DATE));
		assertEquals(42L, (long) inserts().get(1).getContentValues().getAsLong(CallLog.Calls.DURATION));
	}

	@Test
	public void notifiesOnlyForMissedCalls() {
		CheckBox notify = (CheckBox) page.findViewById(R.id.cbNotify);
		// The notify box stays disabled until the missed type is chosen, and it is disabled again
		// for incoming.
		assertFalse(notify.isEnabled());
		((RadioGroup) page.findViewById(R.id.rdType)).check(R.id.miss);
		assertTrue(notify.isEnabled());
		((RadioGroup) page.findViewById(R.id.rdType)).check(R.id.in);
		assertFalse(notify.isEnabled());

		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		add(R.id.in, "An", "0901", "");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		((RadioGroup) page.findViewById(R.id.rdType)).check(R.id.miss);
		notify.setChecked(true);
		add(R.id.miss, "", "0903", "");
		// The missed call, added with notify checked, posts notification id 1, titled with the
		// missed-call string and showing the number.
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals(activity.getString(R.string.cuoc_goi_nho), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("0903", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void refusesAnEmptyNumber() {
		add(R.id.out, "An", "", "");
		assertEquals(activity.getString(R.string.vui_long_them_sdt), ShadowToast.getTextOfLatestToast());
		// Nothing reaches the call log when the number is empty.
		assertTrue(inserts().isEmpty());
	}
}
