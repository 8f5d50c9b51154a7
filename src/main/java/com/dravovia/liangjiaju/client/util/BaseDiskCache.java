/*
 * Keeps cache entries as plain files in one directory under external storage, which is created
 * when the cache is built. Every operation resolves a name through getFile to the same path.
 * store1 copies a stream into that file and throws on failure, while store wraps it and only logs.
 * clear and cleanup walk the directory's immediate entries.
 */
package com.dravovia.liangjiaju.client.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DiskCache whose entries are files in {@code <external storage>/dirPath/name}.
 */
public class BaseDiskCache implements DiskCache {
    private static final String TAG = "BaseDiskCache";

    private final File mStorageDirectory;

    public BaseDiskCache(String dirPath, String name) {
        mStorageDirectory = new File(Environment.getExternalStorageDirectory(), dirPath + File.separator + name);
        mStorageDirectory.mkdirs();
    }

    @Override
    public void invalidate(String filename) {
        // Deleting a name that has no file does nothing harmful; delete just returns false.
        getFile(filename).delete();
    }

    @Override
    public boolean exists(String filename) {
        return getFile(filename).exists();
    }

    @Override
    public void store(String filename, InputStream stream) {
        try {
            store1(filename, stream);
        } catch (Exception e) {
            Log.e(TAG, "store " + filename + " failed", e);
        }
    }

    @Override
    public void store1(String filename, InputStream stream) throws Exception {
        // FileOutputStream truncates an existing entry, so a store replaces it. A read failure
        // midway leaves a partial file, which the caller has to invalidate.
        try (OutputStream out = new FileOutputStream(getFile(filename))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input stream is closed even when opening or writing the file fails, so callers
            // hand over ownership of it.
            stream.close();
        }
    }

    @Override
    public File getFile(String filename) {
        return new File(mStorageDirectory, filename);
    }

    @Override
    public InputStream getInputStream(String filename) throws IOException {
        return new FileInputStream(getFile(filename));
    }

    @Override
    public void clear() {
        // listFiles gives null when the directory is missing or unreadable, hence the check. Only
        // direct entries are deleted.
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Removes what failed stores left behind: empty files. */
    @Override
    public void cleanup() {
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only regular files of length 0 count here; a nonempty partial file is kept.
                if (file.isFile() && file.length() == 0) {
                    file.delete();
                }
            }
        }
    }
}
