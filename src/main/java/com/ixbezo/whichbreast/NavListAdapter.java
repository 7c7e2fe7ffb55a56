/*
 * Feeds a RecyclerView with one header row followed by one row per IndividualItem, so adapter
 * position 0 is the header and positions 1 to n map to list indexes 0 to n-1. getItemViewType
 * picks header or item by position, onCreateViewHolder inflates the matching layout, and each
 * holder records the type it was built for so onBindViewHolder can branch on it. A click on an
 * item row reports its zero-based list index to the NavigationDrawerCallback given through
 * setNavigationDrawerCallback, and does nothing while no callback is set.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class NavListAdapter extends RecyclerView.Adapter<NavListAdapter.MyViewHolder> {

    /**
     * Starts as an empty list and is replaced by the list passed to the constructor.
     */
    List<IndividualItem> listRows= Collections.emptyList();
    private LayoutInflater inflater;

    private String name;
    private String email;
    private int profile;

    /**
     * May be null; it is read when a row is clicked, not when the row is bound, so a callback set
     * later still receives clicks.
     */
    NavigationDrawerCallback mNavigationDrawerCallback;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public NavListAdapter(Context context, List<IndividualItem> listRows, String name, String email, int profile) {
        inflater = LayoutInflater.from(context);
        this.listRows = listRows;
        this.name = name;
        this.email = email;
        this.profile = profile;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType yields only TYPE_HEADER or TYPE_ITEM, so the trailing null return is not
        // reached through this adapter's own view types.
        if (viewType == TYPE_ITEM) {
            View itemView = inflater.inflate(R.layout.custom_row, viewGroup, false);
            MyViewHolder itemViewHolder = new MyViewHolder(itemView, viewType);
            return itemViewHolder;
        } else if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_header, viewGroup, false);
            MyViewHolder headerViewHolder = new MyViewHolder(headerView, viewType);
            return headerViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        // Branches on the type stored in the holder; header holders have null title and icon, so
        // binding them as items would fail.
        if(myViewHolder.holderId == TYPE_ITEM) {
            // Removes the header's slot, e.g. adapter position 3 binds listRows index 2, and that
            // index is also what the click reports.
            final int newPosition = position - 1;

            IndividualItem item = listRows.get(newPosition);

            myViewHolder.title.setText(item.title);
            myViewHolder.icon.setImageResource(item.iconID);

            myViewHolder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mNavigationDrawerCallback != null) {
                                mNavigationDrawerCallback.onNavDrawerItemSelected(newPosition);
                            }

                        }
                    });
            // Highlights the first list entry (index 0) with a pink background, primary-coloured
            // tinted icon and bold title.
            if (newPosition == 0) {
                myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.material_pink_50));
                myViewHolder.icon.setColorFilter(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.primary), PorterDuff.Mode.SRC_ATOP);
                myViewHolder.title.setTextColor(ContextCompat.getColor(myViewHolder.itemView.getContext(), R.color.primary));
                myViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }else {
            myViewHolder.name.setText(name);
            myViewHolder.email.setText(email);

        }

    }


    @Override
    public int getItemCount() {
        // One extra slot for the header; an empty list still yields a count of 1, showing the
        // header alone.
        return listRows.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Only the views for its own type are looked up; the other type's fields stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        ImageView icon;

        //view type this holder was created for (1 = item, 0 = header)
        int holderId;

        TextView name;
        TextView email;
        ImageView profile;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            if(viewType ==TYPE_ITEM){
                title = itemView.findViewById(R.id.list_text);
                icon = itemView.findViewById(R.id.list_icon);
                holderId = TYPE_ITEM;
            }else{
                name = itemView.findViewById(R.id.name);
                email = itemView.findViewById(R.id.email);
                profile = itemView.findViewById(R.id.circle_view);
                holderId = TYPE_HEADER;
            }
        }
    }

    public NavigationDrawerCallback getNavigationDrawerCallback() {
        return mNavigationDrawerCallback;
    }

    /**
     * Must be set for item clicks to reach anyone.
     */
    public void setNavigationDrawerCallback(NavigationDrawerCallback callback) {
        this.mNavigationDrawerCallback = callback;
    }
}
