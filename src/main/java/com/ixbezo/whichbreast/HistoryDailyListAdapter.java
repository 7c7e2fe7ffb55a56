/*
 * Feeds a RecyclerView with one row per HistoryInfo plus a final footer row. The footer shows a
 * load-more button while the list is not expanded and the total day count is above
 * FragmentHistoryDaily.START_DAYS; a click passes the footer position to HistoryListCallback.
 * Otherwise the footer shows either loading text or the number of rows. mExpanded is static, so it
 * is shared by every instance and stays true once set unless other code resets it.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class HistoryDailyListAdapter extends RecyclerView.Adapter<HistoryDailyListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts empty and is replaced by the constructor's list, which is used as given.
     */
    List<HistoryInfo> listRows = Collections.emptyList();
    private Context mContext;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_END = 0;
    /**
     * Total day count from the caller, narrowed from long; it decides whether load-more is offered
     * and whether an empty list shows loading text.
     */
    private int numEntries;

    /**
     * Static, so expanding one list marks every adapter instance as expanded.
     */
    public static boolean mExpanded = false;

    private HistoryListCallback mHistoryListCallback;

    public HistoryDailyListAdapter(Context context, List<HistoryInfo> data, long totalDays) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.listRows = data;
        numEntries = (int) totalDays;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only TYPE_ITEM or TYPE_END, so the null return is never reached.
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.history_daily_row, parent, false);
            MyViewHolder holder = new MyViewHolder(view, viewType);
            return holder;
        } else if (viewType == TYPE_END) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row_end, parent, false);
            MyViewHolder holder = new MyViewHolder(view, viewType);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The holder records its own type in holderID, which keeps rows and the footer apart here.
        if (holder.holderID == TYPE_ITEM) {
            // Get current position data and bind to fields
            HistoryInfo current = listRows.get(position);
            holder.main.setText(current.breastText);

            // The context is only what the constructor received; a null one falls back to a dash
            // instead of the icon text and background.
            if (mContext != null) {

                holder.icon.setText(current.extraInt);

                holder.icon.setBackgroundResource(R.drawable.left_icon);

            } else {

                holder.icon.setText("-");

            }

            holder.secondText.setText(current.dateText);

        } else {
            // Offer to load more while not expanded and there are more than 20 entries
            if (mExpanded == false && numEntries > FragmentHistoryDaily.START_DAYS) {

                holder.endLabel.setText(R.string.load_more_days_text);
                holder.endLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a callback the click does nothing, and the button stays active.
                        if (mHistoryListCallback != null) {
                            mHistoryListCallback.onEndItemSelected(holder.getAbsoluteAdapterPosition());

                            // Remove OnClickListener from button
                            holder.endLabel.setOnClickListener(null);
                            // Setting the flag does not rebind the footer, so the row count only
                            // replaces the button the next time the footer is bound.
                            mExpanded = true;
                        }
                    }
                });
            } else {
                // Shows loading text while days exist but no rows have arrived yet, e.g.
                // numEntries 5 with an empty list.
                if (numEntries > 0 && listRows.size() == 0) {
                    holder.endLabel.setText(mContext.getString(R.string.loading_text));
                } else {
                    // Counts the loaded rows, not numEntries, so after a partial load the figure
                    // can be smaller than the total.
                    String statsText = listRows.size() + " " + mContext.getString(R.string.total_days_text);
                    holder.endLabel.setText(statsText);
                }

                // Clears any load-more listener a recycled footer holder might still carry.
                holder.endLabel.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the end item
        return listRows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionEnd(position))
            return TYPE_END;

        return TYPE_ITEM;
    }

    /**
     * The footer is always the last position; with 3 rows the count is 4 and position 3 is the
     * footer.
     */
    private boolean isPositionEnd(int position) {
        return position == getItemCount() - 1;
    }

    // Create ViewHolder Class
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView main, icon, secondText;
        ImageView smallText;
        Button endLabel;
        int holderID;

        /**
         * Only the views for its own type are looked up; the other type's fields stay null.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_ITEM) {

                main = itemView.findViewById(R.id.list_text_main);
                icon = itemView.findViewById(R.id.list_icon);
                secondText = itemView.findViewById(R.id.list_text_second);
                smallText = itemView.findViewById(R.id.list_text_third);
                holderID = TYPE_ITEM;

            } else {
                endLabel = itemView.findViewById(R.id.end_button);
                holderID = TYPE_END;
            }
        }
    }

    public HistoryListCallback getHistoryListCallback() {
        return mHistoryListCallback;
    }

    /**
     * Must be set before a load-more click for the click to have any effect.
     */
    public void setHistoryListCallback(HistoryListCallback pHistoryListCallback) {
        mHistoryListCallback = pHistoryListCallback;
    }
}
