package es.zalmedex.wallpaper.api;

import c.ab;
import c.w;

import e.b_2;
import e.b.f_2;
import e.b.l;
import e.b.o;
import e.b.q;
import e.b.s;

import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.Modelos.Usuario;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.Modelos.likes;

import java.util.List;

public interface WallpaperService2 {
    @f_2(a = "posts/get/{tipo}/{page}")
    b_2<List<WallpaperModelo>> getWallpapers(@s(a = "tipo") String subreddit, @s(a = "page") int page);

    @f_2(a = "posts/getuser/{user}")
    b_2<Usuario> getUser(@s(a = "user") String user);

    @f_2(a = "posts/search/{type}/{search}")
    b_2<List<WallpaperModelo>> searchWallpapers(@s(a = "type") String type, @s(a = "search") String search);

    @f_2(a = "posts/downloadpremium/{user}/{wallpaper}/{tipo}")
    b_2<ResponseModel> downloadPremium(@s(a = "user") String user, @s(a = "wallpaper") String wallpaper, @s(a = "tipo") String tipo);

    @l
    @o(a = "posts/publish")
    b_2<ResponseModel> publishWallpaper(@q List<w.b_2> filePart, @q(a = "nombre") ab folder, @q(a = "autor") ab autor, @q(a = "idUsuarioQuePublico") ab idUsuario, @q(a = "tamanoMB") ab tamano, @q(a = "capas") int capas, @q(a = "fechasubida") long fecha, @q(a = "imagenDelAutor") ab imagenURL);

    @l
    @o(a = "posts/report")
    b_2<ResponseModel> reportWallpaper(@q(a = "user") ab user,  @q(a = "wallpaper") ab wallpaper, @q(a = "razon") ab razon);

    @l
    @o(a = "posts/like")
    b_2<ResponseModel> likeWallpaper(@q(a = "type") ab type, @q(a = "user") ab user,  @q(a = "wallpaper") ab wallpaper, @q(a = "likeordislike") ab likeordislike);


    @l
    @o(a = "posts/download")
    b_2<ResponseModel> postDownload(@q(a = "user") ab user,  @q(a = "wallpaper") ab wallpaper, @q(a = "type") ab type);
    


    @l
    @o(a = "posts/buy")
    b_2<ResponseModel> postPurchase(@q(a = "data") ab data,  @q(a = "datab") ab datab, @q(a = "sign") ab sign, @q(a = "signb") ab signb, @q(a = "user") ab user);

    @l
    @o(a = "posts/ad")
    b_2<ResponseModel> postAd(@q(a = "ad") ab ad);

    @l
    @o(a = "posts/user")
    b_2<ResponseModel> postUser(@q(a = "nombre") ab nombre,  @q(a = "email") ab email, @q(a = "imagen") ab imagen, @q(a = "uid") ab uid );



    @f_2(a = "posts/getuserwallpapers/{user}")
    b_2<List<WallpaperModelo>> getUserWallpapers(@s(a = "user") String user);

    @f_2(a = "posts/getuserfavoritos/{user}")
    b_2<List<WallpaperModelo>> getUserFavorites(@s(a = "user") String user);


    @f_2(a = "posts/likes/{user}")
    b_2<List<likes>> getUserLikes(@s(a = "user") String user);

}
