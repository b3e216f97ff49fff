/*
 * Returns the MD5 of a string as lowercase hex, hashing its bytes in the platform default charset.
 * Any exception, a null input included, leaves the result as "".
 */
package com.melredor.sdk.utils;

import java.security.MessageDigest;

public class MD5 {

    public static String toMD5(String info) {
        String md5Str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(info.getBytes());
            byte b[] = md.digest();
            StringBuffer buf = new StringBuffer("");
            int byte2int;
            for (int i = 0; i < b.length; i++) {
                byte2int = b[i];
                // Adding 256 maps a negative byte into 0..255, and values under 16 get a leading
                // zero, so -1 gives "ff" and 5 gives "05".
                if (byte2int < 0) {
                    byte2int += 256;
                }
                if (byte2int < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(byte2int));
            }
            md5Str = buf.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

}
