/*
 * Binds WallpaperModelo entries to wallpaper cards. Each card shows a name, counts, a thumbnail
 * fetched from a fixed base address plus the entry's carpeta, and a price panel. The like state
 * comes from whether carpeta is a key in MainActivity.preferencesCache. A like tap calls
 * toggleLike, which sends the change through Retrofit. On success it adjusts the entry's likes
 * string and the cache, and on failure it reverts the button. One requestPending flag serves all
 * rows, so only one like request runs at a time. Tapping a thumbnail opens CarouselMainActivity
 * with the whole list and the tapped position.
 */
package es.zalmedex.wallpaper.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.carousel.CarouselMainActivity;

import java.io.Serializable;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter {

    private List<WallpaperModelo> wallpapers;
    private Activity context;

    /**
     * Holds the last count computed for any row. It is shared by all rows.
     */
    private String likesText = "0";
/**
 * Adapter-wide lock: set before a request is queued and cleared in both callbacks.
 */
boolean requestPending=false;
    public WallpaperAdapter(Activity context, List<WallpaperModelo> items) {
        this.wallpapers = items;
        this.context = context;
    }

    /**
     * Every position gets its own view type, so the pool never hands one position's holder to
     * another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWallpaperViewHolder(parent, viewType);
    }


    /**
     * Inflating with a null root gives the card's root layout_ attributes no parent to apply to.
     */
    public WallpaperViewHolder createWallpaperViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallpaper, null);
        WallpaperViewHolder wallpaperViewHolder = new WallpaperViewHolder(itemView);
        return wallpaperViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wallpaperViewHolder, int position) {
        bindWallpaper((WallpaperViewHolder) wallpaperViewHolder, position);
    }

    public List<WallpaperModelo> getWallpapers() {
        return wallpapers;
    }

    /**
     * Both the like and unlike callbacks lead here. The button has already changed, so its isLiked
     * state at this point is the state being requested.
     */
    public void toggleLike(final WallpaperModelo wallpaperModelo, final WallpaperViewHolder holder, final int position) {
        if(!requestPending) {

            requestPending = true;

            // The type field is always the fixed value oficialwallpaper.
            final RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "oficialwallpaper");
            // Requires a signed-in user, since getCurrentUser() is used without a check.
            final RequestBody user = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
            // The wallpaper is identified to the server by its carpeta.
            final RequestBody wallpaper = RequestBody.create(MediaType.parse("text/plain"), wallpaperModelo.carpeta);
            // Sent as "like" or "dislike" according to holder.likeButton.isLiked() at tap time.
            final RequestBody likeOrDislike = RequestBody.create(MediaType.parse("text/plain"), (holder.likeButton.isLiked() ? "like" : "dislike"));

            // A new service instance is built for every request.
            WallpaperService2 service = ApiClient.create(WallpaperService2.class);
            Call<ResponseModel> likeCall = service.likeWallpaper(type, user, wallpaper, likeOrDislike);
            // Runs asynchronously, and Retrofit delivers the callbacks on the main thread on
            // Android, so they may touch the views.
            likeCall.enqueue(new Callback<ResponseModel>() {

                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                    // An error status records nothing on the server: as on a failure.
                    if (!response.isSuccessful()) {
                        // onFailure never reads its Throwable, so passing null is enough here.
                        onFailure(call, null);
                        return;
                    }
                    // The direction comes from the button state at response time. Example: with
                    // likes "12", a liked button gives "13" and adds carpeta to the cache, while
                    // an unliked one gives "11" and removes it. likes must hold an integer string
                    // or parseInt throws.
                    if (!holder.likeButton.isLiked()) {
                        int num = (Integer.parseInt(wallpaperModelo.likes)) - 1;
                        likesText = String.valueOf(num);
                        holder.likesCountText.setText(likesText);
                        wallpaperModelo.likes = likesText;
                        // position is the one captured when this row was bound.
                        wallpapers.get(position).likes = likesText;

                        MainActivity.preferencesCache.remove(wallpaperModelo.carpeta);
                    } else {
                        int num = (Integer.parseInt(wallpaperModelo.likes)) + 1;
                        likesText = String.valueOf(num);
                        holder.likesCountText.setText(likesText);
                        wallpaperModelo.likes = likesText;
                        wallpapers.get(position).likes = likesText;

                        MainActivity.preferencesCache.put(wallpaperModelo.carpeta, wallpaperModelo.carpeta);
                    }
                    requestPending = false;
                    MainActivity.gifWallpaperActive = true;
                    MainActivity.videoWallpaperActive = true;


                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    // A failure undoes the button's toggle; count and cache stay unchanged.
                    holder.likeButton.setLiked(!holder.likeButton.isLiked());
                    requestPending = false;

                }
            });

        }else {
            // A request is still running: revert the toggle
            if(!holder.likeButton.isLiked())
            holder.likeButton.setLiked(true);
            else
                holder.likeButton.setLiked(false);
        }
    }

    public void bindWallpaper(WallpaperViewHolder wallpaperViewHolder, int position) {
        final WallpaperModelo wallpaperModelo = wallpapers.get(position);
        wallpaperViewHolder.reportButton.setVisibility(View.GONE);

        wallpaperViewHolder.nameText.setText(wallpaperModelo.nombre);
        wallpaperViewHolder.likesCountText.setText(wallpaperModelo.likes);
        wallpaperViewHolder.downloadsText.setText(wallpaperModelo.descargas);


        // The thumbnail address is a fixed base followed by carpeta and /thumb.jpg.
        String imageStringURI="http://wallpapers.example/wallpaper2/oficialuploads/"+wallpaperModelo.carpeta+"/thumb.jpg";
        // The drawable is used as the placeholder while the remote image loads.
        ImageLoader.loadDraweeImage(wallpaperViewHolder.previewImage, imageStringURI, context, R.drawable.wallpaper3d);
        ImageLoader.loadDraweeImage(wallpaperViewHolder.userImage, wallpaperModelo.imagenDelAutor, context, R.drawable.ic_action_following);


         // Only the exact string "0" hides the price; "5" shows as "5 Token". precio must not be
         // null.
         if(!wallpaperModelo.precio.equals("0")){
             wallpaperViewHolder.pricePanel.setVisibility(View.VISIBLE);
             wallpaperViewHolder.priceText.setText(wallpaperModelo.precio + " Token");
         }else{
             wallpaperViewHolder.pricePanel.setVisibility(View.GONE);
         }

        // With no cache, the button keeps its previous state and gets no listener, so likes cannot
        // be toggled.
        if(MainActivity.preferencesCache !=null) {
            if (MainActivity.preferencesCache.containsKey(wallpaperModelo.carpeta))
                wallpaperViewHolder.likeButton.setLiked(true);
            else
                wallpaperViewHolder.likeButton.setLiked(false);




            // Both directions call the same method, which decides from the button's state.
            wallpaperViewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    toggleLike(wallpaperModelo, wallpaperViewHolder, position);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    toggleLike(wallpaperModelo, wallpaperViewHolder, position);
                }

            });
        }
        wallpaperViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent r = new Intent(context, CarouselMainActivity.class);
                // The cast needs the list object itself to be Serializable. Its elements already
                // are.
                r.putExtra("lista",(Serializable) wallpapers);
                r.putExtra("posicion",  position);
                context.startActivity(r);
            }
        });

    }


        /**
         * Swaps in the new list reference and redraws every row.
         */
        public void setWallpapers(List<WallpaperModelo> wallpapers) {
            this.wallpapers = wallpapers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

    /**
     * Looks up each view by id once when the holder is created.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
       public ImageView reportButton;
        LikeButton likeButton;
        public TextView priceText;
        public TextView nameText;
        public TextView likesCountText;
        public TextView downloadsText;
        SimpleDraweeView previewImage;
        SimpleDraweeView userImage;
        RelativeLayout pricePanel;




        public WallpaperViewHolder(View itemView) {
            super(itemView);

            priceText = (TextView) itemView.findViewById(R.id.precio);
            nameText = (TextView) itemView.findViewById(R.id.wallpaper_name);
            likesCountText = (TextView) itemView.findViewById(R.id.likesNum);
            downloadsText = (TextView) itemView.findViewById(R.id.downloadNum);
            previewImage = (SimpleDraweeView) itemView.findViewById(R.id.wallpaperPreview);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.imageUser);
            likeButton = (LikeButton) itemView.findViewById(R.id.like);
            // Found here but hidden again on every bind.
            reportButton = (ImageView) itemView.findViewById(R.id.report);
            pricePanel = (RelativeLayout) itemView.findViewById(R.id.campoprecio);

        }

    }



}
