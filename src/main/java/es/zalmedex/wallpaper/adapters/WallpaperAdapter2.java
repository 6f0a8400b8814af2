/*
 * Feeds a RecyclerView with a mixed list in which wallpaper rows and native express ad views share
 * one sequence, with every fifteenth slot holding an ad. Two lists are kept side by side: items
 * holds both kinds and drives counting and binding, while wallpapers holds only the wallpapers and
 * is handed to the carousel screen. Binding a wallpaper row fills in its name, counts, thumbnail,
 * author image and price panel, and sets listeners for the author page, liking, reporting and
 * opening the carousel. Like taps go through toggleLike, which posts to the server and, on a
 * reply, updates the count in the model and the row, and the static liked cache in MainActivity
 * that binding reads.
 */
package es.zalmedex.wallpaper.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.like.LikeButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.activitys.UserActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.carousel.CarouselMainActivity;

import java.io.Serializable;
import java.util.List;

public class WallpaperAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds WallpaperModelo objects at non-ad positions and NativeExpressAdView objects at
     * positions divisible by 15; binding casts each entry by its position, so the two kinds must
     * sit exactly where getItemViewType expects them.
     */
    private List<Object> items;
    /**
     * The same wallpapers without ads, in the same order; a carousel index is derived from an
     * items position by subtracting the ad slots that come before it.
     */
    private List<WallpaperModelo> wallpapers;
    private Activity activity;
    /**
     * Last count computed by toggleLike; one value shared by all rows and overwritten on each
     * successful reply.
     */
    private String likesCount = "0";
    /**
     * True while a like request is pending; there is one flag for the whole adapter, so only one
     * like request can be in flight across all rows.
     */
    boolean busy = false;

    public WallpaperAdapter2(Activity activity, List<Object> items, List<WallpaperModelo> wallpapers) {
        this.items = items;
        this.activity = activity;
        this.wallpapers = wallpapers;
    }

    public List<WallpaperModelo> getWallpapers() {
        return wallpapers;
    }


    /**
     * Caches the views of one wallpaper row, looked up once when the holder is created, so
     * rebinding a recycled row only sets their content.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, downloadsText, likesText, priceText;
        SimpleDraweeView previewImage, userImage;
        LikeButton likeButton;
        public ImageView reportButton;
        LinearLayout userLayout;
        RelativeLayout pricePanel;

        public WallpaperViewHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.precio);
            nameText = (TextView) view.findViewById(R.id.wallpaper_name);
            likesText = (TextView) view.findViewById(R.id.likesNum);
            downloadsText = (TextView) view.findViewById(R.id.downloadNum);
            previewImage = (SimpleDraweeView) view.findViewById(R.id.wallpaperPreview);
            userImage = (SimpleDraweeView) view.findViewById(R.id.imageUser);
            likeButton = (LikeButton) view.findViewById(R.id.like);
            userLayout = (LinearLayout) view.findViewById(R.id.irAusuario);
            reportButton = (ImageView) view.findViewById(R.id.report);
            pricePanel = (RelativeLayout) view.findViewById(R.id.campoprecio);
        }
    }

    /**
     * Holds only the container view; the ad view itself is attached at bind time.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs after the LikeButton has already flipped its own state, so isLiked() tells which action
     * the user asked for: true sends "like", false sends "dislike". The request carries the
     * broadcast type, the user's auth token and the wallpaper folder. busy is cleared only in the
     * callbacks, so a tap while a request is pending falls to the else branch and is reverted.
     */
    public void toggleLike(final WallpaperModelo wallpaper, final WallpaperViewHolder holder, final int position) {
        if (!busy) {
            busy = true;
            RequestBody category = RequestBody.create(MediaType.parse("text/plain"), MainActivity.broadcastType);
            RequestBody auth = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
            RequestBody carpeta = RequestBody.create(MediaType.parse("text/plain"), wallpaper.carpeta);
            final boolean liked = holder.likeButton.isLiked();
            RequestBody type = RequestBody.create(MediaType.parse("text/plain"), liked ? "like" : "dislike");
            ApiClient.create(WallpaperService2.class).likeWallpaper(category, auth, carpeta, type).enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    // An error status records nothing on the server: as on a failure.
                    if (!response.isSuccessful()) {
                        onFailure(call, null);
                        return;
                    }
                    // The sent type, not the button: the holder may show another wallpaper by
                    // now, and then its row keeps its own count.
                    if (!liked) {
                        // Example: likes "12" with a dislike becomes 11 and with a like becomes
                        // 13; likes must parse as a decimal integer, or parseInt throws inside the
                        // callback.
                        int newValue = Integer.parseInt(wallpaper.likes) - 1;
                        likesCount = String.valueOf(newValue);
                        if (holder.getLayoutPosition() == position)
                            holder.likesText.setText(likesCount);
                        wallpaper.likes = likesCount;
                        ((WallpaperModelo) items.get(position)).likes = likesCount;
                        // Removing the folder from the liked cache makes the next bind of this
                        // wallpaper show the button unliked.
                        MainActivity.preferencesCache.remove(wallpaper.carpeta);
                    } else {
                        int newValue = Integer.parseInt(wallpaper.likes) + 1;
                        likesCount = String.valueOf(newValue);
                        if (holder.getLayoutPosition() == position)
                            holder.likesText.setText(likesCount);
                        wallpaper.likes = likesCount;
                        ((WallpaperModelo) items.get(position)).likes = likesCount;
                        // Key and value are both the folder; binding only checks whether the key
                        // is present.
                        MainActivity.preferencesCache.put(wallpaper.carpeta, wallpaper.carpeta);
                    }
                    // Cleared only here or in onFailure, which reopens toggleLike for the next
                    // tap.
                    busy = false;
                    // Both MainActivity flags are set after every recorded like or dislike.
                    MainActivity.liveWallpaperActive = true;
                    MainActivity.videoWallpaperActive = true;
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    // Nothing was recorded: the row, if it still shows this wallpaper, goes back.
                    if (holder.getLayoutPosition() == position)
                        holder.likeButton.setLiked(!liked);
                    busy = false;
                }
            });
        } else {
            // A request is still pending: undo the button's own toggle
            holder.likeButton.setLiked(!holder.likeButton.isLiked() ? true : false);
        }
    }

    // Replace the contents of the list with items in the new list
    public void updateItems(List<WallpaperModelo> wallpapers, List<Object> items) {
        // Both lists are swapped together so the ad layout of items and the ad-free wallpapers
        // list stay in step; notifyDataSetChanged then rebinds every visible row.
        this.wallpapers = wallpapers;
        this.items = items;
        notifyDataSetChanged();
    }

    // Every 15th position, starting at 0, holds an ad
    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad and type 0 a wallpaper; for example positions 0, 15 and 30 are ads, so
        // items must hold a NativeExpressAdView at each of them or the cast in onBindViewHolder
        // fails.
        if (position % 15 == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Counts ad slots too, since items holds both kinds.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches by the same position rule as getItemViewType, so the holder cast here matches
        // the one built in onCreateViewHolder for that type.
        switch (getItemViewType(position)) {
            case 0:
                final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
                final WallpaperModelo wallpaper = (WallpaperModelo) items.get(position);
                viewHolder.nameText.setText(wallpaper.nombre);
                viewHolder.likesText.setText(wallpaper.likes);
                viewHolder.downloadsText.setText(wallpaper.descargas);

                // Picks the server folder from oficial: 1 maps to oficialuploads/, 2 to the gif
                // folder, 4 to the video folder; any other value, including 0 and 3, keeps
                // uploads/.
                String route = "uploads/";
                if (wallpaper.oficial == 1) {
                    route = "oficialuploads/";
                } else if (wallpaper.oficial == 2) {
                    route = "gif-videouploads/gif/";
                } else if (wallpaper.oficial == 4) {
                    route = "gif-videouploads/video/";
                }

                // The thumbnail is thumb.jpg inside the wallpaper's folder, whatever its type.
                String wallpaperimage = "http://wallpapers.example/wallpaper2/" + route + wallpaper.carpeta + "/thumb.jpg";

                ImageLoader.loadDraweeImage(viewHolder.previewImage, wallpaperimage,
                        activity, R.drawable.wallpaper3d);
                ImageLoader.loadDraweeImage(viewHolder.userImage, wallpaper.imagenDelAutor,
                        activity, R.drawable.ic_action_following);

                // precio is text, and only the exact string "0" hides the panel; "5" shows "5
                // Token". The GONE branch matters because holders are recycled, so a row that
                // showed a price must hide it when it is bound to a free wallpaper.
                if (!wallpaper.precio.equals("0")) {
                    viewHolder.pricePanel.setVisibility(View.VISIBLE);
                    viewHolder.priceText.setText(wallpaper.precio + " Token");
                }else{
                    viewHolder.pricePanel.setVisibility(View.GONE);
                }

                // Opens the author's profile, passing the publisher's user id as the "user" extra.
                viewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserActivity.class);
                        intent.putExtra("user", wallpaper.idUsuarioQuePublico);
                        activity.startActivity(intent);
                    }
                });


                // Liking and reporting are wired only when MainActivity's liked cache exists.
                if (MainActivity.preferencesCache != null) {

                    // The button state comes from the cache keyed by folder, not from the model,
                    // and is set on every bind so a recycled row does not keep the previous
                    // wallpaper's state.
                    if (MainActivity.preferencesCache.containsKey(wallpaper.carpeta)) {
                        viewHolder.likeButton.setLiked(true);
                    } else {
                        viewHolder.likeButton.setLiked(false);
                    }

                    // Both directions go to toggleLike, which reads the button's new state to tell
                    // a like from a dislike.
                    viewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
                        @Override
                        public void liked(LikeButton likeButton) {
                            toggleLike(wallpaper, viewHolder, position);
                        }

                        @Override
                        public void unLiked(LikeButton likeButton) {
                            toggleLike(wallpaper, viewHolder, position);
                        }
                    });

                    viewHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new untitled dialog is built on each tap, with a transparent
                            // window background behind the report layout.
                            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_reportar);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            final TextView cancelar = (TextView) dialog.findViewById(R.id.cancelar);
                            final TextView reportar = (TextView) dialog.findViewById(R.id.reportar);
                            final EditText reporte = (EditText) dialog.findViewById(R.id.input);
                            cancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            reportar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Report text needs at least two characters; shorter text only
                                    // shows a toast and leaves the dialog open.
                                    if (reporte.getText().toString().length() > 1) {
                                        // The keyboard is hidden using the window token of the
                                        // tapped report button.
                                        if (view != null) {
                                            InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                        RequestBody carpeta = RequestBody.create(MediaType.parse("text/plain"), wallpaper.carpeta);
                                        RequestBody auth = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getAuth());
                                        RequestBody reportText = RequestBody.create(MediaType.parse("text/plain"), reporte.getText().toString());

                                        // Sends the auth token, folder and report text; the dialog
                                        // is dismissed on any HTTP reply, and the confirmation
                                        // toast appears only for a success status.
                                        ApiClient.create(WallpaperService2.class).reportWallpaper(auth, carpeta, reportText).enqueue(new Callback<ResponseModel>() {
                                            @Override
                                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                                if (response.isSuccessful()) {
                                                    CustomToast.makeCustomToast(activity.getApplicationContext(), activity.getString(R.string.reporte_ok), 1).show();
                                                }
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                            }
                                        });
                                    } else {
                                        CustomToast.makeCustomToast(activity, activity.getString(R.string.report_short), 1000).show();
                                    }
                                }
                            });
                            // Touches outside the dialog do not close it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dialog.show();
                        }
                    });
                }

                viewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skip the ad slots up to this position
                        int divisor = (int) Math.ceil(position / 15.0);
                        // Example: position 16 gives ceil(16/15) = 2 ad slots (0 and 15), so index
                        // 14 in wallpapers; position 14 gives ceil(14/15) = 1, so index 13.
                        int newposition = position - divisor;

                        Intent intent = new Intent(activity, CarouselMainActivity.class);
                        // Passes the whole ad-free list so the carousel can page from the tapped
                        // wallpaper; the cast requires a List implementation that is Serializable,
                        // such as ArrayList.
                        intent.putExtra("lista", (Serializable) wallpapers);
                        intent.putExtra("posicion", newposition);
                        activity.startActivity(intent);

                    }
                });

                break;

            case 1:
                AdViewHolder adHolder = (AdViewHolder) holder;
                // The ad view object itself is stored in items, so the same view is reused each
                // time its slot is bound.
                NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
                ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                // Clears the container first so a recycled ad holder never keeps a previous ad.
                if(adCardView.getChildCount() > 0) adCardView.removeAllViews();
                // A view can have only one parent and addView throws if it still has one, so the
                // ad is detached from whatever container it was last bound into.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ViewHolder = null;
        // Type 0 gets a wallpaper row; every other type, which here means 1, gets an ad container.
        switch (viewType) {
            case 0:
                LayoutInflater user = LayoutInflater.from(parent.getContext());
                View user_view = user.inflate(R.layout.item_wallpaper, null);
                ViewHolder = new WallpaperViewHolder(user_view);
                break;
            default:
                LayoutInflater ad = LayoutInflater.from(parent.getContext());
                View ad_view = ad.inflate(R.layout.native_express_ad_container, parent, false);
                ViewHolder = new AdViewHolder(ad_view);
                break;
        }
        return ViewHolder;
    }
}
