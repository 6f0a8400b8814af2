/*
 * Image effects built on one pattern: pixels copies a bitmap into an int array of ARGB values, an
 * effect rewrites that array or fills a new one, and toBitmap wraps the result in a fresh
 * ARGB_8888 bitmap. argb rounds and clamps float channels while passing alpha through. boxBlur
 * runs a sliding-window average twice, over rows and then columns, and is shared by blur and
 * addGlow. Each public method takes and returns a bitmap, so effects can be chained in any order.
 */
package es.zalmedex.wallpaper.Helper.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The layer effects of GuardarWService and PublicarWService. Each one works on the pixel array and
 * returns a new ARGB_8888 bitmap; the input is left as it is.
 */
public class ImageEffects {

    /**
     * Row-major copy with a stride equal to the width, so pixel (x, y) sits at index y * w + x,
     * which every effect's index arithmetic assumes.
     */
    private static int[] pixels(Bitmap bm) {
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return px;
    }

    private static Bitmap toBitmap(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Only the colour channels are clamped, so a must already be 0 to 255; every caller passes c
     * >>> 24 or a value derived from it.
     */
    private static int argb(int a, float r, float g, float b) {
        return (a << 24) | (clamp(Math.round(r)) << 16) | (clamp(Math.round(g)) << 8) | clamp(Math.round(b));
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Box blur of all four channels, first along the rows, then along the columns.
     */
    private static void boxBlur(int[] px, int w, int h, int radius) {
        int[] tmp = new int[px.length];
        // First pass: h lines of w pixels, step 1 inside a row, rows w apart, into tmp; the second
        // reads tmp back as w columns of h pixels, step w, columns 1 apart, and writes into px.
        blurPass(px, tmp, w, h, radius, 1, w);
        blurPass(tmp, px, h, w, radius, w, 1);
    }

    private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // The window always holds 2 * radius + 1 samples, and indices past either end are clamped,
        // so edge pixels repeat; with radius 10 the first output of a line counts pixel 0 eleven
        // times plus pixels 1 to 10, divided by 21.
        int size = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++)
                add(sum, in[base + Math.max(0, Math.min(len - 1, i)) * step], 1);
            for (int i = 0; i < len; i++) {
                // Integer division, so each channel average rounds down.
                out[base + i * step] = ((sum[0] / size) << 24) | ((sum[1] / size) << 16) | ((sum[2] / size) << 8) | (sum[3] / size);
                // Moves the window from i to i + 1 by dropping sample i - radius and adding sample
                // i + radius + 1, both clamped, so each output costs a constant amount of work
                // whatever the radius.
                add(sum, in[base + Math.max(0, i - radius) * step], -1);
                add(sum, in[base + Math.min(len - 1, i + radius + 1) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        // The unsigned shift keeps alpha in 0 to 255; the other channels are masked after an
        // ordinary shift.
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }

    /**
     * Mirrors the image left to right.
     */
    public static Bitmap flip(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = pixels(bm), out = new int[px.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = px[y * w + w - 1 - x];
        return toBitmap(out, w, h);
    }

    /**
     * Keeps the given share of each pixel's colour: 0 gives pure grey, 1 the original.
     */
    public static Bitmap toGrayscale(Bitmap bm, float saturation) {
        int[] px = pixels(bm);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Example at saturation 0.5: r=200, g=100, b=0 gives grey 118.5, then r 159.25, g
            // 109.25, b 59.25, rounded to 159, 109, 59; values above 1 push away from grey and are
            // clamped.
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            px[i] = argb(c >>> 24, grey + saturation * (r - grey), grey + saturation * (g - grey), grey + saturation * (b - grey));
        }
        return toBitmap(px, bm.getWidth(), bm.getHeight());
    }

    public static Bitmap invert(Bitmap bm) {
        int[] px = pixels(bm);
        for (int i = 0; i < px.length; i++)
            px[i] = (px[i] & 0xff000000) | (~px[i] & 0xffffff);
        return toBitmap(px, bm.getWidth(), bm.getHeight());
    }

    public static Bitmap blur(Context context, Bitmap bm) {
        int[] px = pixels(bm);
        boxBlur(px, bm.getWidth(), bm.getHeight(), 10);
        return toBitmap(px, bm.getWidth(), bm.getHeight());
    }

    /**
     * The largest centred square.
     */
    public static Bitmap centerCrop(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight(), s = Math.min(w, h);
        int[] px = new int[s * s];
        // Example: 1080 by 1920 gives s = 1080 and a read starting at (0, 420); with an odd
        // leftover the extra row or column is dropped at the bottom or right.
        bm.getPixels(px, 0, s, (w - s) / 2, (h - s) / 2, s, s);
        return toBitmap(px, s, s);
    }

    public static Bitmap toSepia(Bitmap bm) {
        int[] px = pixels(bm);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // The weights sum above 1, so bright pixels clamp: white becomes 255, 255, 239.
            px[i] = argb(c >>> 24, 0.393f * r + 0.769f * g + 0.189f * b, 0.349f * r + 0.686f * g + 0.168f * b, 0.272f * r + 0.534f * g + 0.131f * b);
        }
        return toBitmap(px, bm.getWidth(), bm.getHeight());
    }

    /**
     * A halo of the given colour, radius pixels wide, around the opaque parts, with the image drawn
     * over it. The size stays the same.
     */
    public static Bitmap addGlow(Bitmap bm, int radius, int color) {
        int[] glow = pixels(bm);
        for (int i = 0; i < glow.length; i++)
            glow[i] = (glow[i] & 0xff000000) | (color & 0xffffff);
        boxBlur(glow, bm.getWidth(), bm.getHeight(), radius);
        Bitmap out = toBitmap(glow, bm.getWidth(), bm.getHeight());
        // Drawn with no paint, the original covers the blurred layer, so only the halo outside its
        // opaque areas shows.
        new Canvas(out).drawBitmap(bm, 0, 0, null);
        return out;
    }

    /**
     * Adds, gap pixels below the image, its lower half mirrored and fading out.
     */
    public static Bitmap addReflection(Bitmap bm, int gap) {
        int w = bm.getWidth(), h = bm.getHeight(), rh = h / 2;
        int[] px = pixels(bm), out = new int[w * (h + gap + rh)];
        // Gap rows are never written and stay 0, which is fully transparent.
        System.arraycopy(px, 0, out, 0, px.length);
        for (int j = 0; j < rh; j++) {
            // Example with h = 100: rh = 50, the first mirrored row keeps 0.44 of its alpha and
            // the last 0.0088; when h is 1, rh is 0 and the loop never runs.
            float fade = 0.44f * (rh - j) / rh;
            for (int x = 0; x < w; x++) {
                int c = px[(h - 1 - j) * w + x];
                out[(h + gap + j) * w + x] = (Math.round((c >>> 24) * fade) << 24) | (c & 0xffffff);
            }
        }
        return toBitmap(out, w, h + gap + rh);
    }

    /**
     * Makes the pixels outside the rounded corners transparent.
     */
    public static Bitmap roundCorners(Bitmap bm, float radius) {
        int w = bm.getWidth(), h = bm.getHeight();
        // Capped at half the shorter side, so opposite corners can meet but never overlap.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        int[] px = pixels(bm);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Horizontal distance from the pixel centre to the nearest corner circle's centre,
                // 0 in the straight middle span; with r = 10, pixel (0, 0) has dx = dy = 9.5,
                // 180.5 > 100, and is cleared, while (3, 3) gives 84.5 and is kept.
                float dx = Math.max(0, Math.max(r - x - 0.5f, x + 0.5f - (w - r)));
                float dy = Math.max(0, Math.max(r - y - 0.5f, y + 0.5f - (h - r)));
                if (dx * dx + dy * dy > r * r)
                    px[y * w + x] = 0;
            }
        return toBitmap(px, w, h);
    }

    /**
     * Flat colours (four levels a channel) with dark outlines where the brightness changes sharply.
     */
    public static Bitmap toCartoon(Context context, Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = pixels(bm), out = new int[px.length];
        float[] lum = new float[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            lum[i] = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
            // Keeps the top two bits of each channel and adds 32, the middle of its band, e.g. 150
            // becomes 128 + 32 = 160.
            out[i] = (c & 0xff000000) | (c & 0xc0c0c0) | 0x202020;
        }
        // Skips the one-pixel border so every 3x3 neighbourhood is in range; border pixels never
        // get an outline.
        for (int y = 1; y < h - 1; y++)
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                // Sobel gradients on luminance: gx is right column minus left, gy bottom row minus
                // top, each with the middle weighted twice.
                float gx = lum[i - w + 1] + 2 * lum[i + 1] + lum[i + w + 1] - lum[i - w - 1] - 2 * lum[i - 1] - lum[i + w - 1];
                float gy = lum[i + w - 1] + 2 * lum[i + w] + lum[i + w + 1] - lum[i - w - 1] - 2 * lum[i - w] - lum[i - w + 1];
                // Gradient magnitude above 160 marks an edge; the pixel turns black with its
                // original alpha.
                if (gx * gx + gy * gy > 160 * 160)
                    out[i] = px[i] & 0xff000000;
            }
        return toBitmap(out, w, h);
    }
}
