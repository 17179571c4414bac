/*
 * Builds one list row per Calllog entry, showing its name, phone and formatted time. Selected
 * entries get a blue background.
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

public class CallListAdapter extends ArrayAdapter<Calllog> {

	Activity context = null;

	ArrayList<Calllog> arr = null;
	int layoutId;

	public CallListAdapter(Activity context,int layoutId, ArrayList<Calllog> arr) {
		super(context, layoutId, arr);
		this.context = context;
		this.layoutId = layoutId;
		this.arr = arr;
	}



	/**
	 * Inflates a new row on every call and ignores convertView. Because no row is ever reused, an
	 * unselected row needs no colour reset and cannot keep a stale blue background.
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
			
			// The position indexes the same list passed to the constructor, so changes to that
			// list show up here.
			Calllog call = arr.get(position);
			name.setText(call.getName());
			phone.setText(call.getPhone());
			time.setText(call.getStrDate());
			
			if (call.isSelected())
				ln.setBackgroundColor(Color.BLUE);
		}

		return view;
	}

}
