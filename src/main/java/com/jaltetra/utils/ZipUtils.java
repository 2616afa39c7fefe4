/*
 * Compresses and decompresses whole byte arrays in memory with GZIP, and unGZip reverses gZip.
 */
package com.jaltetra.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {
    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // Closing before taking the buffer writes the GZIP trailer; without it the returned bytes
        // would be incomplete.
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return gzip.readAllBytes();
        } finally {
            // Runs even when reading fails, and close errors are ignored so the read's exception
            // is the one that propagates.
            IoUtils.closeQuietly(gzip);
        }
    }
}
