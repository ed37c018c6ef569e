/*
 * Callback for one received audio frame and its data type.
 */
package com.galravio.bysk.interfas;

/**
 * @desc 音频数据回调
 */
public interface OnVoiceCallBack {
    void onVoice(byte[] data, int dataType);
}
