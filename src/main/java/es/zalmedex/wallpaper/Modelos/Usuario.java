/*
 * Public-field user record with a name, an email, an image and three more strings. The
 * three-argument constructor leaves descargas, subidas and cash null, and the no-argument one
 * leaves every field null.
 */
package es.zalmedex.wallpaper.Modelos;

public class Usuario {

    public String nombre;
    public String email;
    public String imagen;
    public String descargas;
    public String subidas;
    public String cash;

    public Usuario() {
    }

    public Usuario(String nombre, String email, String imagen) {
        this.nombre = nombre;
        this.email = email;
        this.imagen = imagen;
    }

    public Usuario(String nombre, String email, String imagen, String descargas, String subidas,String cash) {
        this.nombre = nombre;
        this.email = email;
        this.imagen = imagen;
        this.descargas =descargas;
        this.subidas =subidas;
        this.cash =cash;

    }
}
