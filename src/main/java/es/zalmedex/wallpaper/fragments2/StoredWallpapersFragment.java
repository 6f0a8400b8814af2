/*
 * Builds a two-column grid of wallpapers saved on external storage, one per subfolder of the app's
 * theme folder. loadStoredWallpapers scans the subfolders synchronously and classifies each by the
 * files it holds, producing the list that onCreateView hands to the adapter, so it must run before
 * the adapter is created.
 */
package es.zalmedex.wallpaper.fragments2;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.adapters.profile.ProfileAdapter;
import es.zalmedex.wallpaper.wallpaper.data.info.WallpaperInfo;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoredWallpapersFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;

    GridLayoutManager layoutManager;

    private List<WallpaperModelo> wallpapers;
    private String[] folderNames;
    String folderPath;

    private ProfileAdapter adapter;

    private void loadStoredWallpapers() {
        String theme_folder = getActivity().getString(R.string.string_theme_folder);
        // Gives external storage/Android/data/package/theme folder/; the trailing slash lets
        // folder names be appended directly.
        folderPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/" + theme_folder + "/";

        wallpapers = new ArrayList<>();
        // File.list returns null when the path is missing or not a directory, which leaves the
        // list empty.
        folderNames = new File(folderPath).list();

        if (folderNames != null) {
            int len = folderNames.length;

            if (len != 0)
                for (int i = 0; i < len; i++) {
                    String wallFolder = folderPath + folderNames[i];
                    File thumbnail = new File(wallFolder + "/thumb.jpg");
                    File gif = new File(wallFolder + "/0.gif");
                    File video = new File(wallFolder + "/0.mp4");
                    // Checks run in order, so a folder holding thumb.jpg, 0.gif and 0.mp4 becomes
                    // type 2, not 4; folders matching no branch are skipped.
                    if (thumbnail.exists() && gif.exists()) {
                        wallpapers.add(new WallpaperModelo(folderNames[i], "almacenado", "file://" + folderPath + folderNames[i] + "/thumb.jpg", false, 2));
                    } else if (thumbnail.exists() && video.exists()) {
                        wallpapers.add(new WallpaperModelo(folderNames[i], "almacenado", "file://" + folderPath + folderNames[i] + "/thumb.jpg", false, 4));
                    } else if (WallpaperStorage.isValidWallpaper(wallFolder, false)) {
                        WallpaperInfo info = new WallpaperInfo(WallpaperStorage.readInfoJson(wallFolder));
                        int type = 0;
                        wallpapers.add(new WallpaperModelo(folderNames[i], info.getName(), "file://" + folderPath + folderNames[i] + "/thumb.jpg", false, type));
                    }
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pager_profile, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two columns here, unlike the three used by the grids filled from the API.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // These file checks run on the main thread while the view is being created.
        loadStoredWallpapers();

        adapter = new ProfileAdapter(getActivity(), wallpapers);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
