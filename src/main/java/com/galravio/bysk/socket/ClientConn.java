/*
 * Keeps a reconnecting TCP session to a server. connect starts a read thread that calls doConnect.
 * doConnect opens the socket, reports status changes to the Listener, starts a send thread that
 * drains the mSendItems queue, then decodes incoming frames on the read thread until the session
 * ends. The read thread then waits reconnectTimeout seconds and tries again until stop sets mQuit.
 * Callers, the read thread and the send thread share the socket, status and queue, using this and
 * mSendItems as locks.
 */
package com.galravio.bysk.socket;

import com.blankj.utilcode.util.LogUtils;
import com.galravio.bysk.service.CommandResp;
import com.galravio.bysk.utils.FormatUtil;
import com.galravio.bysk.utils.LogUtil;
import com.galravio.bysk.utils.QuietCloser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * JT/T808的客户端连接类
 * 
 *
 */
@SuppressWarnings("unused")
public class ClientConn {
	/**
	 * 网络连接状态和数据的回调接口
	 * 
	 * 
	 */
	public interface Listener {
		/**
		 * 连接状态的改变
		 * 
		 * @param conn
		 */
		void onConnectStatus(ClientConn conn, int newStatus);

		/**
		 * 收到平台的文本数据
		 * 
		 * @param data
		 */
		void onData(String data);

		/**
		 * 收到平台音频数据
		 * 
		 * @param data
		 */
		void onVoice(byte[] data, int dataType);

		/**
		 * 收到平台视频数据
		 * 
		 * @param data
		 */
		void onVideo(byte[] data, int channelOrProgress, int dataType,
					 int codecMode /*codec*/);
	}
	
	/**
	 * 连接服务器的 host ， port以及相关超时设置
	 * 
	 * 
	 */
	public static class Configuration {
		public String host;
		public int port;
		/**
		 * Chooses the decoder in recvLoop: true reads media frames reported through onVideo and
		 * onVoice, false reads command frames reported through onData.
		 */
		public boolean isVideo = false;

		/** 是否打印发送的数据详情，默认true */
		public boolean printSendDataDetail = true;
		/** 是否打印收到的数据详情，默认false */
		public boolean printRecvDataDetail;

		/** 心跳发送间隔（秒） */
		public int heartBeatInterval = 20;
		/** 断开连接后重新连接的等待时间 (秒) */
		public int reconnectTimeout = 10;
		/** 服务器响应超时时间（秒） */
		public int serverResponseTimeout = 20;
	}

	/**
	 * Only Connected lets sendMsg queue data; doConnect passes through Connecting to Connected and
	 * always ends at DisConnected.
	 */
	public static final int DisConnected = 0; // 断开
	public static final int Connecting = 1; // 正在连接中
	public static final int Connected = 2; // 已连接

	public int getConnectStatus() {
		return mConnectStatus;
	}

	int mConnectStatus; // 连接状态

	private static final String TAG = "ClientConn"; // 日志TAG

	private int mMsgSequence = 1; // 消息流水号
	/**
	 * Starts true so connect can run; connect sets it false and only stop sets it back, which ends
	 * the send, receive and reconnect loops.
	 */
	private boolean mQuit = true; // 退出的标志
	private static int sReadThreadNumber; // 读线程的编号计数

	private byte[] commandTempData; //接收数据的剩余数据

	private Configuration mConfig; // 服务器的IP和端口号用以连接的Configuration
	private ReadThread mReadThread; // 读线程thread
	/**
	 * Queue shared with the send thread; it is also the monitor for wait/notify between doSendMsg
	 * and sendLoop.
	 */
	private final ArrayList<SendItem> mSendItems = new ArrayList<SendItem>(); // 要发送的item
	private Socket mSocket; // 连接的Socket
	private Listener mListener; //回调接口

	public ClientConn(Listener listener) {
		mListener = listener;
	}


	public Listener getListener() {
		return mListener;
	}

	/**
	 * 停止
	 */
	public void stop() {
		disconnect(true);
	}

	/**
	 * 发送消息byte[]，向服务器
	 *
	 * data 消息的消息体 (byte[])
	 * 返回0表示已加入发送队列，-1表示未连接
	 */
	public int sendMsg( byte[] data) {
		// 检查连接状态
		boolean ok;
		// Any status other than DisConnected or Connecting lets the data be queued; otherwise the
		// data is dropped and -1 returned.
		switch (mConnectStatus) {
		case DisConnected:
		case Connecting:
			ok = false;
			break;

		default:
			ok = true;
			break;
		}
		// 进行发送
		if (ok) {
			return doSendMsg(data);
		} else {
			LogUtil.w(TAG, String.format("Status %d not OK, ignore sendMsg:%s",//
					mConnectStatus, data.toString()));
			return -1;
		}

	}

