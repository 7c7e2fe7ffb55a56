package com.ixbezo.whichbreast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's BackupDataOutput records nothing from the file helpers (their native backup is a
 * no-op in the host), so no backup and restore round trip can run here: this checks that the
 * manifest names the agent and that the agent registers its two helpers on what they back up.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    /**
     * getDeclaredField looks only at owner, not its superclasses, so owner must be the class that
     * declares the private field.
     */
    static Object field(Object object, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void theManifestsAgentRegistersThePreferencesAndTheDatabase() throws Exception {
        Context context = TestData.context();
        assertEquals(MyBackupAgent.class.getName(), context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), 0).backupAgentName);

        MyBackupAgent agent = Robolectric.setupBackupAgent(MyBackupAgent.class);
        // The agent's helpers sit in the dispatcher's private map, keyed by the name each was
        // added under. Two entries means nothing else is backed up.
        Map<?, ?> helpers = (Map<?, ?>) field(field(agent, BackupAgentHelper.class, "mDispatcher"),
                android.app.backup.BackupHelperDispatcher.class, "mHelpers");
        assertEquals(2, helpers.size());
        SharedPreferencesBackupHelper prefs = (SharedPreferencesBackupHelper) helpers.get(MyBackupAgent.PREFS_BACKUP_KEY);
        assertArrayEquals(new String[]{context.getString(R.string.preference_file_key)},
                (String[]) field(prefs, SharedPreferencesBackupHelper.class, "mPrefGroups"));
        FileBackupHelper database = (FileBackupHelper) helpers.get(HistoryEntriesDbHelper.DATABASE_NAME);
        // FileBackupHelper paths are relative to the files directory, so the database is reached
        // through the sibling databases directory.
        assertArrayEquals(new String[]{"../databases/" + HistoryEntriesDbHelper.DATABASE_NAME},
                (String[]) field(database, FileBackupHelper.class, "mFiles"));
    }
}
