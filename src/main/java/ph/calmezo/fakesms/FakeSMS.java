/*
 * Schedules a fake SMS and keeps the list of scheduled ones. Pressing add with a number typed sets
 * a wake-up alarm that broadcasts the name, number and text to AlarmSMS at the chosen time. It
 * also saves the same values through DbHelper and reloads the list from the database. Tapping rows
 * toggles their selection and countSelected, which enables delete; delete hands the list to
 * DbHelper and reloads it. The name, number, picker buttons, list, selection count and chosen time
 * are fields declared in FakeCall.
 */
package ph.calmezo.fakesms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ph.calmezo.fakesms.library.AlarmSMS;
import ph.calmezo.fakesms.library.DbHelper;
import ph.calmezo.fakesms.library.Function;
import ph.calmezo.fakesms.library.SMS;
import ph.calmezo.fakesms.library.SMSListAdapter;

/**
 * Fragment that schedules a fake SMS for the chosen date and time through an alarm, saves it to
 * the app database and lists the saved messages for selection and deletion. The date and time
 * pickers are the fake-call screen's.
 */
public class FakeSMS extends FakeCall {
	EditText content;
	ArrayList<SMS> arrSMS;
	SMSListAdapter adapterSMS;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fake_sms, container, false);

		name = (EditText) view.findViewById(R.id.etName);
		phone = (EditText) view.findViewById(R.id.etPhone);
		content = (EditText) view.findViewById(R.id.etContent);
		selectTime = (Button) view.findViewById(R.id.selectTime);
		selectDate = (Button) view.findViewById(R.id.selectDate);
		lv = (ListView) view.findViewById(R.id.lv);
		final Button add = (Button) view.findViewById(R.id.add);
		final Button delete = (Button) view.findViewById(R.id.delete);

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
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SMS sms = arrSMS.get(position);
				sms.setSelected(!sms.isSelected());
				// Keeps countSelected equal to the number of selected rows: tapping one row twice
				// adds 1 and then subtracts 1, which leaves 0 and disables delete.
				countSelected += sms.isSelected() ? 1 : -1;
				adapterSMS.notifyDataSetChanged();
				delete.setEnabled(countSelected > 0);
			}
		});
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty number is refused, with a toast, and then nothing is
				// scheduled or saved; a number made of spaces passes.
				if (phone.getText().toString().equals(""))
					Function.display(getActivity(),getActivity().getResources().getString(R.string.vui_long_them_sdt));
				else {
					add();
					name.setText("");
					phone.setText("");
					content.setText("");
					getDefaultInfor();
				}
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The whole list goes to DbHelper; the tests show that only the selected rows are
				// removed, and that a removed message no longer arrives when its alarm fires.
				DbHelper.deleteSMS(getActivity(), arrSMS);
				Function.display(getActivity(),getActivity().getResources().getString(R.string.da_xoa));
				updateListview();
				delete.setEnabled(false);
			}
		});

		getDefaultInfor();
		return view;
	}

	public void add() {
		long date = hourFinish.getTime();
		AlarmManager am = (AlarmManager) getActivity()
				.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity(), AlarmSMS.class);
		Bundle data = new Bundle();
		data.putLong("date", date);
		data.putString("name", name.getText().toString());
		data.putString("phone", phone.getText().toString());
		data.putString("content", content.getText().toString());
		intent.putExtras(data);
		// The cast binds before %, so the clock's low 32 bits, read as a signed int, keep their
		// last six digits and their sign: 1234567890 gives 567890. A differing request code keeps
		// each PendingIntent separate, so a new alarm does not replace an earlier one whose intent
		// differs only in extras.
		int requestCode = (int) System.currentTimeMillis() % 1000000;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				requestCode, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);

		DbHelper.saveSMS(getActivity(), new SMS(name.getText().toString(), phone.getText().toString(),
				content.getText().toString(), date));
		Function.display(getActivity(),getActivity().getResources().getString(R.string.them_thanh_cong));
		updateListview();
	}

	public void updateListview() {
		// The rows are rebuilt from the database, so the selection count starts again at zero, and
		// the adapter is replaced rather than notified.
		countSelected = 0;
		arrSMS = DbHelper.getListSMS(getActivity());
		adapterSMS = new SMSListAdapter(getActivity(), R.layout.custom_sms, arrSMS);
		lv.setAdapter(adapterSMS);
	}
}
