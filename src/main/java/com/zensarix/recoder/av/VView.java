/*
 * Rebuilds whole H.264 frames from a byte stream and decodes them onto its own surface through
 * MediaPlay. VideoData appends chunks to a fixed buffer, cuts frames at start codes, strips the
 * 28-byte trailer when one is found and hands each frame to decodeData. Those two methods and
 * surfaceDestroyed lock the view, so the player cannot be swapped while a frame is decoded. The
 * player is initialized when the surface appears, released on a separate thread when it goes away,
 * and rebuilt after a decode exception. isPlaying, set by PlayVideo and cleared by StopVideo,
 * gates all decoding.
 */
package com.zensarix.recoder.av;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VView extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlay mMediaPlay;
	private int mVideoWidth = 1920;
	private int mVideoHeight = 1080;
	private boolean isPlaying;
	private VViewStatusChangeListener mListener;

	public VView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		mMediaPlay = new MediaPlay();
		
	}

	public VView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
		mMediaPlay = new MediaPlay();
		
	}

	public VView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
		mMediaPlay = new MediaPlay();
		
	}

	public void setVViewStatusChangeListener(VViewStatusChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (mListener != null)
		{
			mListener.onVViewChanged();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mVideoWidth = 1920;
		mVideoHeight = 1080;
		
		if(mMediaPlay==null){
			mMediaPlay = new MediaPlay();
		}
		
		// After surfaceDestroyed dropped the old player, a fresh one is built and initialized here
		// for the new surface.
		if(!mMediaPlay.isInited()){
			mMediaPlay.init("video/avc",getHolder(),1280,720);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mListener != null)
		{
			mListener.onVViewDestroyed();
		}
		
		// mMediaPlay is nulled here under the lock decodeData holds, so decodeData skips frames
		// until surfaceCreated builds a new player.
		final MediaPlay mediaPlay;
		synchronized (this)
		{
			mediaPlay = mMediaPlay;
			mMediaPlay = null;
		}
		// 放到别的线程中释放播放器
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if(mediaPlay !=null){
					mediaPlay.stop();
					mediaPlay.release();
				}
			}
		}).start();
		
		
	}

	/**
	 * resume is skipped while no player exists, between surface destruction and recreation.
	 */
	public void PlayVideo()
	{
		if (!isPlaying)
		{
			isPlaying = true;
			
		}
		
		if(mMediaPlay !=null){
			mMediaPlay.resume();
		}
	}

	public void StopVideo()
	{
		
		if(mMediaPlay!=null){
			mMediaPlay.pause();
		}
		isPlaying = false;
		
		Log.d("TAG", " stop video ispalying-------"+isPlaying);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int videoWidth = mVideoWidth;
		int videoHeight = mVideoHeight;
		if (videoWidth > 0 && videoHeight > 0)
		{

			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			// for compatibility, we adjust size based on aspect ratio
			if (videoWidth * height < width * videoHeight)
			{
				width = height * videoWidth / videoHeight;
			}
			else if (videoWidth * height > width * videoHeight)
			{
				height = width * videoHeight / videoWidth;

			}
			setMeasuredDimension(width, height);
		}
		else
		{
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		}

	}

	/**
	 * mCurPos is where the next frame to send starts in mBuffer, and mTotalLen is how many bytes
	 * are buffered.
	 */
	int mCurPos;
	int mTotalLen;
	byte[] mBuffer = new byte[1920 * 1080 * 1];

	/**
	 * Returns a copy of datalen bytes from mCurPos, the frame up to the next start code.
	 */
	private byte[] getData(int datalen)
	{
		byte[] rtbuff = new byte[datalen];

		System.arraycopy(mBuffer, mCurPos, rtbuff, 0, datalen);

		return rtbuff;
	}

	public synchronized void VideoData(byte[] buff, int datalen)
	{
		// 不需要这么多解码
		if (!isPlaying)
			return;

		if (buff == null || datalen <= 0 || datalen > buff.length || datalen > mBuffer.length)
			return;

		// 缓存中迟迟找不到帧头时丢弃已缓存的数据，避免超出缓存大小
		if (mTotalLen + datalen > mBuffer.length)
		{
			mCurPos = 0;
			mTotalLen = 0;
		}
		
		System.arraycopy(buff, 0, mBuffer, mTotalLen, datalen);
		mTotalLen += datalen;
		while (isPlaying)
		{
			// 如果第比较的偏移很可能越界，大于totallen；
			if ((mCurPos + 8) >= mTotalLen)
			{
				// Nine or fewer bytes remain from mCurPos, so the leftover moves to the front to
				// wait for the next chunk.
				mTotalLen = mTotalLen - mCurPos;
				System.arraycopy(mBuffer, mCurPos, mBuffer, 0, mTotalLen);
				mCurPos = 0;
				break;
			}

			// Starting at mCurPos + 4 skips the start code of the current frame, so the match is
			// the next frame: with start codes at 0 and 500, bytes 0..499 are decoded.
			int start = H264Utils.getH264Header(mBuffer, mCurPos + 4, (mTotalLen - mCurPos - 4));
			if (start != -1)
			{
				byte[] decodedata = getData(start - mCurPos);
				// 存在pass视频帧数据的尾巴
				if (decodedata.length > 32 && H264Utils.getOurDefineTail(decodedata, 4, decodedata.length - 4 - H264Utils.FRAMEHEADSIZE) > 0)
				{
					// When a marker is found, the last 28 bytes are taken as the trailer and cut
					// off, so a 1028-byte frame decodes as 1000 bytes.
					byte[] temp = decodedata;
					decodedata = new byte[decodedata.length - H264Utils.FRAMEHEADSIZE];
					System.arraycopy(temp, 0, decodedata, 0, temp.length - H264Utils.FRAMEHEADSIZE);

				}

				decodeData(decodedata);
				mCurPos = start;
			}
			else
			{
				// No later start code yet, so the partial frame moves to the front until a later
				// chunk completes it.
				mTotalLen = mTotalLen - mCurPos;
				System.arraycopy(mBuffer, mCurPos, mBuffer, 0, mTotalLen);
				mCurPos = 0;
				break;
			}

		}

	}

	/**
	 * On a decode exception the player is released and replaced by one on the same holder and
	 * resumed; the failed frame is not sent again.
	 */
	private synchronized void decodeData(byte[] h264buff)
	{
		if(h264buff == null || !isPlaying || mMediaPlay == null || !mMediaPlay.isInited())
			return ;
		try
		{
			mMediaPlay.showFrame(h264buff, 0, h264buff.length, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mMediaPlay != null)
			{
				mMediaPlay.release();
				mMediaPlay = null;
			}

			mMediaPlay = new MediaPlay();
			mMediaPlay.init("video/avc",getHolder(),1280,720);
			if (isPlaying)
			{
				PlayVideo();
			}
		}


	}

	public interface VViewStatusChangeListener
	{
		void onVViewChanged();

		void onVViewDestroyed();
	}

}
