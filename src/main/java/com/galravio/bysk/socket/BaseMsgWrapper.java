/*
 * Base for message views built by sharing an existing message's body.
 */
package com.galravio.bysk.socket;

/**
 * 消息包装类的基类，从已有消息复制数据
 */
public class BaseMsgWrapper extends BaseMsg
{

	protected BaseMsgWrapper(BaseMsg from)
	{
		super(from);
	}

}
