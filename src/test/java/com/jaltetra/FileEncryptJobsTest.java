/*
 * Tests FileEncrypt against a small text file in a temporary folder: encoding writes a copy beside
 * the source, checking compares that copy with a hash, and decoding restores the bytes. Each test
 * starts by encoding, because check and decode only work on an encoded copy. A path that is never
 * created drives the failure cases, which must return null or false rather than throw.
 */
package com.jaltetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncryptJobsTest {
    private static final byte[] CONTENT = "The quick brown fox jumps over the lazy dog 280".getBytes();
    /**
     * The hash that checkFile and decodeFile accept for CONTENT.
     */
    private static final String MD5 = "00ad8e2ce584b4c6feaa7170ededc5f7";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File src;
    private String missing;

    @Before
    public void setUp() throws Exception {
        src = folder.newFile("src.txt");
        Files.write(src.toPath(), CONTENT);
        // Only a path string is built, so this file never exists.
        missing = new File(folder.getRoot(), "missing").getPath();
    }

    @Test
    public void encodeWritesHeaderAndGzipBesideSource() throws Exception {
        String copy = FileEncrypt.encodeFile(src.getPath());
        assertEquals(new File(folder.getRoot(), "YinLian.BSG").getPath(), copy);
        byte[] bytes = Files.readAllBytes(new File(copy).toPath());
        // The copy starts with an 8-byte little-endian header. The first int is the original
        // length (47 for CONTENT), and the second is the GZIP body length, which is the file size
        // minus those 8 bytes.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(CONTENT.length, header.getInt(0));
        assertEquals(bytes.length - 8, header.getInt(4));
        byte[] body = Arrays.copyOfRange(bytes, 8, bytes.length);
        assertArrayEquals(CONTENT, new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes());
        // Encoding a directory returns null and must leave the copy written earlier byte-for-byte
        // unchanged.
        assertNull(FileEncrypt.encodeFile(folder.newFolder("dir").getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));

        // With a second argument, the copy takes that name in the source's folder.
        assertEquals(new File(folder.getRoot(), "named.bin").getPath(), FileEncrypt.encodeFile(src.getPath(), "named.bin"));
        assertNull(FileEncrypt.encodeFile(missing));
    }

    @Test
    public void checkAcceptsOnlyTheSourceMd5AndAnIntactCopy() throws Exception {
        String copy = FileEncrypt.encodeFile(src.getPath());
        assertTrue(FileEncrypt.checkFile(copy, MD5));
        // Hash comparison ignores letter case.
        assertTrue(FileEncrypt.checkFile(copy, MD5.toUpperCase()));
        assertFalse(FileEncrypt.checkFile(copy, "00000000000000000000000000000000"));
        assertFalse(FileEncrypt.checkFile(missing, MD5));

        // Appending one byte to an otherwise valid copy must make the same check fail, so
        // checkFile inspects the copy itself and not just the given hash.
        FileOutputStream outs = new FileOutputStream(copy, true);
        outs.write(0);
        outs.close();
        assertFalse(FileEncrypt.checkFile(copy, MD5));
    }

    @Test
    public void decodeGivesBackTheOriginalBytes() throws Exception {
        String copy = FileEncrypt.encodeFile(src.getPath());
        String decoded = FileEncrypt.decodeFile(copy, "out.txt", MD5);
        assertEquals(new File(folder.getRoot(), "out.txt").getPath(), decoded);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(decoded).toPath()));

        // A wrong hash yields null and must not overwrite the earlier decoded output.
        assertNull(FileEncrypt.decodeFile(copy, "out.txt", "00000000000000000000000000000000"));
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(decoded).toPath()));
        assertNull(FileEncrypt.decodeFile(missing, "out.txt", MD5));
    }

    @Test
    public void mainEncodesChecksAndDecodesTheGivenFile() throws Exception {
        // Running main on the source must leave the original bytes decoded into
        // YinLianLauncher.apk in the same folder.
        FileEncryptTest.main(new String[] {src.getPath()});
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(folder.getRoot(), "YinLianLauncher.apk").toPath()));
    }
}
