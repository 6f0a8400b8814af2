// Stand-in for the libGDX engine: asset manager for textures. Queued names are decoded with
// BitmapFactory from the app's assets, or through the resolver when one is given.
package com.badlogic.gdx.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetManager {
    private final ExternalFileHandleResolver resolver;
    private final List<String> queue = new ArrayList<>();
    private final Map<String, Texture> textures = new HashMap<>();

    public AssetManager() {
        this(null);
    }

    public AssetManager(ExternalFileHandleResolver resolver) {
        this.resolver = resolver;
    }

    /** Queue a texture for loading. */
    public <T> void load(String name, Class<T> type) {
        queue.add(name);
    }

    /** Finish loading: decodes every queued texture. */
    public void finishLoading() {
        for (String name : queue) {
            try (InputStream in = resolver != null ? resolver.resolve(name) : Gdx.app.getAssets().open(name)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null)
                    throw new IOException("not an image");
                textures.put(name, new Texture(bitmap));
            } catch (IOException e) {
                throw new RuntimeException("Couldn't load " + name, e);
            }
        }
        queue.clear();
    }

    /** Loads what is queued; true when everything is loaded. */
    public boolean update() {
        // Everything queued is decoded in this one call, so the result is always true. libGDX's
        // update loads step by step and answers false until it is done.
        finishLoading();
        return true;
    }

    public <T> T get(String name, Class<T> type) {
        // A name that was never loaded gives null here, where libGDX's AssetManager throws.
        return type.cast(textures.get(name));
    }

    public void dispose() {
        textures.clear();
    }
}
