// Stand-in for the libGDX engine: resolves asset names to files under external storage.
package com.badlogic.gdx.assets.loaders.resolvers;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExternalFileHandleResolver {
    public InputStream resolve(String name) throws IOException {
        // The file is opened at once, where libGDX's resolver returns a FileHandle.
        return new FileInputStream(new File(Environment.getExternalStorageDirectory(), name));
    }
}
