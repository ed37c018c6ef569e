/*
 * Reads one frame per call from a stream. A frame starts with two 253 (0xFD) bytes and ends at the
 * first 13 (0x0D) byte. The bytes between them, minus the last one, become the body of a new
 * BaseMsg. Any failure returns null.
 */
package com.galravio.bysk.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class CommDecoder
{
	String TAG = "jt808_Decoder";
	/**
	 * Reset and reused by every call; it grows past 1088 bytes when a frame is longer.
	 */
	private final ByteArray packet = new ByteArray(1088); // 一个数据包（不含起始符和结束符）


	private final ByteArray tempPacket = new ByteArray(1088); // 临时的字节数组

	public CommDecoder()
	{
	}

	// 获取消息
	public synchronized BaseMsg decodeMsg(InputStream bis)
	{
		return getBaseMsg( bis );
	}

	private boolean judgmentData(InputStream bis, ByteArray pPacket)
	{
		pPacket.reset();
		tempPacket.reset();
		int data_int = 0;//读数据
		final int ESC_BYTE = 253;//起始标志
		final int DELIMITER_BYTE = 13;//结束

		try{
			// A read error here leaves 0, which is then logged as a bad start byte.
			data_int = bis.read();
		}catch (IOException e){
			e.printStackTrace();
		}//读取第一个字节
		tempPacket.write(data_int);

		// On a bad start byte only the bytes read so far are consumed, so the next call resumes
		// scanning from the following byte.
		if ((data_int & 0xff) != ESC_BYTE)
		{
			if (data_int == -1)
				Log.e(TAG,"Connection broken :" + String.format("%x", data_int));
			else
				Log.e(TAG,"Bad Delimiter byte :" + String.format("%x", data_int));
			return false;
		}
		try{
			data_int = bis.read();
		}catch (IOException e){
			e.printStackTrace();
			data_int = -1;
		}
		tempPacket.write(data_int);
		if ((data_int & 0xff) != ESC_BYTE)//起始标志
		{
			if (data_int == -1)
			{

				Log.e(TAG,"Connection broken :" + String.format("%x", data_int));
			}
			else{
				Log.e(TAG,"Bad Delimiter byte :" + String.format("%x", data_int));
			}
			return false;
		}
		while (true)
		{
			try{
				data_int = bis.read();
			}catch (IOException e){
				e.printStackTrace();
				data_int = -1;
			}
			if (data_int == -1)
			{
				Log.e(TAG,"Connection broken :" + String.format("%x", data_int));
				return false;
			}

			tempPacket.write(data_int);
			// The end byte is not stored, so pPacket holds only the bytes between the start pair
			// and the end byte.
			if ((data_int & 0xff) == DELIMITER_BYTE)//结束
			{
				if (pPacket.size() == 0)
					Log.e(TAG,"No package data avaliable between 2 delimiter byte!");
				return true;
			}
			pPacket.write(data_int);
		}
	}

	/**
	 * The body is copied out of the shared buffer: FD FD 41 42 43 0D gives packet 41 42 43 and
	 * body 41 42, and an empty packet gives an empty body.
	 */
	private synchronized BaseMsg getBaseMsg(InputStream bis){
		BaseMsg rc;
		if (!judgmentData(bis, this.packet))
			return null;
		rc = new BaseMsg(); // 创建一个消息的实例

		// 消息体，去掉包中最后一个字节
		rc.bodyData = new byte[Math.max(this.packet.size() - 1, 0)];
		/*src  – 源数组
		srcPost – 源数组索引起始位置
		dest – 目标数组
		destPos – 目标数组索引起始位置
		length – 要复制的数组元素的数量*/
		System.arraycopy(this.packet.getBuf(), 0, rc.bodyData, 0, rc.bodyData.length);

		return rc;
	}
}
