/*
 * Fragment that shows the drawer's list and relays its selections to the hosting activity.
 * onCreateView builds five entries through getNavData, passes them to a NavListAdapter and
 * registers itself as the adapter's callback, so a click flows from adapter to this fragment to
 * the activity that onAttach requires to implement NavigationDrawerCallback. setUp binds the
 * drawer layout and toolbar through an ActionBarDrawerToggle; it must run before close(), which
 * uses the drawer and fragment view that setUp stores.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawer extends Fragment implements NavigationDrawerCallback
{
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    /**
     * Empty name and email plus a colour resource are what the adapter's header receives.
     */
    String NAME = "";
    String EMAIL = "";
    int PROFILE = R.color.material_pink_100;
    private DrawerLayout mDrawerLayout;
    private RecyclerView recyclerView;
    private NavListAdapter adapter;
    private View fragmentView;

    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = layout.findViewById(R.id.drawer_list);

        adapter = new NavListAdapter(getActivity(), getNavData(getActivity()), NAME, EMAIL, PROFILE);
        adapter.setNavigationDrawerCallback(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return layout;
    }

    /**
     * The order of the two arrays sets each entry's index, which is the position later reported on
     * selection.
     */
    public static List<IndividualItem> getNavData(Context context) {
        List<IndividualItem> data = new ArrayList<>();

        int[] icons = {R.drawable.ic_home_grey600_24dp,R.drawable.ic_add_circle_outline_grey600_24dp,
                R.drawable.ic_history_grey600_24dp,R.drawable.ic_trending_up_grey600_24dp,
                R.drawable.ic_settings_grey600_24dp};
        String[] titles = {
                context.getString(R.string.nav_home),
                context.getString(R.string.nav_add),
                context.getString(R.string.nav_history),
                context.getString(R.string.nav_stats),
                context.getString(R.string.nav_settings)};

        // Stops at the shorter array, so mismatched lengths drop the extra entries; with five of
        // each, five items are built.
        for (int i = 0; i < titles.length && i < icons.length; i++) {
            IndividualItem current = new IndividualItem();
            current.iconID = icons[i];
            current.title = titles[i];
            data.add(current);
        }
        return data;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar)
    {
        // Looked up in the activity by id; close() passes this view to the drawer layout.
        fragmentView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;

        // Opening or closing the drawer invalidates the options menu so the activity rebuilds it.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // syncState is queued on the drawer's message queue so it runs after the current setup
        // finishes, matching the indicator to the drawer's state then.
        mDrawerLayout.post(new Runnable()
        {
            @Override public void run()
            {
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the callback fails at attach time with a clearer message.
        try
        {
            mCallback = (NavigationDrawerCallback) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallback");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so selections arriving after detach are dropped by the null check below.
        mCallback = null;
    }

    public void close()
    {
        mDrawerLayout.closeDrawer(fragmentView);
    }

    @Override
    public void onNavDrawerItemSelected(final int position)
    {
        // Forwards the zero-based list index unchanged.
        if (mCallback != null)
        {
            mCallback.onNavDrawerItemSelected(position);
        }
    }
}
