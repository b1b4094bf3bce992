/*
 * Stand-in for play-services maps' MapStyleOptions (obfuscated name e): holds the style JSON text.
 */
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A map style, kept as its JSON text.
 */
public class e {

    private final String json;

    public e(String json) {
        this.json = json;
    }

    /**
     * loadRawResourceStyle: reads the style from a raw resource.
     */
    public static e a(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new e(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot read map style resource " + resourceId, ex);
        }
    }

    public String getJson() {
        return json;
    }
}
