/*
 * Tests MainActivity with no platform listening, so both connections keep retrying in the
 * background while the pages and callbacks are checked directly. They cover the five pages, the
 * parameter form's hand-off to the line adjustment page, the arrows on that page, reply routing by
 * session driven by calling onData by hand, and a search with no submitted form. CommandUtils is a
 * process-wide singleton, so a test that reads its register flag or session map sets them first.
 */
package com.galravio.bysk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galravio.bysk.app.IContants;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.utils.CommandUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ViewPager mPager;

    /**
     * Shared with PlatformTest, so both build the same user.
     */
    static User user() {
        User user = new User();
        user.name = "demo";
        user.sid = "sid-1";
        return user;
    }

    static Vehicle vehicle(String type) {
        Vehicle vehicle = new Vehicle();
        vehicle.terminalNo = "013800138000";
        vehicle.type = type;
        return vehicle;
    }

    @Before
    public void setUp() {
        // 没有平台：连接失败后自行重试，页面照常显示
        mController = AppRun.start(user(), vehicle("GB"), "127.0.0.1");
        mActivity = mController.get();
        mPager = mActivity.findViewById(R.id.view_pager);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void showsFivePages() {
        // The adapter and the pager both count five, because the offscreen limit keeps every page
        // attached.
        assertEquals(5, mPager.getAdapter().getCount());
        assertEquals(5, mPager.getChildCount());
        DWebView webView = (DWebView) mPager.getChildAt(0);
        // The web page must have loaded IContants.FILE_TIME and registered its JsApi as "bridge",
        // which AppRun and PlatformTest call.
        assertEquals(IContants.FILE_TIME, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("bridge"));
        assertEquals("查询", ((Button) mActivity.findViewById(R.id.searchBtn)).getText().toString());
        assertTrue(mPager.getChildAt(2) instanceof ListView);
        assertTrue(mActivity.findViewById(R.id.btn_next).isShown());
    }

    @Test
    public void nextHandsTrimmedFieldsAndShowsLineAdjustPage() {
        int[] ids = {R.id.et_camera_mounting_height, R.id.et_camera_to_the_bumper, R.id.et_camera_away_from_left_wheel,
                R.id.et_camera_distance_from_right_wheel, R.id.et_camera_distance_from_wheel};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) mActivity.findViewById(ids[i])).setText(" " + (i + 1) + "  ");
        }
        mActivity.findViewById(R.id.btn_next).performClick();
        assertEquals(4, mPager.getCurrentItem());
        // A limit of 0 makes a single pass over the messages already captured.
        assertTrue(AppRun.waitForLog("参数设置: 1, 2, 3, 4, 5", 0));
    }

    @Test
    public void lineAdjustPageShowsArrowsAndSettingButton() {
        for (int id : new int[]{R.id.iv_left, R.id.iv_right, R.id.iv_up, R.id.iv_down}) {
            ImageView arrow = mActivity.findViewById(id);
            assertTrue(arrow.isShown());
            assertNotNull(arrow.getDrawable());
        }
        assertEquals("设置", ((TextView) mActivity.findViewById(R.id.setting_btn)).getText().toString());
    }

    @Test
    public void repliesAreMatchedBySession() {
        CommandUtils commandUtils = CommandUtils.getCommandUtils();
        // Reset because the singleton may still hold true from an earlier test.
        commandUtils.setRegister(false);
        // No request was sent, so the session is put into the map by hand; onData routes only
        // sessions found there.
        commandUtils.getTypeMap().put("s-search", CommandUtils.REQUEST_TYPE_BACK_FILE_SEARCH);
        // Neither the text that is not JSON nor the unknown session may change the flag or the
        // list.
        mActivity.onData("not json");
        mActivity.onData("{\"session\":\"s-unknown\"}");
        mActivity.onData("{\"session\":\"s-search\",\"listFile\":[{\"channel\":2,\"begintime\":0,\"endtime\":60000,\"filesize\":1048576}]}");
        assertFalse(commandUtils.isRegister());
        // The list update is posted through runOnUiThread, so the looper must idle before the
        // adapter shows the row.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) mPager.getChildAt(2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("通道2", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.adapter_playback_file_list_channel_tv)).getText().toString());

        commandUtils.getTypeMap().put("s-register", CommandUtils.REQUEST_TYPE_REGISTER);
        mActivity.onData("{\"session\":\"s-register\",\"status\":\"0\"}");
        assertTrue(commandUtils.isRegister());
    }

    @Test
    public void searchWithoutFormStaysOnPage() {
        View searchBtn = mActivity.findViewById(R.id.searchBtn);
        // Each test gets a new activity, so no form has been submitted and search() must leave
        // page 1 showing.
        mPager.setCurrentItem(1);
        searchBtn.performClick();
        assertEquals(1, mPager.getCurrentItem());
        assertTrue(AppRun.waitForLog("请先在文件时间页面选择查询条件", 0));
    }
}
