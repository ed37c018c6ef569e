/*
 * Formats a time in seconds since the epoch as yyyy-MM-dd HH:mm:ss in the default time zone,
 * multiplying by 1000 to get the milliseconds Date expects.
 */
package com.galravio.bysk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 时间格式化
 */
public class DateUtil {

    /**
     * @param seconds 秒（调用方已将毫秒除以 1000）
     */
    public static String milSecondToDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
