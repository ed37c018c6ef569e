/*
 * A sequential cursor over a region of a byte array that reads big-endian integers, strings and
 * raw bytes, advancing past each one. The constructor fixes the region as offset up to offset +
 * len. Each read checks leftSize through verifySize, which only logs a warning and lets the read
 * go on. Callers must read fields in the order they appear in the data, because nothing moves the
 * cursor backward.
 */
package com.galravio.bysk.socket;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Reader
{
  private static final String TAG = "jt808Reader";

  private final byte[] mBuffer;

  private int mCurPos;
  /**
   * Exclusive end of the readable region; leftSize is measured against it.
   */
  private int mEndPos;

  public Reader(byte[] buffer)
  {
    this(buffer, 0, buffer.length);
  }

  public Reader(byte[] b, int offset, int len)
  {
    this.mBuffer = b;
    this.mCurPos = offset;
    this.mEndPos = (this.mCurPos + len);
  }

  public int curPos()
  {
    return this.mCurPos;
  }

  public int leftSize()
  {
    return this.mEndPos - this.mCurPos;
  }

  private void verifySize(String funcName, int size)
  {
    if (leftSize() < size)
      Log.w(TAG, funcName + " but no enough size left:" + 
        leftSize() + " < " + size);
  }

  public int readByte()
  {
    verifySize("rb", 1);
    int value = this.mBuffer[this.mCurPos] & 0xFF;
    this.mCurPos += 1;
    return value;
  }

  public int readWord()
  {
    verifySize("rw", 2);

    int value = (this.mBuffer[this.mCurPos] & 0xFF) << 8;
    value += (this.mBuffer[(this.mCurPos + 1)] & 0xFF);
    this.mCurPos += 2;
    return value;
  }

  public int readSignedWord()
  {
    verifySize("rsw", 2);
    // The cast to short sign-extends the high byte before the low byte is added. For example,
    // bytes FF FE give -256 + 254 = -2.
    int value = (short)((this.mBuffer[this.mCurPos] & 0xFF) << 8);
    value += (this.mBuffer[(this.mCurPos + 1)] & 0xFF);
    this.mCurPos += 2;
    return value;
  }

  public int readDword()
  {
    verifySize("rd", 4);

    int value = (this.mBuffer[this.mCurPos] & 0xFF) << 24;
    value += ((this.mBuffer[(this.mCurPos + 1)] & 0xFF) << 16);
    value += ((this.mBuffer[(this.mCurPos + 2)] & 0xFF) << 8);
    value += (this.mBuffer[(this.mCurPos + 3)] & 0xFF);
    this.mCurPos += 4;

    // Four bytes with the top bit set come out negative; for example, 80 00 00 00 gives
    // Integer.MIN_VALUE, which is logged and still returned.
    if (value < 0) {
      Log.w(TAG, "readDWord out-of-range: " + value);
    }
    return value;
  }

  public long readUnsignedDword()
  {
    verifySize("rud", 4);

    // Widening the first term to long keeps bytes such as FF FF FF FF as 4294967295 instead of a
    // negative int.
    long value = (long) (this.mBuffer[this.mCurPos] & 0xFF) << 24;
    value += ((this.mBuffer[(this.mCurPos + 1)] & 0xFF) << 16);
    value += ((this.mBuffer[(this.mCurPos + 2)] & 0xFF) << 8);
    value += (this.mBuffer[(this.mCurPos + 3)] & 0xFF);
    this.mCurPos += 4;

    if (value < 0L) {
      Log.w(TAG, "readUnsignedDword out-of-range: " + value);
    }
    return value;
  }

  public String readString(int len)
  {
    verifySize("rs", len);

    // Counts trailing zero bytes from the end, but at most len - 1. So a 4-byte field 'a','b',0,0
    // decodes to "ab", and an all-zero field still keeps one character.
    int zeroCount = 0;
    for (int i = 0; (i < len - 1) && 
      (this.mBuffer[(this.mCurPos + len - i - 1)] == 0); 
      ++i)
    {
      zeroCount += 1;
    }
    String str = new String(this.mBuffer, this.mCurPos, len - zeroCount, StandardCharsets.UTF_8);

    this.mCurPos += len;
    return str;
  }

  public String readLenThenString()
  {
    // The length prefix is one unsigned byte, so a string is at most 255 bytes.
    int len = readByte();
    return readString(len);
  }

  public byte[] readBytes(int len)
  {
    verifySize("rbs", len);

    byte[] bytes = new byte[len];
    System.arraycopy(this.mBuffer, this.mCurPos, bytes, 0, len);
    this.mCurPos += len;

    return bytes;
  }
}
