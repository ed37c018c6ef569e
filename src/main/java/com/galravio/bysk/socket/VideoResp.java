/*
 * Parses a BaseMsg body into video frame fields, in a fixed order, through Reader. The body holds
 * five one-byte fields, an 8-byte timestamp and an 8-byte id, and all remaining bytes are video
 * data. Decoding runs in the constructor, so every field is set once the object exists.
 */
package com.galravio.bysk.socket;

import com.galravio.bysk.utils.FormatUtil;

import java.util.Arrays;

public class VideoResp extends BaseMsgWrapper {

    /**
     * Placeholder id of eight zero bytes, shared by all instances until decode replaces it.
     */
    private static final byte[] zeroTimes = new byte[8];

    public int channel;
    public int dataType;
    public int encodeFormat;
    public int resolution;
    public int bitType;
    public long timestamp;
    public byte[] multimediaId;
    public byte[] videoByte;

    public VideoResp(BaseMsg msg) {
        super(msg);
        this.multimediaId = zeroTimes;
        decode();
    }
    public void decode(){
        Reader rd = new Reader(this.bodyData);
        this.channel = rd.readByte();
        this.dataType = rd.readByte();
        this.encodeFormat = rd.readByte();
        this.resolution = rd.readByte();
        this.bitType = rd.readByte();
        this.timestamp = FormatUtil.byteToLong(rd.readBytes(8));
        this.multimediaId = rd.readBytes(8);
        // The header takes 21 bytes, so a 1021-byte body leaves 1000 bytes of video.
        this.videoByte = rd.readBytes(rd.leftSize());
    }

    /**
     * Leaves videoByte out of the text.
     */
    @Override
    public String toString() {
        return "VideoResp{" +
                ", channel=" + channel +
                ", dataType=" + dataType +
                ", encodeFormat=" + encodeFormat +
                ", resolution=" + resolution +
                ", bitType=" + bitType +
                ", timestamp=" + timestamp +
                ", multimediaId=" + Arrays.toString(multimediaId) +
                '}';
    }
}
