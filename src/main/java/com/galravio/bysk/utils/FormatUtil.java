/*
 * Reads big-endian integers through Reader: two bytes give a word, four give a dword, and eight
 * give a long built from two unsigned dwords, high one first.
 */
package com.galravio.bysk.utils;

import com.galravio.bysk.socket.Reader;

/**
 * @desc 字节转换，高位在前（由 Reader 读取）
 */
public class FormatUtil {

    public static int byteToInt(byte high, byte low) {
        return new Reader(new byte[]{high, low}).readWord();
    }

    public static int readDword(byte[] bytes) {
        return new Reader(bytes).readDword();
    }

    public static long byteToLong(byte[] bytes) {
        Reader rd = new Reader(bytes);
        return (rd.readUnsignedDword() << 32) | rd.readUnsignedDword();
    }
}
