/*
 * Reads a platform text reply from a message body: the constructor decodes at once, skips the
 * first seven bytes, then reads a two-byte length and that many bytes into commandStr.
 */
package com.galravio.bysk.service;

import com.galravio.bysk.socket.BaseMsg;
import com.galravio.bysk.socket.BaseMsgWrapper;
import com.galravio.bysk.socket.Reader;

/**
 * 平台文本应答：消息体为 6 字节设备号、1 字节标志、2 字节长度和 JSON 文本
 */
public class CommandResp extends BaseMsgWrapper {

    public String commandStr;

    public CommandResp(BaseMsg msg) {
        super(msg);
        decode();
    }

    public void decode() {
        Reader rd = new Reader(this.bodyData);
        rd.readBytes(7); // 设备号和标志
        this.commandStr = rd.readString(rd.readWord());
    }
}
