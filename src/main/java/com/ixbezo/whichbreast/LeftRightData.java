/*
 * Holds a day label with left, right and total counts.
 */
package com.ixbezo.whichbreast;

public class LeftRightData {
    String day;
    int left;
    int right;
    int total;
}
