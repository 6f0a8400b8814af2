/*
 * Serializable holder for a single image string.
 */
package es.zalmedex.wallpaper.Modelos;

import java.io.Serializable;

public class Layersmodelo implements Serializable{

    public String imagen;

    public Layersmodelo() {
    }

    public Layersmodelo(String imagen) {
        this.imagen = imagen;
    }
}
