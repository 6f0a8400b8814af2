/*
 * Declares the wallpaper API endpoints as a Retrofit interface that ApiClient.create turns into a
 * callable object. The GET methods put their arguments into the URL path and return lists or
 * single models parsed by Gson. The multipart POST methods send each argument as a named form
 * part, and all of them answer with a ResponseModel. Every method returns an unstarted Call that
 * the caller runs with enqueue or execute.
 */
package es.zalmedex.wallpaper.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.Usuario;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.Modelos.likes;

import java.util.List;

public interface WallpaperService2 {
    /**
     * WallpaperListFragment passes "oficialwallpaper" and pages counted from 1. The Java parameter
     * name differs from the path key; only the annotation binds them.
     */
    @GET("posts/get/{tipo}/{page}")
    Call<List<WallpaperModelo>> getWallpapers(@Path("tipo") String subreddit, @Path("page") int page);

    @GET("posts/getuser/{user}")
    Call<Usuario> getUser(@Path("user") String user);

    /**
     * The search text becomes a path segment that Retrofit percent-encodes, so a query containing
     * a slash is encoded rather than adding a segment.
     */
    @GET("posts/search/{type}/{search}")
    Call<List<WallpaperModelo>> searchWallpapers(@Path("type") String type, @Path("search") String search);

    @GET("posts/downloadpremium/{user}/{wallpaper}/{tipo}")
    Call<ResponseModel> downloadPremium(@Path("user") String user, @Path("wallpaper") String wallpaper, @Path("tipo") String tipo);

    /**
     * Files travel as the prebuilt parts in filePart. capas and fecha are primitives, so the Gson
     * converter writes them as JSON numbers in their parts.
     */
    @Multipart
    @POST("posts/publish")
    Call<ResponseModel> publishWallpaper(@Part List<MultipartBody.Part> filePart, @Part("nombre") RequestBody folder, @Part("autor") RequestBody autor, @Part("idUsuarioQuePublico") RequestBody idUsuario, @Part("tamanoMB") RequestBody tamano, @Part("capas") int capas, @Part("fechasubida") long fecha, @Part("imagenDelAutor") RequestBody imagenURL);

    @Multipart
    @POST("posts/report")
    Call<ResponseModel> reportWallpaper(@Part("user") RequestBody user,  @Part("wallpaper") RequestBody wallpaper, @Part("razon") RequestBody razon);

    @Multipart
    @POST("posts/like")
    Call<ResponseModel> likeWallpaper(@Part("type") RequestBody type, @Part("user") RequestBody user,  @Part("wallpaper") RequestBody wallpaper, @Part("likeordislike") RequestBody likeordislike);


    @Multipart
    @POST("posts/download")
    Call<ResponseModel> postDownload(@Part("user") RequestBody user,  @Part("wallpaper") RequestBody wallpaper, @Part("type") RequestBody type);
    


    @Multipart
    @POST("posts/buy")
    Call<ResponseModel> postPurchase(@Part("data") RequestBody data,  @Part("datab") RequestBody datab, @Part("sign") RequestBody sign, @Part("signb") RequestBody signb, @Part("user") RequestBody user);

    @Multipart
    @POST("posts/ad")
    Call<ResponseModel> postAd(@Part("ad") RequestBody ad);

    @Multipart
    @POST("posts/user")
    Call<ResponseModel> postUser(@Part("nombre") RequestBody nombre,  @Part("email") RequestBody email, @Part("imagen") RequestBody imagen, @Part("uid") RequestBody uid );



    /**
     * UserActivity calls this to fill the profile grid after getUser succeeds.
     */
    @GET("posts/getuserwallpapers/{user}")
    Call<List<WallpaperModelo>> getUserWallpapers(@Path("user") String user);

    @GET("posts/getuserfavoritos/{user}")
    Call<List<WallpaperModelo>> getUserFavorites(@Path("user") String user);


    @GET("posts/likes/{user}")
    Call<List<likes>> getUserLikes(@Path("user") String user);

}