	// 最终执行向服务器发送消息
	private int doSendMsg( byte[] data) {
		SendItem sendItem = new SendItem();
		sendItem.data = data;
		// notify wakes the send thread if it is waiting in sendLoop; the item would otherwise wait
		// for the next 250 ms timeout.
		synchronized (mSendItems) {
			mSendItems.add(sendItem);
			mSendItems.notify();
		}
		return 0;
	}

	/**
	 * 初始化，传递相关的参数
	 */
	public void connect(Configuration cfg) {
		//是否已经连接上
		synchronized (this) {
			// A second connect without stop in between throws; after stop, connect can be called
			// again with a new configuration.
			if (!mQuit) {
				throw new RuntimeException("Already called connect!");
			}
			mQuit = false;
			mConfig = cfg;
		}
		//清除数据发送队列
		synchronized (mSendItems) {
			mSendItems.clear();
		}

		synchronized (this) {
			//开启连接线程
			if (mReadThread != null) {
				// An old read thread, if any, is told to quit so it stops reconnecting once its
				// current session ends.
				mReadThread.quit();
			}
			mReadThread = new ReadThread();
			mReadThread.start();
		}
	}

	/**
	 * 发起连接
	 */
	private void doConnect(String host, int port) {
		// Runs on the read thread and blocks in recvLoop for the whole session; every exit goes
		// through finally, which closes the streams, clears mSocket and reports DisConnected.
		InputStream is = null;
		OutputStream os = null;
		try {
			LogUtil.i(TAG, "Start connect to " + host + ':' + port + "...");
			//设置连接状态，进行连接回调
			mConnectStatus = Connecting;
			mListener.onConnectStatus(this, mConnectStatus);
			//开启socket连接
			this.mSocket = new Socket(host, port);
			this.mSocket.setTcpNoDelay(true);
			//获取读写流
			os = mSocket.getOutputStream();
			is = mSocket.getInputStream();
			// Items queued before the socket was open are discarded, so each session starts with
			// an empty queue.
			synchronized (this.mSendItems) {
				this.mSendItems.clear();
			}
			//正常情况下，进入连接状态
			LogUtil.i(TAG, "Connect to " + host + ':' + port + " OK!");
			//设置连接状态，进行连接回调
			mConnectStatus = Connected;
			mListener.onConnectStatus(this, mConnectStatus);
			//开启socket写数据的线程，发送缓存队列中的数据
			final OutputStream osArgs = os;
			// The send thread lives for one session: when sendLoop ends or throws, it calls
			// disconnect(false) and closes the socket, while the read thread keeps its reconnect
			// loop.
			new Thread(new Runnable() {
				public void run() {
					try {
						sendLoop(osArgs, host, port);
					} catch (SocketException e) {
						if (mSocket != null) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						disconnect(false);
					}
					LogUtil.i(TAG, Thread.currentThread().getName()
							+ " thread exited");
				}
			}, "808Send").start();
			//开启线程读取数据
			recvLoop(is);
		} catch (SocketException e) {
			if (mConnectStatus <= Connected || this.mSocket != null) {
				LogUtil.w(TAG, "socket error" + e);
			}
		} catch (Exception recvError) {
			LogUtil.w(TAG, "recvError" + recvError);
			recvError.printStackTrace();
		} finally {
			mConnectStatus = DisConnected;
			synchronized (this) {
				QuietCloser.close(mSocket, is, os);
				mSocket = null;
			}
			mListener.onConnectStatus(this, mConnectStatus);
		}
	}


	//写数据的循环
	private void sendLoop(OutputStream os, String host, int port) throws IOException {
		//判断是否关闭连接
		while (!mQuit && mSocket != null) {
			SendItem item;
			//等待发送队列中的数据，等待期间释放锁资源
			synchronized (mSendItems) {
				try {
					// The timed wait lets the loop recheck mQuit and mSocket even when nothing is
					// queued.
					mSendItems.wait(250);
				} catch (InterruptedException ignore) {
				}
				if (mSendItems.isEmpty()) {
					item = null;
				} else {
					item = mSendItems.remove(0);
				}
			}
			if (item == null) {
				continue;
			}
			//写数据，出错时抛出，由发送线程断开连接（读线程随后重新连接）
			os.write(item.data);
			os.flush();
		}
	}
	// 截取自定义长度的子数组
	private byte[] subBytes(byte[] src, int begin, int count) {
		// Copies count bytes starting at begin; src must hold at least begin + count bytes.
		byte[] bs = new byte[count];
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}

