/*
 * Schedules fake incoming calls and keeps a list of them. The user enters a name and number, then
 * picks a delay preset (10 s, 60 s, 5 min, 30 min) or an exact date and time. add() turns that
 * choice into a wall-clock time, sets a wake-up alarm that broadcasts to Alarm with the name,
 * number and time, saves the entry through DbHelper and reloads the list. currentBtn is the shared
 * state that links the preset buttons, the pickers and add(). The list rows carry selection flags,
 * which the delete button hands to DbHelper.
 */
package ph.calmezo.fakesms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ph.calmezo.fakesms.library.Alarm;
import ph.calmezo.fakesms.library.CallListAdapter;
import ph.calmezo.fakesms.library.Calllog;
import ph.calmezo.fakesms.library.DbHelper;
import ph.calmezo.fakesms.library.Function;

public class FakeCall extends Fragment {
	EditText name, phone;
	Button selectTime, selectDate;
	/**
	 * currentBtn encodes the timing mode: 1 to 4 are the fixed delays and 5, the starting value,
	 * is the picked date and time. countSelected tracks how many rows are flagged and controls
	 * whether delete is enabled.
	 */
	int currentBtn = 5, PICK_CONTACT_REQUEST = 101, countSelected = 0;
	Calendar cal;
	ListView lv;
	ArrayList<Calllog> arr;
	CallListAdapter adapter;
	/**
	 * add() reads only hourFinish; dateFinish is set only in getDefaultInfor.
	 */
	Date dateFinish, hourFinish;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fake_call, container, false);

		name = (EditText) view.findViewById(R.id.etName);
		phone = (EditText) view.findViewById(R.id.etPhone);
		final ImageView contact = (ImageView) view.findViewById(R.id.imgContact);
		final Button bt10s = (Button) view.findViewById(R.id.bt10s);
		final Button bt60s = (Button) view.findViewById(R.id.bt60s);
		final Button bt5min = (Button) view.findViewById(R.id.bt5min);
		final Button bt30min = (Button) view.findViewById(R.id.bt30min);
		selectTime = (Button) view.findViewById(R.id.selectTime);
		selectDate = (Button) view.findViewById(R.id.selectDate);
		lv = (ListView) view.findViewById(R.id.lv);
		final Button add = (Button) view.findViewById(R.id.add);
		final Button delete = (Button) view.findViewById(R.id.delete);

		contact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI);
				// Show user only contacts w/ phone numbers
				pickContactIntent.setType(Phone.CONTENT_TYPE);
				startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
			}
		});
		// Each preset button stores its code, turns itself blue and turns the other timing
		// controls gray, so the colours show which mode add() will use.
		bt10s.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 1;
				bt10s.setTextColor(Color.BLUE);
				bt60s.setTextColor(Color.GRAY);
				bt5min.setTextColor(Color.GRAY);
				bt30min.setTextColor(Color.GRAY);
				selectDate.setTextColor(Color.GRAY);
				selectTime.setTextColor(Color.GRAY);
			}
		});
		bt60s.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 2;
				bt10s.setTextColor(Color.GRAY);
				bt60s.setTextColor(Color.BLUE);
				bt5min.setTextColor(Color.GRAY);
				bt30min.setTextColor(Color.GRAY);
				selectDate.setTextColor(Color.GRAY);
				selectTime.setTextColor(Color.GRAY);
			}
		});
		bt5min.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 3;
				bt10s.setTextColor(Color.GRAY);
				bt60s.setTextColor(Color.GRAY);
				bt5min.setTextColor(Color.BLUE);
				bt30min.setTextColor(Color.GRAY);
				selectDate.setTextColor(Color.GRAY);
				selectTime.setTextColor(Color.GRAY);
			}
		});
		bt30min.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 4;
				bt10s.setTextColor(Color.GRAY);
				bt60s.setTextColor(Color.GRAY);
				bt5min.setTextColor(Color.GRAY);
				bt30min.setTextColor(Color.BLUE);
				selectDate.setTextColor(Color.GRAY);
				selectTime.setTextColor(Color.GRAY);
			}
		});
		// Tapping either picker switches to mode 5 before the dialog opens, so even a cancelled
		// dialog leaves the picked time in force.
		selectTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 5;
				bt10s.setTextColor(Color.GRAY);
				bt60s.setTextColor(Color.GRAY);
				bt5min.setTextColor(Color.GRAY);
				bt30min.setTextColor(Color.GRAY);
				selectDate.setTextColor(Color.BLUE);
				selectTime.setTextColor(Color.BLUE);
				showTimePickerDialog();
			}
		});
		selectDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentBtn = 5;
				bt10s.setTextColor(Color.GRAY);
				bt60s.setTextColor(Color.GRAY);
				bt5min.setTextColor(Color.GRAY);
				bt30min.setTextColor(Color.GRAY);
				selectDate.setTextColor(Color.BLUE);
				selectTime.setTextColor(Color.BLUE);
				showDatePickerDialog();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row flips its selection flag and changes the count to match; the
				// adapter is notified so the row redraws.
				Calllog call = arr.get(position);
				if (call.isSelected()) {
					call.setSelected(false);
					countSelected--;
				} else {
					call.setSelected(true);
					countSelected++;
				}
				arr.set(position, call);
				adapter.notifyDataSetChanged();
				// Delete stays enabled only while at least one row is flagged.
				if (countSelected > 0)
					delete.setEnabled(true);
				else delete.setEnabled(false);
			}
		});
		add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (phone.getText().toString().equals(""))
					Function.display(getActivity(),getActivity().getResources().getString(R.string.vui_long_them_sdt));
				else {
					// add() shows the success message and reloads the list itself; the form is
					// then cleared and the date and time reset to now.
					add();
					name.setText("");
					phone.setText("");
					getDefaultInfor();
					// In mode 5 the colours are repainted; in a preset mode the chosen preset
					// stays highlighted for the next entry.
					if (currentBtn == 5) {
						bt10s.setTextColor(Color.GRAY);
						bt60s.setTextColor(Color.GRAY);
						bt5min.setTextColor(Color.GRAY);
						bt30min.setTextColor(Color.GRAY);
						selectDate.setTextColor(Color.BLUE);
						selectTime.setTextColor(Color.BLUE);
					}
				}
				// Every tap except in the 10-second mode triggers the ad load, including taps
				// rejected for an empty number.
				if (currentBtn !=1) MainActivity.loadAds();
			}
		});
		delete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Receives the whole list with its selection flags, not just the flagged rows.
				DbHelper.deleteCallLog(getActivity(),arr);
				Function.display(getActivity(),getActivity().getResources().getString(R.string.da_xoa));
				// Reloading also resets countSelected to zero, which is why delete is disabled
				// right after.
				updateListview();
				delete.setEnabled(false);
				MainActivity.loadAds();
			}
		});
		
		getDefaultInfor();
		if (currentBtn == 5) {
			bt10s.setTextColor(Color.GRAY);
			bt60s.setTextColor(Color.GRAY);
			bt5min.setTextColor(Color.GRAY);
			bt30min.setTextColor(Color.GRAY);
			selectDate.setTextColor(Color.BLUE);
			selectTime.setTextColor(Color.BLUE);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment returns to view, so the list matches the stored entries.
		updateListview();
	}

	/**
	 * Creates cal and writes the texts and tag the pickers parse, so it has to run before any
	 * picker or add.
	 */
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
		// showTimePickerDialog parses this 24-hour tag; the visible text is 12-hour.
		selectTime.setTag(dft2.format(cal.getTime()));
		
		dateFinish = cal.getTime();
		hourFinish = cal.getTime();
	}

	public void showDatePickerDialog() {
		DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				selectDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/"
						+ year);
				// Only the date fields change and the hour and minute are kept; the result goes
				// into hourFinish, which add() uses in mode 5.
				cal.set(year, monthOfYear, dayOfMonth);
				hourFinish = cal.getTime();
			}
		};
		String str = "" + selectDate.getText();
		String[] strArrtmp = str.split("/");
		// The month is 1-based in the button text and 0-based for the dialog, hence the minus one.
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
				// Example: 9 and 5 give the tag "9:5" and the text "9:5 AM"; 21 and 30 give
				// "21:30" and "9:30 PM".
				String s = hourOfDay + ":" + minute;
				int hourTam = hourOfDay;
				if (hourTam > 12)
					hourTam -= 12;
				selectTime.setText(hourTam + ":" + minute
						+ (hourOfDay >= 12 ? " PM" : " AM"));
				selectTime.setTag(s);
				
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				hourFinish = cal.getTime();
			}
		};
		String str = "" + selectTime.getTag();
		String[] strArr = str.split(":");
		int gio = Integer.parseInt(strArr[0]);
		int phut = Integer.parseInt(strArr[1]);

		// Opens in 24-hour mode, which matches the hour range held in the tag.
		TimePickerDialog time = new TimePickerDialog(getActivity(), callback,
				gio, phut, true);
		time.setTitle("Chọn giờ hoàn thành");
		time.show();
	}

	public void add() {
		long date = System.currentTimeMillis();
		// Modes 1 to 4 add a fixed offset to now: 10000 ms is 10 s, 60000 is one minute, 300000 is
		// five minutes and 1800000 is thirty minutes. Mode 5 ignores now and takes the picked
		// moment, which may lie in the past, in which case AlarmManager fires at once.
		switch (currentBtn) {
		case 1:
			date += 10000;
			break;
		case 2:
			date += 60000;
			break;
		case 3:
			date += 300000;
			break;
		case 4:
			date += 1800000;
			break;
		case 5:
			date = hourFinish.getTime();
			break;
		}
		
		Log.d("add", date + "");

		AlarmManager am = (AlarmManager) getActivity()
				.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// The alarm delivers a broadcast to Alarm carrying the time, name and number under the
		// keys "date", "name" and "phone".
		Intent intent = new Intent(getActivity(), Alarm.class);
		Bundle data = new Bundle();
		data.putLong("date", date);
		data.putString("name", name.getText().toString());
		data.putString("phone", phone.getText().toString());
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The cast to int happens before the remainder, so the code ranges from -999999 to 999999.
		// A different request code gives each add its own PendingIntent; reusing a code would
		// return the existing one, and the new alarm would replace the old.
		int requestCode = (int) System.currentTimeMillis() % 1000000;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				requestCode, intent, 0);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
		
		// The stored entry carries the same time as the alarm, so the list shows when each call is
		// due.
		DbHelper.saveCallLog(getActivity(),new Calllog(name.getText().toString(), phone
				.getText().toString(), date));
		Function.display(getActivity(),getActivity().getResources().getString(R.string.them_thanh_cong));
		updateListview();
	}

	/**
	 * The adapter is rebuilt from the database each time, so selection flags come from the freshly
	 * loaded entries, none of them selected.
	 */
	public void updateListview() {
		countSelected = 0;
		// arr is replaced here, so the row-click handler and delete act on the newly loaded list.
		arr = DbHelper.getListCallLog(getActivity());
		adapter = new CallListAdapter(getActivity(),
				R.layout.custom_call_log, arr);
		lv.setAdapter(adapter);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT_REQUEST) {
			// The contact lookup below matches the one in the call-log screen.
			if (resultCode == Activity.RESULT_OK) {
				// Get the content resolver
				ContentResolver cr = getActivity().getContentResolver();

				// Get the cursor pointing to the selected contact
				Cursor cur = cr.query(data.getData(), null, null, null, null);

				// If the cursor returned is valid, get the phone number
				if (cur.getCount() > 0) {

					// Each row overwrites the name and phone fields, so the last row's values
					// remain.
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
						Cursor phoneCursor = cr.query(myPhoneUri, null, null,
								null, null);
						phoneCursor.moveToFirst();

						// Retrive the phone number from the NUMBER column
						while (!phoneCursor.isAfterLast()) {
							int column = phoneCursor
									.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String phonenumber = phoneCursor.getString(column);
							// Dashes are removed, so "12-34" becomes "1234"; with several number
							// rows the last one is kept.
							phonenumber = phonenumber.replaceAll("-", "");
							phone.setText(phonenumber);
							phoneCursor.moveToNext();
						}
						phoneCursor.close();

					}
				}
				// The phone cursors are closed inside the loop; this call closes the contact
				// cursor.
				cur.close();
			}
		}
	}
}
