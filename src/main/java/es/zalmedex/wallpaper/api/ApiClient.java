package es.zalmedex.wallpaper.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import c.aa;
import c.ac;
import c.c_2;
import c.u;
import c.x;

import com.facebook.n;

import e.a.a.a_2;
import e.m;

import es.zalmedex.wallpaper.AppControler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static final String API_BASE_URL = "http://api.example/wallpaper2/";

    // Gives responses that forbid caching a short cache lifetime
    private static final u responseCacheInterceptor = new u() {
        @Override
        public ac a(u.a_2 chain) throws IOException {
            final ac response = chain.a(chain.a());

            final String cacheControl = response.a("Cache-Control");

            return cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") ||
                    cacheControl.contains("max-age=0") ?
                    response.i()
                            .a("Cache-Control", "public, max-age=" + 10)
                            .a() :
                    response;
        }
    };

    // Without a connection, answers from the cache with entries up to 28 days old
    private static final u offlineCacheInterceptor = new u() {
        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa request = chain.a();

            if (!isNetworkAvailable()) {
                request = request.e()
                        .a("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                        .a();
            }

            return chain.a(request);
        }
    };

    public static <S> S create(Class<S> serviceClass) {
        final c_2 cache = new c_2(n.j(), 10 * 1024 * 1024); // 10MB
        final x httpClient = new x.a_2()
                .a(300, TimeUnit.SECONDS)
                .b(300, TimeUnit.SECONDS)
                .b(responseCacheInterceptor)
                .a(offlineCacheInterceptor)
                .a(cache)
                .a();

        final m retrofit = new m.a_2()
                .a(API_BASE_URL)
                .a(a_2.a())
                .a(httpClient)
                .a();

        return retrofit.a(serviceClass);
    }

    public static boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) AppControler.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
