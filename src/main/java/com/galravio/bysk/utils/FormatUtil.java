package com.galravio.bysk.utils;

/**
 * @desc 字节转换，高位在前（与 Reader 相同）
 */
public class FormatUtil {

    public static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int readDword(byte[] bytes) {
        return (int) byteToLong(bytes);
    }

    public static long byteToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
