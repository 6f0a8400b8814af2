// Stand-in for the libGDX engine: asset manager for textures. Queued names are decoded with
// BitmapFactory from the app's assets, or through the resolver when one is given.
package com.badlogic.gdx.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.a.a.a.a_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.l;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e_2 {
    private final a_2 resolver;
    private final List<String> queue = new ArrayList<>();
    private final Map<String, l> textures = new HashMap<>();

    public e_2() {
        this(null);
    }

    public e_2(a_2 resolver) {
        this.resolver = resolver;
    }

    /** Queue a texture for loading. */
    public <T> void b(String name, Class<T> type) {
        queue.add(name);
    }

    /** Finish loading: decodes every queued texture. */
    public void b() {
        for (String name : queue) {
            try (InputStream in = resolver != null ? resolver.a(name) : g.a.getAssets().open(name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null)
                    throw new IOException("not an image");
                textures.put(name, new l(bitmap));
            } catch (IOException e) {
                throw new RuntimeException("Couldn't load " + name, e);
            }
        }
        queue.clear();
    }

    /** Update: loads what is queued; true when everything is loaded. */
    public boolean a() {
        b();
        return true;
    }

    public <T> T a(String name, Class<T> type) {
        return type.cast(textures.get(name));
    }

    /** Dispose. */
    public void c() {
        textures.clear();
    }
}
