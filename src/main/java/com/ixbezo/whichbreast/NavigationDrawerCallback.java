/*
 * Reports the zero-based index of a selected drawer entry.
 */
package com.ixbezo.whichbreast;

public interface NavigationDrawerCallback
{
    public void onNavDrawerItemSelected(int position);
}
