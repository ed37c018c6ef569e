/*
 * Integration tests against the platform server program in stubs/platform, launched once per class
 * as a separate Java process whose output goes to target/platform.log. startPlatform polls the
 * video port until a connection succeeds, so the tests run only once the server accepts; each test
 * starts its own activity and tearDown destroys it. The first test checks registration and that a
 * heartbeat follows only after the interval. The second submits the form, checks the file list
 * content and row layout, and clicks a row to receive playback frames.
 */
package com.galravio.bysk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galravio.bysk.app.IContants;
import com.galravio.bysk.dsbridge.JsApi;
import com.galravio.bysk.utils.CommandUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import wendu.dsbridge.DWebView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;

/**
 * 通过平台替身（stubs/platform，与 README 一样启动）测试注册、心跳、录像查询和回放请求
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 按真实字体测量文字，检查文件列表行的布局
public class PlatformTest {

    private static Process sPlatform;
    private ActivityController<MainActivity> mController;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // Runs the single source file directly with the current JVM's java launcher; the relative
        // paths assume the project root as the working directory.
        sPlatform = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/platform/PlatformServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/platform.log")).start();
        // Up to 100 tries, 100 ms apart, so roughly ten seconds before the class fails.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", IContants.VIDEO_PORT).close();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        fail("platform stand-in did not start");
    }

    @AfterClass
    public static void stopPlatform() {
        sPlatform.destroy();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void registersThenSendsHeartbeats() {
        // Reset the shared flag so that isRegister reflects this run only.
        CommandUtils.getCommandUtils().setRegister(false);
        mController = AppRun.start(MainActivityTest.user(), MainActivityTest.vehicle("GB"), "127.0.0.1");
        assertTrue(AppRun.waitForLog("注册成功", 10000));
        assertTrue(CommandUtils.getCommandUtils().isRegister());
        // Right after registration, no heartbeat reply has been logged, because the first
        // heartbeat is posted heartBeatInterval seconds later.
        assertFalse(AppRun.waitForLog("cmdReqHeart.do ok", 0));
        // Moves 20 seconds of virtual time so the delayed heartbeat runnable fires without a real
        // wait; the reply then arrives over the socket in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(AppRun.waitForLog("cmdReqHeart.do ok", 5000));
    }

    @Test
    public void formSearchFillsFileListAndRowClickRequestsVideo() throws ParseException {
        mController = AppRun.start(MainActivityTest.user(), MainActivityTest.vehicle("GB"), "127.0.0.1");
        assertTrue(AppRun.waitForLog("注册成功", 10000));
        MainActivity activity = mController.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        JsApi jsApi = (JsApi) shadowOf((DWebView) pager.getChildAt(0)).getJavascriptInterface("bridge");
        // The field names match Search, as the form would send them.
        jsApi.fileTime("{\"time\":\"2026-03-05\",\"startTime\":\"23:10\",\"endTime\":\"23:50\",\"ChannelSelection\":\"4\"}");
        activity.findViewById(R.id.searchBtn).performClick();
        // search() switches to page 2 as soon as the query is sent, before any reply.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppRun.waitForLog("录像文件", 10000));

        // 23:10-23:50 切为 30、10 分钟的两个文件
        ListView list = (ListView) pager.getChildAt(2);
        assertEquals(2, list.getAdapter().getCount());
        // texts joins the row's four fields as channel, start, end and size.
        assertEquals("通道4 | 2026-03-05 23:40:00 | 2026-03-05 23:50:00 | 37.50M | ",
                AppRun.texts(list.getAdapter().getView(1, null, list)));
        // 布局后两行都在列表内，每行的四个字段都有宽度
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertTrue(row.getBottom() <= list.getHeight());
            for (int j = 0; j < row.getChildCount(); j++) {
                // The row's texts are the failure message, so a failing row can be identified.
                assertTrue(AppRun.texts(row), row.getChildAt(j).getWidth() > 0);
            }
        }

        list.performItemClick(null, 1, 1);
        View row = list.getAdapter().getView(1, null, list).findViewById(R.id.layout_back);
        // The clicked row comes back from getView with the dark gray background, which marks it as
        // selected.
        assertEquals(R.drawable.dark_gray_background, shadowOf(row.getBackground()).getCreatedFromResId());
        // 回放帧的通道号大于 127，进度为帧的时间（秒），从文件开始时间起
        long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 23:40").getTime() / 1000;
        assertTrue(AppRun.waitForLog("视频帧: 通道/进度=" + begin + " 类型=0", 10000));
        assertTrue(AppRun.waitForLog("音频帧", 5000));
    }
}
