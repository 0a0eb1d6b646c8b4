package com.ralnelor.market.diarios.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Reads the whole stream as UTF-8 text. The stream is read to its end but not closed.
     */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Bytes are decoded only after the whole stream is read, so a multi-byte UTF-8 character
        // split across two reads still decodes intact.
        return out.toString("UTF-8");
    }
}
