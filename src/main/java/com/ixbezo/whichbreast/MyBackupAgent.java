package com.ixbezo.whichbreast;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {
	// Key under which the SharedPreferences backup helper is registered.
    static final String PREFS_BACKUP_KEY = "PREFS_BACKUP_KEY";
    
    /**
     * Lock held during backup and restore, so the database file is not copied or replaced while
     * other code that holds it is writing.
     */
    public static final Object[] dbLock = new Object[]{};

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() 
    {
    	Log.d("WhichBreast.BackupAgent", "onCreate called");
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, this.getString(R.string.preference_file_key));
        addHelper(PREFS_BACKUP_KEY, prefs);
        // FileBackupHelper paths are relative to the files directory, so "../databases/" reaches
        // the app's database folder.
        FileBackupHelper database = new FileBackupHelper(this, "../databases/" + HistoryEntriesDbHelper.DATABASE_NAME);
        // The database name is the backup key, so a restore sends the data back to this same
        // helper.
        addHelper(HistoryEntriesDbHelper.DATABASE_NAME, database);
    }
    
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
    	    ParcelFileDescriptor newState) throws IOException 
    {
    	Log.d("WhichBreast.BackupAgent", "onBackup called");
    	synchronized (dbLock) 
    	{
    		// Hold the lock while the FileBackupHelper performs backup
    		super.onBackup(oldState, data, newState);
    	}    
    }
    
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
    	ParcelFileDescriptor newState) throws IOException 
    {
    	Log.d("WhichBreast.BackupAgent", "onRestore called");
    	synchronized (dbLock) 
        {
    		Log.d("WhichBreast.BackupAgent", "onRestore in-lock");
            // Hold the lock while the FileBackupHelper restores the file
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
