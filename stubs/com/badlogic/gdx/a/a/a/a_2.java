// Stand-in for the libGDX engine: resolves asset names to files under external storage.
package com.badlogic.gdx.a.a.a;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class a_2 {
    public InputStream a(String name) throws IOException {
        return new FileInputStream(new File(Environment.getExternalStorageDirectory(), name));
    }
}
