/*
 * Delivers a scheduled fake SMS. When the alarm fires and its SMS row still exists, it writes the
 * message into the system SMS inbox and posts a notification that opens a compose view for the
 * sender's number.
 */
package ph.calmezo.fakesms.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ph.calmezo.fakesms.R;

public class AlarmSMS extends BroadcastReceiver{

    NotificationManager mNotificationManager;
    NotificationCompat.Builder mNotifyBuilder;
	Notification noti;
	NotificationManager notiManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		long date = data.getLong("date");
		Log.d("alarm", date+"");
		// The time from the extras must equal a stored row's date exactly; an SMS deleted from the
		// list before it fires is skipped.
		if (DbHelper.checkExistSMS(context, date)){			
			createSMS(context, data.getString("phone"), data.getString("content"));
			
			notiManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.notify_sms;
			// If the name is empty, the ticker and title fall back to the phone number.
			String tickerText  = data.getString("name").equals("")?data.getString("phone"):data.getString("name");
			long when = System.currentTimeMillis();
			noti = new Notification(icon, tickerText, when);
		 
			// Tapping the notification opens an "smsto:" view addressed to the sender's number.
			Intent onClick = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+data.getString("phone")));
			onClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingintent = PendingIntent.getActivity(context, 0, onClick, 0);
		 
			noti.setLatestEventInfo(context, data.getString("name").equals("")?data.getString("phone"):data.getString("name"), data.getString("content"), pendingintent);
		 
			// The notification is removed on tap and plays the default sound and vibration.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.defaults |= Notification.DEFAULT_VIBRATE;
			
			// Every fake SMS uses id 1, so a newer one replaces the earlier notification rather
			// than stacking.
			notiManager.notify(1, noti);
		}
		
		this.abortBroadcast();
	}
	
	/**
	 * Inserts the message into the inbox provider with read set to 0, so it shows as unread. Its
	 * date is the time of insertion, not the scheduled time.
	 */
	public void createSMS(Context mcontext, String phonenumber, String content){
		String SMS_READ_COLUMN = "read";
		String SMS_BODY = "body";
        Uri STATUS_URI = Uri.parse("content://sms/inbox");
                
		ContentValues values = new ContentValues();
        values.put("address", phonenumber);
        values.put(SMS_BODY, content);
		values.put("date", System.currentTimeMillis());

		values.put(SMS_READ_COLUMN, 0);

		mcontext.getContentResolver().insert(STATUS_URI, values);
	}
}
