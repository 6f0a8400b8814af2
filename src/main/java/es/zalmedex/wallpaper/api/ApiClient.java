/*
 * Builds Retrofit services over an OkHttp client with a 10 MB disk cache and two interceptors that
 * let API responses be served from that cache. create makes a new cache object, client and
 * Retrofit instance on every call, all using the same cache directory and base URL, with Gson
 * converting JSON bodies. The application interceptor rewrites requests to cache-only when
 * isNetworkAvailable reports no connection. The network interceptor gives uncacheable responses a
 * short lifetime so the cache can store them for that offline use.
 */
package es.zalmedex.wallpaper.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.facebook.FacebookSdk;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import es.zalmedex.wallpaper.AppControler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static final String API_BASE_URL = "http://api.example/wallpaper2/";

    // Gives responses that forbid caching a short cache lifetime
    private static final Interceptor responseCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            final Response response = chain.proceed(chain.request());

            final String cacheControl = response.header("Cache-Control");

            // Example: a response with "Cache-Control: no-cache", or with no such header, is
            // rewritten to "public, max-age=10" and counts as fresh for 10 seconds, while
            // "max-age=3600" passes through unchanged. Because these are substring checks, any
            // header containing one of the words matches.
            return cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") ||
                    cacheControl.contains("max-age=0") ?
                    response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + 10)
                            .build() :
                    response;
        }
    };

    // Without a connection, answers from the cache with entries up to 28 days old
    private static final Interceptor offlineCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            // Only when offline: max-stale of 60*60*24*28 = 2,419,200 seconds accepts cached
            // entries up to 28 days stale. only-if-cached makes OkHttp answer 504 rather than
            // reach the network when nothing is cached.
            if (!isNetworkAvailable()) {
                request = request.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                        .build();
            }

            return chain.proceed(request);
        }
    };

    public static <S> S create(Class<S> serviceClass) {
        // The cache lives in the directory returned by FacebookSdk.getCacheDir.
        final Cache cache = new Cache(FacebookSdk.getCacheDir(), 10 * 1024 * 1024); // 10MB
        // The network interceptor sees only responses fetched from the server, so its rewrite
        // decides what gets stored. The application interceptor runs on every call, including
        // those answered from the cache.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .addNetworkInterceptor(responseCacheInterceptor)
                .addInterceptor(offlineCacheInterceptor)
                .cache(cache)
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Looks up the active network through the AppControler instance. Returns false when there is
     * no active network, and true while connected or still connecting.
     */
    public static boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) AppControler.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
