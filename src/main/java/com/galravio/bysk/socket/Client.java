/*
 * Runs one line-based text connection on its own thread. run connects, reports the outcome through
 * the Handler, then posts each received line as a RECEIVE_DATA message until the server closes the
 * stream or the thread is interrupted. send writes a line on the same socket from any caller, and
 * close ends the read loop.
 */
package com.galravio.bysk.socket;

import android.os.Handler;
import android.os.Message;

import com.galravio.bysk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

@Deprecated
public class Client extends Thread{
    private Socket socket;
    private boolean flag = true;
    private Handler handler;
    private PrintWriter pw;
    private BufferedReader br;
    private String address;
    private int port;

    public static final int CONNECT_SUCCESS = 0, CONNECT_ERROR = 1, RECEIVE_DATA = 2;
    public final static int CONNECT_CLOSE = 5;

    public Client(Handler handler, String address, int port){
        this.handler = handler;
        this.address = address;
        this.port = port;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    public void run(){

        try {
            //连接到服务器
            socket = new Socket(address, port);
            LogUtil.i("连接服务器成功!");
            handler.sendEmptyMessage(CONNECT_SUCCESS);
            //用于向服务器写数据
            pw = new PrintWriter(socket.getOutputStream(), true);
            // 用来读取服务器返回过来的数据 ,此处会一直阻塞
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (!this.isInterrupted()){
                String line = br.readLine();
                if (line == null){
                    break;//服务器关闭了连接
                }
                dataComing(line);
            }

        } catch (IOException e) {
           System.out.println("连接服务器失败!");
            // CONNECT_ERROR is also sent when an IOException ends an already established read
            // loop, not only when connecting fails.
            handler.sendEmptyMessage(CONNECT_ERROR);
            e.printStackTrace();
        }
        finally {
            try {
                if (socket != null){
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void close(){
        this.interrupt();
        try {
            //中断不能唤醒阻塞的读取，关闭输入使 readLine 返回 null
            if (socket != null){
                socket.shutdownInput();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //向服务端发送信息
    public boolean send(String str){
        // pw is assigned only after CONNECT_SUCCESS has been sent, so a send made before run
        // reaches that point, or after a failed connect, returns false.
        if (pw != null){
            pw.println(str);
            pw.flush();
            return true;
        }
        return false;
    }
    /**
     * Each line reaches the Handler with what set to RECEIVE_DATA and the text in obj.
     */
    private void dataComing(String message) {
        System.out.println(message);
        Message m = new Message();
        m.what = RECEIVE_DATA;
        m.obj = message;
        handler.sendMessage(m);
    }
}
