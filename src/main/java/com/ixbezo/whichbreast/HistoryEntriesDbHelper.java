package com.ixbezo.whichbreast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/* HistoryEntriesDbHelper defines the feed history database and the operations on its entries.
 */

public class HistoryEntriesDbHelper extends SQLiteOpenHelper {
	/**
	 * One helper is shared by every caller; it keeps the context from the first getInstance call.
	 */
	private static HistoryEntriesDbHelper mHelper;
    /**
     * Shared by all getEntry calls, so each call replaces the array returned by the call before
     * it.
     */
    private static String row[];
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    
    // SQL strings
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + "history" + " (" +
    		"_id" + " INTEGER PRIMARY KEY," +
            "date" + TEXT_TYPE + COMMA_SEP +
            "which_breast" + TEXT_TYPE + COMMA_SEP +
            "time" + TEXT_TYPE + COMMA_SEP +
            "quality" +
            " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + "history";
    
    /**
     * Appends the new value directly after "= ".
     */
    private static final String SQL_UPDATE_ROWS = "update " + "history" + " set " +
            "key" + " = ";
    
    public static final String DATABASE_NAME = "HistoryEntries.db";
    
    public HistoryEntriesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Creates the helper on first use and returns that same instance after that. The context
     * passed on later calls is ignored.
     */
    public static synchronized HistoryEntriesDbHelper getInstance(Context context)
    {
        if (mHelper == null)
             mHelper = new HistoryEntriesDbHelper(context);
        
        return mHelper;
    }
    
    /**
     * Closes the shared helper but keeps the reference, so getInstance goes on returning this same
     * object.
     */
    public synchronized void closeInstance()
    {
        if(mHelper != null) 
        {
        	mHelper.close();
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    /**
     * Any version change drops the history table and every feed in it, then creates the table
     * again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
        db.setVersion(newVersion);
    }
    
    /**
     * todayText must be in the date_format pattern. It is re-formatted to sql_date_format before
     * storing, because reads sort on this text column. Returns the new row id, or -1 if the insert
     * fails.
     */
    public static long addEntry(Context context, SQLiteDatabase db, String todayText, String which_breast, String time)
    {
    	// If todayText cannot be parsed, the current time is stored instead.
    	Date date = convertStringToDate(context, todayText);
		SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(context.getString(R.string.sql_date_format));
        String sql_todayString = sdf.format(date);
		ContentValues values = new ContentValues();
    	values.put("date", sql_todayString);
    	values.put("which_breast", which_breast);
    	values.put("time", time);
    	// Quality is always stored as an empty string.
    	values.put("quality", "");
    	
    	// Insert into Database
    	long result = db.insert("history", "nullable", values );
		
		return result;
    }

    /**
     * viewID is 1-based and counts rows in ascending date order, so 1 is the oldest feed. A match
     * gives date (in date_format), breast, time and _id. Past the last row the result is three
     * nulls.
     */
    public synchronized String[] getEntry(Context context, SQLiteDatabase db, int viewID)
	{
	    final String SORT_ORDER = "date" + " ASC";
	    Cursor c = db.query(
	            "history",  // The table to query
	            new String[]{"_id", "date", "which_breast", "time", "quality"},   // The columns to return
	            null,                                // The columns for the WHERE clause
	            null,                            // The values for the WHERE clause
	            null,                                     // don't group the rows
	            null,                                     // don't filter by row groups
	            SORT_ORDER                                 // The sort order
	        );
	    // With 5 rows, viewID 5 reads position 4 and viewID 6 gives the null result.
	    if(viewID <= c.getCount())
	    {
	    	c.moveToPosition(viewID - 1);
    		Date date = convertSQLStringToDate(context, c.getString(c.getColumnIndexOrThrow("date")));
	    	SimpleDateFormat sdf;
	        sdf = new SimpleDateFormat(context.getString(R.string.date_format));
	        String date_string = sdf.format(date);
	    	// Set row: date, feed type, time, id
	    	row = new String[]{
	    			date_string,
	    			c.getString(c.getColumnIndexOrThrow("which_breast")),
	    			c.getString(c.getColumnIndexOrThrow("time")),
	    			c.getString(c.getColumnIndexOrThrow("_id"))};
    	}
	    else
	    {
	    	row = new String[]{null, null, null};
	    }
	    c.close();
		return row;
	}
    
    /**
     * Uses the same 1-based, date-ascending numbering as getEntry. It finds the row's _id and then
     * deletes by that id. Returns true only if at least one row was removed.
     */
    public static boolean deleteEntry(Context context, SQLiteDatabase db, int viewID)
    {
    	boolean result = false;
        final String SORT_ORDER = "date" + " ASC";
        Cursor c = db.query(
                "history",  // The table to query
                new String[]{"_id", "date", "which_breast", "time", "quality"},   // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                SORT_ORDER                                 // The sort order
            );
        if(viewID <= c.getCount())
        {
        	c.moveToPosition(viewID - 1);
        	final String SELECTION = "_id" + " LIKE ?";
            final String[] SELECTION_ARGS = { c.getString(c.getColumnIndexOrThrow("_id")) };
            int deleted = db.delete(
            		"history", 
            	    SELECTION, 
            	    SELECTION_ARGS);
            
	        if(deleted > 0)
	        {
	        	result = true;
	        }
        }
        c.close();
    	return result;
    }
    
    /**
     * Drops the table but does not create it again, so inserts and queries fail until onCreate
     * runs.
     */
    public boolean deleteTable(SQLiteDatabase db)
    {
    	try
    	{
	        db.execSQL(SQL_DELETE_ENTRIES);
	        
	        return true;
    	}
    	catch(SQLException ex)
    	{
    		return false;
    	}
    }
    
    /**
     * Parses with date_format. On failure it shows a toast and returns the current time, so
     * callers never get null.
     */
    private static Date convertStringToDate(Context context, String date)
    {
    	SimpleDateFormat simple = new SimpleDateFormat(context.getString(R.string.date_format));
    	Date result = new Date();
		try 
		{
			result = simple.parse(date);
		} 
		catch (ParseException ex) 
		{
			Toast.makeText(context, "Error: Unable to read date format", Toast.LENGTH_SHORT).show();;
		}
    	return result;
    }
    
    /**
     * Same as convertStringToDate but uses the stored sql_date_format pattern.
     */
    public static Date convertSQLStringToDate(final Context context, String date)
    {
    	SimpleDateFormat simple = new SimpleDateFormat(context.getString(R.string.sql_date_format));
    	Date result = new Date();
		try 
		{
			result = simple.parse(date);
		} 
		catch (ParseException ex) 
		{
			// Entries are also read on worker threads, which have no looper for a toast, so it is
			// shown from the main looper.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Error: Unable to read date format", Toast.LENGTH_SHORT).show();
				}
			});
		}
    	return result;
    }
}
