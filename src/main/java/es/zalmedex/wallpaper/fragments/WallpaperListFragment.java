/*
 * Shows a paged grid of official wallpapers with pull-to-refresh, endless scrolling and search.
 * The page field is shared state: refresh, the scroll listener's load-more and search collapse
 * each set it before calling loadWallpapers. appendWallpapers then replaces the list on page 1 or
 * extends it on later pages. Search bypasses paging by detaching the scroll listener and
 * installing a new adapter with the results. EventBus events, received only between onResume and
 * onPause, retry after a lost connection and update the balance shown in the action bar.
 */
package es.zalmedex.wallpaper.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.EndlessGridScrollListener;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.events.CashUpdateEvent;
import es.zalmedex.wallpaper.Helper.events.ReconnectEvent;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.adapters.WallpaperAdapter;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperListFragment extends Fragment implements SearchView.OnQueryTextListener {

    View rootView;
    RecyclerView recyclerView;
    LinearLayout noConnectionLayout;

    GridLayoutManager layoutManager;
    private WaveSwipeRefreshLayout swipeRefresh;
    EndlessGridScrollListener scrollListener;

    /**
     * Replaced by a new instance when a search returns; page loads always go to whichever adapter
     * is current.
     */
    private WallpaperAdapter adapter;

    /**
     * Built empty in onCreateView and rebuilt on page-1 loads and on each search.
     */
    List<WallpaperModelo> wallpapers;
    TextView hotlistText;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_multi_select, menu);

        View viewActionBar = menu.findItem(R.id.menu_hotlist).getActionView();
        hotlistText = (TextView) viewActionBar.findViewById(R.id.hotlist_hot);
        // Starts from MainActivity.lastLayoutId; a CashUpdateEvent later overwrites this text.
        hotlistText.setText(MainActivity.lastLayoutId);

        viewActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase dialog opens only for a signed-in user; without one the tap does
                // nothing.
                if(FirebaseAuthHelper.getCurrentUser()!=null) {
                    TokenPurchaseDialog tdialog = new TokenPurchaseDialog();
                    tdialog.show(getActivity().getFragmentManager(), "oficial");
                }
            }
        });


        MenuItem item = menu.findItem(R.id.menu_type);
        // Hides the menu_type item from the inflated menu on this screen.
        item.setVisible(false);




        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();


        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {


                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing search returns to page 1 with a fresh scroll listener and reloads, so
                // the first page replaces the search results in the current adapter.
                setPage(1);
                resetScrollListener();


                loadWallpapers();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        setHasOptionsMenu(true);

        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConexion);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        Button reintentarbtn = (Button) rootView.findViewById(R.id.reintentar);

        // Keeps 20 off-screen item views ready for reuse; the grid below uses two columns.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        wallpapers = new ArrayList<>();
        // The adapter is attached over an empty list so the grid exists before the first page
        // arrives.
        adapter = new WallpaperAdapter(getActivity(), wallpapers);
        recyclerView.setAdapter(adapter);

        // The listener must be in place before loading so that later pages can be requested as the
        // user scrolls.
        resetScrollListener();

        // swipeRefresh is bound just below. Retrofit delivers the callback on the main thread
        // after this method returns, so the callback's use of swipeRefresh finds it assigned.
        loadWallpapers();

        swipeRefresh = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);

        swipeRefresh.setWaveColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primaryColor));

        // The spinner keeps running until appendWallpapers or showNoConnection stops it.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetScrollListener();


                setPage(1);

                loadWallpapers();
            }
        });

        reintentarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The retry button does not reload directly. It posts a ReconnectEvent, which
                // reaches onMessageEvent only while the fragment is registered between onResume
                // and onPause.
                EventBus.getDefault().post(new ReconnectEvent("try again :)"));
            }
        });

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        final int color = settings.getInt("colorapp",0xFF3f51b5);

        // Overrides the wave colour set above with the saved "colorapp" preference, or with the
        // fixed default when unset.
        swipeRefresh.setWaveColor(color);


        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReconnectEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CashUpdateEvent event) {

        hotlistText.setText(event.cash);
        // Redraws every grid item after the counter text changes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the current endless-scroll listener before adding a new one, so only one listener
     * ever calls onLoadMore. Every return to page 1 goes through here.
     */
    void resetScrollListener() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessGridScrollListener(layoutManager) {
            @Override
            public void onHideControls() {

            }
            @Override
            public void onLoadMore(int page) {
                // The page number comes from the listener. Setting it before loadWallpapers makes
                // the response extend the list rather than replace it.
                setPage(page);
                loadWallpapers();
            }

            @Override
            public void onShowControls() {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Runs on ReconnectEvent: it hides the error layout, shows the spinner and restarts from page
     * 1.
     */
    private void refresh() {
        showNoConnection(false);

        resetScrollListener();

        swipeRefresh.setRefreshing(true);
        setPage(1);

        loadWallpapers();
    }

    private void appendWallpapers(List<WallpaperModelo> newWallpapers) {
        // Example: page 3's items are added to the adapter's current list, while page 1 builds a
        // new list, so a refresh drops everything loaded before it.
        if (getPage() != 1) {
            List<WallpaperModelo> entries = adapter.getWallpapers();
            entries.addAll(newWallpapers);
            adapter.setWallpapers(entries);
        } else {
            wallpapers = new ArrayList<>();
            wallpapers.addAll(newWallpapers);
            adapter.setWallpapers(wallpapers);
        }

        // Loading is finished at this point, so any pull-to-refresh spinner is stopped.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * true swaps the grid for the no-connection layout and false swaps back. Either way the
     * spinner is stopped so it never keeps spinning over an error.
     */
    private void showNoConnection(boolean hasNoConection) {
        if (hasNoConection) {
            recyclerView.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noConnectionLayout.setVisibility(View.GONE);
        }

        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Detaching the listener stops scrolling through the results from loading official pages
        // into the search list.
        recyclerView.removeOnScrollListener(scrollListener);
        wallpapers = new ArrayList<>();
        ApiClient.create(WallpaperService2.class).searchWallpapers("oficialwallpaper", query).enqueue(new Callback<List<WallpaperModelo>>() {
            @Override
            public void onResponse(Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {
                if (response.isSuccessful()) {

                    wallpapers.addAll(response.body());

                    // Results are shown in the reverse of the server's order.
                    Collections.reverse(wallpapers);

                    // A new adapter replaces the paged one; the field is reassigned so later page
                    // loads and events use it.
                    adapter = new WallpaperAdapter(getActivity(), wallpapers);

                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<WallpaperModelo>> call, Throwable t) {

            }
        });

        // Returning false lets the SearchView also perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * The page last requested; 1 means the next response replaces the list instead of extending
     * it.
     */
    int page = 1;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }


    public void loadWallpapers() {
        // Example: page 4 is requested, then pull-to-refresh sets the page to 1. The page-4 answer
        // arrives with getPage() equal to 1 and is dropped.
        final int requestedPage = getPage();
        ApiClient.create(WallpaperService2.class).getWallpapers("oficialwallpaper",requestedPage).enqueue(new Callback<List<WallpaperModelo>>() {
            @Override
            public void onResponse(Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {
                // The page went back to 1 since the request (refresh or search closed): this
                // answer is for a list no longer shown.
                if (requestedPage != getPage())
                    return;
                if (response.isSuccessful()) {
                    showNoConnection(false);
                    appendWallpapers(response.body());
                } else {
                    // An unsuccessful HTTP status is shown the same way as a network failure.
                    showNoConnection(true);
                }
            }

            @Override
            public void onFailure(Call<List<WallpaperModelo>> call, Throwable t) {
                showNoConnection(true);
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();

        // Static flag shared with MainActivity, cleared here so the grid is redrawn only once
        // after it was set.
        if (MainActivity.gifWallpaperActive) {
            MainActivity.gifWallpaperActive = false;

            adapter.notifyDataSetChanged();
        }

        // Registering here and unregistering in onPause means events posted while the fragment is
        // paused never reach it.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {

        EventBus.getDefault().unregister(this);

        super.onPause();
    }






}
