/*
 * Encrypts a string with an RSA public key embedded in the code and returns the ciphertext as
 * Base64 text.
 */
package es.zalmedex.wallpaper.Helper;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncrypter {
public static String encrypt(String dataToEncypt) {
    String encrypted;
    try {

        String publickey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxIh8kgGlc2NZkX2u47Gj/upBHeyh6ycrWj3p4rvMSsECKYl5Kj5lC5N0c7LG/24pLZdKRLy3bar5HREszkZXBOuXt0pwvzQzaZyHbZqhHwmv0kpN0+HG8c+D88Roh5hbRnDX7t6pC9IiyKSMpN5PJOcxXCl+fFvKVdPwIf4wYNxcipZd66avlkJqKZmKAowXptaFqsP/tVDTCCH4TDc10g0z3t5+DNRdSEnHjB0E9tNJDjATMlNFok1eP0NSGdkM3d3fsshj93bP+knTU4sS1gQdl3ILxd5yBvOpbkqjuezw2eloDR/KiDfNw/UE+xLwecmDZUhOZhcc+JTzcaUNfQIDAQAB";
        // The Base64 text decodes to X.509 SubjectPublicKeyInfo bytes, which is the format
        // X509EncodedKeySpec expects.
        byte[] data = Base64.decode(publickey, Base64.DEFAULT);
        X509EncodedKeySpec KeySpec = new X509EncodedKeySpec(data);
        KeyFactory KeyFacotry = KeyFactory.getInstance("RSA");
        PublicKey key = KeyFacotry.generatePublic(KeySpec);

        // PKCS#1 v1.5 padding makes the output random for the same input. It also limits the input
        // to the key length in bytes minus 11.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // getBytes uses the platform default charset. Base64.DEFAULT adds line breaks to long
        // output, so the result has newlines in it.
        encrypted = Base64.encodeToString(cipher.doFinal(dataToEncypt.getBytes()), Base64.DEFAULT);

    } catch (Exception e) {
        e.printStackTrace();
        // On any failure the exception's text is returned in place of ciphertext, so callers get a
        // String either way.
        encrypted = e.toString();
    }

    return encrypted;
}
}
