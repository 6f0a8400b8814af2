/*
 * Public-field wallpaper record. It is Serializable, so a whole list of these can travel in an
 * Intent extra.
 */
package es.zalmedex.wallpaper.Modelos;

import java.io.Serializable;

public class WallpaperModelo implements Serializable {


    public String nombre, autor, likes, descargas, precio, idUsuarioQuePublico, imagenDelAutor;
    public boolean verificado;
    public String tamanoMB;
    public int capas;
    public long fechasubida;
    public int oficial;
    public String carpeta;
    public String id;
    /**
     * Package-private, and set only by the five-argument constructor.
     */
    boolean fromAssets;

    public WallpaperModelo() {
    }

    /**
     * Sets only id, nombre, carpeta, fromAssets and oficial. Every other string stays null, and
     * the numbers and verificado stay zero or false.
     */
    public WallpaperModelo(String id, String nombre, String carpeta,boolean fromAssets,int oficial) {
        this.id = id;
        this.nombre = nombre;
        this.carpeta = carpeta;
        this.fromAssets = fromAssets;
        this.oficial = oficial;
    }


    /**
     * Fills the display and author fields but leaves id null and fromAssets false.
     */
    public WallpaperModelo(String nombre, String autor, String likes, String descargas, String precio, String idUsuarioQuePublico, String imagenDelAutor, boolean verificado, String tamanoMB, int capas, long fechasubida,String carpeta,int oficial) {
        this.nombre = nombre;
        this.autor = autor;
        this.likes = likes;
        this.descargas = descargas;
        this.precio = precio;
        this.idUsuarioQuePublico = idUsuarioQuePublico;
        this.imagenDelAutor =imagenDelAutor;
        this.verificado =verificado;
        this.tamanoMB =tamanoMB;
        this.capas =capas;
        this.fechasubida = fechasubida;
        this.carpeta = carpeta;
        this.oficial = oficial;

    }
}
