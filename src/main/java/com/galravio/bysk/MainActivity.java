/*
 * Runs the main screen: a five-page ViewPager plus two ClientConn connections to the same host,
 * one for text commands on DATA_PORT and one for audio and video on VIDEO_PORT, with this activity
 * listening to both. The user and vehicle from the launching Intent go into the shared
 * CommandUtils singleton, which builds every outgoing command. The web form hands a Search to
 * setSearch through JsApi, the search button sends a record query and jumps to the file list, and
 * requestBackFile asks for playback of one listed file. Replies are routed in onData by their
 * session. Each time the data connection reports Connected, the activity registers and starts the
 * heartbeat loop on the main thread.
 */
package com.galravio.bysk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.galravio.bysk.adapter.RealTimeVideoAdapter;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.bean.BackFile;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.dsbridge.JsApi;
import com.galravio.bysk.interfas.BasePager;
import com.galravio.bysk.interfas.OnVideoCallBack;
import com.galravio.bysk.interfas.OnVoiceCallBack;
import com.galravio.bysk.socket.ClientConn;
import com.galravio.bysk.utils.CommandUtils;
import com.galravio.bysk.utils.LogUtil;
import com.galravio.bysk.view.AdJustLineViewPager;
import com.galravio.bysk.view.BackFilePager;
import com.galravio.bysk.view.ParameterSettingsViewPager;
import com.galravio.bysk.view.SearchViewPager;
import com.galravio.bysk.view.WebViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * @desc 主界面：五个页面（查询表单、查询、回放文件、参数设置、视频调线）和平台连接
 */
public class MainActivity extends Activity implements ClientConn.Listener, OnVideoCallBack, OnVoiceCallBack {

    private static final String TAG = "MainActivity";

    private ViewPager mViewPager;
    private BackFilePager mBackFilePager;

    private ClientConn mDataConn;//文本指令连接
    private ClientConn mVideoConn;//音视频连接
    /**
     * Kept as a field because the heartbeat runnable and onConnectStatus both read
     * heartBeatInterval from it, in seconds.
     */
    private ClientConn.Configuration mDataConfig;

    /**
     * A singleton, so anything set on it is shared by every holder: the user, the vehicle, the
     * register flag and the session-to-type map that onData reads.
     */
    private final CommandUtils mCommandUtils = CommandUtils.getCommandUtils();
    /**
     * Runs the heartbeat on the main looper; removing callbacks before each post keeps at most one
     * heartbeat pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    /**
     * Volatile because setSearch is called from the JavaScript bridge, which WebView runs on its
     * own thread, while search() reads it on the UI thread.
     */
    private volatile Search mSearch;

