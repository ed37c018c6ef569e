/*
 * Tests ClientConn, Decoder and CommDecoder directly, over local sockets and in-memory streams. A
 * listener turns each callback into a text event on a blocking queue, and the test takes events in
 * order with a five-second timeout, so a missing event shows up as null. The cases cover
 * reconnecting after the server closes, splitting video-port frames into video and voice
 * callbacks, and the decoders' checks on start bytes, length and end byte, including input that
 * arrives one byte at a time or fails mid-read.
 */
package com.galravio.bysk.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galravio.bysk.service.CommandResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientConnTest {

    /**
     * A thread-safe queue, because callbacks arrive on the connection threads while the test
     * thread waits.
     */
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();

    private final ClientConn.Listener mListener = new ClientConn.Listener() {
        @Override
        public void onConnectStatus(ClientConn conn, int newStatus) {
            mEvents.add("status " + newStatus);
        }

        @Override
        public void onData(String data) {
            mEvents.add("data " + data);
        }

        @Override
        public void onVoice(byte[] data, int dataType) {
            mEvents.add("voice " + dataType + " " + data.length);
        }

        @Override
        public void onVideo(byte[] data, int channelOrProgress, int dataType, int codecMode) {
            mEvents.add("video " + channelOrProgress + " " + dataType + " " + codecMode + " " + data.length);
        }
    };

    private String next() throws InterruptedException {
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Status events can come between data events, so they are skipped when only data is checked.
     */
    private String nextSkippingStatus() throws InterruptedException {
        String event = next();
        while (event != null && event.startsWith("status")) {
            event = next();
        }
        return event;
    }

    /**
     * reconnectTimeout is 1, so the reconnect test waits only briefly for the retry.
     */
    private ClientConn connect(ServerSocket server, boolean isVideo) {
        ClientConn.Configuration config = new ClientConn.Configuration();
        config.host = "127.0.0.1";
        config.port = server.getLocalPort();
        config.isVideo = isVideo;
        config.reconnectTimeout = 1;
        ClientConn conn = new ClientConn(mListener);
        conn.connect(config);
        return conn;
    }

    /**
     * 视频端口的帧：0xFD 0xFD、2 字节、6 字节、4 字节长度、消息体、1 字节、0x0D
     */
    static byte[] videoFrame(int channel, int dataType, long timestamp, byte[] data) throws IOException {
        // Body layout: channel, data type, the byte 98, 0, 1, an 8-byte big-endian timestamp, 8
        // zero bytes, then the data. The asserts show 98 coming back as codecMode in video events
        // and as dataType in voice events.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[]{(byte) channel, (byte) dataType, 98, 0, 1});
        for (int shift = 56; shift >= 0; shift -= 8) {
            body.write((int) (timestamp >>> shift));
        }
        body.write(new byte[8]);
        body.write(data);
        // For 20 data bytes the body is 5 + 8 + 8 + 20 = 41 bytes, so the length field is 0, 0, 0,
        // 41.
        int len = body.size();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{(byte) 0xFD, (byte) 0xFD, 0, 1, 0, 0, 0, 0, 0, 0});
        frame.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        body.writeTo(frame);
        frame.write(new byte[]{0, 0x0D});
        return frame.toByteArray();
    }

    /**
     * 4 字节头（0x00 0x01 和数据的半字数，低位在前）加数据
     */
    private static byte[] withHeader(int dataLength) {
        byte[] data = new byte[4 + dataLength];
        data[1] = 1;
        data[2] = (byte) (dataLength / 2);
        return data;
    }

    @Test
    public void reconnectsAfterServerDrops() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ClientConn conn = connect(server, false);
        // Closing right after accept makes the client report status 1, 2 and then 0; 2 is
        // ClientConn.Connected, as the check below shows.
        server.accept().close();
        assertEquals("status 1", next());
        assertEquals("status 2", next());
        assertEquals("status 0", next());
        // 等待 reconnectTimeout 后重新连接
        Socket again = server.accept();
        assertEquals("status 1", next());
        assertEquals("status 2", next());
        assertEquals(ClientConn.Connected, conn.getConnectStatus());
        conn.stop();
        again.close();
        server.close();
    }

    @Test
    public void videoFramesSplitIntoVideoAndVoice() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ClientConn conn = connect(server, true);
        Socket socket = server.accept();
        OutputStream out = socket.getOutputStream();
        byte[] withCr = new byte[20];
        // A 0x0D inside the data checks that the decoder trusts the length and does not stop at
        // the first end byte.
        withCr[5] = 0x0D;
        out.write(videoFrame(2, 1, 0, withCr));
        // Channel 130 is above 127, so the event carries progress instead of a channel: timestamp
        // 7500 becomes 7, and 9000 below becomes 9, truncated to whole seconds.
        out.write(videoFrame(130, 1, 7500, new byte[10]));
        out.write(videoFrame(2, 5, 0, withHeader(8)));
        // Type 5 without the header is passed through whole, 6 bytes.
        out.write(videoFrame(2, 5, 0, new byte[6]));
        // Data that looks like a header is kept, 12 bytes, because the type is not 5.
        out.write(videoFrame(129, 3, 9000, withHeader(12)));
        out.flush();
        // 实时：通道号；回放（通道号 > 127）：进度（秒）；类型 5 为音频，去掉匹配的 4 字节头
        assertEquals("video 2 1 98 20", nextSkippingStatus());
        assertEquals("video 7 1 98 10", nextSkippingStatus());
        assertEquals("voice 98 8", nextSkippingStatus());
        assertEquals("voice 98 6", nextSkippingStatus());
        assertEquals("video 9 3 98 12", nextSkippingStatus());
        conn.stop();
        socket.close();
        server.close();
    }

    /**
     * 读完给定字节后抛出一次 IOException（如读超时），之后读到结束符 0x0D
     */
    private static InputStream failingOnceAfter(byte[] head) {
        final InputStream in = new ByteArrayInputStream(head);
        return new InputStream() {
            private boolean mFailed;

            @Override
            public int read() throws IOException {
                int b = in.read();
                if (b != -1) {
                    return b;
                }
                if (!mFailed) {
                    mFailed = true;
                    throw new IOException("Read timed out");
                }
                return 0x0D;
            }
        };
    }

    @Test
    public void commDecoderReadsReplyAndRejectsBadFrames() {
        // A 7-byte JSON gives a 20-byte frame: the length byte is at index 10, the JSON fills
        // indexes 11 to 17, and 0x0D ends the frame at index 19.
        byte[] json = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[json.length + 13];
        frame[0] = (byte) 0xFD;
        frame[1] = (byte) 0xFD;
        frame[8] = 1;
        frame[10] = (byte) json.length;
        System.arraycopy(json, 0, frame, 11, json.length);
        frame[frame.length - 1] = 0x0D;
        CommDecoder decoder = new CommDecoder();
        assertEquals("{\"a\":1}", new CommandResp(decoder.decodeMsg(new ByteArrayInputStream(frame))).commandStr);

        // Rejected input: no 0xFD start, only one 0xFD, and two 0xFD with the stream ending before
        // any end byte; each gives null.
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(new byte[]{0x41, 0x0D})));
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(new byte[]{(byte) 0xFD, 0x41, 0x0D})));
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(new byte[]{(byte) 0xFD, (byte) 0xFD, 1, 2})));
        // 读消息体时出错：不把上一个字节当作读到的数据
        assertNull(decoder.decodeMsg(failingOnceAfter(new byte[]{(byte) 0xFD, (byte) 0xFD, 1, 2})));
    }

    @Test
    public void decoderChecksDelimitersAndLength() throws IOException {
        Decoder decoder = new Decoder();
        byte[] frame = videoFrame(1, 0, 0, new byte[]{0x0D, 7});
        assertArrayEquals(new byte[]{0x0D, 7}, new VideoResp(decoder.decodeMsg(new ByteArrayInputStream(frame))).videoByte);
        // 头部分几次到达：每次读取只得到 1 字节
        InputStream fragmented = new FilterInputStream(new ByteArrayInputStream(frame)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertArrayEquals(new byte[]{0x0D, 7}, new VideoResp(decoder.decodeMsg(fragmented)).videoByte);

        byte[] bad = frame.clone();
        bad[0] = 0x41;
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(bad)));
        bad = frame.clone();
        bad[1] = 0x41;
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(bad)));
        // 长度比消息体短：在 0x0D 之前超出长度
        bad = frame.clone();
        // Index 13 is the low byte of the 4-byte length at indexes 10 to 13; the real body is 5 +
        // 8 + 8 + 2 = 23 bytes, so a length of 5 runs out before the 0x0D.
        bad[13] = 5;
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(bad)));
        // 缺少结束符
        assertNull(decoder.decodeMsg(new ByteArrayInputStream(frame, 0, frame.length - 1)));
    }
}
