/*
 * Builds one list row per scheduled SMS, showing name, phone, formatted time and message body.
 * Selected entries get a blue background.
 */
package ph.calmezo.fakesms.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ph.calmezo.fakesms.R;

public class SMSListAdapter extends ArrayAdapter<SMS> {

	Activity context = null;

	ArrayList<SMS> arr = null;
	int layoutId;

	public SMSListAdapter(Activity context,int layoutId, ArrayList<SMS> arr) {
		super(context, layoutId, arr);
		this.context = context;
		this.layoutId = layoutId;
		this.arr = arr;
	}



	/**
	 * Inflates a new row every time and ignores convertView, so there is no recycling and no stale
	 * selection colour to clear.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View view = inflater.inflate(layoutId, null);
		// For an empty list or a negative position, a blank inflated row is returned.
		if (arr.size()>0 && position>=0){
			TextView name = (TextView)view.findViewById(R.id.customcontactlist_name);
			TextView phone = (TextView)view.findViewById(R.id.customcontactlist_phone);
			TextView time = (TextView)view.findViewById(R.id.customcontactlist_time);
			LinearLayout ln = (LinearLayout)view.findViewById(R.id.custom_background);
			// Unlike the call-log row, this layout must also contain a content TextView.
			TextView content = (TextView)view.findViewById(R.id.customcontactlist_content);
			
			// The position indexes the same list given to the constructor.
			SMS call = arr.get(position);
			name.setText(call.getName());
			phone.setText(call.getPhone());
			time.setText(call.getStrDate());
			content.setText(call.getContent());
			
			if (call.isSelected())
				ln.setBackgroundColor(Color.BLUE);
		}

		return view;
	}

}
