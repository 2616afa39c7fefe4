/*
 * Runs an encode, check and decode round trip on one file and prints each result. The MD5 of the
 * original file is the expected digest for both the check and the decode. The decoded copy's
 * digest is printed beside it for comparison.
 */
package com.jaltetra;

import com.jaltetra.utils.MD5Utils;

import java.io.File;
import java.io.IOException;

public class FileEncryptTest {

    public static void main(String[] args) {
        // The first argument, when given, names the source file.
        String srcFileName = args.length > 0 ? args[0] : "/Users/demo/Documents/FileTest/YinLianLauncher_1.0.0.apk";
        File file = new File(srcFileName);
        try {
            String md5 = MD5Utils.getFileMD5String(file);
            String encodeFile = FileEncrypt.encodeFile(srcFileName);
            System.out.println("--- encodeFile = " + encodeFile);
            if (encodeFile == null) {
                return;
            }
            boolean ok = FileEncrypt.checkFile(encodeFile, md5);
            System.out.println("--- check ok = " + ok);
            String decodeFile = FileEncrypt.decodeFile(encodeFile, "YinLianLauncher.apk", md5);
            System.out.println("--- decodeFile = " + decodeFile);
            if (decodeFile == null) {
                return;
            }
            // Matching digests confirm the decoded copy is byte-identical to the source.
            System.out.println("--- src md5 = " + md5 + " decode md5 = " + MD5Utils.getFileMD5String(new File(decodeFile)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
