/*
 * Builds the text commands sent to a media server, each an endpoint path followed by parameters
 * from CommonUtil, drawn from the stored user and vehicle. A single shared instance from
 * getCommandUtils holds that state, so setUser, and for device commands setVehicle, must be called
 * before the builders that read them. Most builders tag their request with a fresh random session
 * UUID and record it in typeMap against a request-type constant. They then frame the text with
 * generalPackage into a binary packet addressed by a BCD device number. devRecCtrl records nothing
 * and returns the unframed UTF-8 text.
 */
package com.galravio.bysk.utils;

import android.text.TextUtils;

import com.galravio.bysk.bean.BackFile;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommandUtils {
    /**
     * Endpoint paths; each builder puts one in front of its parameter string.
     */
    public static final String REGISTER = "/v3/register.do";
    public static final String CMDREQHEART = "/v3/cmdReqHeart.do";
    public static final String REALMEDIAREQ = "/v3/realMediaReq.do";
    public static final String REALMEDIACTRL = "/v3/realMediaCtrl.do";
    public static final String DEVRECORDQUERY = "/v3/devRecordQuery.do";
    public static final String DEVRECREQ = "/v3/devRecReq.do";
    public static final String DEVRECCTRL = "/v3/devRecCtrl.do";

    /**
     * Request-type tags stored as typeMap values; the talk-back builders reuse the real-time media
     * endpoints.
     */
    public static final int REQUEST_TYPE_REAL_TIME_VIDEO_OPEN = 1;
    public static final int REQUEST_TYPE_REAL_TIME_VIDEO_CTRL = 2;
    public static final int REQUEST_TYPE_REGISTER = 3;
    public static final int REQUEST_TYPE_BACK_FILE_SEARCH = 4;
    public static final int REQUEST_TYPE_BACK_FILE_OPEN = 5;
    public static final int REQUEST_TYPE_HEARTBEAT = 6;
    public static final int REQUEST_TYPE_REAL_TIME_TALK_BACK = 7;

    /**
     * Only read and written through isRegister and setRegister; nothing else in this class changes
     * it.
     */
    private boolean isRegister = false;
    private User user;
    private Vehicle vehicle;
    /**
     * Maps each recorded session UUID to its request type. This class only adds entries, one per
     * recording call; getTypeMap returns this map itself, so callers see and can change the same
     * entries.
     */
    private Map<String, Integer> typeMap = new HashMap<>();

    /**
     * Created when the class loads and shared by every caller of getCommandUtils.
     */
    private static final CommandUtils commandUtils = new CommandUtils();

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Map<String, Integer> getTypeMap() {
        return typeMap;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public static CommandUtils getCommandUtils() {
        return commandUtils;
    }

    /**
     * 注册请求
     */
    public byte[] register() {
        // A fresh random UUID per call is both the session parameter and the typeMap key for this
        // request.
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_REGISTER);
        Map<String, Object> maps = new HashMap<>();
        // Needs setUser first; user.sid fills both token and userkey.
        maps.put("token", user.sid);
        maps.put("clientType", 2);
        maps.put("session", token);
        maps.put("userkey", user.sid);
        maps.put("responseUseFdProtocol", 1);
        // Registration and heartbeats address no device, so the packet carries twelve zeros, which
        // string2Bcd turns into six zero bytes.
        return generalPackage("000000000000", REGISTER + CommonUtil.getNewParams(maps));
    }

    /**
     * 心跳包
     */
    public byte[] cmdReqHeart(String devChn) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_HEARTBEAT);
        Map<String, Object> maps = new HashMap<>();
        maps.put("session", token);
        maps.put("token", user.sid);
        // devChn is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(devChn)) maps.put("devChn", devChn);
        return generalPackage("000000000000", CMDREQHEART + CommonUtil.getNewParams(maps));
    }

    /*=============================================实时流==================================================*/

    /**
     * 实时视频流请求
     */
    public byte[] realMediaReq(int channel, int stream) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_REAL_TIME_VIDEO_OPEN);
        Map<String, Object> maps = new HashMap<>();
        // Needs both setVehicle and setUser; the terminal number is both a parameter and the
        // packet's device address.
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", channel);
        maps.put("datatype", 0);
        maps.put("codetype", stream);
        maps.put("clientType", 2);
        maps.put("SpecialSign", vehicle.SpecialSign);
        maps.put("session", token);
        maps.put("token", user.sid);
        maps.put("username", user.name);
        // Only a type exactly equal to "GA系列" gets protocolType 2, every other 1; calling equals
        // on the literal also copes with a null type.
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        return generalPackage(vehicle.terminalNo, REALMEDIAREQ + CommonUtil.getNewParams(maps));
    }

    /**
     * 实时视频流控制
     */
    public byte[] realMediaCtrl(int channel, int stream) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_REAL_TIME_VIDEO_CTRL);
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", channel);
        maps.put("datatype", 0);
        maps.put("codetype", stream);
        maps.put("clientType", 2);
        // Same parameters as realMediaReq, without SpecialSign and with ctrlcmd 0, sent to the
        // control endpoint.
        maps.put("ctrlcmd", 0);
        maps.put("session", token);
        maps.put("token", user.sid);
        maps.put("username", user.name);
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        return generalPackage(vehicle.terminalNo, REALMEDIACTRL + CommonUtil.getNewParams(maps));
    }

    /*=============================================录像回放==================================================*/

    /**
     * 录像文件控制
     *
     * @param ctrlCmd 控制码
     */
    public byte[] devRecCtrl(BackFile.ListFile listFile, int ctrlCmd) {
        // This session UUID is sent but, unlike the other builders, not recorded in typeMap.
        String token = UUID.randomUUID().toString();
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", listFile.channel);
        // The begin time is turned from milliseconds into seconds by integer division, e.g.
        // 1500999 becomes 1500.
        maps.put("seekpos", listFile.begintime / 1000);
        maps.put("ctrlcmd", ctrlCmd);
        maps.put("playspeed", 0);
        maps.put("output", "json");
        maps.put("token", user.sid);
        maps.put("session", token);
        maps.put("username", user.name);
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        // Uses getParams rather than getNewParams and skips the generalPackage frame, returning
        // plain UTF-8 text.
        return (DEVRECCTRL + CommonUtil.getParams(maps)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 录像文件查询
     */
    public byte[] devRecordQuery(Search search) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_BACK_FILE_SEARCH);
        // Parses in the default time zone; search.time gives the yyyy-MM-dd part and startTime or
        // endTime the HH:mm part, joined by one space.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", search.ChannelSelection);//视频通道号
        try {
            // getTime gives epoch milliseconds, divided by 1000 into seconds.
            long startTime = simpleFormat.parse(search.time + " " + search.startTime).getTime() / 1000;
            long endTime = simpleFormat.parse(search.time + " " + search.endTime).getTime() / 1000;
            maps.put("begintime", startTime);//格林尼治时间时间戳,查询开始时间
            maps.put("endtime", endTime);// 格林尼治时间时间戳,查询结束时间
        } catch (ParseException e) {
            // Without begintime and endtime the query is incomplete, so none is built and null is
            // returned, as generalPackage does when encoding fails.
            e.printStackTrace();
            return null;
        }
        maps.put("alarmSign", 0);
        maps.put("datatype", 0);
        maps.put("codetype", 1);
        maps.put("storgetype", 0);
        maps.put("clientType", 2);
        maps.put("token", user.sid);
        maps.put("session", token);
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        maps.put("username", user.name);
        return generalPackage(vehicle.terminalNo, DEVRECORDQUERY + CommonUtil.getNewParams(maps));
    }

    /**
     * 录像文件请求
     *
     * @param listFile 录像详情
     */
    public byte[] devRecReq(BackFile.ListFile listFile) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_BACK_FILE_OPEN);
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", listFile.channel);
        // Both times are sent in seconds, integer-divided from the milliseconds in listFile.
        maps.put("begintime", listFile.begintime / 1000);
        maps.put("endtime", listFile.endtime / 1000);
        // contains needs a non-null vehicle.type; any type containing "GB" gets datatype 0, every
        // other gets 4.
        if (vehicle.type.contains("GB")) {
            maps.put("datatype", 0);
        } else {
            maps.put("datatype", 4);
        }
        maps.put("codetype", 1);
        maps.put("storgetype", 0);
        maps.put("clientType", 2);
        maps.put("token", user.sid);
        maps.put("session", token);
        maps.put("playspeed", 0);
        maps.put("SpecialSign", vehicle.SpecialSign);
        maps.put("username", user.name);
        // Only the "GA系列" type also sends the file name as startoff.
        if ("GA系列".equals(vehicle.type)) {
            maps.put("protocolType", 2);
            maps.put("startoff", listFile.fileName);
        } else {
            maps.put("protocolType", 1);
        }
        return generalPackage(vehicle.terminalNo, DEVRECREQ + CommonUtil.getNewParams(maps));
    }

    /*=============================================实时对讲==================================================*/

    /**
     * 实时音频流请求
     */
    public byte[] realTalkBack() {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_REAL_TIME_TALK_BACK);
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        // Talk-back uses channel 1 on "GA系列" vehicles and 36 on all others, with datatype 2 on the
        // real-time request endpoint.
        maps.put("channel", "GA系列".equals(vehicle.type) ? 1 : 36);
        maps.put("datatype", 2);
        maps.put("codetype", 1);
        maps.put("clientType", 2);
        maps.put("SpecialSign", vehicle.SpecialSign);
        maps.put("session", token);
        maps.put("token", user.sid);
        maps.put("username", user.name);
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        return generalPackage(vehicle.terminalNo, REALMEDIAREQ + CommonUtil.getNewParams(maps));
    }

    /**
     * 实时音频流控制
     */
    public byte[] realTalkBackCtrl(int codeType) {
        String token = UUID.randomUUID().toString();
        typeMap.put(token, REQUEST_TYPE_REAL_TIME_VIDEO_OPEN);
        Map<String, Object> maps = new HashMap<>();
        maps.put("device", vehicle.terminalNo);
        maps.put("channel", "GA系列".equals(vehicle.type) ? 1 : 36);
        maps.put("datatype", 0);
        maps.put("codetype", codeType);
        maps.put("clientType", 2);
        // ctrlcmd 4 separates this from realMediaCtrl's ctrlcmd 0 on the same control endpoint;
        // codeType passes through as codetype.
        maps.put("ctrlcmd", 4);
        maps.put("session", token);
        maps.put("token", user.sid);
        maps.put("username", user.name);
        maps.put("protocolType", "GA系列".equals(vehicle.type) ? 2 : 1);
        return generalPackage(vehicle.terminalNo, REALMEDIACTRL + CommonUtil.getNewParams(maps));
    }

    /**
     * 对指令进行打包，使用自定义协议
     *
     * @param deviceNo 设备号
     * @param payload  文本消息
     */
    public byte[] generalPackage(String deviceNo, String payload) {
        byte[] sendByte;
        try {
            //将字符串转换成字节流
            sendByte = payload.getBytes("utf-8");
        } catch (Exception e) {
            // Callers receive null instead of a packet when encoding fails.
            return null;
        }
        // Frame size is payload + 13: two start bytes, six device bytes, one 0x01 byte, a two-byte
        // length and two trailing bytes.
        byte[] data = new byte[sendByte.length + 13];

        // 起始
        data[0] = (byte) 0xFD;
        data[1] = (byte) 0xFD;
        // 设备号
        byte[] deviceCodeBytes = string2Bcd(deviceNo);
        // deviceNo must encode to at most six bytes, i.e. 12 digits; a shorter one fills from byte
        // 2 and leaves the rest of bytes 2 to 7 zero.
        System.arraycopy(deviceCodeBytes, 0, data, 2, deviceCodeBytes.length);
        data[8] = (byte) 0x01;
        // 消息长度
        data[9] = (byte) (sendByte.length / 256);
        data[10] = (byte) (sendByte.length % 256);
        System.arraycopy(sendByte, 0, data, 11, sendByte.length);

        // Already zero from array creation; set explicitly as the byte before the 0x0D terminator.
        data[data.length - 2] = 0x00;
        // 结束
        data[data.length - 1] = 0x0D;
        return data;
    }

    /**
     * 将字符串转换为BCD编码
     * BCD表示用4位二进制数来表示1位十进制数中的0~9这10个数码，是一种二进制的数字编码形式，用二进制编码的十进制代码。
     */
    public byte[] string2Bcd(String asciiStr) {
        //如果是奇数个字符，在前面加一个0
        if ((asciiStr.length() & 1) == 1) {
            // Odd-length input gets a leading 0, so "12345" becomes "012345" and encodes as 0x01
            // 0x23 0x45.
            asciiStr = "0" + asciiStr;
        }
        byte abt[] = new byte[asciiStr.length() / 2];
        //char转为byte数组，asciiStr的偶数位的低4位*16+下一个奇数位作为abt的下一位
        byte bbt[] = asciiStr.getBytes();
        for (int p = 0; p < abt.length; p++) {
            // The char at the even index gives the high nibble and the next char the low nibble.
            abt[p] = (byte) (ascII2Bcd(bbt[2 * p]) << 4 | ascII2Bcd(bbt[2 * p + 1]));
        }
        return abt;
    }

    /**
     * 0~9: 0x30~0x39
     * A~Z: 0x41~0x5A
     * a~z: 0x61~0x7A
     */
    private byte ascII2Bcd(byte b) {
        // Digits map to 0 to 9 and hex letters of either case to 10 to 15, e.g. 'B' is 66 - 55 =
        // 11.
        if (b >= '0' && b <= '9') {
            b -= '0';
        } else if (b >= 'A' && b <= 'F') {
            b -= 'A' - 10;
        } else if (b >= 'a' && b <= 'f') {
            b -= 'a' - 10;
        } else {
            // Any other byte gets the same subtraction of '0' as a digit.
            b -= '0';
        }
        return b;
    }
}
