/*
 * Client side of an XML-over-socket command protocol for a recording device. Each public command
 * opens a fresh CooCMDTransport to the stored host and port, writes one XML message with a head
 * (version and numeric id) and a body, often reads the reply from the same connection, and closes
 * it. Private serializer methods build the requests, and pull-parser methods turn replies into
 * DeviceInfo, DeviceStatusInfo or BrowserItem objects. Recording downloads stream binary data
 * through VideoData, which keeps its parse state in instance fields and splits frames into a video
 * file and a .g726 audio file. Most errors are printed and become false, null or a partly filled
 * result rather than being thrown.
 */
package com.zensarix.recoder.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.av.FrameInfo_t;
import com.zensarix.recoder.av.H264Utils;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.util.ActionModeUtils;
import com.zensarix.recoder.util.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances hold no open connection between calls; only the download parser fields below carry
 * state from one call to the next.
 */
public class ClientCommand {
	
	/**
	 * Values sent as the type element of file requests. sendDownloadFile switches its head id to
	 * 1006 when an item's type equals 2, the value of FILE_TYPE_ALL, and getFile always sends
	 * FILE_TYPE_VIDEO.
	 */
	public static final int FILE_TYPE_VIDEO = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_ALL = 2;

	public static final int ALARM_FILE_TYPE_ALL = 0;
	public static final int ALARM_FILE_TYPE_ALARM = 1;
	
	/**
	 * Every public command opens a new CooCMDTransport to this address and port, so one connection
	 * carries exactly one request and at most one reply.
	 */
	private String mServerAddress;		
	private int mPort;

	/**
	 * Only stores the target; no connection is made until a command runs.
	 */
	public ClientCommand(String serverAddress,int port){
		super();
		this.mServerAddress = serverAddress;
		this.mPort = port;		
	}
	
