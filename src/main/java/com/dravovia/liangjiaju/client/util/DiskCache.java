/*
 * Contract for a file-backed cache keyed by string names: a stream is stored under a name, then
 * tested for, read back as a File or stream, and dropped one at a time by invalidate or all at
 * once by clear.
 */
package com.dravovia.liangjiaju.client.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

    /**
     * Invalidate cache entry.
     * @param filename
     */
    void invalidate(String filename);

    /**
     * @param filename
     */
    boolean exists(String filename);

    /**
     * @param stream
     */
    void store(String filename, InputStream stream);

    /**
     * @param stream
     * @throws Exception
     */
    void store1(String filename, InputStream stream) throws Exception;

    /**
     * get file by filename
     */
    File getFile(String filename);

    InputStream getInputStream(String filename) throws IOException;

    /**
     * Empty record. All cache will be delete.
     */
    void clear();

    void cleanup();
}
