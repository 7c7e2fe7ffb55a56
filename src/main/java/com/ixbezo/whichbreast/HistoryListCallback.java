/*
 * Receives row selection changes and footer clicks from the history list adapter.
 */
package com.ixbezo.whichbreast;

import android.view.View;

public interface HistoryListCallback 
{
	public void onHistoryListItemSelected(int position, View view, boolean isChecked);
    public void onEndItemSelected(int position);
}
