/*
 * Decodes an H.264 stream onto a display surface with MediaCodec in synchronous mode. init must
 * succeed before showFrame does anything. Each showFrame pushes one unit in and frees every
 * decoded buffer, rendering it unless pause was called. stop and release both free the codec and
 * return the object to the uninitialized state, so init can be called again later.
 */
package com.zensarix.recoder.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * H.264 decoder that renders to a SurfaceHolder's surface. Each showFrame call feeds one Annex-B
 * unit (start code included). All methods are synchronized, because frames come from the socket
 * thread while VView releases from another thread.
 */
public class MediaPlay
{
	/**
	 * In microseconds, as dequeueInputBuffer expects.
	 */
	private static final long INPUT_TIMEOUT_US = 10000;

	private MediaCodec mCodec;
	// While paused, decoded frames are dropped instead of rendered.
	private boolean mRender = true;

	public MediaPlay()
	{
	}

	public synchronized boolean isInited()
	{
		return mCodec != null;
	}

	/**
	 * Creates and starts the decoder. On failure (no decoder, invalid surface) it stays
	 * uninitialized.
	 */
	public synchronized void init(String mime, SurfaceHolder holder, int width, int height)
	{
		// A second init while a codec exists is ignored, so the mime, surface and size of the
		// first call stay in effect.
		if (mCodec != null)
		{
			return;
		}
		try
		{
			MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
			mCodec = MediaCodec.createDecoderByType(mime);
			mCodec.configure(format, holder.getSurface(), null, 0);
			mCodec.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// configure or start can fail after the codec was created; releasing it here keeps
			// isInited false.
			if (mCodec != null)
			{
				mCodec.release();
				mCodec = null;
			}
		}
	}

	/**
	 * Queues one unit and drains every ready output buffer. A unit is dropped when no input buffer
	 * frees up within 10 ms. Codec errors are thrown to the caller.
	 */
	public synchronized void showFrame(byte[] buf, int off, int len, long pts)
	{
		if (mCodec == null)
		{
			return;
		}
		int inIndex = mCodec.dequeueInputBuffer(INPUT_TIMEOUT_US);
		if (inIndex >= 0)
		{
			ByteBuffer input = mCodec.getInputBuffer(inIndex);
			input.clear();
			input.put(buf, off, len);
			// Offset 0 and len bytes, because the unit was copied to the start of the cleared
			// buffer; flags 0, so no end of stream is signalled.
			mCodec.queueInputBuffer(inIndex, 0, len, pts, 0);
		}

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true)
		{
			// Timeout 0 polls without blocking; the loop ends only on INFO_TRY_AGAIN_LATER, and
			// other negative codes such as a format change just loop again.
			int outIndex = mCodec.dequeueOutputBuffer(info, 0);
			if (outIndex >= 0)
			{
				// True draws the buffer to the surface, false only hands it back to the codec.
				mCodec.releaseOutputBuffer(outIndex, mRender);
			}
			else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				break;
			}
			// format or buffer changes need nothing here
		}
	}

	public synchronized void pause()
	{
		mRender = false;
	}

	public synchronized void resume()
	{
		mRender = true;
	}

	/**
	 * Stops and frees the decoder, so later frames are skipped (isInited is false) instead of
	 * reaching a stopped codec.
	 */
	public synchronized void stop()
	{
		if (mCodec != null)
		{
			try
			{
				// stop can throw in an error state; release below still runs, so the codec is
				// freed either way.
				mCodec.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mCodec.release();
			mCodec = null;
		}
	}

	public synchronized void release()
	{
		// Frees the codec without stopping it first; afterwards isInited is false.
		if (mCodec != null)
		{
			mCodec.release();
			mCodec = null;
		}
	}
}
