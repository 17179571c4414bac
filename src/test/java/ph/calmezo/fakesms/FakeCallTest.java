/*
 * Checks the fake-call screen, the pager's first page. A delay button or a picked date and time
 * decides when the alarm to Alarm fires, and each call is saved and listed. Rows can be selected
 * and deleted, and firing the alarm opens incommingScreen unless its row was deleted. The helpers
 * pick and assertPicked are shared with the call-log and SMS tests.
 */
package ph.calmezo.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ph.calmezo.fakesms.library.Alarm;
import ph.calmezo.fakesms.library.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {
	MainActivity activity;
	View page;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = activity.pages[0].getView();
	}

	void add(String name, String phone) {
		((EditText) page.findViewById(R.id.etName)).setText(name);
		((EditText) page.findViewById(R.id.etPhone)).setText(phone);
		page.findViewById(R.id.add).performClick();
	}

	ScheduledAlarm alarm() {
		// Returns null when no alarm is scheduled, which refusesAnEmptyNumber relies on.
		return shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	@Test
	public void schedulesAfterADelay() {
		long before = System.currentTimeMillis();
		page.findViewById(R.id.bt60s).performClick();
		add("An", "0901");

		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger is set between reading before and the end of the add, so it must lie between
		// those two clock readings plus the 60 seconds of bt60s.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Alarm.class.getName(), fired.getComponent().getClassName());
		assertEquals("An", fired.getStringExtra("name"));
		assertEquals("0901", fired.getStringExtra("phone"));
		// The broadcast's date extra and the saved row's date both equal the trigger time.
		assertEquals(alarm.triggerAtTime, fired.getLongExtra("date", 0));
		assertEquals(alarm.triggerAtTime, DbHelper.getListCallLog(activity).get(0).getDate());
		assertEquals(activity.getString(R.string.them_thanh_cong), ShadowToast.getTextOfLatestToast());
		View row = ((ListView) page.findViewById(R.id.lv)).getAdapter().getView(0, null, null);
		assertEquals("0901", ((TextView) row.findViewById(R.id.customcontactlist_phone)).getText().toString());
	}

	/** Picks the day that is days from today, and hour:minute, with the screen's pickers. */
	static Calendar pick(View page, int days, int hour, int minute) {
		// Only the day, hour and minute are set; seconds and milliseconds keep the current time,
		// which is why assertPicked compares whole minutes.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, days);
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, minute);
		page.findViewById(R.id.selectDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based in both Calendar and DatePicker, so it passes through unchanged.
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the date dialog's button before the time dialog is
		// opened.
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.selectTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return when;
	}

	/** The time is the picked day and minute. */
	static void assertPicked(Calendar picked, long time) {
		// Dividing by 60000 floors both values to the minute: 14:30:12.345 and 14:30:00.000 give
		// the same quotient, while 14:31:00 does not.
		assertEquals(picked.getTimeInMillis() / 60000, time / 60000);
	}

	@Test
	public void schedulesAtTheChosenDateAndTime() {
		Calendar picked = pick(page, 3, 14, 30);
		add("", "0902");
		assertPicked(picked, alarm().triggerAtTime);
		assertEquals(1, ((ListView) page.findViewById(R.id.lv)).getCount());
	}

	@Test
	public void refusesAnEmptyNumber() {
		add("An", "");
		assertEquals(activity.getString(R.string.vui_long_them_sdt), ShadowToast.getTextOfLatestToast());
		assertNull(alarm());
		assertTrue(DbHelper.getListCallLog(activity).isEmpty());
	}

	@Test
	public void selectsAndDeletesRows() {
		page.findViewById(R.id.bt30min).performClick();
		add("An", "0901");
		add("Binh", "0902");
		ListView lv = (ListView) page.findViewById(R.id.lv);
		View delete = page.findViewById(R.id.delete);
		lv.performItemClick(null, 0, 0);
		assertTrue(delete.isEnabled());
		View row = lv.getAdapter().getView(0, null, null);
		assertEquals(Color.BLUE, ((ColorDrawable) row.findViewById(R.id.custom_background).getBackground()).getColor());
		// Tapping the second row twice leaves it unselected, so delete removes only the first row,
		// An.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 1, 0);
		delete.performClick();

		assertEquals(activity.getString(R.string.da_xoa), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getCount());
		// After the delete, Binh is the only saved call.
		assertEquals("Binh", DbHelper.getListCallLog(activity).get(0).getName());
		assertFalse(delete.isEnabled());
		// The count of selected rows starts again after a delete.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 0, 0);
		assertFalse(delete.isEnabled());
	}

	@Test
	public void theCallRingsUnlessDeleted() throws Exception {
		// The phone's default ringtone, at an audible volume.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Settings.System.DEFAULT_RINGTONE_URI), new MediaInfo());
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		page.findViewById(R.id.bt10s).performClick();
		add("An", "0901");
		ScheduledAlarm alarm = alarm();
		// Sends the alarm's PendingIntent as the system would at the trigger time; idling the main
		// looper lets the receiver run and start the call screen.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(incommingScreen.class.getName(), call.getComponent().getClassName());

		// The screen is built with the started intent, so it reads the name and number extras from
		// that intent.
		incommingScreen screen = Robolectric.buildActivity(incommingScreen.class, call).setup().get();
		assertEquals("An", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
		assertEquals("0901", ((TextView) screen.findViewById(R.id.tvPhone)).getText().toString());
		assertTrue(screen.ring.isPlaying());
		screen.findViewById(R.id.decline).performClick();
		assertTrue(screen.isFinishing());

		((ListView) page.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		page.findViewById(R.id.delete).performClick();
		// With the only row deleted, firing the same alarm again starts no activity.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}
}
