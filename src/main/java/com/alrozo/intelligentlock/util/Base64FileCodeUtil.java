/*
 * Static helpers that convert byte arrays to and from Android Base64 text and to upper-case hex.
 */
package com.alrozo.intelligentlock.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64FileCodeUtil {

    /**
     *	将字节数组转成字符串
     */
    public static String encodeBase64String(byte[] bit) {
        if (bit == null) {
            return null;
        }
         // DEFAULT wraps the output with line breaks, and decoding with DEFAULT accepts them.
         return Base64.encodeToString(bit, Base64.DEFAULT);
    }

    /**
     *	将字符串转成字节数组
     */
    public static byte[] decodeBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return Base64.decode(str, Base64.DEFAULT);
    }
    /**
     * 字节数组转十六进制字符串
     */
    public static String bytesToHexString(byte []data) {
        StringBuilder builder = new StringBuilder();
        for (int i =0;i<data.length;i++){
            // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps a leading zero:
            // byte 0x0A gives "10a", then "10A", then "0A". The data array must be non-null.
            builder.append(Integer.toHexString((0x100|(data[i] & 0xFF))).toUpperCase().substring(1,3));
        }
        return builder.toString();
    }
}
