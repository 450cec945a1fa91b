package com.obtazo.android.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileAccess define an abstraction for reading from File content or sequential access .
 */
public interface FileAccess {

    /**
     * Values accepted as the mode argument of write(String, int, InputStream).
     */
    int WRITE_MODE_APPEND = 0;
    int WRITE_MODE_FORCED_APPEND = 1;
    int WRITE_MODE_REPLACE = 2;
    int WRITE_MODE_CREATE = 3;

    /**
     * Reads content from random access specified by offset and size and pass it back in the form of InputStream
     *
     * @param uri
     * @param offset
     * @param size
     * @return
     * @throws IOException
     */
    InputStream read(String uri, long offset, long size) throws IOException;

    /**
     * Reads content from random access specified by offset and size given File descriptor
     *
     * @param file
     * @param offset
     * @param size
     * @return
     * @throws IOException
     */
    InputStream read(File file, long offset, long size) throws IOException;

    /**
     * Write or create a file
     *
     * @param uri
     * @param mode
     * @param stream
     * @throws IOException
     */
    void write(String uri, int mode, InputStream stream) throws IOException;

}
