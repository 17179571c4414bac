/*
 * Builds a form that writes one entry straight into the device call log through the content
 * resolver. The contact picker fills the name and number, and the date and time pickers update a
 * shared Calendar. The add button checks the number and calls add(), which reads the call type
 * radio group and hourFinish, may post a missed-call notification, and inserts the row.
 * getDefaultInfor must run before any picker or add, because it creates cal and sets the button
 * texts and tag that the pickers parse back.
 */
package ph.calmezo.fakesms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ph.calmezo.fakesms.library.Function;

/**
 * Each view field is bound once in onCreateView; cal and hourFinish hold the chosen moment and are
 * reset by getDefaultInfor after each successful add.
 */
public class CALLlog extends Fragment {
	EditText name, phone, duration;
	ImageView contact;
	Button selectTime, selectDate, add;
	/**
	 * onActivityResult matches this request code to recognise the contact-picker result.
	 */
	int PICK_CONTACT_REQUEST = 103;
	RadioGroup type;
	CheckBox notify;
	Date hourFinish;
	Calendar cal;
	private NotificationManager notiManager;
	private Notification noti;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.call_log, container, false);

		name = (EditText) view.findViewById(R.id.etName);
		phone = (EditText) view.findViewById(R.id.etPhone);
		contact = (ImageView) view.findViewById(R.id.imgContact);
		selectTime = (Button) view.findViewById(R.id.selectTime);
		selectDate = (Button) view.findViewById(R.id.selectDate);
		duration = (EditText) view.findViewById(R.id.etDuration);
		type = (RadioGroup) view.findViewById(R.id.rdType);
		notify = (CheckBox) view.findViewById(R.id.cbNotify);
		add = (Button) view.findViewById(R.id.add);

		contact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI);
				// Show user only contacts w/ phone numbers
				pickContactIntent.setType(Phone.CONTENT_TYPE);
				// The picked contact comes back through onActivityResult, which fills the name and
				// phone fields.
				startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
			}
		});

		selectTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTimePickerDialog();
			}
		});
		selectDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		
		add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only an empty number blocks the insert; the name and duration may stay blank.
				if (phone.getText().toString().equals(""))
					Function.display(getActivity(),getActivity().getResources().getString(R.string.vui_long_them_sdt));
				else {
					add();
					name.setText("");
					phone.setText("");
					duration.setText("");
					// Resets the date and time buttons and hourFinish to the current moment for
					// the next entry.
					getDefaultInfor();
				}
				// Runs on every tap, whether or not an entry was added.
				MainActivity.loadAds();
			}
		});
		
		type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The notify checkbox only matters for missed calls, because add() reads it only
				// in that branch.
				if (type.getCheckedRadioButtonId() == R.id.miss)
					notify.setEnabled(true);
				else notify.setEnabled(false);
			}
			
		});
		
		// Must run before any picker is tapped: it creates cal and sets the texts and the tag that
		// the pickers parse.
		getDefaultInfor();
		selectDate.setTextColor(Color.BLUE);
		selectTime.setTextColor(Color.BLUE);
		return view;
	}

	public void add(){
		ContentValues values = new ContentValues();
        values.put(CallLog.Calls.CACHED_NAME, name.getText().toString());
        values.put(CallLog.Calls.NUMBER, phone.getText().toString());
        // A blank duration is stored as 0 seconds; other text goes through Long.valueOf, so "45"
        // becomes 45 and non-digit text throws NumberFormatException.
        values.put(CallLog.Calls.DURATION, Long.valueOf(duration.getText().toString().equals("") ? "0" : duration.getText().toString()));
        // The call time is whatever hourFinish last held: the current moment from getDefaultInfor,
        // or a value set by a picker callback.
        values.put(CallLog.Calls.DATE, hourFinish.getTime());
        // If no radio button is checked, no case matches and the row is inserted without a TYPE
        // value.
        switch (type.getCheckedRadioButtonId()) {
		case R.id.out:
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			break;
		case R.id.in:
			values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			break;
		case R.id.miss:
			values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
			// The notification is posted before the insert and uses the text still in the fields.
			if (notify.isChecked()) showNotify();
			break;
		}
        
        // Writing here needs call-log write permission; the row then appears in the system call
        // log like any other call.
        getActivity().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	public void getDefaultInfor() {
		cal = Calendar.getInstance();

		SimpleDateFormat dft = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		String strDate = dft.format(cal.getTime());
		selectDate.setText(strDate);

		SimpleDateFormat dft1 = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		String strTime = dft1.format(cal.getTime());
		selectTime.setText(strTime);

		SimpleDateFormat dft2 = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		// The tag keeps a 24-hour "HH:mm" form because showTimePickerDialog splits it on ":" to
		// seed the dialog; the visible 12-hour text with AM/PM can't be parsed that way.
		selectTime.setTag(dft2.format(cal.getTime()));
		
		hourFinish = cal.getTime();
	}

	public void showDatePickerDialog() {
		DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				selectDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/"
						+ year);
				// Only year, month and day change, so the hour and minute from earlier picks stay
				// in cal.
				cal.set(year, monthOfYear, dayOfMonth);
				hourFinish = cal.getTime();
			}
		};
		String str = "" + selectDate.getText();
		String[] strArrtmp = str.split("/");
		// The button text is day/month/year, with a 1-based month; Calendar and the dialog use a
		// 0-based month, so one is taken off. Text written by onDateSet has no leading zeros,
		// which Integer.parseInt reads the same way.
		int ngay = Integer.parseInt(strArrtmp[0]);
		int thang = Integer.parseInt(strArrtmp[1]) - 1;
		int nam = Integer.parseInt(strArrtmp[2]);
		DatePickerDialog pic = new DatePickerDialog(getActivity(), callback,
				nam, thang, ngay);
		pic.setTitle("Chọn ngày hoàn thành");
		pic.show();
	}

	public void showTimePickerDialog() {
		TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Example: 14 and 5 give the tag "14:5" and the text "2:5 PM"; 12 stays 12 and is
				// marked PM.
				String s = hourOfDay + ":" + minute;
				int hourTam = hourOfDay;
				if (hourTam > 12)
					hourTam -= 12;
				selectTime.setText(hourTam + ":" + minute
						+ (hourOfDay >= 12 ? " PM" : " AM"));
				selectTime.setTag(s);
				
				// The date fields stay as the date picker set them, so both pickers build one
				// moment in cal.
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				hourFinish = cal.getTime();
			}
		};
		String str = "" + selectTime.getTag();
		String[] strArr = str.split(":");
		int gio = Integer.parseInt(strArr[0]);
		int phut = Integer.parseInt(strArr[1]);

		// The last argument opens the dialog in 24-hour mode, which matches the hour range held in
		// the tag.
		TimePickerDialog time = new TimePickerDialog(getActivity(), callback,
				gio, phut, true);
		time.setTitle("Chọn giờ hoàn thành");
		time.show();
	}
	
	public void showNotify() {
		notiManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker shows the name field text even when it is empty.
		noti = new Notification(R.drawable.miss_call, name.getText().toString(), System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);		
		intent.setType("vnd.android.cursor.dir/calls");
		// Tapping the notification opens the system list of calls through the calls directory MIME
		// type.
		PendingIntent pendingintent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
		// The notification text falls back to the number when the name field is empty.
		noti.setLatestEventInfo(getActivity(), getActivity().getResources().getString(R.string.cuoc_goi_nho), name.getText().toString().equals("") ? phone.getText().toString() : name.getText().toString(), pendingintent);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id of 1 makes a newer missed-call notification replace the previous one
		// instead of stacking.
		notiManager.notify(1, noti);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are only passed to the superclass above.
		if (requestCode == PICK_CONTACT_REQUEST) {
			// A cancelled pick leaves the fields unchanged.
			if (resultCode == Activity.RESULT_OK) {
				// Get the content resolver
				ContentResolver cr = getActivity().getContentResolver();

				// Get the cursor pointing to the selected contact
				Cursor cur = cr.query(data.getData(), null, null, null, null);

				// If the cursor returned is valid, get the phone number
				if (cur.getCount() > 0) {

					// Each row overwrites the name and phone fields, so with several rows the last
					// one wins.
					while (cur.moveToNext()) {

						// Get the ID of the contact selected
						String id = cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts._ID));

						// Set the name of the selected contact
						name.setText(cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

						// Get the cursor pointing to the selected contact's
						// phone number
						Uri myPhoneUri = Uri
								.withAppendedPath(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										id);
						// The contact id is appended to the phone data URI to fetch that contact's
						// number rows.
						Cursor phoneCursor = cr.query(myPhoneUri, null, null,
								null, null);
						phoneCursor.moveToFirst();

						// Retrive the phone number from the NUMBER column
						while (!phoneCursor.isAfterLast()) {
							int column = phoneCursor
									.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String phonenumber = phoneCursor.getString(column);
							// Dashes are stripped, so "12-34" shows as "1234"; each number row
							// overwrites the one before, leaving the last.
							phonenumber = phonenumber.replaceAll("-", "");
							phone.setText(phonenumber);
							phoneCursor.moveToNext();
						}
						phoneCursor.close();

					}
				}
				cur.close();
			}
		}
	}

}
