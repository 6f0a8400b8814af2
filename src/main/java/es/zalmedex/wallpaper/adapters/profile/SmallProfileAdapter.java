/*
 * Shows small thumbnails of a list of wallpapers that has no ad slots. Binding builds each
 * thumbnail address from the wallpaper's type and folder, choosing the folder the same way as the
 * main wallpaper list, and a tap opens the carousel with the whole list and the tapped position.
 * onBindViewHolder and onCreateViewHolder just forward to bindItem and buildViewHolder.
 */
package es.zalmedex.wallpaper.adapters.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.carousel.CarouselMainActivity;

import java.io.Serializable;
import java.util.List;

public class SmallProfileAdapter extends RecyclerView.Adapter {

    private List<WallpaperModelo> wallpapers;
    private Activity activity;

    public SmallProfileAdapter(Activity activity, List<WallpaperModelo> wallpapers) {
        this.wallpapers = wallpapers;
        this.activity = activity;
    }

    public class SmallProfileViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView preview;

        public SmallProfileViewHolder(View view) {
            super(view);
            preview = (SimpleDraweeView) view.findViewById(R.id.wallpaperPreview);
        }
    }

    public SmallProfileViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_small, null);
        SmallProfileViewHolder holder = new SmallProfileViewHolder(view);
        return holder;

    }

    public void bindItem(final SmallProfileViewHolder holder, final int position) {

        final WallpaperModelo wallpaper = wallpapers.get(position);

        // oficial 1, 2 and 4 each choose their own upload folder; every other value uses uploads/.
        String route = "uploads/";
        if (wallpaper.oficial == 1) {
            route = "oficialuploads/";
        } else if (wallpaper.oficial == 2) {
            route = "gif-videouploads/gif/";
        } else if (wallpaper.oficial == 4) {
            route = "gif-videouploads/video/";
        }

        String wallpaperimage = "http://wallpapers.example/wallpaper2/" + route + wallpaper.carpeta + "/thumb.jpg";
        ImageLoader.loadThumbnail(holder.preview, wallpaperimage, activity, R.drawable.wallpaper3d);

        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarouselMainActivity.class);
                // The whole list is passed so the carousel can page through it; the cast requires
                // a List implementation that is Serializable.
                intent.putExtra("lista", (Serializable) wallpapers);
                // No ad offset is needed because the list holds only wallpapers, so the adapter
                // position is the carousel index directly; the third thumbnail opens at 2.
                intent.putExtra("posicion", position);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SmallProfileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }
}
