package com.talmedor.android.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for the app's bundled data and its private files folder.
 */
public class BZFile {
    private static final String DEBUG_TAG = "BZFile";

    /**
     * Opens the bundled asset with the given name; null when there is no such asset. The caller
     * closes the stream.
     */
    public static InputStream openDataResourceInputStream(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "openDataResourceInputStream: " + name + " " + e);
            return null;
        }
    }

    /**
     * The absolute path of the relative path inside the app's files folder. Nothing is created.
     */
    public static String makeFilePathInAppDataFolder(Context context, String relativePath) {
        return BZUtils.stringByAppendingPathComponent(context.getFilesDir().getAbsolutePath(), relativePath);
    }

    /**
     * Writes the bytes to the path, creating missing parent folders and replacing an existing
     * file. False when the write fails.
     */
    public static boolean saveFileToPath(Context context, byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "saveFileToPath: " + path + " " + e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.d(DEBUG_TAG, "saveFileToPath: " + e);
                }
            }
        }
    }
}
