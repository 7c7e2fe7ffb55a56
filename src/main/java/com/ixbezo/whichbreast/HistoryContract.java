/*
 * Names the SQLite history table and its date, time, breast and quality columns, plus a
 * nullable-column name; BaseColumns adds the _ID column.
 */
package com.ixbezo.whichbreast;

import android.provider.BaseColumns;

/*
 * Define our database
 * */
public final class HistoryContract {

    /* Inner class that defines the table contents */
    public static abstract class HistoryEntries implements BaseColumns {
        public static final String TABLE_NAME = "history";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_BREAST = "which_breast";
        public static final String COLUMN_NAME_QUALITY = "quality";
        public static final String COLUMN_NAME_NULLABLE = "nullable";
    }
}
