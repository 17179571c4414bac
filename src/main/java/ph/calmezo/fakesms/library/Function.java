/*
 * Wraps toast display and typed read/write access to one private SharedPreferences file named by
 * MYPRE_TAG. The String, long and boolean overloads share a single key space.
 */
package ph.calmezo.fakesms.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Function {
	//SharedPreferences para
	public static final String MYPRE_TAG = "MyPre_01";
	/**
	 * Reassigned on every call, so these hold only the file and editor from the most recent use.
	 */
	public static SharedPreferences myPre; 
	public static SharedPreferences.Editor myEditor;
	
	public static void display(Context mcontext, String message){
		Toast.makeText(mcontext, message, Toast.LENGTH_SHORT).show();
	}
	public static void displayLong(Context mcontext, String message){
		Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();
	}
	
	//save and read from SharedPreferences
	public static void savePre(Context mcontext, String key, String value){
	     // Each save opens the preferences file, edits the one key and commits before returning.
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE); 
	     myEditor = myPre.edit();
	     try{
	    	 // At commit, removals are applied before puts, so the new value is what remains under
	    	 // the key.
	    	 myEditor.remove(key);
	     }catch (Exception e){}
	
	     myEditor.putString(key, value); 
	     // commit writes synchronously; its success result is ignored.
	     myEditor.commit();
	}
	
	public static void savePre(Context mcontext, String key, long value){
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE); 
	     myEditor = myPre.edit();
	     try{
	    	 myEditor.remove(key);
	     }catch (Exception e){}
	
	     myEditor.putLong(key, value); 
	     myEditor.commit();
	}
	
	public static void savePre(Context mcontext, String key, boolean value){
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE); 
	     myEditor = myPre.edit();
	     try{
	     myEditor.remove(key);
	     }catch (Exception e){}
	
	     myEditor.putBoolean(key, value); 
	     myEditor.commit();
	}
	/**
	 * Returns def when the key is absent. A key saved by another overload makes the typed getter
	 * throw ClassCastException.
	 */
	public static String readPre(Context mcontext, String key, String def){
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE);	
	     String value = myPre.getString(key, def);	
	     return value;	
	}
	public static long readPre(Context mcontext, String key, long def){
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE);	
	     long value = myPre.getLong(key, def);	
	     return value;	
	}
	public static boolean readPre(Context mcontext, String key, boolean def){
	     myPre = mcontext.getSharedPreferences(MYPRE_TAG, Context.MODE_PRIVATE);	
	     boolean value = myPre.getBoolean(key, def);	
	     return value;	
	}
}