	//读数据的循环
	private void recvLoop(InputStream is/* 不应该调用close */) throws Exception {
		//使用缓冲输入流读取
		BufferedInputStream bis = new BufferedInputStream(is);
		// Each decoder keeps its own buffers, so one of each is made per session and reused for
		// every frame.
		Decoder decoder = new Decoder();
		CommDecoder commDecoder = new CommDecoder();
		while (!mQuit) {
			if(mConfig.isVideo){
				//读取数据
				BaseMsg msg = decoder.decodeMsg(bis);
				VideoResp videoResp = new VideoResp(msg);
				if(videoResp.videoByte.length > 0){
					//分割视频和音频数据
					int dataTypeProgress = 0;
					// Channels above 127 report timestamp / 1000 in place of the channel; for
					// example, a timestamp of 65000 gives 65.
					if(videoResp.channel > 127){
						// dataType 3 goes to onVideo, 5 to onVoice, and any other type to onVideo
						// unchanged.
						if (videoResp.dataType == 3) {
							// Bytes 2 and 3 hold a little-endian count. When count * 2 + 4 equals
							// the payload length, the first 4 bytes are stripped: 0xA0 0x00 gives
							// 160 * 2 + 4 = 324, so a 324-byte payload is passed on as its last
							// 320 bytes. A payload of any other length is passed whole.
							int len = ((videoResp.videoByte[2] & 0xff) + ((videoResp.videoByte[3] & 0xff) << 8)) * 2 + 4;
							if(len == videoResp.videoByte.length){
								dataTypeProgress = (int)( videoResp.timestamp/ 1000 );
								mListener.onVideo(subBytes(videoResp.videoByte, 4,
										videoResp.videoByte.length - 4), dataTypeProgress, videoResp.dataType, videoResp.encodeFormat);
							}else{
								dataTypeProgress = (int)( videoResp.timestamp/ 1000 );
								mListener.onVideo( videoResp.videoByte,  dataTypeProgress, videoResp.dataType,videoResp.encodeFormat );
							}
						}else if(videoResp.dataType == 5){
							int len = ((videoResp.videoByte[2] & 0xff) + ((videoResp.videoByte[3] & 0xff) << 8)) * 2 + 4;
							if(len == videoResp.videoByte.length){
								mListener.onVoice(subBytes(videoResp.videoByte, 4,
										videoResp.videoByte.length - 4), videoResp.encodeFormat);
							}else{
								mListener.onVoice( videoResp.videoByte ,videoResp.encodeFormat );
							}
						}else {
							dataTypeProgress = (int)( videoResp.timestamp/ 1000 );
							mListener.onVideo(videoResp.videoByte, dataTypeProgress, videoResp.dataType, videoResp.encodeFormat);
						}
					}else{
						// Same split as above, but the channel itself is passed as
						// channelOrProgress.
						if (videoResp.dataType == 3) {
							int len = ((videoResp.videoByte[2] & 0xff) + ((videoResp.videoByte[3] & 0xff) << 8)) * 2 + 4;
							if(len == videoResp.videoByte.length){
								mListener.onVideo(subBytes(videoResp.videoByte, 4,
										videoResp.videoByte.length - 4), videoResp.channel, videoResp.dataType, videoResp.encodeFormat);
							}else{
								mListener.onVideo( videoResp.videoByte,   videoResp.channel, videoResp.dataType,videoResp.encodeFormat );
							}
						}else if(videoResp.dataType == 5){
							int len = ((videoResp.videoByte[2] & 0xff) + ((videoResp.videoByte[3] & 0xff) << 8)) * 2 + 4;
							if(len == videoResp.videoByte.length){
								mListener.onVoice(subBytes(videoResp.videoByte, 4,
										videoResp.videoByte.length - 4), videoResp.encodeFormat);
							}else{
								mListener.onVoice( videoResp.videoByte ,videoResp.encodeFormat );
							}
						}else {
							mListener.onVideo(videoResp.videoByte, videoResp.channel, videoResp.dataType, videoResp.encodeFormat);
						}
					}
				}

			}else{
				//读取数据
				BaseMsg msg = commDecoder.decodeMsg(bis);
				// Only a non-empty command string is reported; the loop then reads the next frame.
				CommandResp commandResp = new CommandResp(msg);
				if(commandResp.commandStr.length() > 0){
					mListener.onData( commandResp.commandStr );
				}
			}
		}
	}


	/**
	 * quit=true stops for good by setting mQuit and ending the read thread. quit=false only closes
	 * the socket and clears the queue, leaving mQuit false so the read thread's reconnect loop
	 * continues.
	 */
	private void disconnect(boolean quit/* 是否彻底退出 */) {
		LogUtil.i(TAG, "disconnect :" + quit);
		synchronized (this) {
			if (quit) {
				mQuit = true;
				if(mReadThread != null){
					mReadThread.quit();
					mReadThread = null;
				}
			}
			commandTempData = null;
			Socket socket = this.mSocket;
			// Clearing mSocket under the lock also makes the mSocket check in sendLoop fail.
			this.mSocket = null;
			QuietCloser.close(socket);
			notifyAll();
		}
		synchronized (this.mSendItems) {
			// Pending items are dropped and the send thread is woken so it sees the closed state
			// at once.
			this.mSendItems.clear();
			this.mSendItems.notifyAll();
		}
	}

