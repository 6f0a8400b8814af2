/*
 * Shows one user's profile. onCreate reads the user id from the launching intent, binds the name,
 * counters, avatar and a three-column grid, and tints the header with the saved app colour. It
 * then calls loadUser, which fetches the profile. Only after that request succeeds does loadUser
 * start a second request for the user's wallpapers, which builds the grid's adapter. Both
 * callbacks write straight into the view fields, so those fields must be bound before loadUser
 * runs. Failed requests leave the screen as laid out.
 */
package es.zalmedex.wallpaper.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.Usuario;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.adapters.profile.SmallProfileAdapter;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;

import java.util.List;

public class UserActivity extends AppCompatActivity {
    TextView nameView;
    TextView uploadsView;
    TextView downloadsView;
    SimpleDraweeView avatarView;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    private SmallProfileAdapter adapter;

    /**
     * Id passed by the caller under the "user" extra and used as the path segment of both profile
     * requests; it is null when the extra is absent.
     */
    String userId;

    ///Se carga el usuario
    private void loadUser() {
        // Each request builds a new service through ApiClient.create, and this callback runs when
        // the response arrives, after onCreate has returned.
        ApiClient.create(WallpaperService2.class).getUser(userId).enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                if (response.isSuccessful()) {
                    Usuario usuario = response.body();


                    // Each value is applied only when present, so a profile missing a field keeps
                    // whatever the layout shows for that view.
                    if (usuario.nombre != null) {
                        nameView.setText(usuario.nombre);
                    }

                    if (usuario.imagen != null) {
                        ImageLoader.loadDraweeImage(avatarView, usuario.imagen, UserActivity.this, R.drawable.wallpaper3d);
                    }

                    if (usuario.descargas != null) {
                        downloadsView.setText(usuario.descargas);
                    }

                    if (usuario.subidas != null) {
                        uploadsView.setText(usuario.subidas);
                    }

                    // The wallpaper list is requested only inside a successful profile response,
                    // so an unsuccessful or failed profile lookup leaves the grid empty.
                    ApiClient.create(WallpaperService2.class).getUserWallpapers(userId).enqueue(new Callback<List<WallpaperModelo>>() {
                        @Override
                        public void onResponse(Call<List<WallpaperModelo>> call, Response<List<WallpaperModelo>> response) {
                            if (response.isSuccessful()) {
                                // The grid has no adapter until this point; a new one is built
                                // from the response body each time.
                                adapter = new SmallProfileAdapter(UserActivity.this, response.body());

                                recyclerView.setAdapter(adapter);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<WallpaperModelo>> call, Throwable t) {

                        }
                    });

                }
            }

            // On a network failure nothing is shown, and the views keep their layout values.
            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);



                // Must be set before loadUser, since both requests read userId.
                userId = getIntent().getStringExtra("user");


        nameView = (TextView) findViewById(R.id.nombreUsuario);
        downloadsView = (TextView) findViewById(R.id.descargas);
        uploadsView = (TextView) findViewById(R.id.subidas);
        avatarView = (SimpleDraweeView) findViewById(R.id.imagenUsuario);
        recyclerView = (RecyclerView) findViewById(R.id.rvUserProfile);

        // Fixed size lets RecyclerView skip re-measuring itself when item content changes; the
        // grid has three columns.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout layoutfondo = (LinearLayout) findViewById(R.id.layoutdetalles);

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The header colour comes from the "colorapp" preference and falls back to a fixed default
        // when none was saved. WallpaperListFragment reads the same key for its refresh wave.
        final int color = settings.getInt("colorapp", 0xFF3f51b5);

        layoutfondo.setBackgroundColor(color);


        // Called last so the callbacks find every view already bound.
        loadUser();
    }


}
