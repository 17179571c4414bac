/*
 * Holds one scheduled fake call: a name, a number and a trigger time in epoch milliseconds. It
 * also carries a selection flag that is kept only in memory.
 */
package ph.calmezo.fakesms.library;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Calllog {
	int Id;
	String Name;
	String Phone;
	long Date;
	
	/**
	 * Set by the UI and read by DbHelper.deleteCallLog to choose which rows to remove. It is never
	 * stored in the database.
	 */
	boolean selected = false;
	
	public Calllog(int id, String name, String phone, long ctime){
		Id = id;
		Name = name;
		Phone = phone;
		Date = ctime;
	}
	
	/**
	 * Used before insertion: Id stays 0 until the row is read back, with the id the database
	 * assigned.
	 */
	public Calllog(String name, String phone, long ctime){
		Name = name;
		Phone = phone;
		Date = ctime;
	}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		this.Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}

	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		this.Phone = phone;
	}
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		this.Date = date;
	}
	
	/**
	 * Formats the time as a 12-hour clock with an AM/PM marker, followed by day/month/year, in the
	 * device's default locale.
	 */
	public String getStrDate(){
		SimpleDateFormat dft = new SimpleDateFormat("hh:mma dd/MM/yyyy", Locale.getDefault());	
		String strDate = dft.format(Date);	
		return strDate;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
