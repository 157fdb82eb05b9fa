/*
 * Wraps one TCP socket as a Transport that sends CRLF-terminated text commands and reads line
 * replies. Host and port are set first. Then open or open(timeout) connects and wraps the socket
 * streams in buffers. writeLine, readLine and the stream getters use those buffered streams until
 * close releases them and nulls the fields. clone copies only the address, giving a fresh unopened
 * transport for another connection.
 */
package com.zensarix.recoder.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class CooCMDTransport implements Transport {

	/**
	 * Connect timeout in milliseconds used by open().
	 */
	public static final int SOCKET_CONNECT_TIMEOUT = 10000000;
	public static final int SOCKET_READ_TIMEOUT = 60000;
	private InputStream mIn;
	private OutputStream mOut;
	private Socket mSocket;
	private String	mHost;
	private int		mPort;

	public CooCMDTransport() {
		
	}
	/**
	 * The copy shares no socket or streams, so it must be opened on its own, and the original
	 * stays usable.
	 */
	public Transport clone(){
		CooCMDTransport copy = new CooCMDTransport();
		copy.mHost = mHost;
		copy.mPort = mPort;
		return copy;
	}
	
	public void setHost(String host)
	{
		mHost = host;
	}
	public void setPort(int port)
	{
		mPort = port;
	}
	
	public String getHost(){
		return mHost;
	}
	public int getPort(){
		return mPort;
	}
	
	/**
	 * Needs an open connection, since mSocket is null before open and after close.
	 */
	public void setSoTimeout(int timeout) throws SocketException {
		mSocket.setSoTimeout(timeout);
	}

	/**
	 * Each call creates a new socket and replaces the fields without closing an earlier one, so
	 * close should run before reopening.
	 */
	public void open() throws Exception {
		InetSocketAddress address = new InetSocketAddress(getHost(), getPort());
		mSocket = new Socket();
		mSocket.connect(address, SOCKET_CONNECT_TIMEOUT);
		
		mIn = new BufferedInputStream(mSocket.getInputStream(), 1024);
		mOut = new BufferedOutputStream(mSocket.getOutputStream(), 1024);
	}
	
	public void open(int timeout) throws Exception {
		InetSocketAddress address = new InetSocketAddress(getHost(), getPort());
		mSocket = new Socket();
		mSocket.connect(address, timeout);
		
		mIn = new BufferedInputStream(mSocket.getInputStream(), 512);
		mOut = new BufferedOutputStream(mSocket.getOutputStream(), 512);			
	}


	public boolean isOpen() {
		return mIn != null && mOut != null && mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
	}

	/**
	 * Each close sits in its own try, so a failure on one stream does not skip the rest. The
	 * fields are nulled afterwards, so isOpen returns false and a second close does nothing.
	 */
	public void close() {
		try {
			if(mIn != null)
			{
				mIn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(mOut != null)
			{
				mOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mSocket != null) {
				mSocket.close();
			}
			Log.d("TAG","real play socket closed============================");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIn = null;
		mOut = null;
		mSocket = null;
	}
	public InputStream getInputStream() {
		return mIn;
	}
	public OutputStream getOutputStream() {
		return mOut;
	}

	/**
	 * Reads the raw socket stream and bypasses mIn. Bytes already pulled into mIn's buffer are not
	 * seen here, so mixing the two streams can skip data.
	 */
	public InputStream getSocketInputStream() {
		InputStream in = null;
		try {
			in = mSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	public void writeLine(String command, String encoding) throws IOException {
		OutputStream w = getOutputStream();
		// Encoded with the given charset, then terminated by CR LF. The flush is needed
		// because the stream is buffered.
		byte [] bytes = command.getBytes(encoding);
		w.write(bytes);
		bytes = new byte[2];
		bytes[0] = 13;
		bytes[1] = 10;
		w.write(bytes);
		w.flush();
	}

	/**
	 * Read a line from the stream. Returns a string not including the CR
	 * LF
	 */
	public String readLine() throws IOException {
		StringBuffer buf = new StringBuffer();
		InputStream in = getInputStream();
		// Each byte becomes one char, so multi-byte text is not decoded. At end of stream it
		// returns the text read so far, possibly empty, rather than null.
		for (int i = in.read(); i != -1 && i != '\n'; i = in.read()) {
			if (i == '\r')
				continue;
			buf.append((char) i);
		}
		return (buf.toString());
	}

	@Override
	public InetAddress getLocalAddress() throws IOException {
		if (isOpen()) {
			return mSocket.getLocalAddress();
		}
		return null;
	}
}
