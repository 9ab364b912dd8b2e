/*
 * Byte helpers: a spaced hex dump, an unsigned value and an ASCII decode.
 */
package com.dorvatro.bt600.tools;

import java.nio.charset.StandardCharsets;

public class ByteUtils {
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits and a space, so {0x0A, -1} gives "0A FF"
            // once trim drops the last space.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static int ubyteToInt(byte b) {
        // Masking maps bytes to 0-255; -1 becomes 255.
        return b & 0xFF;
    }

    public static String byteToAsciiString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
