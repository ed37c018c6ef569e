/*
 * Turns a byte stream into BaseMsg objects, one frame per call. decodeMsg hands off to getBaseMsg,
 * which runs judgmentData to read a frame into the shared packet buffer and then copies the body
 * out. Any framing or stream failure gives null. A frame is two 0xFD bytes, a 12-byte header whose
 * last four bytes give the body length, the body, one more byte, and a closing 0x0D. Both entry
 * points are synchronized because packet and tempPacket are reused across calls.
 */
package com.galravio.bysk.socket;

import android.util.Log;

import com.galravio.bysk.utils.FormatUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Decoder
{
  String TAG = "jt808_Decoder";

  /**
   * Reused frame buffer. After a good frame it holds the body plus one trailing byte, but never
   * the delimiters, the header or the closing 0x0D.
   */
  private final ByteArray packet = new ByteArray();
  /**
   * Collects the delimiter and body bytes as they are read, including the closing 0x0D; header
   * bytes are not added. judgmentData clears it at the start of each call.
   */
  private  final  ByteArray tempPacket = new ByteArray();

  /**
   * Returns null when the stream ends, a read fails or the frame is malformed, so the caller never
   * gets a partial message.
   */
  public synchronized BaseMsg decodeMsg(InputStream inputStream) {
    return getBaseMsg(inputStream);
  }

  private boolean judgmentData2(InputStream inputStream, ByteArray msg) {
    msg.reset();
    if (tempPacket.size() > 0){
      msg.write(tempPacket.getBuf(),0,tempPacket.size());
      tempPacket.reset();
    }
    int maxLen = 1088;
    byte[] temp =  new byte[maxLen];
    int  count = 0;
    do {
      try {
        count = inputStream.read(temp);
      }  catch (IOException e) {
        e.printStackTrace();
      }
      if(count == -1) {
        Log.e(TAG, "Connection broken :" + String.format("%x", count));
        return false;
      }
      msg.write(temp,0,count);
    } while (msg.size() <= maxLen);

    return true;
  }
  /**
   * Returns true only for a complete frame. For example, a length field of 3 lets msg take 4
   * bytes, the next byte must then be 0x0D, and getBaseMsg keeps only the first 3.
   */
  private boolean judgmentData(InputStream inputStream, ByteArray msg)
  {
    msg.reset();
    tempPacket.reset();
    int data_int;
    try {
      data_int = inputStream.read();
    } catch (IOException e) {
      e.printStackTrace();
      // A failed read becomes 0, which then fails the delimiter test below as a bad byte.
      data_int = 0;
    }
    tempPacket.write(data_int);
    // Masking with 0xFF keeps -1 from matching 0xFD; the -1 case is singled out only to log a
    // broken connection.
    if ((data_int & 0xFF) != 0xFD) {
      if (data_int == -1)
      {
        Log.e(TAG, "Connection broken :" + String.format("%x", data_int)); return false;
      }
      Log.e(TAG, "Bad Delimiter byte1 :" + String.format("%x", data_int));
      return false;
    }

    try {
      data_int = inputStream.read();
    } catch (IOException e) {
      e.printStackTrace();
      data_int = -1;
    }
    tempPacket.write(data_int);
    if ((data_int & 0xFF) != 0xFD) {
      if (data_int == -1)
      {
        Log.e(TAG, "Connection broken :" + String.format("%x", data_int)); return false;
      }
      Log.e(TAG, "Bad Delimiter byte2 :" + String.format("%x", data_int));
      return false;
    }

    byte[] temp2Bytes = new byte[2];
    byte[] temp6Bytes = new byte[6];
    byte[] temp4Bytes = new byte[4];
    try {
      //头部可能分几次到达，读满为止
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      // readFully blocks until the array is full and throws EOFException if the stream ends first,
      // which makes this method return false.
      dataInputStream.readFully(temp2Bytes);
      dataInputStream.readFully(temp6Bytes);
      dataInputStream.readFully(temp4Bytes);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    //消息长度
    int len = FormatUtil.readDword(temp4Bytes);
    if (len < 0) {
      Log.e(TAG, "Bad length :" + String.format("%x", len));
      return false;
    }
    //消息体
   while (true){
     try {
       data_int = inputStream.read();
     } catch (IOException e) {
       e.printStackTrace();
       data_int = -1;
     }
     if (data_int == -1) {
       Log.e(TAG, "Connection broken :" + String.format("%x", data_int));
       return false;
     }
     tempPacket.write(data_int);
     // A 0x0D ends the frame only once len + 1 bytes are stored; an earlier 0x0D is kept as
     // ordinary body data.
     if ((data_int & 0xFF) == 0x0D) {
       if (msg.size() == len + 1) {
         break;
       }
     }
     // Once len + 1 bytes are stored, any byte other than 0x0D means the frame runs past its
     // length field.
     if (msg.size() > len) {
       Log.e(TAG, "Body exceeds length :" + String.format("%x", len));
       return false;
     }
     msg.write(data_int);
   }
    return true;
  }

  private synchronized BaseMsg getBaseMsg(InputStream inputStream)
  {
    if (!this.judgmentData(inputStream, this.packet)) {
      return null;
    }
    BaseMsg baseMsg = new BaseMsg();
    // The last stored byte is dropped, so bodyData is exactly as long as the length field says.
    baseMsg.bodyData = new byte[this.packet.size() - 1];
    System.arraycopy(this.packet.getBuf(), 0, baseMsg.bodyData, 0, baseMsg.bodyData.length);
    return baseMsg;
  }
}
