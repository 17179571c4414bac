/*
 * Watches outgoing call numbers for two codes. "#777" opens the main screen. "#777#" schedules a
 * fake call 10 seconds later using the saved default name and phone. In both cases the dialled
 * call is cancelled and the broadcast stops there.
 */
package ph.calmezo.fakesms.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ph.calmezo.fakesms.MainActivity;

public class getCall extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		if (phonenumber.compareTo("#777")==0){
			MainActivity.showicon(context);
			
			Intent i = new Intent(context,MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			// A null result number cancels the outgoing call, so the code is never actually
			// dialled.
			setResultData(null);
			this.abortBroadcast();
		}
		if (phonenumber.compareTo("#777#")==0){
			// The defaults are an empty name and "0123456789" when nothing is saved. 10000 ms puts
			// the alarm 10 seconds ahead.
			add(context,  Function.readPre(context, "name_default", ""),  Function.readPre(context, "phone_default", "0123456789"), System.currentTimeMillis()+10000);
			 				
			setResultData(null);
			this.abortBroadcast();
		}
	}
	
	/**
	 * Schedules an Alarm broadcast for the given wall-clock time and records a matching call-log
	 * row. Alarm rings only if that row, with the same date, still exists when it fires.
	 */
	public void add(Context context, String name, String phone, long date){
		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		Bundle data = new Bundle();
		data.putLong("date", date);
		data.putString("name", name);
		data.putString("phone", phone);
		i.putExtras(data);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The request code comes from the current time, so alarms set at different moments usually
		// get separate PendingIntents and do not replace each other.
		int t = (int) System.currentTimeMillis()%1000000;
		PendingIntent p = PendingIntent.getBroadcast(context, t, i, 0);
		// RTC_WAKEUP fires at the absolute time given and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, date, p);
		
		// The row's date is the same value put in the extras, which is what
		// DbHelper.checkExistCallLog matches against.
		DbHelper.saveCallLog(context, new Calllog(name, phone, date));
		Function.display(context, "Ok");
	}
	
}
