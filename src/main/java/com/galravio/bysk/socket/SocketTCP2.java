/*
 * Keeps one TCP connection to a "host:port" address for voice data, working like SocketTCP but
 * with its own message codes. The constructor starts a thread that connects with a 20-second
 * timeout and reports CREATE_SUCCESS2 or CREATE_FAIL2. The thread then reads chunks of up to 430
 * bytes, hands each to the voice callback and posts it as RECEIVE_DONE2, delaying any post that
 * follows closely on the previous one. sendMsg runs writes one at a time on a single worker.
 * closeSocket stops the loop by clearing flag and closing the streams and socket.
 */
package com.galravio.bysk.socket;

import android.os.Handler;
import android.os.Message;

import com.galravio.bysk.interfas.OnVideoCallBack;
import com.galravio.bysk.interfas.OnVoiceCallBack;
import com.galravio.bysk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketTCP2 {
    private Handler handler;
    private String address;
    private InputStream inputStream;
    private OutputStream outputStream;
    private volatile Socket socket;
    /**
     * Read loop condition. closeSocket clears it, which also tells the thread's cleanup to empty
     * the handler queue.
     */
    private boolean flag = true;
    private Thread mThread;
    /**
     * With an unbounded queue the pool never grows past one worker, which restarts when a task
     * arrives after it has exited.
     */
    private final ExecutorService mSendExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());//只用一个线程，按顺序发送；空闲时线程退出
    /**
     * Time of the last RECEIVE_DONE2 post, read and written under the SocketTCP2.class lock.
     */
    private long lastMsgTime = 0;
    private OnVoiceCallBack onVoiceCallBack;

    private OnVideoCallBack onVideoCallBack;
    /**
     * Message.what codes; they use the same numbers, 1 to 7, as SocketTCP's codes.
     */
    public static final int CREATE_SUCCESS2 = 1;
    public static final int CREATE_FAIL2 = 2;
    public static final int CREATE_RECONNECT = 3;
    public static final int SEND_SUCCESS = 4;
    public static final int SEND_FAIL2 = 5;
    public static final int RECEIVE_DONE2 = 6;
    public static final int RECEIVE_FAIL2 = 7;

    /**
     * The callback may be null, in which case received data reaches only the handler.
     */
    public SocketTCP2(String address, Handler handler, OnVoiceCallBack callBack) {
        this.onVoiceCallBack = callBack;
        this.handler = handler;
        this.address = address;
        flag = true;
        init();
    }

    public void init() {
        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Expects "host:port". A missing or non-numeric port throws and is reported as
                    // CREATE_FAIL2.
                    String[] url = address.split(":");
                    InetAddress serverAddress = InetAddress.getByName(url[0]);
                    socket = new Socket();
                    InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, Integer.parseInt(url[1]));
                    socket.connect(socketAddress, 20000);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    handler.sendEmptyMessage(CREATE_SUCCESS2);//socket 创建连接成功
                } catch (Exception e) {
                    handler.sendEmptyMessage(CREATE_FAIL2);//socket创建连接失败
                    LogUtil.e("SocketTCP CREATE_FAIL--" + e.toString());
                }
                int i = -1;
                // Each read returns at most 430 bytes, so larger sends arrive as several chunks.
                byte[] buffer = new byte[430];//接收数据
                try {
                    while (flag && inputStream != null && (i = inputStream.read(buffer)) != -1) {
                        byte[] data = new byte[i];
                        System.arraycopy(buffer, 0, data, 0, i);
                        if (onVoiceCallBack != null) {
                            // Runs on the reading thread, before the handler post, so a slow
                            // callback delays the next read.
                            onVoiceCallBack.onVoice(data,-1);
                        }
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = RECEIVE_DONE2;
                            msg.obj = data;
                            // The lock is on the class, so all SocketTCP2 instances share it while
                            // checking and updating lastMsgTime.
                            synchronized (SocketTCP2.class) {
                                // A chunk arriving less than 500 ms after the previous one is
                                // posted with a 500 ms delay. For example, chunks at t=0 and t=200
                                // are delivered near 0 and 700. The delay counts from now, so
                                // chunks at t=200 and t=300 both wait and are delivered near 700
                                // and 800.
                                if ((System.currentTimeMillis() - lastMsgTime) < 500) {
                                    handler.sendMessageDelayed(msg, 500);
                                } else {
                                    handler.sendMessage(msg);
                                }
                                // Updated on every post, delayed or not, so each comparison is
                                // against the previous chunk's arrival rather than its delivery.
                                lastMsgTime = System.currentTimeMillis();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A close from closeSocket makes the blocked read throw, so it also ends up
                    // here and posts RECEIVE_FAIL2.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(RECEIVE_FAIL2);
                    }
                    LogUtil.e("test:SocketTCP RECEIVE_FAIL--" + e.toString());
                } finally {
                    if(inputStream!=null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            inputStream = null;
                        }
                    }

                    if(outputStream!=null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            outputStream= null;
                        }
                    }
                    if(socket!=null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            socket = null;
                        }
                    }
                    if(handler!=null && !flag) {//由 closeSocket 关闭时才清除未处理的消息
                        handler.removeCallbacksAndMessages(null);
                    }
                    LogUtil.i("-----关闭TCP连接!");
                }
            }
        };
        mThread.start();
    }

    //发送数据
    public void sendMsg(final byte[] content) {
        // Nothing is queued, and no SEND_FAIL2 is posted, when the socket is missing or not
        // connected.
        if (socket != null && socket.isConnected()) {
            mSendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        outputStream.write(content);
                        outputStream.flush();
                    } catch (Exception e) {
                        // A write error on the worker thread is reported only through the handler.
                        handler.sendEmptyMessage(SEND_FAIL2);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void closeSocket() {//关闭连接
        flag = false;
        // Pending messages, including delayed RECEIVE_DONE2 posts, are dropped here so none arrive
        // after the close.
        handler.removeCallbacksAndMessages(null);
        if(inputStream!=null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                inputStream = null;
            }
        }

        if(outputStream!=null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream= null;
            }
        }
        if(socket!=null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
            }
        }
        // Closing the socket above is what ends the blocked read; the interrupt on its own does
        // not.
        mThread.interrupt();
    }
}
