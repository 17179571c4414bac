/*
 * Checks the launcher activity as a whole. It covers the first screen shown and saved as an image,
 * and the pager moving to the call log. It also covers the dial codes handled during an outgoing
 * call and picking a contact on the call and call-log screens.
 */
package ph.calmezo.fakesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import contacts.ContactsStandIn;
import ph.calmezo.fakesms.library.Alarm;
import ph.calmezo.fakesms.library.Calllog;
import ph.calmezo.fakesms.library.DbHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * visible() attaches the window, so views are laid out with a size; with native graphics mode,
	 * drawing the decor view then gives real pixels.
	 */
	MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

	/** The start: the fake-call screen first, saved as target/start.png; swiping shows the call log. */
	@Test
	public void start() throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(activity.pages[0].getView().findViewById(R.id.bt10s).isShown());

		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// or opening the stream fails.
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		pager.setCurrentItem(1, false);
		// After the switch without animation, page 1's left edge equals the pager's scroll, so it
		// is the page in view.
		assertEquals(pager.getScrollX(), activity.pages[1].getView().getLeft());
	}

	/** Dials number as the phone does, and returns the number that the call goes on with. */
	String dial(String number) {
		final String[] result = new String[1];
		// The number is also the ordered broadcast's starting result data; the app's receivers run
		// first, and the final receiver reads what they left. Null means the call was cancelled,
		// and the unchanged number means it goes on.
		activity.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Delivers the broadcast to each receiver before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void dialCode777ShowsAndOpensTheApp() {
		ComponentName launcher = new ComponentName(activity, MainActivity.class);
		PackageManager pm = activity.getPackageManager();
		// The launcher is disabled first, so the test shows that dialing #777 enables it again.
		pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertNull(dial("#777"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
		// Dialing #777 also opens the main screen.
		assertEquals(launcher, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void dialCode777HashSchedulesACall() {
		AlarmManager am = activity.getSystemService(AlarmManager.class);
		// An ordinary number passes unchanged and schedules nothing.
		assertEquals("0901", dial("0901"));
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		long before = System.currentTimeMillis();
		assertNull(dial("#777#"));
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// #777# schedules the call about 10 seconds ahead, bounded by the clock readings taken
		// before and after dialing.
		assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
		Calllog saved = DbHelper.getListCallLog(activity).get(0);
		// The call is saved with an empty name and the number 0123456789.
		assertEquals("", saved.getName());
		assertEquals("0123456789", saved.getPhone());
		assertEquals(alarm.triggerAtTime, saved.getDate());
	}

	@Test
	public void picksAContactOnBothScreens() {
		// Registers ContactsStandIn under the contacts authority, so the screens' contact queries
		// read the row added next.
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		contacts.add("7", "An", "090-123-4567");
		for (int screen = 0; screen < 2; screen++) {
			View page = activity.pages[screen].getView();
			page.findViewById(R.id.imgContact).performClick();
			Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Both screens start a pick for a phone entry.
			assertEquals(Phone.CONTENT_TYPE, pick.getType());

			// The returned Uri ends in 7, the id the provider looks up; the number's dashes are
			// gone when it reaches the field, so 090-123-4567 becomes 0901234567.
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
			assertEquals("An", ((EditText) page.findViewById(R.id.etName)).getText().toString());
			assertEquals("0901234567", ((EditText) page.findViewById(R.id.etPhone)).getText().toString());

			((EditText) page.findViewById(R.id.etPhone)).setText("0902");
			page.findViewById(R.id.imgContact).performClick();
			// A cancelled pick leaves the typed number as it was.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertEquals("0902", ((EditText) page.findViewById(R.id.etPhone)).getText().toString());
		}
	}
}