    //连接期间按 heartBeatInterval 发送心跳
    private final Runnable mHeartRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain continues only while the data connection is Connected; once it drops, the
            // chain ends and onConnectStatus starts a new one on the next Connected. An interval
            // of 30 gives a 30000 ms delay.
            if (mDataConn.getConnectStatus() == ClientConn.Connected) {
                mDataConn.sendMsg(mCommandUtils.cmdReqHeart(null));
                mHandler.postDelayed(this, mDataConfig.heartBeatInterval * 1000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        // Both extras must be Serializable; they are stored before either connection opens, so
        // register() can use them.
        mCommandUtils.setUser((User) intent.getSerializableExtra("user"));
        mCommandUtils.setVehicle((Vehicle) intent.getSerializableExtra("vehicle"));
        String host = intent.getStringExtra("host");
        // Without a "host" extra, both connections use IContants.ADDRESS.
        if (host == null) {
            host = IContants.ADDRESS;
        }

        SearchViewPager searchViewPager = new SearchViewPager(this);
        searchViewPager.setSearchOnClickListener(new SearchViewPager.OnSearchOnClickListener() {
            @Override
            public void searchOnClickListener() {
                search();
            }
        });
        mBackFilePager = new BackFilePager(this);
        ParameterSettingsViewPager parameterSettingsViewPager = new ParameterSettingsViewPager(this);
        parameterSettingsViewPager.setOnNextOnClickListener(new ParameterSettingsViewPager.OnNextOnClickListener() {
            @Override
            public void nextOnClickListener(String camera_mounting_height, String camera_to_the_bumper, String camera_away_from_left_wheel, String camera_distance_from_right_wheel, String camera_distance_from_wheel) {
                LogUtil.i(TAG, "参数设置: " + camera_mounting_height + ", " + camera_to_the_bumper + ", "
                        + camera_away_from_left_wheel + ", " + camera_distance_from_right_wheel + ", " + camera_distance_from_wheel);
                //进入视频调线页面
                mViewPager.setCurrentItem(4);
            }
        });

        mViewPager = findViewById(R.id.view_pager);
        // A limit of 4 keeps all five pages attached at once, so views on any page, such as
        // searchBtn, can be found from the activity and the pager has five children.
        mViewPager.setOffscreenPageLimit(4);
        // The order fixes the page indices used by setCurrentItem: 0 web form, 1 search, 2 file
        // list, 3 parameter settings, 4 line adjustment.
        mViewPager.setAdapter(new RealTimeVideoAdapter(new BasePager[]{
                new WebViewPager(this, new JsApi(this)),
                searchViewPager,
                mBackFilePager,
                parameterSettingsViewPager,
                new AdJustLineViewPager(this)}));

        mDataConfig = new ClientConn.Configuration();
        mDataConfig.host = host;
        mDataConfig.port = IContants.DATA_PORT;
        mDataConn = new ClientConn(this);
        mDataConn.connect(mDataConfig);

        // isVideo marks the connection that carries audio and video frames; onConnectStatus tells
        // the two connections apart by reference, not by config.
        ClientConn.Configuration videoConfig = new ClientConn.Configuration();
        videoConfig.host = host;
        videoConfig.port = IContants.VIDEO_PORT;
        videoConfig.isVideo = true;
        mVideoConn = new ClientConn(this);
        mVideoConn.connect(videoConfig);
    }

    @Override
    protected void onDestroy() {
        // The heartbeat is removed first so that no pending run fires against a connection that is
        // being stopped.
        mHandler.removeCallbacks(mHeartRunnable);
        mDataConn.stop();
        mVideoConn.stop();
        super.onDestroy();
    }

    /**
     * 文件时间页面提交的查询条件
     */
    public void setSearch(Search search) {
        mSearch = search;
        LogUtil.i(TAG, "查询条件: " + search.time + " " + search.startTime + "-" + search.endTime + " 通道" + search.ChannelSelection);
    }

    /**
     * 查询录像文件，并显示文件列表
     */
    private void search() {
        // mSearch stays null until the web form has been submitted; the pager then stays on the
        // current page and only a warning is logged.
        if (mSearch == null) {
            LogUtil.w(TAG, "请先在文件时间页面选择查询条件");
            return;
        }
        byte[] query = mCommandUtils.devRecordQuery(mSearch);
        // A null query means no command could be built from the submitted date and time, so
        // nothing is sent.
        if (query == null) {
            LogUtil.w(TAG, "查询条件的日期或时间无效");
            return;
        }
        mDataConn.sendMsg(query);
        // Switches to the file list right away; the list is filled later, when the reply reaches
        // onData.
        mViewPager.setCurrentItem(2);
    }

    /**
     * 请求回放文件（文件列表条目点击）
     */
    public void requestBackFile(BackFile.ListFile file) {
        LogUtil.i(TAG, "请求回放: 通道" + file.channel + " " + file.begintime + "-" + file.endtime);
        mDataConn.sendMsg(mCommandUtils.devRecReq(file));
    }

    @Override
    public void onConnectStatus(ClientConn conn, int newStatus) {
        LogUtil.i(TAG, (conn == mDataConn ? "数据" : "视频") + "连接状态: " + newStatus);
        // Only the data connection registers. Reconnects also land here, so registration is sent
        // again, and the old heartbeat is removed before the new one is posted, so two chains
        // never run.
        if (conn == mDataConn && newStatus == ClientConn.Connected) {
            conn.sendMsg(mCommandUtils.register());
            mHandler.removeCallbacks(mHeartRunnable);
            mHandler.postDelayed(mHeartRunnable, mDataConfig.heartBeatInterval * 1000L);
        }
    }

    /**
     * 平台应答，按 session 找到对应的请求类型
     */
    @Override
    public void onData(String data) {
        JsonObject json;
        try {
            // Text that is not JSON, or JSON that is not an object, throws a RuntimeException; the
            // reply is logged and dropped.
            json = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "无法解析的应答: " + data);
            return;
        }
        JsonElement session = json.get("session");
        // A reply with no session, or with a session that is not in the type map, gives null and
        // is logged as unknown.
        Integer type = session == null ? null : mCommandUtils.getTypeMap().get(session.getAsString());
        if (type == null) {
            LogUtil.w(TAG, "未知的应答: " + data);
            return;
        }
        switch (type) {
            case CommandUtils.REQUEST_TYPE_REGISTER:
                mCommandUtils.setRegister(true);
                // The other tests and AppRun wait for this log text as the sign that registration
                // finished.
                LogUtil.i(TAG, "注册成功: " + data);
                break;
            case CommandUtils.REQUEST_TYPE_BACK_FILE_SEARCH:
                final BackFile backFile = mGson.fromJson(json, BackFile.class);
                // A reply without listFile becomes an empty list, so the pager is cleared and the
                // size log below still works.
                if (backFile.listFile == null) {
                    backFile.listFile = new ArrayList<BackFile.ListFile>();
                }
                // The pager is updated through runOnUiThread, so the list changes only when the
                // main looper runs; it is posted before the log line below, which waiters rely on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBackFilePager.updateData(backFile.listFile);
                    }
                });
                LogUtil.i(TAG, "录像文件: " + backFile.listFile.size() + " 个");
                break;
            default:
                LogUtil.i(TAG, "应答(" + type + "): " + data);
                break;
        }
    }

    /**
     * 没有播放器，只记录每一帧
     */
    @Override
    public void onVideo(byte[] data, int channelOrProgress, int dataType, int codecMode) {
        // PlatformTest matches this exact text, including "通道/进度=" and " 类型=", so changing the
        // format breaks it.
        LogUtil.i(TAG, "视频帧: 通道/进度=" + channelOrProgress + " 类型=" + dataType + " 编码=" + codecMode + " 长度=" + data.length);
    }

    @Override
    public void onVoice(byte[] data, int dataType) {
        LogUtil.i(TAG, "音频帧: 类型=" + dataType + " 长度=" + data.length);
    }
}
