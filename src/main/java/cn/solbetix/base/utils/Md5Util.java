/*
 * Computes MD5 digests, either of a file's bytes streamed in chunks or of a string's bytes, and
 * renders them as uppercase hex with two digits per byte, giving 32 characters. Failures are
 * printed and give an empty string instead of a digest.
 */
package cn.solbetix.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 传入文件，进行md5运算，获取加密字符串
     */
    public static String getFileMd5(String filePath) {
        // If any exception is caught, the builder stays empty and "" is returned.
        StringBuilder hexString = new StringBuilder();
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("md5");
            // The stream is closed once the file has been read.
            try (FileInputStream fin = new FileInputStream(new File(filePath))) {

            // The file is read in chunks of 10240 bytes. b is the number of bytes read and is -1
            // at end of file, and only those b bytes are fed to the digest.
            byte[] buffer = new byte[10240];
            int b = fin.read(buffer);
            while (b != -1) {
                /**将读到的字节，从第0个位置更新*/
                algorithm.update(buffer, 0, b);

                b = fin.read(buffer);
            }
            }

            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes the byte non-negative: byte -1 gives "ff", and 0x0A
                // gives "a", which is padded to "0a".
                String shaHex = Integer.toHexString(aMessageDigest & 0xFF);
                if (shaHex.length() == 1)
                    hexString.append('0');
                hexString.append(shaHex);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (hexString + "").toUpperCase();
    }

    /**
     * 字符串进行加密,获取加密字符串
     */
    public static String encode(String s) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding. A null s throws, because only NoSuchAlgorithmException is caught.
            byte[] bytes = md.digest(s.getBytes());
            for (byte aByte : bytes) {
                String shaHex = Integer.toHexString(aByte & 0xFF);
                if (shaHex.length() == 1)
                    result += ("0" + shaHex);
                else
                    result += shaHex;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toUpperCase();
    }
}
