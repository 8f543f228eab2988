/*
 * Reads a file bundled in the app's assets fully into memory and returns it as text.
 */
package com.melvebex.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Assets {
    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    /**
     * The whole asset file as UTF-8 text.
     */
    @NonNull
    public String readFileAsString(@NonNull String name) throws IOException {
        try (InputStream input = context.getAssets().open(name)) {
            // Copies in 4096-byte chunks until read returns -1, so files of any length arrive
            // whole. The try closes the asset stream even when reading throws.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            // Decoding happens only after all bytes are in, so a multi-byte character split across
            // two chunks stays intact.
            return output.toString("UTF-8");
        }
    }
}
