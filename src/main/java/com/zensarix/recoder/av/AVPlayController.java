/*
 * Plays a live video stream from the device into a VView. startPlayBack starts a background task
 * that opens the command connection to Config.HOST and Config.PORT, sends a real-play command, and
 * passes each chunk it reads to the view for decoding. The task posts status codes to mHandler,
 * which turns them into PlayStatusChangeListener callbacks; surface events from the view reach the
 * same listener. The shared flag mRead gates both starting the task and keeping its read loop
 * alive, and stopPlayBack clears it.
 */
package com.zensarix.recoder.av;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.CooCMDTransport;
import com.zensarix.recoder.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AVPlayController
{
	private static final int MSG_PLAY_STATUS_PREPARE = 1;
	private static final int MSG_PLAY_STATUS_START = 2;
	private static final int MSG_PLAY_STATUS_STOP = 3;
	private static final int MSG_PLAY_STATUS_ERROR = 4;

	private Context mContext;

	private VView mPlayView;

	private CooCMDTransport mCmdTransport;

	private PlayStatusChangeListener mPlayStatusChangeListener;

	public interface PlayStatusChangeListener
	{
		void onPlayStart();

		void onPlayStop();

		void onPlayPrepare();

		void onPlayViewDistoryed();

		void onPlayViewChanged();

		void onPlayError();
	}

	public AVPlayController(Context context, VView playView)
	{
		mContext = context;
		mPlayView = playView;

		mCmdTransport = new CooCMDTransport();
		mCmdTransport.setHost(Config.HOST);
		mCmdTransport.setPort(Config.PORT);

		// View surface events are forwarded only if a listener is already set when they fire, so
		// events before setOnPlayStatusChangeListener are lost.
		mPlayView.setVViewStatusChangeListener(new VView.VViewStatusChangeListener()
		{
			@Override
			public void onVViewChanged()
			{
				if (mPlayStatusChangeListener != null)
				{
					mPlayStatusChangeListener.onPlayViewChanged();
				}
			}

			@Override
			public void onVViewDestroyed()
			{
				if (mPlayStatusChangeListener != null)
				{
					mPlayStatusChangeListener.onPlayViewDistoryed();
				}
			}
		});
	}

	public void setOnPlayStatusChangeListener(PlayStatusChangeListener listener)
	{
		mPlayStatusChangeListener = listener;
	}

	/**
	 * An AsyncTask can execute only once, so each playback needs its own task object.
	 */
	private AVStreamReadTask mAVStreamTask;

	/**
	 * Playback starts only after stopPlayBack has cleared mRead; otherwise startRead leaves the
	 * new task unexecuted while the view is still resumed.
	 */
	public void startPlayBack()
	{

		if (mAVStreamTask != null)
		{
			mAVStreamTask.stopRead();
			mAVStreamTask = null;
		}

		if (mAVStreamTask == null)
		{
			mAVStreamTask = new AVStreamReadTask();
		}

		mPlayView.PlayVideo();
		// startRead executes only while mRead is false, and sets it before the task can run.
		mAVStreamTask.startRead();
	}

	/**
	 * Read by the worker thread and written by the caller's thread; the read loops exit once it is
	 * false.
	 */
	boolean mRead = false;

	public void stopPlayBack()
	{
		mRead = false;
		if (mAVStreamTask != null)
		{
			mAVStreamTask.stopRead();
		}

		mCmdTransport.close();

		mPlayView.StopVideo();

	}

	class AVStreamReadTask extends AsyncTask<Void, Void, Void>
	{
		public void startRead()
		{
			if (!mRead)
			{
				mRead = true;
				execute();
			}
		}

		public void stopRead()
		{

		}

		void testPlayLocalFile()
		{
			FileInputStream fis = null;
			try
			{

				byte[] buffer = new byte[1024];
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/1080.h264");
				FileUtils.createFileIfNeed(file);
				fis = new FileInputStream(file);
				while (mRead && !isCancelled())
				{
					int readLen = fis.read(buffer);

					if (readLen == -1)
						break;
					mPlayView.VideoData(buffer, readLen);
					

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_PLAY_STATUS_ERROR);
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Sends stream flag 1 when Config.StreamType is 1 and 0 otherwise, posts START, then
		 * forwards chunks until end of stream, mRead going false or cancellation, and posts STOP;
		 * any exception posts ERROR instead of STOP.
		 */
		private void realPlayDevice()
		{
			try
			{
				if (!mCmdTransport.isOpen())
				{
					mCmdTransport.open();
				}

				ClientCommand.sendRealPlayCmd(mCmdTransport.getOutputStream(), true, (Config.StreamType == 1 ? 1 : 0));
				Log.d("TAG", "send play cmd");
				mHandler.sendEmptyMessage(MSG_PLAY_STATUS_START);
				InputStream inputStream = mCmdTransport.getInputStream();
				// 786432 bytes is below the view's 1920*1080 = 2073600-byte buffer, so VideoData
				// never rejects a chunk for its length.
				byte[] buffer = new byte[786432];

				while (mRead && !isCancelled())
				{
					int readLen = inputStream.read(buffer);

					if (readLen == -1)
						break;

					// VideoData copies the bytes before returning, so the next read may reuse
					// buffer.
					mPlayView.VideoData(buffer, readLen);
					
				}
				mHandler.sendEmptyMessage(MSG_PLAY_STATUS_STOP);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_PLAY_STATUS_ERROR);
			}

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (isCancelled() || !mRead)
				return null;

			mHandler.sendEmptyMessage(MSG_PLAY_STATUS_PREPARE);

			realPlayDevice();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			Log.d("TAG", "end read thread============");
		}


	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the controller, not on the read thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_PLAY_STATUS_START:
				{
					if (mPlayStatusChangeListener != null)
					{
						mPlayStatusChangeListener.onPlayStart();
					}
				}
					break;

				case MSG_PLAY_STATUS_STOP:
				{
					if (mPlayStatusChangeListener != null)
					{
						mPlayStatusChangeListener.onPlayStop();
					}
				}
					break;

				case MSG_PLAY_STATUS_PREPARE:
				{
					if (mPlayStatusChangeListener != null)
					{
						mPlayStatusChangeListener.onPlayPrepare();
					}
				}
					break;

				case MSG_PLAY_STATUS_ERROR:
				{
					if (mPlayStatusChangeListener != null)
					{
						mPlayStatusChangeListener.onPlayError();
					}
				}
					break;

			}
		}

	};

}
