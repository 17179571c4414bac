/*
 * Checks the fake-SMS screen, the pager's third page. Adding a message schedules an alarm to
 * AlarmSMS for the picked time and saves and lists the message, while an empty number is refused.
 * Rows can be selected and deleted. Firing the alarm puts the message in the SMS inbox and posts a
 * notification, unless its row was deleted.
 */
package ph.calmezo.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import ph.calmezo.fakesms.library.AlarmSMS;
import ph.calmezo.fakesms.library.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class FakeSMSTest {
	MainActivity activity;
	View page;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
		page = activity.pages[2].getView();
	}

	/** Adds a message for 08:15 tomorrow. */
	Calendar add(String name, String phone, String content) {
		Calendar picked = FakeCallTest.pick(page, 1, 8, 15);
		((EditText) page.findViewById(R.id.etName)).setText(name);
		((EditText) page.findViewById(R.id.etPhone)).setText(phone);
		((EditText) page.findViewById(R.id.etContent)).setText(content);
		page.findViewById(R.id.add).performClick();
		return picked;
	}

	ScheduledAlarm alarm() {
		return shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	@Test
	public void schedulesAnSms() {
		Calendar picked = add("An", "0901", "Hello");
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		FakeCallTest.assertPicked(picked, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmSMS.class.getName(), fired.getComponent().getClassName());
		// The broadcast carries the trigger time, and the saved message has the same date.
		assertEquals(alarm.triggerAtTime, fired.getLongExtra("date", 0));
		assertEquals("An", fired.getStringExtra("name"));
		assertEquals("0901", fired.getStringExtra("phone"));
		assertEquals("Hello", fired.getStringExtra("content"));
		assertEquals(alarm.triggerAtTime, DbHelper.getListSMS(activity).get(0).getDate());
		assertEquals(activity.getString(R.string.them_thanh_cong), ShadowToast.getTextOfLatestToast());

		View row = ((ListView) page.findViewById(R.id.lv)).getAdapter().getView(0, null, null);
		assertEquals("An", ((TextView) row.findViewById(R.id.customcontactlist_name)).getText().toString());
		assertEquals("0901", ((TextView) row.findViewById(R.id.customcontactlist_phone)).getText().toString());
		// The row shows the saved message's formatted date, whatever format getStrDate uses.
		assertEquals(DbHelper.getListSMS(activity).get(0).getStrDate(), ((TextView) row.findViewById(R.id.customcontactlist_time)).getText().toString());
		assertEquals("Hello", ((TextView) row.findViewById(R.id.customcontactlist_content)).getText().toString());

		// A second add with an empty number is refused, and the database still holds one message.
		add("An", "", "Hello");
		assertEquals(activity.getString(R.string.vui_long_them_sdt), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DbHelper.getListSMS(activity).size());
	}

	@Test
	public void selectsAndDeletesAnSms() {
		add("An", "0901", "Hello");
		add("Binh", "0902", "Hi");
		ListView lv = (ListView) page.findViewById(R.id.lv);
		View delete = page.findViewById(R.id.delete);
		lv.performItemClick(null, 1, 0);
		assertTrue(delete.isEnabled());
		// A second tap on the same row deselects it, so delete is disabled again.
		lv.performItemClick(null, 1, 0);
		assertFalse(delete.isEnabled());
		// Only the first row, An, is selected when delete is pressed.
		lv.performItemClick(null, 0, 0);
		delete.performClick();

		assertEquals(activity.getString(R.string.da_xoa), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getCount());
		assertEquals("Binh", DbHelper.getListSMS(activity).get(0).getName());
		// After the list reloads nothing is selected, so delete is disabled.
		assertFalse(delete.isEnabled());
	}

	@Test
	public void theSmsArrivesUnlessDeleted() throws Exception {
		add("", "0901", "Hello");
		ScheduledAlarm alarm = alarm();
		alarm.operation.send();
		// Idling lets AlarmSMS handle the broadcast before its effects are checked.
		shadowOf(Looper.getMainLooper()).idle();

		ContentValues sms = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// The message lands in the inbox as unread, from the typed number and with the typed text.
		assertEquals(Uri.parse("content://sms/inbox"), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("0901", sms.getAsString("address"));
		assertEquals("Hello", sms.getAsString("body"));
		assertEquals(0, (int) sms.getAsInteger("read"));
		Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		// The notification, id 1, is titled with the number and shows the text.
		assertEquals("0901", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		((ListView) page.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		page.findViewById(R.id.delete).performClick();
		// The deleted message's alarm fires again, but the insert count stays at 1.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}
}
