/*
 * Holds the display texts and icon id for one history row.
 */
package com.ixbezo.whichbreast;

public class HistoryInfo {
    String dateText;
    String breastText;
    String minuteText;
    String extraInt;
    int iconID;
}
