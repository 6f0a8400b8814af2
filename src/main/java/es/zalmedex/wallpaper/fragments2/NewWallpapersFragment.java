/*
 * Shows the signed-in user's own wallpapers, fetched from the API by user id, in a three-column
 * grid. The request runs asynchronously; the grid has no adapter until a successful response
 * arrives, and stays empty when nobody is signed in or the call fails.
 */
package es.zalmedex.wallpaper.fragments2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.adapters.profile.SmallProfileAdapter;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;

import java.util.List;

public class NewWallpapersFragment extends Fragment {
    private SmallProfileAdapter adapter;

    View rootView;
    RecyclerView recyclerView;

    GridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_pager_profile, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // No request is made without a user; the uid below comes from a second getCurrentUser
        // call.
        if (FirebaseAuthHelper.getCurrentUser() != null) {
            WallpaperService2 wallpaperService = ApiClient.create(WallpaperService2.class);
            retrofit2.Call<List<WallpaperModelo>> call = wallpaperService.getUserWallpapers(FirebaseAuthHelper.getCurrentUser().getUid());

            // enqueue returns immediately, so onCreateView hands back the view before any data
            // exists.
            call.enqueue(new retrofit2.Callback<List<WallpaperModelo>>() {
                @Override
                public void onResponse(retrofit2.Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {
                    // Only a successful response builds the adapter, from the parsed body list.
                    if (response.isSuccessful()) {
                        adapter = new SmallProfileAdapter(getActivity(), response.body());
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<List<WallpaperModelo>> call, Throwable t) {

                }
            });
        }

        return rootView;
    }
}
