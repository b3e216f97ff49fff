/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns lowercase hex;
 * md5 and sha pass fixed names to digest.
 */
package com.melredor.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {
    /**
     * 加密
     *
     * @param src       源数据
     * @param algorithm 加密算法 md5, sha-1, sha-256
     */
    public static String digest(String src, String algorithm) {
        if (src == null || src.trim().length() == 0) {
            return null;
        }

        // A null or blank name falls back to MD5. An unknown name throws inside the try, which
        // logs the error and returns null.
        if (algorithm == null || algorithm.trim().length() == 0) {
            algorithm = "MD5";
        }

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(src.getBytes("UTF-8"));
            result = bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            // & binds tighter than |, so 0x100 | (b & 0xff) always has three hex digits and
            // substring(1, 3) keeps the last two: byte 0x0A gives "10a", then "0a".
            md5str.append(Integer.toHexString(0x100 | bytes[i] & 0xff).substring(1, 3));
        }
        return md5str.toString();
    }

    public static String md5(String src) {
        return digest(src, "md5");
    }

    public static String sha(String src) {
        return digest(src, "sha");
    }

}
