package com.galravio.bysk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galravio.bysk.interfas.OnVideoCallBack;
import com.galravio.bysk.interfas.OnVoiceCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 原始套接字：本测试自己的回环服务器
 */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private ServerSocket mServer;
    private String mAddress;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mEvents.add("handler " + msg.what + (msg.obj == null ? "" : " " + text(msg.obj)));
        }
    };

    private static String text(Object obj) {
        return obj instanceof byte[] ? new String((byte[]) obj) : obj.toString();
    }

    @Before
    public void setUp() throws Exception {
        mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mAddress = "127.0.0.1:" + mServer.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
    }

    /**
     * 运行主线程消息（不推进时钟），取下一个事件
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = mEvents.poll();
            if (event != null) {
                return event;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void write(Socket socket, String text) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes());
        out.flush();
    }

    @Test
    public void socketTcpPassesBytesToVideoCallbackAndHandler() throws Exception {
        SocketTCP tcp = new SocketTCP(mAddress, mHandler, new OnVideoCallBack() {
            @Override
            public void onVideo(byte[] data, int channelOrProgress, int dataType, int codecMode) {
                mEvents.add("video " + new String(data) + " " + channelOrProgress + " " + dataType + " " + codecMode);
            }
        });
        Socket socket = mServer.accept();
        assertEquals("handler " + SocketTCP.CREATE_SUCCESS, next());
        write(socket, "hello");
        assertEquals("video hello 0 -1 0", next());
        assertEquals("handler " + SocketTCP.RECEIVE_DONE + " hello", next());
        tcp.sendMsg("ping".getBytes());
        byte[] buf = new byte[4];
        assertEquals(4, socket.getInputStream().read(buf));
        assertEquals("ping", new String(buf));
        tcp.closeSocket();
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
    }

    @Test
    public void socketTcp2SpacesHandlerMessages() throws Exception {
        SocketTCP2 tcp = new SocketTCP2(mAddress, mHandler, new OnVoiceCallBack() {
            @Override
            public void onVoice(byte[] data, int dataType) {
                mEvents.add("voice " + new String(data) + " " + dataType);
            }
        });
        Socket socket = mServer.accept();
        assertEquals("handler " + SocketTCP2.CREATE_SUCCESS2, next());
        write(socket, "a");
        assertEquals("voice a -1", next());
        assertEquals("handler " + SocketTCP2.RECEIVE_DONE2 + " a", next());
        write(socket, "b");
        assertEquals("voice b -1", next());
        // 距上一条不到 500 ms：延后 500 ms 送给 Handler
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && looper.getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(20);
        }
        assertEquals(500, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        assertNull(mEvents.poll());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals("handler " + SocketTCP2.RECEIVE_DONE2 + " b", mEvents.poll());
        // 连续发送（如语音帧）按发送顺序到达
        for (int i = 0; i < 300; i++) {
            tcp.sendMsg(new byte[]{(byte) i});
        }
        for (int i = 0; i < 300; i++) {
            assertEquals(i & 0xFF, socket.getInputStream().read());
        }
        tcp.closeSocket();
        socket.close();
    }

    /**
     * 发送后关闭输出，等读线程读到流末尾并关闭连接后才运行主线程消息
     */
    private static void closeAfter(Socket socket, String text) throws Exception {
        write(socket, text);
        socket.shutdownOutput();
        assertEquals(-1, socket.getInputStream().read());
        Thread.sleep(100);
        socket.close();
    }

    @Test
    public void socketsKeepHandlerMessagesWhenServerCloses() throws Exception {
        new SocketTCP(mAddress, mHandler);
        closeAfter(mServer.accept(), "x");
        assertEquals("handler " + SocketTCP.CREATE_SUCCESS, next());
        assertEquals("handler " + SocketTCP.RECEIVE_DONE + " x", next());
        new SocketTCP2(mAddress, mHandler, null);
        closeAfter(mServer.accept(), "y");
        assertEquals("handler " + SocketTCP2.CREATE_SUCCESS2, next());
        assertEquals("handler " + SocketTCP2.RECEIVE_DONE2 + " y", next());
    }

    @Test
    public void clientSendsAndReceivesLines() throws Exception {
        String[] address = mAddress.split(":");
        Client client = new Client(mHandler, address[0], Integer.parseInt(address[1]));
        assertFalse(client.send("early"));
        client.start();
        Socket socket = mServer.accept();
        assertEquals("handler " + Client.CONNECT_SUCCESS, next());
        write(socket, "line1\n");
        assertEquals("handler " + Client.RECEIVE_DATA + " line1", next());
        for (int i = 0; i < 100 && !client.send("hi"); i++) {
            Thread.sleep(20);
        }
        assertEquals("hi", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        // 服务器关闭连接：读到流末尾，线程结束
        socket.close();
        client.join(5000);
        assertFalse(client.isAlive());
    }
}
