/*
 * Hosts the three screens in a swipeable pager and offers static helpers that load ads and
 * re-enable the launcher entry.
 */
package ph.calmezo.fakesms;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import ads.AdStandIn;

/**
 * Launcher activity: the fake-call, call-log and fake-SMS screens, one at a time, switched by
 * swiping under their titles.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Each instance is created once with the activity and handed back by getItem, so tests reach a
	 * screen's view through this array; the order must match the titles in R.array.pages, which
	 * needs at least three entries.
	 */
	Fragment[] pages = { new FakeCall(), new CALLlog(), new FakeSMS() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public int getCount() {
				return pages.length;
			}

			public Fragment getItem(int position) {
				return pages[position];
			}

			public CharSequence getPageTitle(int position) {
				return getResources().getStringArray(R.array.pages)[position];
			}
		});
	}

	public static void loadAds() {
		AdStandIn.load();
	}

	/**
	 * Turns the launcher entry back on.
	 */
	public static void showicon(Context context) {
		// DONT_KILL_APP keeps the running process alive while the component's state changes.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MainActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
