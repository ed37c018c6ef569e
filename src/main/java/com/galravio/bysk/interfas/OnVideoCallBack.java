package com.galravio.bysk.interfas;

/**
 * @desc 视频数据回调
 */
public interface OnVideoCallBack {
    /**
     * @param channelOrProgress 通道号，回放时为进度（秒）
     */
    void onVideo(byte[] data, int channelOrProgress, int dataType, int codecMode);
}
