/*
 * Small helpers: the screen width of an activity, and turning a map into a URL query string, with
 * the values either left raw or URL-encoded as UTF-8.
 */
package com.galravio.bysk.utils;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @desc 通用工具
 */
public class CommonUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 参数拼接为 ?key=value&key=value，值原样输出
     */
    public static String getParams(Map<String, Object> maps) {
        return join(maps, false);
    }

    /**
     * 参数拼接为 ?key=value&key=value，值按 UTF-8 进行 URL 编码
     */
    public static String getNewParams(Map<String, Object> maps) {
        return join(maps, true);
    }

    /**
     * Null values are skipped, and the first kept entry gets '?' while later ones get '&'. With
     * encoding, {a=1, b=null, c=x y} gives ?a=1&c=x+y. Keys are never encoded, and the order
     * follows the map's iteration order.
     */
    private static String join(Map<String, Object> maps, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            if (entry.getValue() == null) continue;
            String value = String.valueOf(entry.getValue());
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch does not occur in
                    // practice.
                    throw new IllegalStateException(e);
                }
            }
            sb.append(sb.length() == 0 ? '?' : '&').append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
