/*
 * Stores pending fake calls and fake SMS in two SQLite tables. Every static helper opens its own
 * DbHelper and closes the database before returning. The list readers first delete rows whose date
 * is already past, so the lists show only entries that have not fired yet. The alarm receivers
 * call the checkExist methods to decide whether a scheduled entry is still wanted, matching on the
 * exact millisecond date stored when it was scheduled.
 */
package ph.calmezo.fakesms.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fakesms.db";
	private static final int DB_VERSION = 1;
	/**
	 * Table names. They are also used as keys in ContentValues and in the generated SQL.
	 */
	public static String SMS = "sms";
	public static String CALLLOG = "calllog";
	
	public static String NAME = "name";
	/**
	 * The phone column is named "phonenumber", not "phone".
	 */
	public static String PHONE = "phonenumber";
	public static String ID = "id";
	
	public static String CONTENT = "content";
	public static String DATE = "date";
	public static String READ = "read";
	
	public DbHelper(Context context) { 
		super(context, DB_NAME, null,DB_VERSION); 
	}   
	
	@Override   
	public void onCreate(SQLiteDatabase db) {
		// Both tables have an autoincrement id, name, phone and an integer date in epoch
		// milliseconds. The sms table also has a content column.
		db.execSQL("create table if not exists "+CALLLOG+" (" +
				ID+" integer PRIMARY KEY autoincrement,"+
				NAME+" text,"+
				PHONE+" text,"+
				DATE+" integer);");		
		
		db.execSQL("create table if not exists "+SMS+" (" +
				ID+" integer PRIMARY KEY autoincrement,"+
				NAME+" text,"+
				PHONE+" text,"+
				CONTENT+" text,"+
				DATE+" integer);");
	    
		Log.d("createdatebase", "create");
	}
  
	/**
	 * There is only schema version 1, so this has no steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
	 
	}
	
	public static void saveCallLog(Context mcontext, Calllog calllog){
    	DbHelper dbhelper = new DbHelper(mcontext);
    	SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put(NAME, calllog.getName());
        values.put(PHONE, calllog.getPhone());
        values.put(DATE, calllog.getDate());
        
        db.insert(CALLLOG, null, values);
	    db.close();  	
    }  
	
	public static ArrayList<Calllog> getListCallLog(Context mcontext){
		ArrayList<Calllog> arr = new ArrayList<Calllog>();
		DbHelper dbhelper = new DbHelper(mcontext);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Purges rows whose date is earlier than now. For example, a call scheduled 10 000 ms
		// ahead disappears from the list the first time the list is loaded after it fires.
		db.delete(CALLLOG, DATE+"<"+System.currentTimeMillis(), null);
		
		db = dbhelper.getReadableDatabase(); 
		String where = "";
		// An empty where string selects every row.
		Cursor c = db.query(CALLLOG, null, where, null, null, null,null); 
		while (c.moveToNext()) { 
			Calllog call = new Calllog(c.getInt(c.getColumnIndex(ID)),
										c.getString(c.getColumnIndex(NAME)),
										c.getString(c.getColumnIndex(PHONE)),
										c.getLong(c.getColumnIndex(DATE)));
			arr.add(call);
		}
		// Converts each remaining row back into a Calllog with its stored id, so a later
		// deleteCallLog can target it.
		c.close();
		db.close();
		return arr;
	}
	
	/**
	 * Deletes by id only the entries whose selected flag is set. An empty list or one with no
	 * selections changes nothing.
	 */
	public static void deleteCallLog(Context mcontext,ArrayList<Calllog> arr){
		DbHelper dbhelper = new DbHelper(mcontext);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		for (int i=0; i<arr.size();i++)
			if (arr.get(i).selected){
				db.delete(CALLLOG, ID+"="+arr.get(i).getId(), null);			
			}
		db.close();
	}
	
	public static boolean checkExistCallLog(Context mcontext, long date){
		DbHelper dbhelper = new DbHelper(mcontext);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String where = DATE+" = "+date;
		// count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) is the
		// number of matches.
		Cursor c = db.query(CALLLOG, new String[] {"count(*)"}, where, null, null, null,null); 
		c.moveToFirst();
		Log.d("checkExistCallLog", date+" - "+c.getInt(0));
		boolean exist = (c.getInt(0)>0);
		c.close();
		db.close();
		return exist;
	}
	
	public static void saveSMS(Context mcontext, SMS obj){
    	DbHelper dbhelper = new DbHelper(mcontext);
    	SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put(NAME, obj.getName());
        values.put(PHONE, obj.getPhone());
        values.put(CONTENT, obj.getContent());
        values.put(DATE, obj.getDate());
        
        db.insert(SMS, null, values);
	    db.close();  	
    }
	
	public static ArrayList<SMS> getListSMS(Context mcontext){
		ArrayList<SMS> arr = new ArrayList<SMS>();
		DbHelper dbhelper = new DbHelper(mcontext);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Same purge of past entries as for call logs, before reading the remaining SMS rows.
		db.delete(SMS, DATE+"<"+System.currentTimeMillis(), null);
		
		db = dbhelper.getReadableDatabase(); 
		Cursor c = db.query(SMS, null, null, null, null, null,null); 
		while (c.moveToNext()) { 
			SMS obj = new SMS(c.getInt(c.getColumnIndex(ID)),
										c.getString(c.getColumnIndex(NAME)),
										c.getString(c.getColumnIndex(PHONE)),
										c.getString(c.getColumnIndex(CONTENT)),
										c.getLong(c.getColumnIndex(DATE)));
			arr.add(obj);
		}
		c.close();
		db.close();
		return arr;
	}
	
	public static void deleteSMS(Context mcontext,ArrayList<SMS> arr){
		DbHelper dbhelper = new DbHelper(mcontext);	
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		for (int i=0; i<arr.size();i++)
			if (arr.get(i).isSelected()){
				// Uses each selected SMS's stored id, so entries must come from getListSMS.
				db.delete(SMS, ID+"="+arr.get(i).getId(), null);			
			}
		db.close();
	}
	
	public static boolean checkExistSMS(Context mcontext, long date){
		DbHelper dbhelper = new DbHelper(mcontext);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String where = DATE+" = "+date;
		// One-row count of SMS entries whose date equals the alarm's time. A value above 0 means
		// the entry is still scheduled.
		Cursor c = db.query(SMS, new String[] {"count(*)"}, where, null, null, null,null); 
		c.moveToFirst();
		Log.d("checkExistSMS", date+" - "+c.getInt(0));
		boolean exist = (c.getInt(0)>0);
		c.close();
		db.close();
		return exist;
	}
	
}