	/**
	 * Writes a real-play request with head id 1001 to a stream the caller already owns, with
	 * channel fixed at 1 and type at 0. A types value of 1 selects stream 1 and every other value
	 * stream 0; play true sends action 1 and false sends action 0. The stream is flushed but not
	 * closed, so the caller can go on reading or writing. Serializer errors are printed and not
	 * rethrown.
	 */
	public static void sendRealPlayCmd(OutputStream outputStream, boolean play,
			int types) {
		String action = "0";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1001");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "chn");
					serializer.text("1");
					serializer.endTag(null, "chn");

					serializer.startTag(null, "type");
					serializer.text("0");
					serializer.endTag(null, "type");

					serializer.startTag(null, "stream");
					if (types == 1) { // 次码流
						serializer.text("1");
					} else {
						serializer.text("0");
					}
					serializer.endTag(null, "stream");

					if (play == true) {
						action = "1";
					}

					serializer.startTag(null, "action");
					serializer.text(action);
					serializer.endTag(null, "action");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			// Both flushes are needed: the serializer writes into the PrintWriter, whose buffered
			// writer holds the bytes until pw.flush pushes them to the stream. Without it the
			// request could stay in memory while the caller waits for a reply.
			serializer.flush();
			pw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 获取设备信息
	 */
	private final int INFO_SYS = 0;
	/**
	 * With INFO_SYS above, these are the section codes that paserDeviceInfo stores in curType
	 * while it is inside the matching section element.
	 */
	private final int INFO_IMAGE = 1;
	private final int INFO_SENSOR = 2;
	private final int INFO_DISK = 3;
	private final int INFO_WIFI = 4;
	private final int INFO_FORMAT = 5;
	private final int INFO_BL_KEY = 6;
	
	/**
	 * Walks the whole reply and copies the text of each known tag into retInfo, wherever the tag
	 * sits in the tree; a tag that appears twice keeps the later value. A null retInfo is replaced
	 * by a new DeviceInfo, so the parse itself never returns null. XML and I/O errors stop parsing
	 * and return what was filled so far, but a non-numeric value in a numeric tag throws
	 * NumberFormatException out of this method, which sendGetDeviceInfoCommand turns into a null
	 * result.
	 */
	private DeviceInfo xmlPullParserGetDeviceInfo( InputStream in,
			DeviceInfo retInfo) {
		
		if(retInfo == null){
			retInfo = new DeviceInfo();
		}
		
		try {
			Log.d("TAG", "get xmlPullParserGetDeviceInfo :");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if ("hwversion".equals(nodeName)) {
						retInfo.hwversion = parser.nextText();
					} else if ("swversion".equals(nodeName)) {
						retInfo.swversion = parser.nextText();
					} else if ("mcuversion".equals(nodeName)) {
						retInfo.mcuversion = parser.nextText();
					} else if ("devid".equals(nodeName)) {
						retInfo.devid = parser.nextText();
						// An empty devid element is stored as the literal text "null", so later
						// code finds a non-empty value.
						if(TextUtils.isEmpty(retInfo.devid)){
							retInfo.devid= "null";
							Log.d("TAG", "devid is null!");
						}
					} else if ("voltage".equals(nodeName)) {
						retInfo.voltage = Integer.valueOf(parser.nextText());
					} else if ("temperature".equals(nodeName)) {
						retInfo.temperature = Integer.valueOf(parser.nextText());
					} else if ("acc".equals(nodeName)) {
						retInfo.acc = parser.nextText();
					} else if ("lock".equals(nodeName)) {
						retInfo.lock = parser.nextText();
					} else if ("iostatus".equals(nodeName)) {
						retInfo.iostatus = parser.nextText();
					} else if ("gsensor".equals(nodeName)) {
						retInfo.gsensor = parser.nextText();
					} else if ("gps".equals(nodeName)) {
						retInfo.gps = parser.nextText();
					} else if ("center1".equals(nodeName)) {
						retInfo.center1 = parser.nextText();
					} else if ("center2".equals(nodeName)) {
						retInfo.center2 = parser.nextText();
					} else if ("G4".equals(nodeName)) {
						retInfo.G4 = parser.nextText();
					} else if ("WIFI".equals(nodeName)) {
						retInfo.WIFI = parser.nextText();
					} else if ("DevType".equals(nodeName)) {
						retInfo.DevType = parser.nextText();
					} else if ("VChnCount".equals(nodeName)) {
						retInfo.VChnCount = Integer.valueOf(parser.nextText());
					} else if ("AChnCount".equals(nodeName)) {
						retInfo.AChnCount = Integer.valueOf(parser.nextText());
					} else if ("InCount".equals(nodeName)) {
						retInfo.InCount = Integer.valueOf(parser.nextText());
					} else if ("OutCount".equals(nodeName)) {
						retInfo.OutCount = Integer.valueOf(parser.nextText());
					} else if ("SerialCount".equals(nodeName)) {
						retInfo.SerialCount = Integer.valueOf(parser.nextText());
					} else if ("DiskCount".equals(nodeName)) {
						retInfo.DiskCount = Integer.valueOf(parser.nextText());
					} else if ("AuthRst".equals(nodeName)) {
						retInfo.AuthRst = parser.nextText();
					} else if ("DiskArry".equals(nodeName)) {
						retInfo.DiskArry = parser.nextText();
					}
									
					break;
				case XmlPullParser.END_TAG:

					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;

				}
				// nextText has already moved the parser to the end tag of the element it read, so
				// this next() continues with whatever follows that element.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retInfo;
	}
	
	/*
	 * 下载单个文件
	 */
	public boolean downloadFiles(BrowserItem item,
			int store,ActionModeUtils.OnProgessListener onprogessListener,String localName) {
		// Downloads one remote file over a single connection: the request is written, then the
		// same connection's input goes to xmlPullParserDownload, whose boolean becomes the result.
		// store 1 with a non-empty localName saves the streamed frames to local files; store 0
		// with a listener only follows result codes. Any exception gives false, and the transport
		// is closed in every case.
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		boolean result = false;
		try {
			tr.open();
			sendDownloadFile(tr.getOutputStream(),item,store);
			result = xmlPullParserDownload(tr.getInputStream(),item,onprogessListener,localName,store);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
		return result;
	}
	
	/**
	 * Fixed-size working buffer for VideoData. Incoming bytes are appended after mTotalLen and
	 * parsed from mCurPos, and the unparsed tail is moved back to index 0 between rounds. A call
	 * carrying more bytes than the free space is taken in several rounds by VideoData's outer
	 * loop.
	 */
	byte[] mBuffer =  new byte[1843200];	

	/**
	 * Read position inside mBuffer where the next header search or body write starts.
	 */
	int mCurPos;
	
	/**
	 * Returns a new array holding len bytes copied from mBuffer starting at mCurPos; mCurPos is
	 * not advanced, so repeated calls return the same bytes.
	 */
	private byte[] getData(int len){
		byte[] ret = new byte[len];
		System.arraycopy(mBuffer, mCurPos, ret, 0, len);
		return ret;		
	}
		
	/**
	 * Count of valid bytes in mBuffer, counted from index 0.
	 */
	int mTotalLen;
	/**
	 * Gate for VideoData: while false it returns at once and its inner loop stops.
	 * xmlPullParserDownload sets it true before its read loop and false after the stream ends.
	 */
	boolean isPlaying = false;
	
	int mCurFindFlag = 0; // 0 invalid; 2 audio; 1 video; 10 other;
	/**
	 * Byte count of the current frame body (frame_len from the header, less 4 for audio) and how
	 * much of it has been written or skipped so far; the frame is finished when the second reaches
	 * the first.
	 */
	int mNeedWriteLen = 0;
	int mHaveWriteLen = 0;
	/**
	 * frame_type of the current frame, copied from pFrameInfo: 3 is routed as audio, other values
	 * above 2 are skipped, and values of 2 or below are treated as video.
	 */
	int mCurFrameType = 0;
	/**
	 * Filled by H264Utils.getOurDefineTailEx with the header fields of the frame just found, and
	 * reused for every frame.
	 */
	FrameInfo_t pFrameInfo = new FrameInfo_t();
	
	/**
	 * Demultiplexes one chunk of the download stream. Each frame starts with a header of
	 * H264Utils.FRAMEHEADSIZE bytes located by getOurDefineTailEx, and its body is written to out
	 * for video, to out2 for audio, or dropped. A frame may span any number of calls, so the
	 * position, frame type and remaining length live in fields and survive between calls. Only the
	 * first totleLen bytes of data are used. synchronized keeps two callers from interleaving on
	 * those shared fields, and a write error on either stream is printed while the bytes still
	 * count as consumed.
	 */
	public synchronized void VideoData(byte[] data,int totleLen, OutputStream out,OutputStream out2){

		if(!isPlaying){
			return;
		}
		
		int nCurReceiveLen = totleLen;
		int nLeftLen = 0;
		//if has data to receive
		while(nCurReceiveLen > 0){
			
			// Copies no more than the free space in mBuffer. Example: with mTotalLen at 1,843,000
			// and a 1000-byte chunk, 200 bytes go in now and the remaining 800 in the next round,
			// after the inner loop has consumed and compacted the buffer.
			nLeftLen = (nCurReceiveLen > (mBuffer.length - mTotalLen)) ? (mBuffer.length - mTotalLen) : nCurReceiveLen;
			// The source offset totleLen - nCurReceiveLen skips the part of data already copied in
			// earlier rounds.
			System.arraycopy(data, totleLen - nCurReceiveLen, mBuffer, mTotalLen, nLeftLen);
			mTotalLen += nLeftLen;
			nCurReceiveLen -= nLeftLen;
						
			// Consumes as much buffered data as possible; the loop ends only at the break below,
			// after the tail has been moved to the front.
			while(isPlaying){
							
				int nLeft = mTotalLen - mCurPos;
				// Stops when fewer than 56 bytes remain and no frame body is pending, or when
				// nothing remains at all; with a frame in progress, a short remainder is still
				// written below instead of waiting. Example: mCurPos 1000, mTotalLen 1030 and no
				// pending frame move the 30 bytes to index 0, set mTotalLen to 30, and the next
				// chunk is appended after them.
				if(nLeft < 56 && (mCurFindFlag == 0 || nLeft == 0)){			
					// keep the unparsed tail at the start of the buffer; a frame's body is written as far as it is buffered
					mTotalLen = nLeft;
					if(nLeft > 0){
						System.arraycopy(mBuffer, mCurPos, mBuffer, 0, nLeft);		
					}
					mCurPos = 0;					
					break;
				}
				
				if(mCurFindFlag == 0){	
					if(mTotalLen - mCurPos >= 56){
						
						// Searches the unparsed range and returns the header's position as an
						// index into mBuffer, filling pFrameInfo; a negative value means no header
						// was found.
						int nTailPos = H264Utils.getOurDefineTailEx(mBuffer, mCurPos, mTotalLen - mCurPos, pFrameInfo);									
						
						if(nTailPos < 0){	
							// With no header found, everything except the last FRAMEHEADSIZE bytes
							// is dropped, and those bytes stay for the next search so a header cut
							// off at the end of this chunk can still be matched once the rest
							// arrives. Example: mCurPos 0 and mTotalLen 5000 move mCurPos to 5000
							// - FRAMEHEADSIZE.
							mCurPos += mTotalLen - mCurPos - H264Utils.FRAMEHEADSIZE;	
							continue;
						}
						
						mNeedWriteLen = pFrameInfo.frame_len;
						mHaveWriteLen = 0;
						
						mCurFrameType = pFrameInfo.frame_type;
						// The body starts right after the header.
						mCurPos = nTailPos + H264Utils.FRAMEHEADSIZE;
						
						if(mCurFrameType == 3){	// 音频数据	
							mCurFindFlag = 2;
							// Audio skips the first 4 bytes of its body and takes them off the
							// length, so a 164-byte audio body writes 160 bytes to out2.
							mCurPos += 4;
							mNeedWriteLen -= 4;
						}else if(mCurFrameType > 2){ 	// 其他类型没有处理
							Log.d("TAG_INFO", pFrameInfo.frame_type + ", " + pFrameInfo.frame_chn + ", " + pFrameInfo.frame_len + ";");
							// Other types get flag 10: their bodies are consumed by the write step
							// without being written, which keeps the stream aligned on the next
							// header.
							mCurFindFlag = 10;
						}else{	//  视频
							mCurFindFlag = 1;
						
							// Looks for an H.264 start code in the buffered bytes after the
							// header; the result is compared with nTailPos below, so it is an
							// index into mBuffer as well.
							int nStartCodePos = H264Utils.getH264Header(mBuffer, mCurPos, mTotalLen - mCurPos);	
							
							if(nStartCodePos < 0){	
								// no start code: the frame is passed over like other types
								mCurFindFlag = 10;
								continue;
							}
							
							// A start code more than FRAMEHEADSIZE bytes past the header's
							// position means bytes lie between the header and the start code. This
							// branch skips at most FRAMEHEADSIZE of them from mCurPos, bounded by
							// the frame length and by what is buffered, and the write step then
							// writes the rest of the frame from the new mCurPos.
							if(nStartCodePos - nTailPos > H264Utils.FRAMEHEADSIZE ){
								// the skipped bytes count towards frame_len
								mHaveWriteLen = Math.min(H264Utils.FRAMEHEADSIZE, Math.min(mNeedWriteLen, mTotalLen - mCurPos));
								mCurPos += mHaveWriteLen;
								continue;
							}else{
								// Otherwise writing starts at the start code itself.
								mCurPos = nStartCodePos;										
							}
								
						}
					}
				}
				
				// Write step for a frame in progress: the amount is the smaller of what is
				// buffered and what the frame still needs. Example: a 1000-byte frame with 600
				// bytes buffered writes 600 now; the next chunk supplies the remaining 400, after
				// which the flag returns to 0 and the next header is searched.
				if(mCurFindFlag > 0 && (mCurFindFlag==2 || mCurFindFlag==1 || mCurFindFlag == 10)){
					int nCanReadLen = mTotalLen -  mCurPos;
					int nNeedLen = mNeedWriteLen - mHaveWriteLen;
					if(nNeedLen < nCanReadLen){
						nCanReadLen = nNeedLen;
					}
					if(mCurFindFlag == 1){
						try {
							out.write(mBuffer, mCurPos, nCanReadLen);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(mCurFindFlag == 2){
						// 对于audio 文件先生成g726文件
						try {
							out2.write(mBuffer, mCurPos, nCanReadLen);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Skipped type-10 bodies advance here too, so they are consumed exactly like
					// written ones.
					mCurPos += nCanReadLen;
					mHaveWriteLen += nCanReadLen;
					// Once the frame's byte count is reached, the parser goes back to searching
					// for the next header.
					if(mHaveWriteLen >= mNeedWriteLen){
												
						mNeedWriteLen = 0;	
											
						mCurFindFlag = 0;	
					}
				}			
			}	
		}
			
	}
	
	/**
	 * Reads the download reply in one of two modes chosen by store. With store 1 and a non-empty
	 * localName the raw stream is fed to VideoData, video going to a tmp_ file beside localName
	 * and audio to a tmp_ .g726 file, and both are renamed into place at the end. With store 0 and
	 * a listener the reply is XML whose result values are reported as progress out of 100. Any
	 * other combination, or an exception, returns false.
	 */
	private boolean xmlPullParserDownload( InputStream in,BrowserItem fileItem,
			ActionModeUtils.OnProgessListener onprogessListener,String localName, int store) {
		if(store == 1 && !TextUtils.isEmpty(localName)){
			
			byte[] buf= new byte[1024 * 1024];
			DataInputStream dint = null;
			FileOutputStream out =null;
			FileOutputStream outg726 =null;
			File fileConvert = new File(localName);
			File fileg726 = new File(localName+".g726");
			
			// Both outputs share this parent directory, so once it exists the temp files below can
			// be created.
			if(!fileConvert.getParentFile().exists()){
				fileConvert.getParentFile().mkdirs();
			}
			
			if(!fileg726.getParentFile().exists()){
				fileg726.getParentFile().mkdirs();
			}
			
			// Data goes to temporary names first, so the file at localName only appears after the
			// whole stream has been received.
			File file = new File(fileConvert.getParentFile(),"tmp_" + FileUtils.getFileNameWithoutMimeType(fileConvert));
			File fileg7261 = new File(fileg726.getParentFile(),"tmp_" + FileUtils.getFileNameWithoutMimeType(fileg726) +".g726");
			
			try {
				int len = 0;
				dint = new DataInputStream(in);					
				out = new FileOutputStream(file);
				outg726 = new FileOutputStream(fileg7261);
				int total = 0;
				Log.d("TAG", "开始接收数据...");
				// nothing left from an earlier download on this instance
				mTotalLen = 0;
				mCurPos = 0;
				mCurFindFlag = 0;
				// VideoData does nothing until this is set.
				isPlaying = true;
				
				// read returns -1 when the device closes the connection, which ends the loop;
				// VideoData consumes each chunk completely before buf is refilled.
				while ((len = dint.read(buf, 0, 1024*1024)) > 0) {
					this.VideoData(buf, len, out, outg726);
					
					total += len;
					
					// Progress is reported in thousands of bytes: after 2,500,000 bytes of a
					// 10,000,000-byte item the listener gets 2500 of 10000. The total counts raw
					// stream bytes, frame headers included.
					if (onprogessListener != null) {
						onprogessListener.onProgessChanged(total / 1000,
								(int) fileItem.getSize() / 1000);
					}
				}
				
				// Stops VideoData from parsing further data on this instance until the next
				// download sets it again.
				isPlaying = false;
				Log.d("TAG", "完成接收");
				
				boolean result = false;
				// An empty output leaves its temp file in place and its final name absent. The
				// result combines both renames: with video and audio both present, both renames
				// must succeed; with audio only the result is false, because result is still false
				// when the && is evaluated, though the audio rename still runs as the left
				// operand; with video only, the video rename decides.
				if(file.length() > 0){
					result = file.renameTo(fileConvert);
				}
				if(fileg7261.length() > 0){
					result = fileg7261.renameTo(fileg726) && result;
				}

				return result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These closes run on success, on failure and after the return above alike;
				// closing dint also closes the transport's input stream that it wraps.
				try {
					if (out != null) {
						out.close();
					}
					if(outg726 != null){
						outg726.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (dint != null) {
					try {
						dint.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(store == 0 && onprogessListener != null){
			// Each result element goes to the listener as it arrives, so several values can drive
			// a progress display. The method returns true only when the last value seen is exactly
			// 100, and false when none arrived.
			try {
				int result = 0;

				Log.d("TAG", "get xmlPullParserDelete :");
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory
						.newInstance();
				pullParserFactory.setNamespaceAware(true);
				XmlPullParser parser = pullParserFactory.newPullParser();
				parser.setInput(in, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();
						if("result".equals(nodeName)){
							result = Integer.valueOf(parser.nextText());						
							onprogessListener.onProgessChanged(result, 100);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				return result == 100 ?true:false;

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Builds the download request: head id 1006 for items of type 2 and 1004 for the rest, then
	 * the item's type, the store value and its remote path. The store value sent here is the same
	 * one xmlPullParserDownload uses to choose how to read the reply, so the two always agree.
	 */
	private void sendDownloadFile(OutputStream outputStream,BrowserItem item,int store) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					if(item.getType() == 2){
						serializer.text("1006");
					}else{
						serializer.text("1004");
					}
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(item.getType()));
					serializer.endTag(null, "type");

					serializer.startTag(null, "store");
					serializer.text(String.valueOf(store));
					serializer.endTag(null, "store");

					serializer.startTag(null, "file");
					serializer.text(item.getPath());
					serializer.endTag(null, "file");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 删除多个文件
	 */
	public boolean deleteFiles(List<BrowserItem> fileList,
			int mimeType) {
		// Deletes a batch of remote files with one request on one connection; true only when the
		// reply carries a result of 0. Exceptions, including a non-numeric result, give false.
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		boolean result = false;
		try {
			tr.open();
			sendDeleteFiles(tr.getOutputStream(),fileList,mimeType);
			result = xmlPullParserDelete(tr.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
		return result;
	}
	
	/**
	 * Returns at the first result element: true when its value is 0 and false for any other
	 * number. A reply without a result element, or an XML or I/O error, also gives false. Unlike
	 * the store 0 mode of xmlPullParserDownload, which treats 100 as success, here success is 0.
	 */
	private boolean xmlPullParserDelete( InputStream in) {
		try {
			int result = -1;

			Log.d("TAG", "get xmlPullParserDelete :");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if("result".equals(nodeName)){
						result = Integer.valueOf(parser.nextText());
						return result == 0 ?true:false;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return false;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes head id 1005, the shared mimeType, a count equal to fileList.size() and then one file
	 * element per item in list order. An empty list still sends a message with count 0 and no file
	 * elements.
	 */
	private void sendDeleteFiles(OutputStream outputStream,List<BrowserItem> fileList,int mimeType) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1005");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(mimeType));
					serializer.endTag(null, "type");
					
					serializer.startTag(null, "count");
					serializer.text(String.valueOf(fileList.size()));
					serializer.endTag(null, "count");
					
					for(int i=0;i<fileList.size();i++){						
						serializer.startTag(null, "file");
						BrowserItem item = fileList.get(i);
						serializer.text(item.getPath());
						serializer.endTag(null, "file");
					}
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 获取设备信息
	 */
	public DeviceInfo sendGetDeviceInfoCommand(DeviceInfo retInfo,int type) {
		// Asks for device information of the given type and parses the reply into retInfo, or into
		// a new DeviceInfo when retInfo is null. The open call passes 2200, where most other
		// commands use the no-argument form. Any exception, including a bad number in the reply,
		// makes the result null, so callers cannot count on getting their own object back.
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		try {
			tr.open(2200);
			sendGetDeviceInfoCommand(tr.getOutputStream(),type);
			retInfo = xmlPullParserGetDeviceInfo(tr.getInputStream(),retInfo);
		} catch (Exception e) {
			e.printStackTrace();
			retInfo = null;
		} finally {
			tr.close();
		}
		return retInfo;
	}
	
	/**
	 * Request with head id 1015 and the requested type in the body.
	 */
	private void sendGetDeviceInfoCommand(OutputStream outputStream,int type) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1015");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(type));
					serializer.endTag(null, "type");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists remote files for one channel, file type and alarm filter between two times given in
	 * milliseconds. Returns null when the connection or parsing throws; otherwise the list built
	 * by xmlPullParserGetFileRet, which is empty when the reply holds no file elements.
	 */
	public ArrayList<BrowserItem> sendGetFileListCommand(long startTime,long endTime,int mimeType,int alarmType,int chn) {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		ArrayList<BrowserItem> retList = null;
		try {
			tr.open();
			sendGetFileListCommand(tr.getOutputStream(),startTime,endTime,mimeType,alarmType,chn);
			retList = xmlPullParserGetFileRet(tr.getInputStream());			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
		return retList;
	}

	/**
	 * Triggers a capture with upload off and closes straight away without reading any reply, so
	 * the caller learns nothing about the outcome.
	 */
	public void sendCaptureCommand() {
		Log.d("TAG", "send capture  cmd");
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		try {
			tr.open();
			sendCaptureCmd(tr.getOutputStream(), false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
	}
	
	/**
	 * Triggers a capture with upload on, reads the captured file's remote path from the reply,
	 * then fetches the file over a second connection into saveDic under item.getName(). Nothing is
	 * fetched when the reply has no filepath, the path is empty, or the name would resolve outside
	 * saveDic. The first connection is closed before the second is opened.
	 */
	public void sendCaptureCommandAndSaveFile(File saveDic) {
		Log.d("TAG", "send sendCaptureCommandAndSaveFile  cmd");
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);

		BrowserItem item = null;
		try {
			tr.open();
			sendCaptureCmd(tr.getOutputStream(), true);
			item = xmlPullParserCaptureRet(tr.getInputStream());			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
				
		if(item != null){
			File desFile = null;
			if(!TextUtils.isEmpty(item.getPath())){
				if(!saveDic.exists()){
					saveDic.mkdirs();
				}
				desFile =  new File(saveDic,item.getName());
				if(!isInsideDirectory(saveDic, desFile)){
					Log.d("TAG", "invalid capture file name: " + item.getName());
					return;
				}
				//将文件copy回本地
				getFileContent(item.getPath(), desFile);				
			}			
		}		
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first. The separator
	 * appended to the base keeps sibling names from matching: with dir /data/cap, /data/cap/a.jpg
	 * passes, while /data/capture/a.jpg and /data/cap/../a.jpg fail. A file equal to dir itself
	 * also fails, and an IOException while resolving gives false.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends a file as a device upgrade: the content is read once only to count its bytes,
	 * reopened, and then a header with filesize and filename is written, followed by the raw bytes
	 * on the same connection. The size has to be known before the header, which is why the content
	 * is read twice. A null uri does nothing. No reply is read; progress goes to the listener as a
	 * percentage.
	 */
	public void sendUpgradeDeviceCmd(Context context,Uri uri,String name,ActionModeUtils.OnProgessListener onprogessListener) {
		Log.d("TAG", "send upgrade device  cmd");
		
		if(uri != null){		
			CooCMDTransport tr = new CooCMDTransport();
			tr.setHost(mServerAddress);
			tr.setPort(mPort);
			
			InputStream in=null;
			try {			
				in = getInputStream(context,uri);
				// available() may count only part of the file, so the size is found by reading it once
				long size = 0;
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					size += n;
				}
				// The first stream is fully consumed, so it is closed and a fresh one is opened
				// for the actual send.
				in.close();
				in = getInputStream(context,uri);
				tr.open();			
				sendUpgradeCmd(tr.getOutputStream(),size,name);
				// sendFileContent closes the DataOutputStream wrapping this stream, which also
				// closes the stream passed in, so this call must come last on the connection.
				sendFileContent(tr.getOutputStream(),in,size,onprogessListener);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
				tr.close();
			}
		}
		
	}

	/**
	 * Opens content: URIs through the ContentResolver and file: URIs as a plain file path,
	 * matching the scheme without regard to case. A null uri or any other scheme returns null. A
	 * missing file or unreadable content throws, which is why the method declares Exception.
	 */
	public InputStream getInputStream(Context context,Uri uri) throws Exception{
		InputStream is = null;
		if(uri == null){
			return null;
		}
		String scheme = uri.getScheme();
		if(scheme.equalsIgnoreCase("content")){ //归属于Android设备上作为文本存储的系统文件与用户自有文件
			ContentResolver resolver = context.getContentResolver();
			is = resolver.openInputStream(uri);
		}else if(scheme.equalsIgnoreCase("file")){
			String path = uri.getPath();
			is = new FileInputStream(path);
		}
		
		return is;
	}
	
	/**
	 * Copies in to outputStream in reads of up to 1024 bytes, flushing after each write, and
	 * reports progress as a percentage of len. sendLen * 100 is computed in long, so large files
	 * do not overflow before the division: 1,500,000 of 3,000,000 bytes gives 50. A len of 0 or
	 * less turns progress off. All errors are printed, not thrown.
	 */
	private void sendFileContent(OutputStream outputStream, InputStream in,long len,ActionModeUtils.OnProgessListener onprogessListener) {
		try {
			DataOutputStream dout = null;
			try {
				dout = new DataOutputStream(outputStream);
				byte[] buf = new byte[1024];
				int packetLen = 0;
				long sendLen = 0;
				while ((packetLen = in.read(buf, 0, 1024)) > 0) {
					sendLen += packetLen;
					dout.write(buf, 0, packetLen);
					dout.flush();
					if (onprogessListener != null && len > 0) {
						onprogessListener.onProgessChanged((int)(sendLen * 100 / len) , 100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing dout also closes outputStream, so nothing more can be sent on this
				// connection afterwards.
				if (dout != null) {
					try {
						dout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/**
		 * Upgrade header with head id 1013. filesize is the count measured by
		 * sendUpgradeDeviceCmd, and the raw bytes follow immediately after this message on the
		 * same stream.
		 */
		private void sendUpgradeCmd(OutputStream outputStream,long len,String name) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlSerializer serializer = factory.newSerializer();
				PrintWriter pw = new PrintWriter(outputStream);
				serializer.setOutput(pw);
				serializer.startDocument("utf-8", false);
				serializer.startTag(null, "message");
				{
					serializer.startTag(null, "head");
					{
						serializer.startTag(null, "version");
						serializer.text("1.1.1.1");
						serializer.endTag(null, "version");

						serializer.startTag(null, "id");
						serializer.text("1013");
						serializer.endTag(null, "id");
					}
					serializer.endTag(null, "head");

					serializer.startTag(null, "body");
					{			
						serializer.startTag(null, "filesize");
						serializer.text(String.valueOf(len));
						serializer.endTag(null, "filesize");
						
						serializer.startTag(null, "filename");
						serializer.text(name);
						serializer.endTag(null, "filename");
						
					}

					serializer.endTag(null, "body");
				}
				serializer.endTag(null, "message");
				serializer.endDocument();
				serializer.flush();
				pw.flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Reads the cache limit from preferences, 500 when unset, and compares it with
	 * FileUtils.getAllCacheFileSize. When the cache has reached or passed the limit it sends
	 * LOCAL_ACTION_FILE_CACHE_LARGE as a local broadcast and returns false. Example: a limit of
	 * 500 with a total of 500 gives false, with 499 true. The two numbers are compared as they
	 * stand, so they must use the same unit.
	 */
	public static boolean canSaveFile(Context context){		
		int fileLimitSize =context. getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(
				"app_cache_file_max_size", 500);
		if (fileLimitSize <= FileUtils.getAllCacheFileSize(context)) {
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(new Intent(Config.LOCAL_ACTION_FILE_CACHE_LARGE));
			return false;
		}	
		return true;
	}
	
	/**
	 * Sends the getfile command in the attribute form and returns the transport's input stream
	 * unread. Nothing here closes the transport, so the caller takes over the stream. Connection
	 * errors are thrown to the caller rather than printed.
	 */
	public InputStream sendGetFileCommand(String path) throws Exception {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
		
		tr.open();

		setGetFileTestCommand(tr.getOutputStream(), path);
		return tr.getInputStream();
	}

	/**
	 * Fetches one remote file with the message-form request and writes the reply bytes to saveFile
	 * through saveFile(InputStream, File). The connection is closed afterwards whatever happens.
	 */
	public void getFileContent(String filePath , File saveFile) {		
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
		
		try {			
				tr.open();
				getFile(tr.getOutputStream(),filePath);
				saveFile(tr.getInputStream(), saveFile);		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
				tr.close();			
		}
	}
	
	/**
	 * Streams the reply into a tmp_ file beside saveFile in reads of up to 1024 bytes and renames
	 * it to saveFile only when something was received. An empty reply leaves an empty temp file
	 * and no saveFile. The parent directory must already exist, since nothing here creates it.
	 */
	private void saveFile(InputStream in,File saveFile) {
		byte[] buf= new byte[1024];
		DataInputStream dint = null;
		FileOutputStream out =null;
		File file = new File(saveFile.getParentFile(),"tmp_" + FileUtils.getFileNameWithoutMimeType(saveFile));
		try {
			int len = 0;
			dint = new DataInputStream(in);					
			out = new FileOutputStream(file);				
			Log.d("TAG", "开始接收数据...");
			while ((len = dint.read(buf, 0, 1024)) > 0) {
				out.write(buf, 0, len);
				out.flush();
			}
			Log.d("TAG", "完成接收");
			if(file.length() > 0){
				file.renameTo(saveFile);				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dint != null) {
				try {
					dint.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes a one-line request in the attribute form: a cmd element with op getfile holding a
	 * file element whose path attribute is filename, followed by a line break from println.
	 */
	private void setGetFileTestCMD(OutputStream outputStream,
			String filename) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "cmd");
			serializer.attribute(null, "op", "getfile");

			serializer.startTag(null, "file");
			serializer.attribute(null, "path", filename);
			serializer.endTag(null, "file");

			serializer.endTag(null, "cmd");
			serializer.endDocument();
			serializer.flush();
			pw.println();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message-form file request with head id 1004, always with type FILE_TYPE_VIDEO whatever the
	 * file is.
	 */
	private void getFile(OutputStream outputStream, String filename) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1004");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(FILE_TYPE_VIDEO));
					serializer.endTag(null, "type");

					serializer.startTag(null, "file");
					serializer.text(filename);
					serializer.endTag(null, "file");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same attribute-form getfile request as setGetFileTestCMD; this is the one sendGetFileCommand
	 * uses.
	 */
	private void setGetFileTestCommand(OutputStream outputStream,
			String filename) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "cmd");
			serializer.attribute(null, "op", "getfile");

			serializer.startTag(null, "file");
			serializer.attribute(null, "path", filename);
			serializer.endTag(null, "file");

			serializer.endTag(null, "cmd");
			serializer.endDocument();
			serializer.flush();
			pw.println();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attribute-form list request: an empty cmd element with op getfilelist, followed by a line
	 * break.
	 */
	private void sendGetFileListTestCMD(OutputStream outputStream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "cmd");
			serializer.attribute(null, "op", "getfilelist");

			serializer.endTag(null, "cmd");
			serializer.endDocument();
			serializer.flush();
			pw.println();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * File list request with head id 1003. Times arrive in milliseconds and are sent in whole
	 * seconds by integer division, so a begin of 12,345,999 ms is sent as 12345.
	 */
	private void sendGetFileListCommand(OutputStream outputStream,long begin,long end,int mimeType,int alarmType,int chn) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1003");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{		
					serializer.startTag(null, "chn");
					serializer.text(String.valueOf(chn));
					serializer.endTag(null, "chn");
					
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(mimeType));
					serializer.endTag(null, "type");
					
					serializer.startTag(null, "alarm");
					serializer.text(String.valueOf(alarmType));
					serializer.endTag(null, "alarm");
					
					serializer.startTag(null, "starttime");
					serializer.text(String.valueOf(begin / 1000));
					serializer.endTag(null, "starttime");
					
					serializer.startTag(null, "endtime");
					serializer.text(String.valueOf(end / 1000));
					serializer.endTag(null, "endtime");
					
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the list from file elements: a BrowserItem is created at each file start tag, filled
	 * by the name (as path), size, date and filetype elements that follow, and added at the file
	 * end tag. The list is created at START_DOCUMENT, so a reply with no file elements gives an
	 * empty list. Non-numeric date or filetype values throw out of this method to
	 * sendGetFileListCommand, which then returns null.
	 */
	private ArrayList<BrowserItem> xmlPullParserGetFileRet( InputStream in) {
		BrowserItem item = null;
		ArrayList<BrowserItem> arraList = null;
		try {
			Log.d("TAG", "get xmlPullParserGetFileRet :");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					arraList = new ArrayList<BrowserItem>();
					break;
				case XmlPullParser.START_TAG:					
					String nodeName = parser.getName();
					// The checks are separate ifs rather than else-if, but each tag name can match
					// only one of them.
					if (nodeName.equals("file")) {
						item = new BrowserItem();	
					}
					if(nodeName.equals("name")){
						item.setPath(parser.nextText());
					}
					if(nodeName.equals("size")){
						item.setSize(parser.nextText());
					}
					if(nodeName.equals("date")){
						item.setDate(Long.valueOf(parser.nextText()));
					}
					if(nodeName.equals("filetype")){
						item.setType(Integer.valueOf(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("file")) {
						arraList.add(item);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("TAG", "parse end" + arraList.size());
		return arraList;
	}
	/**
	 * Parses the same file, name, size, date and filetype layout as xmlPullParserGetFileRet,
	 * following the same rules.
	 */
	private ArrayList<BrowserItem> TestPullparserGetFileRet( InputStream in) {
		BrowserItem item = null;
		ArrayList<BrowserItem> arraList = null;
		try {
			Log.d("TAG", "get xmlPullParserGetFileRet :");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					arraList = new ArrayList<BrowserItem>();
					break;
				case XmlPullParser.START_TAG:					
					String nodeName = parser.getName();
					if (nodeName.equals("file")) {
						item = new BrowserItem();
					}
					if(nodeName.equals("name")){
						item.setPath(parser.nextText());
					}
					if(nodeName.equals("size")){
						item.setSize(parser.nextText());
					}
					if(nodeName.equals("date")){
						item.setDate(Long.valueOf(parser.nextText()));
					}
					if(nodeName.equals("filetype")){
						item.setType(Integer.valueOf(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("file")) {
						arraList.add(item);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("TAG", "parse end" + arraList.size());
		return arraList;
	}

	/**
	 * DOM parse of the attribute-form list: each child of the root must carry a count attribute
	 * and contain file elements with mimetype and path attributes, and each file becomes a
	 * BrowserItem with its path and mime type set. count is only logged, next to the real number
	 * of children. Parser and I/O errors give null, as does a document without a root element.
	 */
	private ArrayList<BrowserItem> TestparserGetFileRet( InputStream in) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		NodeList nl = null;
		Node node;
		ArrayList<BrowserItem> arraList = new ArrayList<BrowserItem>();
		try {
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			String op = root.getAttribute("op");

			nl = root.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				String count = node.getAttributes().getNamedItem("count")
						.getNodeValue();
				Log.d("TAG", "file count = " + count);
				NodeList nlFile = node.getChildNodes();
				Log.d("TAG", "file real count: " + nlFile.getLength());
				for (int j = 0; j < nlFile.getLength(); j++) {
					Node currentFile = nlFile.item(j);
					Node mimeType = currentFile.getAttributes().getNamedItem("mimetype");
					String type = mimeType.getNodeValue();
					Node name = currentFile.getAttributes().getNamedItem("path");
					String path = name.getNodeValue();
					BrowserItem browserItem = new BrowserItem();
					browserItem.setPath(path);
					browserItem.setMimeType(type);
					arraList.add(browserItem);
				}
			}
			return arraList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Capture request with head id 1002 for channel 1 with store 1; upload and uptype are both 1
	 * when upload is true and both 0 otherwise.
	 */
	private void sendCaptureCmd(OutputStream outputStream,boolean upload) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1002");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "chn");
					serializer.text("1");
					serializer.endTag(null, "chn");
					
					serializer.startTag(null, "store");
					serializer.text("1");
					serializer.endTag(null, "store");

					serializer.startTag(null, "upload");
					if(upload){
						serializer.text("1");
					}else{
						serializer.text("0");
					}
					serializer.endTag(null, "upload");

					serializer.startTag(null, "uptype");
					if(upload){
						serializer.text("1");
					}else{
						serializer.text("0");
					}
					serializer.endTag(null, "uptype");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a BrowserItem whose path is the text of the filepath element. If several appear the
	 * last one wins; with none, or after an XML or I/O error before one is read, the result is
	 * null.
	 */
	private BrowserItem xmlPullParserCaptureRet(InputStream in) {
		BrowserItem item = null;
		try {
			Log.d("TAG", "start xmlPullParserCaptureRet");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("filepath")) {
						item = new BrowserItem();
						item.setPath(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("TAG", "parse end: " + item);
		return item;
	}

	/**
	 * Reads settings of the given type into retInfo. The connected flag is set true once the
	 * request is written and false on any exception; in that case the method returns null, though
	 * retInfo itself was updated, so callers can still read the flag from their own object. Number
	 * errors in the reply also land in the catch and mark the device as disconnected.
	 */
	public DeviceStatusInfo getDeviceInfo(DeviceStatusInfo retInfo,
			int type) {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
		try {
			tr.open();
			sendGetDeviceInfoCMD(tr.getOutputStream(), type);
			retInfo.setDeviceConnected(true);
			retInfo = paserDeviceInfo(tr.getInputStream(), retInfo);
			return retInfo;
		} catch (Exception e) {
			retInfo.setDeviceConnected(false);
			e.printStackTrace();
		} finally {
			tr.close();
		}
		return null;
	}

	/**
	 * Settings request with head id 1010 and the wanted type.
	 */
	private void sendGetDeviceInfoCMD(OutputStream outputStream, int type) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1010");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(type));
					serializer.endTag(null, "type");
				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tracks which settings section the parser is in: a section's start tag sets curType, its end
	 * tag resets it to -1, and child tags are read only for the current section. Example: imageset
	 * containing quality 3 sets deviceImageInfo.quality to 3, while a quality tag outside imageset
	 * is ignored. Flag values of 0 become false and any other number true. wifiset and formatop
	 * set a section but no fields are read for them here. XML and I/O errors stop parsing and
	 * return what was filled.
	 */
	private DeviceStatusInfo paserDeviceInfo(InputStream instream,
			DeviceStatusInfo retInfo) {
		try {

			Log.d("TAG", " paserDeviceInfo :" + retInfo);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(instream, "utf-8");
			int eventType = parser.getEventType();
			int curType = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if(nodeName.equals("sysinfo")){
						curType = INFO_SYS;
					}else if(nodeName.equals("imageset")){
						curType = INFO_IMAGE;
					}else if(nodeName.equals("gsensorset")){
						curType = INFO_SENSOR;
					}else if(nodeName.equals("diskset")){
						curType = INFO_DISK;
					}else if(nodeName.equals("wifiset")){
						curType = INFO_WIFI;
					}else if(nodeName.equals("formatop")){
						curType = INFO_FORMAT;
					}else if(nodeName.equals("keyset")){
						curType = INFO_BL_KEY;
					}
					
					//System info
					if(curType == INFO_SYS){
						if (nodeName.equals("sn")) {
							retInfo.deviceInfo.sn = parser.nextText();
						} 
						if (nodeName.equals("devtype")) {
							retInfo.deviceInfo.devType = parser.nextText();
						} 
						if (nodeName.equals("hwversion")) {
							retInfo.deviceInfo.hwVersion = parser.nextText();
						} 
						if (nodeName.equals("swversion")) {
							retInfo.deviceInfo.swVersion = parser.nextText();
						} 
						if (nodeName.equals("releasedate")) {
							retInfo.deviceInfo.releaseDate = parser.nextText();
						}
						
					}else if(curType == INFO_IMAGE){
						
						if (nodeName.equals("mainres")) {
							retInfo.deviceImageInfo.mainRes = Integer.parseInt(parser.nextText());
						} 
						if (nodeName.equals("subres")) {
							retInfo.deviceImageInfo.subRes = Integer.parseInt(parser.nextText());
						} 
						if (nodeName.equals("quality")) {
							retInfo.deviceImageInfo.quality = Integer.parseInt(parser.nextText());
						}
						if (nodeName.equals("enctype")) {
							retInfo.deviceImageInfo.encType = Integer.parseInt(parser.nextText());
						}
						if (nodeName.equals("timeosd")) {
							retInfo.deviceImageInfo.isTimeODSOpen = (Integer.parseInt(parser.nextText()) == 0 ? false:true);
						}
						if (nodeName.equals("userosd")) {
							retInfo.deviceImageInfo.userODS = parser.nextText();
						}
						
					}else if(curType == INFO_SENSOR){
						if (nodeName.equals("enable")) {
							retInfo.gSensorInfo.enabled = (Integer.parseInt(parser.nextText())== 0 ? false:true);
						} 
						if (nodeName.equals("level")) {
							retInfo.gSensorInfo.level = Integer.parseInt(parser.nextText());
						} 
					}else if(curType == INFO_DISK){

						if (nodeName.equals("overwrite")) {
							retInfo.diskSetInfo.isOverWrite = (Integer.parseInt(parser.nextText()) == 0 ? false:true);
						} 

						if (nodeName.equals("packtime")) {
							retInfo.diskSetInfo.packageTime = Integer.parseInt(parser.nextText());
						} 						
						
						if (nodeName.equals("recordmode")) {
							retInfo.diskSetInfo.recoderMode = Integer.parseInt(parser.nextText());
						} 
						if (nodeName.equals("audioswitch")) {
							retInfo.diskSetInfo.enableAudio = (Integer.parseInt(parser.nextText()) == 0 ? false:true);
						}
						
					}else if(curType == INFO_BL_KEY){

						if (nodeName.equals("mode")) {
							retInfo.mBLKeyInfo.keyAction = (Integer.parseInt(parser.nextText()));
						} 
						if (nodeName.equals("recordtime")) {
							retInfo.mBLKeyInfo.videoLength = (Integer.parseInt(parser.nextText()));
						} 
						if (nodeName.equals("photocount")) {
							retInfo.mBLKeyInfo.captionSize = (Integer.parseInt(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					
					// Closing any section tag clears curType, even one nested inside a different
					// section.
					String tag = parser.getName();
					if(tag.equals("sysinfo")){
						curType = -1;
					}else if(tag.equals("imageset")){
						curType = -1;
					}else if(tag.equals("gsensorset")){
						curType = -1;
					}else if(tag.equals("diskset")){
						curType = -1;
					}else if(tag.equals("wifiset")){
						curType = -1;
					}else if(tag.equals("formatop")){
						curType = -1;
					}else if(tag.equals("keyset")){
						curType = -1;
					}
					
					break;
				case XmlPullParser.END_DOCUMENT:
					break;

				default:
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("TAG", "parse end");
		return retInfo;
	}
	

	/**
	 * Follows getDeviceInfo for live status: the open call passes 500, the request body is empty,
	 * and a failure marks info disconnected and returns null.
	 */
	public DeviceStatusInfo.StatusInfo getDeviceStatusInfo(DeviceStatusInfo.StatusInfo info) {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
		try {
			tr.open(500);
			sendGetStatusInfoCMD(tr.getOutputStream());
			info.setDeviceConnected(true);
			info = paserStatusInfo(tr.getInputStream(),info);
			return info;
		} catch (Exception e) {
			info.setDeviceConnected(false);
			e.printStackTrace();
		} finally {
			tr.close();
		}
		return null;
	}

	/**
	 * Status request with head id 1009 and an empty body.
	 */
	private void sendGetStatusInfoCMD(OutputStream outputStream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1009");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies record and diskstatus as booleans (0 false, anything else true) and diskspace,
	 * usespace and volate as integers, wherever those tags appear; a non-numeric value throws out
	 * to getDeviceStatusInfo.
	 */
	private DeviceStatusInfo.StatusInfo paserStatusInfo(InputStream instream, DeviceStatusInfo.StatusInfo status) {
		try {
			Log.d("TAG", " paserStatusInfo :");
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(instream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if(nodeName.equals("record")){
						status.isRecord = (Integer.parseInt(parser.nextText()) == 0 ? false:true);
					}
					if(nodeName.equals("diskstatus")){
						status.isDiskExist = Integer.parseInt(parser.nextText()) == 0 ? false:true;
					}
					if(nodeName.equals("diskspace")){
						status.diskSize = Integer.parseInt(parser.nextText());
					}
					if(nodeName.equals("usespace")){
						status.diskUsed = Integer.parseInt(parser.nextText());
					}
					if(nodeName.equals("volate")){
						status.battery = Integer.parseInt(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;

				default:
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("TAG", "parse end");
		return status;
	}
	
	/**
	 * Writes one settings update and closes without reading a reply.
	 */
	public void sendSetDeviceInfo(DeviceStatusInfo info,int type) {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
	
		try {
			tr.open();
			sendSetDeviceInfoCMD(tr.getOutputStream(), type , info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
	}

	/**
	 * Settings update with head id 1011, where type selects which block is appended. The checks
	 * run in a fixed order, disk, image, sensor, the literal 3 for time, then key, so if two
	 * sub-objects share a type value the first match wins, and a type matching none sends only the
	 * type element.
	 */
	private void sendSetDeviceInfoCMD(OutputStream outputStream,int type,DeviceStatusInfo info) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1011");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text(String.valueOf(type));
					serializer.endTag(null, "type");
					
					if(type == info.diskSetInfo.type){
						addDiskSetSettings(serializer,info.diskSetInfo);
					}else if(type == info.deviceImageInfo.type){
						addDeviceImageSettings(serializer,info.deviceImageInfo);
					}else if(type == info.gSensorInfo.type){
						addSensorSettings(serializer,info.gSensorInfo);
					}else if(type == 3){
						addTimeSettings(serializer);
					}else if(type == info.mBLKeyInfo.type){
						addBLKeyActionSettings(serializer ,info.mBLKeyInfo);
					}

				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Booleans go out as 1 or 0, the form paserDeviceInfo reads back as false or true.
	 */
	private void addDiskSetSettings(XmlSerializer serializer, DeviceStatusInfo.DiskSetInfo info) {
		try {
			serializer.startTag(null, "diskset");
			
				serializer.startTag(null, "overwrite");
				serializer.text(String.valueOf((info.isOverWrite == true ? 1:0)));
				serializer.endTag(null, "overwrite");
				
				serializer.startTag(null, "packtime");
				serializer.text(String.valueOf(info.packageTime));
				serializer.endTag(null, "packtime");
				
				serializer.startTag(null, "recordmode");
				serializer.text(String.valueOf(info.recoderMode));
				serializer.endTag(null, "recordmode");
				
				serializer.startTag(null, "audioswitch");
				serializer.text(String.valueOf((info.enableAudio == true ? 1:0)));
				serializer.endTag(null, "audioswitch");
				
			serializer.endTag(null, "diskset");
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Writes mainres, quality, enctype, timeosd as 1 or 0, and the userosd text inside imageset.
	 */
	private void addDeviceImageSettings(XmlSerializer serializer, DeviceStatusInfo.DeviceImageInfo info) {
		try {
			serializer.startTag(null, "imageset");
				
				serializer.startTag(null, "mainres");
				serializer.text(String.valueOf(info.mainRes));
				serializer.endTag(null, "mainres");
				
				serializer.startTag(null, "quality");
				serializer.text(String.valueOf(info.quality));
				serializer.endTag(null, "quality");
				
				serializer.startTag(null, "enctype");
				serializer.text(String.valueOf(info.encType));
				serializer.endTag(null, "enctype");
				
				serializer.startTag(null, "timeosd");
				serializer.text(String.valueOf((info.isTimeODSOpen? 1:0)));
				serializer.endTag(null, "timeosd");
				
				serializer.startTag(null, "userosd");
				serializer.text(info.userODS);
				serializer.endTag(null, "userosd");
				
			serializer.endTag(null, "imageset");
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Writes keyAction, videoLength and captionSize under the mode, recordtime and photocount tags
	 * that paserDeviceInfo reads.
	 */
	private void addBLKeyActionSettings(XmlSerializer serializer, DeviceStatusInfo.BLKeyInfo info){
		try {
			serializer.startTag(null, "keyset");
				
				serializer.startTag(null, "mode");
				serializer.text(String.valueOf(info.keyAction));
				serializer.endTag(null, "mode");
				
				serializer.startTag(null, "recordtime");
				serializer.text(String.valueOf(info.videoLength));
				serializer.endTag(null, "recordtime");
				
				serializer.startTag(null, "photocount");
				serializer.text(String.valueOf(info.captionSize));
				serializer.endTag(null, "photocount");
		
			serializer.endTag(null, "keyset");
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * enabled goes out as 1 or 0 and level as its number.
	 */
	private void addSensorSettings(XmlSerializer serializer, DeviceStatusInfo.GSensorInfo info) {
		try {
			serializer.startTag(null, "gsensorset");
				
				serializer.startTag(null, "enable");
				serializer.text(String.valueOf((info.enabled ? 1:0)));
				serializer.endTag(null, "enable");
				
				serializer.startTag(null, "level");
				serializer.text(String.valueOf(info.level));
				serializer.endTag(null, "level");
				
			serializer.endTag(null, "gsensorset");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The value sent is the UTC milliseconds plus the default zone's offset at that instant,
	 * divided by 1000. Example: 1,000,000 ms with an offset of 3,600,000 ms gives (1,000,000 +
	 * 3,600,000) / 1000 = 4600. The Calendar value cur is only logged.
	 */
	private void addTimeSettings(XmlSerializer serializer){
				try {
					long cur = Calendar.getInstance().getTimeInMillis();
					long time = System.currentTimeMillis();
					Log.d("TAG", "current time:"+ cur + " current system: " + time);
					serializer.startTag(null, "timeset");
						
						// local time in seconds
						serializer.startTag(null, "datetime");
						serializer.text(String.valueOf((time+TimeZone.getDefault().getOffset(time))/1000));
						serializer.endTag(null, "datetime");
						
					serializer.endTag(null, "timeset");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	}

	/**
	 * Sends a format request and closes without reading a reply.
	 */
	public void sendFormatDiskCmd() {
		CooCMDTransport tr = new CooCMDTransport();
		tr.setHost(mServerAddress);
		tr.setPort(mPort);
	
		try {
			tr.open();
			sendFormatDiskCmd(tr.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tr.close();
		}
	}
	
	/**
	 * Uses head id 1011 as sendSetDeviceInfoCMD does, with body type 6 and a formatop block whose
	 * own type is 0.
	 */
	private void sendFormatDiskCmd(OutputStream outputStream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			PrintWriter pw = new PrintWriter(outputStream);
			serializer.setOutput(pw);
			serializer.startDocument("utf-8", false);
			serializer.startTag(null, "message");
			{
				serializer.startTag(null, "head");
				{
					serializer.startTag(null, "version");
					serializer.text("1.1.1.1");
					serializer.endTag(null, "version");

					serializer.startTag(null, "id");
					serializer.text("1011");
					serializer.endTag(null, "id");
				}
				serializer.endTag(null, "head");

				serializer.startTag(null, "body");
				{
					serializer.startTag(null, "type");
					serializer.text("6");
					serializer.endTag(null, "type");
					
						serializer.startTag(null, "formatop");
						
							serializer.startTag(null, "type");
							serializer.text(String.valueOf(0));
							serializer.endTag(null, "type");
							
						serializer.endTag(null, "formatop");

				}

				serializer.endTag(null, "body");
			}
			serializer.endTag(null, "message");
			serializer.endDocument();
			serializer.flush();
			pw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
