/*
 * Runs MainActivity end to end under Robolectric against a running platform server. It reads the
 * User, the Vehicle and the Search JSON from system properties, starts the activity, prints each
 * page, and then uses logged messages as signals. Each step waits for the previous one:
 * registration before the form is submitted through the bridge and the search clicked, the file
 * list before its first row is clicked, then a video frame. The helpers start, waitForLog and
 * texts are shared with the other tests.
 */
package com.galravio.bysk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.dsbridge.JsApi;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * 启动入口（见 README）：在 Robolectric 中打开 MainActivity，连接 host（默认 127.0.0.1）上的平台替身，
 * 然后像用户一样操作：提交文件时间页面的表单、点击查询、点击第一条录像文件。日志输出到终端。
 * 输入：-Duser、-Dvehicle、-Dsearch（JSON，字段同 User、Vehicle、Search），可选 -Dhost。
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        // Sends the captured log to the terminal; waitForLog reads the same captured messages
        // through getLogs.
        ShadowLog.stream = System.out;
        Gson gson = new Gson();
        User user = gson.fromJson(System.getProperty("user"), User.class);
        Vehicle vehicle = gson.fromJson(System.getProperty("vehicle"), Vehicle.class);
        String search = System.getProperty("search");
        assertTrue("需要 -Duser、-Dvehicle 和 -Dsearch", user != null && vehicle != null && search != null);

        ActivityController<MainActivity> controller = start(user, vehicle, System.getProperty("host", "127.0.0.1"));
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Child 0 is the web page, because the pager keeps all five pages attached in adapter
        // order.
        WebView webView = (WebView) pager.getChildAt(0);
        System.out.println("页面: " + webView.getClass().getSimpleName() + " " + shadowOf(webView).getLastLoadedUrl());
        for (int i = 1; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            System.out.println("页面: " + page.getClass().getSimpleName() + " " + page.getWidth() + "x" + page.getHeight() + " " + texts(page));
        }
        assertTrue("没有连接到平台（先启动替身）", waitForLog("注册成功", 15000));

        System.out.println("表单提交: " + search);
        ((JsApi) shadowOf(webView).getJavascriptInterface("bridge")).fileTime(search);
        activity.findViewById(R.id.searchBtn).performClick();
        assertTrue("没有收到录像文件", waitForLog("录像文件", 10000));

        ListView list = (ListView) pager.getChildAt(2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("文件 " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        }
        // With no files, the run ends after printing the list. Audio is waited for but not
        // asserted, so it is optional.
        if (list.getAdapter().getCount() > 0) {
            list.performItemClick(null, 0, 0);
            assertTrue("没有收到视频帧", waitForLog("视频帧", 10000));
            waitForLog("音频帧", 3000);
        }
        controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start and resume, so both connections are already opening when this
     * returns.
     */
    static ActivityController<MainActivity> start(User user, Vehicle vehicle, String host) {
        Intent intent = new Intent().putExtra("user", user).putExtra("vehicle", vehicle).putExtra("host", host);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * 按真实时间运行主线程（含延时消息），直到出现包含 text 的日志
     */
    static boolean waitForLog(String text, long millis) {
        // Each round moves the main looper 50 ms of virtual time, which runs delayed posts such as
        // heartbeats, then scans every message captured so far and sleeps 50 ms of real time so
        // socket threads can deliver. A message logged earlier also counts, and a limit of 0 still
        // makes one pass.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    // One more idle runs work posted just before the matched log, such as the file
                    // list update in onData.
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * A TextView gives its text, or its hint when empty, trimmed and followed by " | "; groups are
     * walked in child order, ListView rows are skipped, and other views give nothing. A row of
     * four texts prints as "a | b | c | d | ".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return String.valueOf(textView.length() > 0 ? textView.getText() : textView.getHint()).trim() + " | ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
