/*
 * Growable byte buffer whose getBuf returns the live backing array; only its first size() bytes
 * hold written data.
 */
package com.galravio.bysk.socket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 长度可变的字节数组，可直接访问内部缓冲区
 */
public class ByteArray extends ByteArrayOutputStream
{
	public ByteArray()
	{
		super();
	}

	public ByteArray(int size)
	{
		super(size);
	}


	public byte[] getBuf()
	{
		return buf;
	}

	public void printByte(PrintStream ps) {
	}
}
