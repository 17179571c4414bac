/*
 * Rings a scheduled fake call. It reads the trigger time from the broadcast extras, and only if a
 * call-log row with exactly that time is still in the local database does it open the
 * incoming-call screen, passing on the same extras.
 */
package ph.calmezo.fakesms.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ph.calmezo.fakesms.incommingScreen;

public class Alarm extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		long date = data.getLong("date");
		Log.d("alarm", date+"");
		// A row the user has deleted makes this false, so a removed entry never rings.
		if (DbHelper.checkExistCallLog(context, date)){
			Intent j = new Intent(context, incommingScreen.class);
			j.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			j.putExtras(data);
			context.startActivity(j);
		}
		this.abortBroadcast();
	}
	
}
