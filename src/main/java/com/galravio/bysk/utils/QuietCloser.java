/*
 * Closes each given resource in turn, skipping nulls and swallowing any exception, so one failing
 * close does not stop the rest.
 */
package com.galravio.bysk.utils;

import java.io.Closeable;

/**
 * @desc 关闭资源，忽略空值和异常
 */
public class QuietCloser {

    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }
}
