package com.galravio.bysk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.bysk.bean.BackFile;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.socket.BCD8421Operater;
import com.galravio.bysk.socket.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommandUtilsTest {

    private final CommandUtils mCommandUtils = CommandUtils.getCommandUtils();
    private final Vehicle mVehicle = new Vehicle();

    @Before
    public void setUp() {
        User user = new User();
        user.name = "张 三&";
        user.sid = "sid-1";
        mVehicle.terminalNo = "013800138000";
        mVehicle.type = "GA系列";
        mCommandUtils.setUser(user);
        mCommandUtils.setVehicle(mVehicle);
    }

    /**
     * 检查帧的布局，返回路径和参数（"path" 为路径）
     */
    private static Map<String, String> unpack(byte[] frame, String device) throws Exception {
        assertEquals((byte) 0xFD, frame[0]);
        assertEquals((byte) 0xFD, frame[1]);
        assertArrayEquals(BCD8421Operater.string2Bcd(device), Arrays.copyOfRange(frame, 2, 8));
        assertEquals(1, frame[8]);
        int len = FormatUtil.byteToInt(frame[9], frame[10]);
        assertEquals(frame.length - 13, len);
        assertEquals(0, frame[frame.length - 2]);
        assertEquals(0x0D, frame[frame.length - 1]);
        return parse(new String(frame, 11, len, StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String payload) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        String[] parts = payload.split("\\?");
        params.put("path", parts[0]);
        for (String pair : parts[1].split("&")) {
            String[] kv = pair.split("=");
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    @Test
    public void commandsBuildFrames() throws Exception {
        Map<String, String> p = unpack(mCommandUtils.realMediaReq(2, 1), "013800138000");
        assertEquals(CommandUtils.REALMEDIAREQ, p.get("path"));
        assertEquals("2", p.get("channel"));
        assertEquals("1", p.get("codetype"));
        assertEquals("2", p.get("protocolType"));
        assertEquals("张 三&", p.get("username"));
        assertFalse(p.containsKey("SpecialSign"));
        assertEquals(Integer.valueOf(CommandUtils.REQUEST_TYPE_REAL_TIME_VIDEO_OPEN), mCommandUtils.getTypeMap().get(p.get("session")));

        p = unpack(mCommandUtils.realMediaCtrl(2, 0), "013800138000");
        assertEquals(CommandUtils.REALMEDIACTRL, p.get("path"));
        assertEquals("0", p.get("ctrlcmd"));

        p = unpack(mCommandUtils.realTalkBack(), "013800138000");
        assertEquals("1", p.get("channel"));
        assertEquals("2", p.get("datatype"));
        mVehicle.type = "GB";
        p = unpack(mCommandUtils.realTalkBack(), "013800138000");
        assertEquals("36", p.get("channel"));
        assertEquals("1", p.get("protocolType"));

        p = unpack(mCommandUtils.realTalkBackCtrl(3), "013800138000");
        assertEquals(CommandUtils.REALMEDIACTRL, p.get("path"));
        assertEquals("4", p.get("ctrlcmd"));
        assertEquals("3", p.get("codetype"));

        p = unpack(mCommandUtils.cmdReqHeart("1"), "000000000000");
        assertEquals(CommandUtils.CMDREQHEART, p.get("path"));
        assertEquals("1", p.get("devChn"));
        assertFalse(unpack(mCommandUtils.cmdReqHeart(""), "000000000000").containsKey("devChn"));

        // 录像控制只生成查询串，参数值不编码
        BackFile.ListFile file = new BackFile().new ListFile();
        file.channel = 3;
        file.begintime = 1700000000999L;
        String ctrl = new String(mCommandUtils.devRecCtrl(file, 2), StandardCharsets.UTF_8);
        assertTrue(ctrl.startsWith(CommandUtils.DEVRECCTRL + "?"));
        assertTrue(ctrl.contains("seekpos=1700000000"));
        assertTrue(ctrl.contains("ctrlcmd=2"));
        assertTrue(ctrl.contains("username=张 三&"));
    }

    @Test
    public void bcdCodecs() {
        assertArrayEquals(new byte[]{0x01, 0x38, 0x00, 0x13, (byte) 0x80, 0x00}, BCD8421Operater.string2Bcd("013800138000"));
        assertEquals("13800138000", BCD8421Operater.bcd2String(BCD8421Operater.string2Bcd("013800138000")));
        assertEquals("12345", BCD8421Operater.bcd2String(BCD8421Operater.string2Bcd("12345")));
        assertArrayEquals(new byte[]{0x01, 0x23}, mCommandUtils.string2Bcd("123"));
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xCD}, mCommandUtils.string2Bcd("abCD"));
        assertArrayEquals(BCD8421Operater.string2Bcd("0123456789"), mCommandUtils.string2Bcd("0123456789"));
    }

    @Test
    public void readerAndFormatUtilAreBigEndian() {
        byte[] data = {(byte) 0xFF, (byte) 0xFE, 0x12, 0x34, 0x56, 0x78, (byte) 0x80, 0, 0, 1, 3, 'a', 'b', 'c', 'x', 0, 0};
        Reader rd = new Reader(data);
        assertEquals(0xFF, rd.readByte());
        rd = new Reader(data);
        assertEquals(0xFFFE, rd.readWord());
        assertEquals(0x1234, rd.readWord());
        rd = new Reader(data);
        assertEquals(-2, rd.readSignedWord());
        assertEquals(0x12345678, rd.readDword());
        assertEquals(0x80000001L, rd.readUnsignedDword());
        assertEquals("abc", rd.readLenThenString());
        assertEquals("x", rd.readString(3));
        assertEquals(0, rd.leftSize());

        assertEquals(0xFFFE, FormatUtil.byteToInt(data[0], data[1]));
        assertEquals(0x12345678, FormatUtil.readDword(Arrays.copyOfRange(data, 2, 6)));
        assertEquals(0x1234567880000001L, FormatUtil.byteToLong(Arrays.copyOfRange(data, 2, 10)));
        assertEquals(-1, FormatUtil.byteToLong(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}));
    }
}
