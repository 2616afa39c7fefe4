/*
 * Packs a file into a compressed container and unpacks it with integrity checks. encodeFile gzips
 * the whole source and writes an 8-byte header (original length, then compressed length, each as a
 * little-endian unsigned 32-bit value) followed by the gzip bytes. checkFile and decodeFile parse
 * that header, require the compressed length to match the remaining bytes, decompress, and compare
 * both the original length and an MD5 string. Output files are always placed in the source file's
 * directory. Failures are reported as null or false rather than thrown.
 */
package com.jaltetra;

import com.jaltetra.utils.IoUtils;
import com.jaltetra.utils.MD5Utils;
import com.jaltetra.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileEncrypt {
    public static String encodeFile(String srcFileName) {
        return encodeFile(srcFileName, "YinLian.BSG");
    }

    /**
     * Returns the written path, or null if the source is missing or any step throws.
     */
    public static String encodeFile(String srcFileName, String encodeFileName) {
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return null;
        }
        File safeFile = new File(srcFile.getParent(), encodeFileName);

        OutputStream outs = null;
        try {
            byte[] srcBytes = getFileBytes(srcFileName);
            long length = srcBytes.length;
            byte[] encryptBytes = ZipUtils.gZip(srcBytes);
            long encryptLength = encryptBytes.length;

            // The target is deleted first so the append-mode stream below starts from an empty
            // file; a failed createNewFile is only printed, since the stream creates the file
            // itself.
            if (safeFile.exists()) {
                safeFile.delete();
            }
            try {
                safeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outs = new FileOutputStream(safeFile, true);
            // Header order must match the reads at offsets 0 and 4 in checkFile and decodeFile.
            uint32ToByteStreamLE(length, outs);
            uint32ToByteStreamLE(encryptLength, outs);

            outs.write(encryptBytes, 0, encryptBytes.length);

            outs.flush();
            return safeFile.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(outs);
        }
    }

    /**
     * Runs the same validation as decodeFile but writes nothing; a null md5 throws inside the try
     * and yields false.
     */
    public static boolean checkFile(String srcFileName, String md5) {
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return false;
        }

        try {
            byte[] srcBytes = getFileBytes(srcFileName);
            long length = readUint32(srcBytes, 0);
            long encryptLength = readUint32(srcBytes, 4);
            // Exactly 8 header bytes precede the payload, so any trailing or missing bytes reject
            // the file; inputs under 8 bytes throw on the header read and are caught.
            long encryptFileSize = srcBytes.length - 8;
            if (encryptLength != encryptFileSize) {
                return false;
            }

            byte[] encryptBytes = new byte[(int)encryptLength];
            System.arraycopy(srcBytes, 8, encryptBytes, 0, (int)encryptLength);
            byte[] decryptBytes = ZipUtils.unGZip(encryptBytes);
            if (length != decryptBytes.length) {
                return false;
            }

            // Case-insensitive, so upper- or lower-case hex digests both match.
            if (!md5.equalsIgnoreCase(MD5Utils.getMD5String(decryptBytes))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The target file is touched only after all three checks pass, so invalid input leaves an
     * existing target unchanged.
     */
    public static String decodeFile(String srcFileName, String decodeFileName, String md5) {
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return null;
        }
        File safeFile = new File(srcFile.getParent(), decodeFileName);

        OutputStream outs = null;
        try {
            byte[] srcBytes = getFileBytes(srcFileName);
            long length = readUint32(srcBytes, 0);
            long encryptLength = readUint32(srcBytes, 4);
            long encryptFileSize = srcBytes.length - 8;
            if (encryptLength != encryptFileSize) {
                return null;
            }

            byte[] encryptBytes = new byte[(int)encryptLength];
            System.arraycopy(srcBytes, 8, encryptBytes, 0, (int) encryptLength);
            byte[] decryptBytes = ZipUtils.unGZip(encryptBytes);
            if (length != decryptBytes.length) {
                return null;
            }

            if (!md5.equalsIgnoreCase(MD5Utils.getMD5String(decryptBytes))) {
                return null;
            }

            if (safeFile.exists()) {
                safeFile.delete();
            }
            try {
                safeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outs = new FileOutputStream(safeFile, true);
            outs.write(decryptBytes, 0, decryptBytes.length);
            outs.flush();
            return safeFile.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(outs);
        }
    }

    /**
     * Loads the entire file in one read into an array sized by available().
     */
    private static byte[] getFileBytes(String filePath) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            return bytes;
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Writes the low byte first; for example, 1000 (0x3E8) becomes E8 03 00 00. Bits above 32 are
     * dropped.
     */
    private static void uint32ToByteStreamLE(long val, OutputStream stream) throws IOException {
        stream.write((int) (0x000000FF & val));
        stream.write((int) (0x000000FF & (val >> 8)));
        stream.write((int) (0x000000FF & (val >> 16)));
        stream.write((int) (0x000000FF & (val >> 24)));
    }

    /**
     * Inverse of uint32ToByteStreamLE. The 0xFFL mask stops sign extension, so byte 0xE8 (-24 as a
     * Java byte) contributes 232, not a negative value.
     */
    private static long readUint32(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFFL)
                | ((bytes[offset+1] & 0xFFL)<<8)
                | ((bytes[offset+2] & 0xFFL)<<16)
                | ((bytes[offset+3] & 0xFFL)<<24);
    }
}
