/*
 * Adapter that shows a list of HistoryInfo rows in a RecyclerView and adds one footer row after
 * them. Tapping a row toggles a single selection: the click handler updates the static
 * mSelectedPosition and isSelected, records a row waiting to be deselected in itemDeselected, and
 * calls notifyItemChanged. onBindViewHolder then reads that state to fade the background colour
 * and flip the icon between a tick and L/R. The footer either offers to load more or shows a
 * count, and row and footer clicks are passed to the HistoryListCallback. Theme colours are
 * resolved in onCreateViewHolder and stored in fields before any binding uses them.
 */
package com.ixbezo.whichbreast;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.MyViewHolder> {
	HistoryListCallback mHistoryListCallback;
    List<HistoryInfo> listRows = Collections.emptyList();
    /**
     * Static, so all adapter instances share this selected position; -1 means nothing has been
     * selected yet.
     */
    static int mSelectedPosition = -1;
    static boolean isSelected;
    private int selectedPos = -1;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * View type ids that getItemViewType returns and onCreateViewHolder and MyViewHolder switch
     * on.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_END = 0;
    private boolean mExpanded = false;
    /**
     * Total number of stored entries, given by the caller; the footer compares it with
     * FragmentHistoryOverall.NUM_ENTRIES to decide whether to offer loading more.
     */
    private int numEntries;
    int colorTertiaryContainer;
    int colorSurface;
    /**
     * Adapter position whose deselect animation is still waiting for its bind; -1 means none is
     * waiting.
     */
    private int itemDeselected = -1; 

    // create constructor to initialize context and list_of_items
    public HistoryListAdapter(Context context, List<HistoryInfo> list_of_items, long numEntries) 
    {
        mContext  = context;
        inflater  = LayoutInflater.from(context);
        this.listRows = list_of_items;
        // The long count is narrowed to int here.
        this.numEntries = (int) numEntries;
    }
    
    /**
     * One holder class for both row kinds: only the views for its type are looked up and the rest
     * stay null, so binding checks holderID first.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
    	View background;
        TextView main;
        TextView icon;
        TextView secondText;
        TextView smallText;
        Button endLabel;
        int holderID;
        
        // create constructor to get widget reference
        public MyViewHolder(View itemView, int type) 
        {
            super(itemView);
            if(type == TYPE_ITEM)
            {
                background = itemView.findViewById(R.id.history_background);
                main = itemView.findViewById(R.id.list_text_main);
                icon = itemView.findViewById(R.id.list_icon);
                secondText = itemView.findViewById(R.id.list_text_date);
                smallText = itemView.findViewById(R.id.list_text_breast_time);
                holderID = TYPE_ITEM;
            }
            else
            {
                endLabel = itemView.findViewById(R.id.end_button);
                holderID = TYPE_END;
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isPositionEnd(position))
            return TYPE_END;
        return TYPE_ITEM;
    }

    private boolean isPositionEnd(int position)
    {
        // The footer is always the last position; with 3 rows getItemCount is 4, so position 3 is
        // the end row.
        return position == getItemCount() - 1;
    }

    // Inflate xml. /res/layout/history_row.xml
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
		// The same TypedValue is reused for both attributes, and the colours are cached in fields
		// that onBindViewHolder and updateNormalItem read.
		TypedValue typedValue = new TypedValue();
		parent.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorTertiaryContainer, typedValue, true);
    	colorTertiaryContainer = ContextCompat.getColor(parent.getContext(), typedValue.resourceId);
    	
    	parent.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSurface, typedValue, true);
    	colorSurface = ContextCompat.getColor(parent.getContext(), typedValue.resourceId);
    	
    	MyViewHolder holder;
    	if(viewType == TYPE_ITEM)
        {
	        View view = inflater.inflate(R.layout.history_row, parent, false);
	        holder = new MyViewHolder(view, viewType);
	              
	        holder.itemView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) 
	            {
                    // The view flag marks this holder for an animated bind; onBindViewHolder
                    // clears it again afterwards.
                    holder.itemView.setSelected(true);
	                // The selection state changes only when a callback is registered.
	                if(mHistoryListCallback != null)
	                {
	                    // Tapping the row that is already selected clears the selection. For
	                    // example, with row 5 selected, tapping 5 sets isSelected false and
	                    // itemDeselected 5, and the callback receives (5, view, false).
	                    if(mSelectedPosition == holder.getAbsoluteAdapterPosition() && isSelected)
	                    {
	                        isSelected = false;
	                        itemDeselected = mSelectedPosition;
	                        notifyItemChanged(holder.getAbsoluteAdapterPosition());
	                    }
	                    else
	                    {
	                        // Tapping a different row moves the selection. For example, with row 2
	                        // selected, tapping row 5 queues row 2 for deselection, rebinds it,
	                        // then selects 5 and rebinds that row.
	                        if(isSelected)
	                        {
	                            itemDeselected = mSelectedPosition;
		                        notifyItemChanged(mSelectedPosition);
	                        }
		                    isSelected = true;
		                    mSelectedPosition = holder.getAbsoluteAdapterPosition();
		                    notifyItemChanged(mSelectedPosition);
	                    }
	                	mHistoryListCallback.onHistoryListItemSelected(holder.getAbsoluteAdapterPosition(), view, isSelected);
	                }
	            }
	        });
        }
    	else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_row_end, parent, false);
            holder = new MyViewHolder(view, viewType);
        }
	    return holder;
    }

    // Bind view with data
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) 
    {
        if (holder.holderID == TYPE_ITEM)
        {
            // Only positions before the footer reach this branch, so the index is within listRows.
            final HistoryInfo current = listRows.get(listPosition);
            holder.main.setText(current.breastText);

            if (mContext != null) {
                // Animation runs only for the row that was tapped or when a deselection is
                // waiting; all other binds, such as during scrolling, go straight to the still
                // styling.
                if (holder.itemView.isSelected() || itemDeselected > -1) {
                    if (mSelectedPosition == listPosition && isSelected && holder.itemView.isSelected()) {
                        // The background fades from surface to tertiary container over 150 ms. The
                        // icon turns edge-on to 90 degrees, swaps to the tick drawable, jumps to
                        // -90 and turns back to 0, so it appears to flip.
                        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(holder.background, "backgroundColor", new ArgbEvaluator(), colorSurface, colorTertiaryContainer);
                        colorAnimation.setDuration(150);
                        colorAnimation.start();
                        holder.icon.animate().withLayer().rotationY(90).setDuration(100).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // A row counts as left only when its text equals the left string
                                // plus a space plus the breast string; any other text is shown as
                                // right.
                                if (current.breastText.equals(mContext.getString(R.string.left_string) + " " + mContext.getString(R.string.breast))) {
                                    holder.icon.setText("");
                                } else {
                                    holder.icon.setText(" ");
                                }
                                holder.icon.setBackgroundResource(R.drawable.ticked_icon);
                                holder.icon.setRotationY(-90);

                                //rotate the ticked icon back into view
                                holder.icon.animate().withLayer().rotationY(0).setDuration(100).start();
                            }
                        }).start();
                    }
                    //deselected
                    else if (itemDeselected == holder.getAbsoluteAdapterPosition()) {
                        // Resetting to -1 first makes the deselect animation run only once.
                        itemDeselected = -1;
                        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(holder.background, "backgroundColor", new ArgbEvaluator(), colorTertiaryContainer, colorSurface);
                        colorAnimation.setDuration(150);
                        colorAnimation.start();
                        holder.icon.animate().withLayer().rotationY(90).setDuration(100).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (current.breastText.equals(mContext.getString(R.string.left_string) + " " + mContext.getString(R.string.breast))) {
                                    holder.icon.setText("L");
                                    holder.icon.setBackgroundResource(R.drawable.left_icon);
                                } else {
                                    holder.icon.setText("R");
                                    holder.icon.setBackgroundResource(R.drawable.right_icon);
                                }
                                holder.icon.setTextColor(colorSurface);
                                holder.icon.setRotationY(-90);

                                //rotate the left/right icon back into view
                                holder.icon.animate().withLayer().rotationY(0).setDuration(100).start();
                            }
                        }).start();
                    } else {
                        updateNormalItem(holder, listPosition);
                    }
                    // Clearing the view flag keeps later binds of this holder from animating
                    // again.
                    holder.itemView.setSelected(false);
                }
                else
                {
                    updateNormalItem(holder, listPosition);
                }
            }
            holder.secondText.setText(current.dateText);
            holder.smallText.setText(current.minuteText);
        }
        else
        {
            // While not yet expanded and more entries exist than the first page holds, the footer
            // becomes a load-more button.
            if(!mExpanded && numEntries > FragmentHistoryOverall.NUM_ENTRIES)
            {
                holder.endLabel.setText(R.string.load_more_results_text);
                holder.endLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mHistoryListCallback != null) {
                            mHistoryListCallback.onEndItemSelected(holder.getAbsoluteAdapterPosition());
                            // The listener is removed after the first tap and mExpanded is set, so
                            // later binds show the count text instead of the button.
                            holder.endLabel.setOnClickListener(null);
                            mExpanded = true;
                        }
                    }
                });
            }
            else
            {
                // Shows the loading text only when entries exist, no rows are loaded yet, and the
                // list has been expanded. For example, numEntries 10, 0 rows and expanded gives
                // loading text, while numEntries 0 gives the count text with 0.
                if(!(numEntries > 0) || !(listRows.size() == 0) || !mExpanded)
                {
                    String text = listRows.size() + " " + mContext.getString(R.string.total_feeds_text);
                    holder.endLabel.setText(text);
                }
                else
                {
                    holder.endLabel.setText(R.string.loading_text);
                }
                holder.endLabel.setOnClickListener(null);
            }
        }
    }

    /**
     * Applies the selected or unselected styling at once, with no animation, based on the static
     * selection state.
     */
    private void updateNormalItem(MyViewHolder holder, int listPosition) {
        final HistoryInfo current = listRows.get(listPosition);
        if (mSelectedPosition == listPosition && isSelected) {
            if (current.breastText.equals(mContext.getString(R.string.left_string) + " " + mContext.getString(R.string.breast))) {
                holder.icon.setText("");
            } else {
                holder.icon.setText(" ");
            }
            holder.background.setBackgroundColor(colorTertiaryContainer);
            holder.icon.setBackgroundResource(R.drawable.ticked_icon);
        } else {
            holder.background.setBackgroundColor(colorSurface);
            if (current.breastText.equals(mContext.getString(R.string.left_string) + " " + mContext.getString(R.string.breast))) {
                holder.icon.setText("L");
                holder.icon.setBackgroundResource(R.drawable.left_icon);
            } else {
                holder.icon.setText("R");
                holder.icon.setBackgroundResource(R.drawable.right_icon);
            }
        }
    }

    @Override
    public int getItemCount() {
    	// Add one for end of list marker
        return listRows.size() + 1;
    }

    public HistoryListCallback getHistoryListCallback() {
		return mHistoryListCallback;
	}

    public void setHistoryListCallback(HistoryListCallback mHistoryListCallback) {
		this.mHistoryListCallback = mHistoryListCallback;
	}


}
