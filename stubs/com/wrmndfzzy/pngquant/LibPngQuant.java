// Stand-in for LibPngQuant: writes a PNG of the input with every channel quantised to 16 levels.
package com.wrmndfzzy.pngquant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibPngQuant {
    /** Returns false when the input can't be decoded or the output can't be written. */
    public boolean pngQuantFile(File in, File out) {
        Bitmap src = BitmapFactory.decodeFile(in.getPath());
        if (src == null) return false;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int q = 0;
            // Channels round to multiples of 17 (200 gives 204), where pngquant builds a palette
            // of up to 256 colours.
            for (int s = 0; s < 32; s += 8) q |= (((px[i] >>> s & 255) + 8) / 17 * 17) << s;
            px[i] = q;
        }
        Bitmap dst = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(out)) {
            return dst.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return false;
        }
    }
}
