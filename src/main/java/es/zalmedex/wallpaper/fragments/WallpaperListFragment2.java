/*
 * Lists wallpapers of the type in MainActivity.broadcastType in a two-column grid, with native ads
 * mixed in, plus pull-to-refresh, search and a type picker. loadWallpapers requests the current
 * page, and showWallpapers replaces the list for page 1 or appends for later pages, rebuilding the
 * mixed list with ads each time. EndlessGridScrollListener asks for later pages through
 * onLoadMore. Refresh, reconnect, type switch and search collapse each set page back to 1 and
 * attach a fresh scroll listener before loading. EventBus reconnect and cash events are received
 * between onResume and onPause.
 */
package es.zalmedex.wallpaper.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.EndlessGridScrollListener;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.events.CashUpdateEvent;
import es.zalmedex.wallpaper.Helper.events.ReconnectEvent;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.adapters.WallpaperAdapter2;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperListFragment2 extends Fragment implements SearchView.OnQueryTextListener {

    View rootView;

    private WaveSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Inserts ad entries into the mixed list and sets them up on the recycler after each list
     * change.
     */
    es.zalmedex.wallpaper.Helper.NativeAdLoader wallpaperHelper;

    RecyclerView recyclerView;
    LinearLayout noConnectionLayout;
    private WallpaperAdapter2 adapter;
    /**
     * The mixed list of WallpaperModelo and ad entries given to the adapter, rebuilt from scratch
     * on every page.
     */
    List<Object> wallpapers;

    // Paginacion
    EndlessGridScrollListener endlessScrollListener;
    GridLayoutManager gridLayoutManager;
    /**
     * One-based page number. loadWallpapers callbacks also compare it with the page they asked
     * for, to drop answers that are out of date.
     */
    int page = 1;

    TextView hotCountText;

    /**
     * For page 1 the list is replaced. For a later page the new items are appended to the
     * adapter's wallpapers and ads are inserted again over the whole list: for example, 20 items
     * then a page of 20 gives 40 wallpapers plus ads.
     */
    private void showWallpapers(List<WallpaperModelo> wallpapersModelo) {
        if(getPage() != 1){
            List<WallpaperModelo> prueba = adapter.getWallpapers();
            prueba.addAll(wallpapersModelo);
            wallpapers = new ArrayList<>();
            wallpapers.addAll(prueba);
            wallpaperHelper.insertAds(getActivity(),wallpapers);
            adapter.updateItems(prueba, wallpapers);
            wallpaperHelper.setupAds(getActivity(), recyclerView, wallpapers, rootView);
        }else{
            wallpapers = new ArrayList<>();
            wallpapers.addAll(wallpapersModelo);
            wallpaperHelper.insertAds(getActivity(),wallpapers);
            adapter.updateItems(wallpapersModelo, wallpapers);
            wallpaperHelper.setupAds(getActivity(), recyclerView, wallpapers, rootView);
        }

        // Stops the spinner started by reload or by a pull gesture.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Swaps the grid for the no-connection layout; it is used after failures and non-success
     * responses, and cleared before each reload.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noConnectionLayout.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Full restart triggered by ReconnectEvent: hides the error layout, shows the spinner and
     * loads page 1 with a fresh scroll listener.
     */
    private void reload() {
        setEmptyState(false);
        resetScrollListener();
        swipeRefreshLayout.setRefreshing(true);
        setPage(1);
        loadWallpapers();
    }


    /**
     * The old listener is removed first, so only one onLoadMore source stays attached to the
     * recycler.
     */
    void resetScrollListener(){
        // Detener resetar scrolllistener
        if (endlessScrollListener != null)
            recyclerView.removeOnScrollListener(endlessScrollListener);
        // Lista paginatiava
        endlessScrollListener = new EndlessGridScrollListener(gridLayoutManager) {
            @Override
            public void onHideControls() {

            }

            @Override
            public void onShowControls() {

            }

            @Override
            public void onLoadMore(int page) {
                // The listener supplies the page number; storing it first lets loadWallpapers read
                // it.
                setPage(page);
                loadWallpapers();
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void loadWallpapers() {
        // Captured so the callback can tell whether page was reset while the request was in
        // flight.
        final int requestedPage = getPage();
        ApiClient.create(WallpaperService2.class)
                .getWallpapers(MainActivity.broadcastType,requestedPage)
                .enqueue(new retrofit2.Callback<List<WallpaperModelo>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {
                        // The page went back to 1 since the request (refresh, type switch or
                        // search closed): this answer is for a list no longer shown.
                        if (requestedPage != getPage())
                            return;
                        if (response.isSuccessful()) {
                            setEmptyState(false);
                            showWallpapers(response.body());
                        } else {
                            // A non-success status is treated like a network failure and shows the
                            // no-connection layout.
                            setEmptyState(true);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<WallpaperModelo>> call, Throwable t) {
                        setEmptyState(true);
                    }
                });
    }

    public int getPage() {
        return page;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_multi_select, menu);

        MenuItem item = menu.findItem(R.id.menu_hotlist);
        View view = item.getActionView();
        hotCountText = (TextView) view.findViewById(R.id.hotlist_hot);
        // Badge starts from the cached MainActivity.lastLayoutId until a CashUpdateEvent updates
        // it.
        hotCountText.setText(MainActivity.lastLayoutId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only signed-in users open the purchase dialog, tagged "normal".
                if(FirebaseAuthHelper.getCurrentUser() != null) {
                    TokenPurchaseDialog tokenPurchaseDialog = new TokenPurchaseDialog();
                    tokenPurchaseDialog.show(getActivity().getFragmentManager(), "normal");
                }
            }
        });
        // Buscador
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The search view submits through this fragment's onQueryTextSubmit and uses the
        // activity's searchable configuration.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);

        // Listener
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing search returns to the paged list from page 1 with a new scroll listener,
                // because onQueryTextSubmit removed the listener.
                setPage(1);
                resetScrollListener();
                loadWallpapers();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setHasOptionsMenu(true);

        wallpaperHelper = new es.zalmedex.wallpaper.Helper.NativeAdLoader();

        // Si estas SIN conexion
        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConexion);
        // Iniciar los recicladores
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Recargar boton
        Button reconnectBtn = (Button) rootView.findViewById(R.id.reintentar);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Grid
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one column and type 1 spans the full row.
                switch (adapter.getItemViewType(position)) {
                    case 0: return 1;
                    case 1: return gridLayoutManager.getSpanCount();
                    default: return -1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        wallpapers = new ArrayList<>();
        // The adapter and the scroll listener exist before the first load. The Retrofit callback
        // runs on the main thread after onCreateView returns, so swipeRefreshLayout, found below,
        // is set by then.
        adapter = new WallpaperAdapter2(getActivity(), wallpapers,null);
        recyclerView.setAdapter(adapter);
        resetScrollListener();
        loadWallpapers();

        swipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
        // Overwritten further down by the stored app colour, so the preference decides the final
        // wave colour.
        swipeRefreshLayout.setWaveColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
        swipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetScrollListener();
                setPage(1);
                loadWallpapers();
            }
        });
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload goes through EventBus, so each registered subscriber, including this
                // fragment while resumed, reloads.
                EventBus.getDefault().post(new ReconnectEvent("Reconectar"));
            }
        });
        //Color
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        Integer colorfinal = pref.getInt("colorapp", 0xFF3F51B5);
        swipeRefreshLayout.setWaveColor(colorfinal);
        return rootView;
    }

    // Evento Reconectar
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReconnectEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CashUpdateEvent event) {
        // The adapter is redrawn before the badge is updated.
        adapter.notifyDataSetChanged();
        this.hotCountText.setText(event.cash);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_type:
                AlertDialog.Builder seleccionar = new AlertDialog.Builder(getContext());
                // Choice 0 selects "wallpaper" and choice 1 "videowallpaper"; either choice
                // restarts paging at page 1.
                seleccionar.setItems(new CharSequence[] {"3D Parallax", "Video"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        MainActivity.broadcastType = "wallpaper";
                                        break;
                                    case 1:
                                        MainActivity.broadcastType = "videowallpaper";
                                        break;
                                }
                                setPage(1);
                                resetScrollListener();
                                loadWallpapers();

                            }
                        });
                seleccionar.setNegativeButton(getString(R.string.btn_cancelar), null);
                seleccionar.show();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Remover Scroll Listener
        recyclerView.removeOnScrollListener(endlessScrollListener);
        // Search
        ApiClient.create(WallpaperService2.class).searchWallpapers(MainActivity.broadcastType,query).enqueue(new retrofit2.Callback<List<WallpaperModelo>>() {
            @Override
            public void onResponse(retrofit2.Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {

                if (response.isSuccessful()) {
                    List<Object> prueba = new ArrayList<Object>();
                    prueba.addAll(response.body());
                    wallpaperHelper.insertAds(getActivity(),prueba);
                    // Search installs a new adapter; later page loads and cash events use this
                    // one, because the field is replaced.
                    adapter = new WallpaperAdapter2(getActivity(),prueba,response.body());
                    recyclerView.setAdapter(adapter);
                    wallpaperHelper.setupAds(getActivity(), recyclerView, prueba, rootView);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<WallpaperModelo>> call, Throwable t) {
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Returning false lets SearchView also run its default handling of the submitted query.
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.liveWallpaperActive is consumed here: it is cleared and the grid is redrawn
        // once.
        if(MainActivity.liveWallpaperActive ) {
            MainActivity.liveWallpaperActive = false;
            adapter.notifyDataSetChanged();
        }
        EventBus.getDefault().register(this);
    }
}
