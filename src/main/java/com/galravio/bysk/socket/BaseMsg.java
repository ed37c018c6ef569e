/*
 * Holds message body bytes; copying shares the source's array rather than cloning it.
 */
package com.galravio.bysk.socket;

/**
 * 代表一条即将发送的消息，或收到并解码后的消息
 */
public class BaseMsg
{
	public byte[] bodyData;	//消息体数据

	public BaseMsg()
	{
	}

	/**
	 * from是要复制的对象
	 */
	protected BaseMsg(BaseMsg from)
	{
		this.bodyData = from.bodyData;
	}
}
