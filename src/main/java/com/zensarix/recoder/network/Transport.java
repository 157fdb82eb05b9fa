/*
 * Abstracts a host/port link that carries bytes, with open and close, a read timeout, raw streams
 * and line-based text I/O, so callers can use or copy a link without knowing its implementation.
 */
package com.zensarix.recoder.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public interface Transport extends Cloneable {

    //服务器IP
    public String getHost();

    //服务器端口
    public int getPort();

    //服务器IP
    public void setHost(String strHost);

    //服务器端口
    public void setPort(int nPort);

    //多大超时时间
    public void setSoTimeout(final int timeout) throws SocketException;

    //返回本地地址IP
    public InetAddress getLocalAddress() throws IOException;

    //打开链路
    public void open() throws Exception;

    //关闭链路
    public void close();

    //返回是否打开链路
    public boolean isOpen();

    //返回write流
    public OutputStream getOutputStream();

    //返回read流
    public InputStream getInputStream();

    //读字符串
    public String readLine() throws IOException;

    //写字符串
    public void writeLine(final String sText, final String charsetName)
            throws IOException;

    /**
     * Narrows Object.clone to a public method returning Transport, so a copy needs no cast and no
     * CloneNotSupportedException handling.
     */
    public Transport clone();
}
