/*
 * Holds a title and an icon id for one item.
 */
package com.ixbezo.whichbreast;

public class IndividualItem {
    String title;
    int iconID;
}
