/*
 * Helpers for the app's local media directory, which every method that touches disk gets from
 * ConnectManager.newInstance(context).getLocalMediaDir(). The two listing methods filter that
 * directory by file name and wrap each match in a BrowserItem marked local, with its absolute path
 * and date. isFileDownloaded, getLocalFile and openVideo instead resolve an item's name inside the
 * same directory, so a downloaded copy is expected to keep the item's name. openVideo plays that
 * local copy or first fetches it through ImageLoader; deleteTmpFiles removes tmp_ files and
 * getAllCacheFileSize totals the directory.
 */
package com.zensarix.recoder.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.zensarix.recoder.R;
import com.zensarix.recoder.imageloader.ImageLoader;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.ConnectManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Acts only when the file is non-null and absent and its parent directory is also absent; the
	 * mkdirs result is ignored.
	 */
	public static final void mkdirParentIfNedd(File file) {
		if (file != null && !file.exists() && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Parents are made first because createNewFile throws IOException when the directory is
	 * missing; that exception is only printed, so callers cannot tell whether the file now exists.
	 */
	public static final void createFileIfNeed(File file) {
		if (file != null && !file.exists()) {
			mkdirParentIfNedd(file);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only if a file with the item's name sits directly in the local media directory; the
	 * item's path is not consulted. A null item gives false.
	 */
	public static boolean isFileDownloaded(Context context, BrowserItem item) {
		if (item != null) {
			File file = ConnectManager.newInstance(context).getLocalMediaDir();
			return new File(file, item.getName()).exists();
		}
		return false;
	}

	/**
	 * Builds the path the item would have locally without checking that it exists; null for a null
	 * item.
	 */
	public static File getLocalFile(Context context, BrowserItem item) {
		if (item != null) {
			File file = ConnectManager.newInstance(context).getLocalMediaDir();
			return new File(file, item.getName());
		}
		return null;
	}

	/**
	 * Only names ending in _A plus an extension pass, and the match is case-sensitive, so
	 * cam_A.jpg is listed while cam_A.JPG and cam.jpg are not.
	 */
	public static List<BrowserItem> getLocalAlarmList(Context context, final int fileType) {
		File localFile = ConnectManager.newInstance(context).getLocalMediaDir();
		Log.d("TAG", "folder name: " + localFile.getPath());
		File[] list = localFile.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// 1: pictures, 0: videos, anything else: both
				if (fileType == ClientCommand.FILE_TYPE_IMAGE) {
					return (filename.endsWith("_A.png") || filename.endsWith("_A.jpg") || filename.endsWith("_A.jpeg"));
				} else if (fileType == ClientCommand.FILE_TYPE_VIDEO) {
					return filename.endsWith("_A.mp4");
				} else {
					return (filename.endsWith("_A.png") || filename.endsWith("_A.jpg")
							|| filename.endsWith("_A.jpeg") || filename.endsWith("_A.mp4"));
				}
			}
		});
		// Returns null rather than an empty list when nothing matches or listFiles fails on a
		// missing or unreadable directory, so callers must null-check.
		if (list == null || list.length == 0) {
			return null;
		}
		List<BrowserItem> arrayList = new ArrayList<BrowserItem>();
		for (int j = 0; j < list.length; j++) {
			BrowserItem item = new BrowserItem();
			// The date is the file's modification time, in seconds like the device's dates.
			item.setPath(list[j].getAbsolutePath());
			item.setLocal(true);
			item.setDate(list[j].lastModified() / 1000);
			arrayList.add(item);
		}
		return arrayList;
	}

	/**
	 * Same listing as getLocalAlarmList but any base name passes and names starting with tmp_ are
	 * dropped; with FILE_TYPE_VIDEO, clip.mp4 and clip_A.mp4 are both listed and tmp_clip.mp4 is
	 * not.
	 */
	public static List<BrowserItem> getLocalBrowserList(Context context, final int fileType) {
		File localFile = ConnectManager.newInstance(context).getLocalMediaDir();
		Log.d("TAG", "folder name: " + localFile.getPath());
		File[] list = localFile.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// 1: pictures, 0: videos, anything else: both; temporary files are skipped
				if (fileType == ClientCommand.FILE_TYPE_IMAGE) {
					return !filename.startsWith("tmp_")
							&& (filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".jpeg"));
				} else if (fileType == ClientCommand.FILE_TYPE_VIDEO) {
					return !filename.startsWith("tmp_") && (filename.endsWith(".mp4"));
				} else {
					return !filename.startsWith("tmp_")
							&& (filename.endsWith(".png") || filename.endsWith(".jpg")
									|| filename.endsWith(".jpeg") || filename.endsWith(".mp4"));
				}
			}
		});
		// Null rather than an empty list, as in getLocalAlarmList; the order follows listFiles,
		// which is unspecified, so callers sort if they need to.
		if (list == null || list.length == 0) {
			return null;
		}
		List<BrowserItem> arrayList = new ArrayList<BrowserItem>();
		for (int j = 0; j < list.length; j++) {
			BrowserItem item = new BrowserItem();
			item.setPath(list[j].getAbsolutePath());
			item.setLocal(true);
			// Integer division keeps whole seconds, so a time of 1500 ms becomes 1.
			item.setDate(list[j].lastModified() / 1000);
			arrayList.add(item);
		}
		return arrayList;
	}

	/**
	 * item must not be null. The local target is the item's name in the media directory, while
	 * item.getPath() is handed to the downloader as the source, so playback after download relies
	 * on the download being saved under that same name.
	 */
	public static void openVideo(final Context context, final BrowserItem item) {
		File localFile = ConnectManager.newInstance(context).getLocalMediaDir();
		final File videoFile = new File(localFile, item.getName());
		if (videoFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When canSaveFile returns false nothing happens and the user gets no feedback.
			if (ClientCommand.canSaveFile(context)) {
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.downloading_video));
				progressDialog.show();
				// Touching outside cannot dismiss the dialog; only the download callback closes
				// it, on both outcomes.
				progressDialog.setCanceledOnTouchOutside(false);

				ImageLoader.newInstance(context).startDownload(item.getPath(), new ImageLoader.OnDownloadListener() {
					@Override
					public void onDownloadComplete(String url, boolean success) {
						progressDialog.dismiss();
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface altdialog, int which) {
									altdialog.dismiss();
								}
							});
							// A failed download shows an alert with a single confirm button that
							// just closes it; no retry is offered.
							builder.setMessage(R.string.download_fairlue).create().show();
						}
					}
				});
			}
		}
	}

	/**
	 * tmp_ files are deleted during this call; the app calls it once at start, before any download.
	 */
	public static void deleteTmpFiles(Context context) {
		File localFile = ConnectManager.newInstance(context).getLocalMediaDir();
		File[] list = localFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("tmp_");
			}
		});
		// listFiles returns null for a missing or unreadable directory, hence the check; the
		// result of each delete is ignored.
		if (list != null) {
			for (File file : list) {
				Log.d("TAG", "delete file: " + file.getPath());
				file.delete();
			}
		}
	}

	/**
	 * Keeps the text before the first dot, so archive.tar.gz gives archive and .hidden gives an
	 * empty string, while a name without a dot comes back whole; null for a null file or empty
	 * name.
	 */
	public static String getFileNameWithoutMimeType(File file) {
		if (file != null) {
			String fullName = file.getName();
			if (!TextUtils.isEmpty(fullName)) {
				return fullName.split("\\.")[0];
			}
		}
		return null;
	}

	// Total size of the local media directory in MB
	public static long getAllCacheFileSize(Context context) {
		// Sums only the direct children, since File.length of a subdirectory is not its content
		// size; integer division truncates, so 1.9 MB reports 1.
		File localFile = ConnectManager.newInstance(context).getLocalMediaDir();
		File[] list = localFile.listFiles();
		long size = 0;
		if (list != null) {
			for (File file : list) {
				size += file.length();
			}
		}
		return size / (1024 * 1024);
	}
}