	//切割拼接在一起的多条json数据
	private void splitString(String str) {
		if (!str.contains("}{")) {
			mListener.onData( str );
		}else{
			String[] arr = str.split("\\}\\{");
			String tempStr;
			for(int i = 0; i < arr.length; i++){
				tempStr = arr[i];
				if( i == 0 ){
					tempStr += "}";
				}else if( i == arr.length - 1){
					tempStr = "{" + tempStr;
				}else {
					tempStr = "{" + tempStr + "}";
				}
				mListener.onData( tempStr );
			}

		}
		
	}

	/**
	 * 拆包分帧
	 * @param data
	 */
	private void splitByte( byte[] data){
		if( data == null) return;

		byte[] realData;
		//拼接数据
		if( commandTempData != null){
			//合并上一次缓存的数据
			realData = new byte[ data.length + commandTempData .length];
			System.arraycopy(commandTempData, 0, realData, 0, commandTempData.length);
			System.arraycopy(data, 0, realData, commandTempData.length, data.length);
		}else{
			realData = new byte[ data.length];
			System.arraycopy(data, 0, realData, 0, data.length);
		}
		byte [] bytes = null;
		//重置
		commandTempData = null;

		//解析数据
		if( ( realData [0] & 0xFF ) == 253  &&  ( realData [1] & 0xFF ) == 253 && realData.length > 10){
			//校验长度值
			int len = FormatUtil.byteToInt(realData[9],realData[10]);
			int len1 = len + 13;
			if(len1 > realData.length){
				//字节数不够，全部保存
				commandTempData = new byte[ realData.length];
				System.arraycopy(realData, 0, commandTempData, 0, realData.length);
				return;
			}
			if(len1 < realData.length ){
				//字节数大于，进行分组
				bytes = new byte[ len1];
				commandTempData = new byte[realData.length - len1];
				System.arraycopy(realData, 0, bytes, 0, len1);
				System.arraycopy(realData, len1, commandTempData, 0, realData.length - len1);
			}else if( len1 == realData.length ){
				//相等，整包处理
				bytes = new byte[ realData.length ];
				System.arraycopy(realData, 0, bytes, 0, realData.length);
			}

			if( bytes != null){
				//截取json
				int index = 11;
				byte[] bs = new byte[ len];
				System.arraycopy(bytes, index, bs, 0, len);
				String str = new String(bs);
				//进行响应
				mListener.onData( str );

				//输出日志
				if(commandTempData != null){
					LogUtils.d( "剩余数据量:" + commandTempData .length);
				}
				LogUtils.i("接收到数据:" + str);
			}
		}else{
			commandTempData = new byte[ realData.length ];
			System.arraycopy(realData, 0, commandTempData, 0, realData.length);
		}
	}

	/**
	 * One queued write; its bytes are written as they are, with no framing added.
	 */
	static final class SendItem {
		byte[] data;
	}

	// 读线程
	private final class ReadThread extends Thread {
		private int mThreadNumber = sReadThreadNumber++;
		private boolean mThreadExit;

		ReadThread() {
			super("808Read");
		}

		public void quit() {
			LogUtil.d(TAG, "read thread quit called");
			// The flag ends the loop only after the current doConnect returns; notifyAll cuts
			// short a reconnect wait already in progress.
			mThreadExit = true;
			synchronized (this) {
				notifyAll();//唤醒等待重新连接的线程
			}
		}

		public void run() {
			LogUtil.i(TAG, Thread.currentThread().getName() + " threadName "
					+ mThreadNumber + " enter");
			// Each pass runs one full session. Both flags are checked again before the wait, so a
			// stop during the session ends the loop without the delay.
			while (!ClientConn.this.mQuit && !this.mThreadExit) {
				// 只要mThreadExit和mQuit都为false就持续重连
				ClientConn.this.doConnect(mConfig.host, mConfig.port);
				// 释放锁，等待重新连接时间
				if (!ClientConn.this.mQuit && !this.mThreadExit) {
					synchronized (this) {
						LogUtil.i(TAG, "retry connect after "
								+ mConfig.reconnectTimeout + " secs " );
						try {
							// Waits reconnectTimeout seconds (10 gives 10000 ms), or less if quit
							// notifies; a value of 0 makes wait(0) block until notified.
							this.wait(mConfig.reconnectTimeout * 1000);
						} catch (InterruptedException ignore) {
						}
					}
				}
			}
			LogUtil.i(TAG, Thread.currentThread().getName() + " thread "
					+ mThreadNumber + " exited as quited");
		}
	}
}
