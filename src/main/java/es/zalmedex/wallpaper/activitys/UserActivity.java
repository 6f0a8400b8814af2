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

import e.b_2;
import e.d_2;
import e.l;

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

    String userId;

    ///Se carga el usuario
    private void loadUser() {
        ApiClient.create(WallpaperService2.class).getUser(userId).a(new d_2<Usuario>() {
            @Override
            public void a(b_2<Usuario> call, l<Usuario> response) {
                if (response.a()) {
                    Usuario usuario = response.b();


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

                    ApiClient.create(WallpaperService2.class).getUserWallpapers(userId).a(new d_2<List<WallpaperModelo>>() {
                        @Override
                        public void a(b_2<List<WallpaperModelo>> call, l<List<WallpaperModelo>> response) {
                            if (response.a()) {
                                adapter = new SmallProfileAdapter(UserActivity.this, response.b());

                                recyclerView.setAdapter(adapter);
                            }
                        }

                        @Override
                        public void a(b_2<List<WallpaperModelo>> call, Throwable t) {

                        }
                    });

                }
            }

            @Override
            public void a(b_2<Usuario> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);



                userId = getIntent().getStringExtra("user");


        nameView = (TextView) findViewById(R.id.nombreUsuario);
        downloadsView = (TextView) findViewById(R.id.descargas);
        uploadsView = (TextView) findViewById(R.id.subidas);
        avatarView = (SimpleDraweeView) findViewById(R.id.imagenUsuario);
        recyclerView = (RecyclerView) findViewById(R.id.rvUserProfile);

        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout layoutfondo = (LinearLayout) findViewById(R.id.layoutdetalles);

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        final int color = settings.getInt("colorapp", 0xFF3f51b5);

        layoutfondo.setBackgroundColor(color);


        loadUser();
    }


}
