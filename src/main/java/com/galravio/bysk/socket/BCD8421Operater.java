/*
 * Converts between packed BCD byte arrays, where each byte carries two decimal digits in its high
 * and low nibbles, and digit strings.
 */
package com.galravio.bysk.socket;

/**
 * 8421码的转换。
 * 
 */
public class BCD8421Operater {

	/**
	 * BCD 转 String 类型
	 */
	public static String bcd2String(byte[] bytes) {
		//BCD码就是将两个数字合成一个字节数据表示，每个字节对应两位数字
		StringBuilder temp = new StringBuilder(bytes.length * 2);
		// Each byte gives two digits, high nibble first, so {0x01,0x23} gives "0123", returned as
		// "123". Only one leading zero is dropped, and an empty array throws on substring.
		for (int i = 0; i < bytes.length; i++) {
			//高4位：bit7,bit6,bit5,bit4 ，进行右移4位
			temp.append((bytes[i] & 0xf0) >>> 4);
			//低4位：bit3,bit2,bit1,bit0， 与上0x0f
			temp.append(bytes[i] & 0x0f);
		}
		//去掉开头的一个0
		return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp
				.toString().substring(1) : temp.toString();
	}

	/**
	 * String 转 BCD
	 */
	public static byte[] string2Bcd(String asc) {
		int len = asc.length();		
		// Odd-length input gets a leading zero so the digits pair up: "123" becomes "0123" and
		// packs to {0x01,0x23}.
		if ((len & 1) == 1/*&1的值等价于&0x01，结果为1则是奇数，结果为0则是偶数*/)
			asc = "0" + asc;
		int mBbLen = asc.length();
		byte[] bbt = new byte[mBbLen / 2];
		byte[] mBt;
		mBt = asc.getBytes();
		for (int p = 0; p < bbt.length; p++) {
			bbt[p] = (byte) (ascII2Bcd(mBt[2 * p]) << 4 | ascII2Bcd(mBt[2 * p + 1]));
		}

		return bbt;
	}
	
	/**
	 *  String 转 BCD -- 帮助函数
	 */
	private static byte ascII2Bcd(byte asc) {

		if ((asc >= '0') && (asc <= '9'))
			return (byte) (asc - '0');
		else if ((asc >= 'A') && (asc <= 'F'))
			return (byte) (asc - 'A' + 10);
		else if ((asc >= 'a') && (asc <= 'f'))
			return (byte) (asc - 'a' + 10);
		else
			return (byte) (asc - 48);
	}
}
