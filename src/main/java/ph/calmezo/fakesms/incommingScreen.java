package ph.calmezo.fakesms;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * The fake incoming call: shows the caller's name and number and rings with the default ringtone
 * until the call is answered or declined.
 */
public class incommingScreen extends Activity {
	Ringtone ring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomming);
		((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tvPhone)).setText(getIntent().getStringExtra("phone"));
		ring = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		ring.play();

		// Answering only silences the ring, and the screen stays open.
		findViewById(R.id.answer).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ring.stop();
			}
		});
		// Declining closes the screen, and onDestroy then stops the ring.
		findViewById(R.id.decline).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Ringing stops however the screen closes.
		ring.stop();
		super.onDestroy();
	}
}
