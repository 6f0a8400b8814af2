/*
 * Shows the wallpapers on the user's profile, each with a preview and a delete button. Tapping a
 * preview applies it by type: types 0 and 1 go through ThemeLoader only when their theme folder on
 * external storage passes the validity check, while types 2 and 4 store the id under the
 * "layoutID" preference before MainActivity is asked to set a gif or video wallpaper. Deleting
 * asks for confirmation, removes the theme folder and the list entry, then rebinds the whole list.
 * The framework overrides only forward to buildViewHolder and bindItem.
 */
package es.zalmedex.wallpaper.adapters.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.wallpaper.render.config.ThemeLoader;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter {

    private List<WallpaperModelo> wallpapers;
    private Activity activity;

    public ProfileAdapter(Activity activity, List<WallpaperModelo> wallpapers) {
        this.wallpapers = wallpapers;
        this.activity = activity;
    }

    /**
     * Builds external storage/Android/data/<package>/<theme folder string>/<name> and asks
     * WallpaperStorage whether a valid wallpaper lives there; the delete button removes this same
     * path.
     */
    private boolean isInstalled(String name) {
        return WallpaperStorage.isValidWallpaper(Environment.getExternalStorageDirectory() + "/Android/data/"
                + activity.getPackageName() + "/" + activity.getString(R.string.string_theme_folder) + "/" + name, false);
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public TextView deleteButton;
        public SimpleDraweeView preview;

        public ProfileViewHolder(View view) {
            super(view);
            preview = (SimpleDraweeView) view.findViewById(R.id.wallpaperPreview);
            deleteButton = (TextView) view.findViewById(R.id.eliminar);
        }
    }

    public ProfileViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile, null);
        ProfileViewHolder holder = new ProfileViewHolder(view);
        return holder;

    }

    public void bindItem(final ProfileViewHolder holder, final int position) {

        final WallpaperModelo wallpaper = wallpapers.get(position);

        // Unlike the other adapters, the folder value is passed straight to the loader as the
        // image address, with no thumbnail path built.
        ImageLoader.loadDraweeImage(holder.preview, wallpaper.carpeta, activity, R.drawable.wallpaper3d);

        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type 0 or 1 wallpaper that is not on disk is not applied, and any type other
                // than 0, 1, 2 and 4 does nothing on tap.
                if (wallpaper.oficial == 0 || wallpaper.oficial == 1) {
                    if (isInstalled(wallpaper.id)) {
                        new ThemeLoader(activity).saveTheme(wallpaper.id, false);
                    }
                } else if (wallpaper.oficial == 2) {
                    // apply() writes to disk asynchronously but updates the in-memory preferences
                    // at once, so a read of layoutID in the following call already sees the new
                    // id.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("layoutID", wallpaper.id).apply();
                    MainActivity.setGifWallpaper();
                } else if (wallpaper.oficial == 4) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("layoutID", wallpaper.id).apply();
                    MainActivity.setVideoWallpaper();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.eliminar))
                        .setMessage(activity.getString(R.string.seguro_eliminar))
                        .setNegativeButton(activity.getString(R.string.no), null)
                        .setPositiveButton(activity.getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The folder is deleted by the same id-based path for every type, before
                        // the list entry is removed.
                        WallpaperStorage.deleteDirectory(Environment.getExternalStorageDirectory() + "/Android/data/"
                                + activity.getPackageName() + "/" + activity.getString(R.string.string_theme_folder) + "/" + wallpaper.id);
                        // position was captured when this row was bound; notifyDataSetChanged
                        // below rebinds every row, so later rows capture their shifted positions
                        // for the next delete.
                        wallpapers.remove(position);
                        CustomToast.makeCustomToast(activity, activity.getString(R.string.wallpaper_eliminado), 1000).show();
                        notifyDataSetChanged();
                    }
                });
                alertDialog.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProfileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }
}
