/*
 * Lowercase hex, two digits per byte: masking with 0xff turns -1 into 255, written "ff", and 10
 * becomes "0a".
 */
package com.obreza.youyuan.utility;

public final class HexEncoder {

    private HexEncoder() {}

    public static String encode(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
