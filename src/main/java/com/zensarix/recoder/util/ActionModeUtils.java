/*
 * Runs the contextual action mode of a ListView of remote BrowserItems: it tracks the checked
 * items and starts background tasks that talk to a ClientCommand at Config.HOST and Config.PORT.
 * DeleteTask sends the whole selection for deletion and then tells an OnFileChangedListener to
 * refresh. DownloadTask fetches a single item, either directly (type 0, the USB action) or into a
 * cache file that is then muxed into an MP4 under the app's external files directory (type 1, the
 * local action). Download progress runs from ClientCommand through an OnProgessListener into
 * publishProgress and a ProgressDialog, and negative progress values carry error codes. Static
 * helpers copy a finished file into a new MediaStore video entry.
 */
package com.zensarix.recoder.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.widget.DialogHelper;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.tjsx.easyaacencoder.EasyAACEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

public class ActionModeUtils implements AbsListView.MultiChoiceModeListener {
    /**
     * Holds the checked items in check order; it is emptied when the action mode is destroyed, so
     * tasks must receive their data before mode.finish().
     */
    private List<BrowserItem> mSelectedItems = new ArrayList<BrowserItem>();
    private Activity mActivity;
    private ListView mListView;
    /**
     * Set in onCreateActionMode, which the framework calls before any check-state callback uses
     * them.
     */
    private MenuItem mUsbItem, mLocalItem;
    /**
     * Notified only after a successful delete, so the caller can reload the list.
     */
    private OnFileChangedListener mListener;

    /**
     * Implemented by the caller to refresh its data after files are removed on the device.
     */
    public interface OnFileChangedListener {
        public void onFilesChanged();
    }

    /**
     * Bridges ClientCommand download progress to the task; a negative progress value is an error
     * code rather than a position.
     */
    public interface OnProgessListener{
        public void onProgessChanged(int progress, int max);
    }

    /**
     * The ListView must be the one this listener is attached to, because its adapter supplies the
     * BrowserItem for each checked position.
     */
    public ActionModeUtils(Activity activity, ListView listViw, OnFileChangedListener l) {
        mActivity = activity;
        mListView = listViw;
        mListener = l;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // pass a copy, finishing the action mode clears the selection
                new DeleteTask(mActivity, mListener).execute(new ArrayList<BrowserItem>(mSelectedItems));
                break;
            case R.id.menu_download_local:
                // Download acts only on the first selected item; the task holds that reference, so
                // clearing the list afterwards does not affect it.
                new DownloadTask(mActivity, 1).execute(mSelectedItems.get(0));
                break;
            case R.id.menu_download_usb:
                // Type 0 is the USB download, which has no local MP4 conversion step.
                new DownloadTask(mActivity, 0).execute(mSelectedItems.get(0));
                break;
            default:
                break;
        }
        // Finishing after any action ends selection mode, and onDestroyActionMode then clears
        // mSelectedItems.
        mode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);
        // The download items are kept so that onItemCheckedStateChanged can hide them when several
        // rows are checked.
        mUsbItem = menu.findItem(R.id.menu_download_usb);
        mLocalItem = menu.findItem(R.id.menu_download_local);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mSelectedItems.clear();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here; visibility is handled
        // in onItemCheckedStateChanged instead.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {
        final BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
        if (adapter == null)
            return;

        // A null adapter or item leaves the selection unchanged.
        BrowserItem item = (BrowserItem) adapter.getItem(position);
        if (item == null)
            return;
        if (checked) {
            mSelectedItems.add(item);
        } else {
            mSelectedItems.remove(item);
        }
        // Downloading handles one item only, so both download actions are hidden with two or more
        // checked items and shown again with zero or one.
        if (mSelectedItems.size() > 1) {
            mUsbItem.setVisible(false);
            mLocalItem.setVisible(false);
        } else {
            mUsbItem.setVisible(true);
            mLocalItem.setVisible(true);
        }
    }

    /**
     * Deletes a list of items on the device in the background, with a modal dialog shown from
     * start to finish.
     */
    public static class DeleteTask extends AsyncTask<List<BrowserItem>, Void, Boolean> {
        private Activity mActivity;
        private OnFileChangedListener mListener;
        public DeleteTask(Activity activity, OnFileChangedListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            DialogHelper.showDeleteFile(mActivity);
        }

        @Override
        protected Boolean doInBackground(List<BrowserItem>... params) {
            List<BrowserItem> data = params[0];
            ClientCommand client = new ClientCommand(Config.HOST, Config.PORT);
            // Runs on a worker thread; the boolean from ClientCommand becomes the result in
            // onPostExecute.
            return client.deleteFiles(data, 0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogHelper.dismissDialog();
            if (!result) {
                Toast.makeText(mActivity, R.string.delete_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                mListener.onFilesChanged();
            }
        }
    }

    /**
     * Downloads one item; for type 1 it writes a temp file in the external cache, then converts it
     * to an MP4 at externalFilesDir/devid/saveMp4FileName.
     */
    public static class DownloadTask extends AsyncTask<BrowserItem, Integer, Boolean> {
        private Activity mActivity;
        private ProgressDialog mDialog;
        /**
         * Written in doInBackground and read in onPostExecute to show the saved path; AsyncTask
         * orders those two calls.
         */
        private String mtargetFileName;
        /**
         * 1 means a local download with MP4 conversion; 0 means the USB download, whose result is
         * returned as-is.
         */
        private int mType;

        public DownloadTask(Activity activity, int type) {
            mActivity = activity;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            mDialog = DialogHelper.showDownloading(mActivity);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Error codes arrive negated and are clamped into 1..length of download_error_msg
            // before use as a one-based index. For example, -2 with five messages shows
            // error_msgs[1], and -9 clamps to 5 and shows error_msgs[4].
            if(values[0] < 0) {
                int error_code = Math.abs(values[0]);
                String[] error_msgs =mActivity.getResources().getStringArray(R.array.download_error_msg);
                if(error_code >= error_msgs.length)error_code = error_msgs.length;
                if(error_code <= 0)error_code = 1;
                DialogHelper.dismissDialog();
                DialogHelper.showErrorMSG(mActivity, error_msgs[error_code-1]);
            }else{
                // Normal updates are (progress, max); max is set first so that the progress is not
                // clamped against an old maximum.
                mDialog.setMax(values[1]);
                mDialog.setProgress(values[0]);
                //HACK: set the text
                if(values[0].intValue() == values[1].intValue() && mType == 1)
                    mDialog.setMessage(mActivity.getString(R.string.changed_file_type));
            }
        }

        @Override
        protected Boolean doInBackground(BrowserItem... params) {
            BrowserItem item = params[0];
            OnProgessListener listener = new OnProgessListener() {

                @Override
                public void onProgessChanged(int progress, int max) {
                    publishProgress(progress, max);
                }
            };
            final DeviceInfo info = ((CooApplication) mActivity.getApplication())
                .getDeviceInfoController().getDeviceInfo();
            // Without a device id the target folder cannot be built, so the download fails at
            // once.
            if(info == null || TextUtils.isEmpty(info.devid))return false;
            Context context = mActivity.getApplicationContext();
            File external = context.getExternalFilesDir("");
            File desfile = mActivity.getApplicationContext().getExternalCacheDir();
            String sourceFileName = "";


            // Only type 1 gets a temp source file; for type 0 an empty name is passed to
            // downloadFiles.
            if(mType != 0) {
                sourceFileName = desfile.getPath() + File.separator + item.getSaveTmpFileName();
            }

            mtargetFileName =  external.getPath() + File.separator + (info == null?"test":info.devid)
                + File.separator + item.getSaveMp4FileName();

            // An MP4 already at the target counts as a finished download and skips the network
            // entirely.
            if(!TextUtils.isEmpty(mtargetFileName)) {
                File file = new File(mtargetFileName);
                if(file.exists()) {
                    return true;
                }
            }
            if(!TextUtils.isEmpty(sourceFileName)) {
                File file = new File(sourceFileName);
                if(!file.exists()) {
                    if(!file.getParentFile().exists()) {
                        try {
                            file.getParentFile().mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("TAG", "create file:" + file.getParentFile() + " error:" + e);
                            return false;
                        }

                    }
                    // A failed create is only logged; the download still goes on and may create
                    // the file itself.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("TAG", "create file:" + sourceFileName + " error");
                    }
                }
            }

            // Local downloads measure progress in item bytes, and the others in percent out of
            // 100.
            if(mType == 1) {//to local
                publishProgress(0, (int)params[0].getSize());
            }else {
                publishProgress(0, 100);
            }
            ClientCommand client = new ClientCommand(Config.HOST,
                    Config.PORT);
            boolean success = client.downloadFiles(item, mType, listener, sourceFileName);
            // Type 0 ends here, and no conversion is done.
            if(mType == 0)return success;
            if (success && mType == 1) {
                // 转换h264至MP4
                try {
                    // Only a successful local download reaches conversion. Any Exception or Error
                    // from parsing or encoding makes the task fail instead of crashing the worker
                    // thread.
                    return h264ToMp4(sourceFileName, mtargetFileName);
                } catch (Exception e) {
                    Log.d("TAG", "error:" + e);
                    return false;
                } catch (Throwable e) {
                    return false;
                }
            }
            return false;
        }

        /**
         * 将h264转为mp4,并删除原有h264文件
         */
        private boolean h264ToMp4(String h264Path,String desfile) {
            // Builds an MP4 from the raw H.264 stream, adding an AAC track when a non-empty
            // sidecar "<h264Path>.g726" exists. The raw file is deleted once its track has been
            // built.
            boolean ret = true;
            String dstPath = desfile;
            FileOutputStream fos = null;
            Movie m = new Movie();
            try {
                FileDataSourceImpl bs = new FileDataSourceImpl(h264Path);
                H264TrackImpl h264Track = new H264TrackImpl(bs);
                m.addTrack(h264Track);
                File file = new File(h264Path);
                file.delete();

                String g726File = h264Path + ".g726";
                File g726f = new File(g726File);
                // File.length() is 0 for a missing file, so an absent audio sidecar simply gives a
                // video-only MP4.
                if(g726f.length() > 0) {
                    String aacFile = h264Path + ".aac";
                    EasyAACEncoder.start(3);
                    // Audio is added only when the encoder returns 0; on any other result the MP4
                    // has video alone. Both sidecar files are deleted either way.
                    if(0 == EasyAACEncoder.encodeFile(g726File, aacFile)) {
                        FileDataSourceImpl aacts = new FileDataSourceImpl(aacFile);
                        AACTrackImpl aacTrack = new AACTrackImpl(aacts);
                        m.addTrack(aacTrack);
                    }
                    g726f.delete();
                    (new File(aacFile)).delete();
                }

                Container out = new DefaultMp4Builder().build(m);
                File file2 = new File(dstPath);
                if (!file2.exists()) {
                    // The devid subfolder may not exist yet on the first download for a device.
                    if (!file2.getParentFile().exists()) {
                        file2.getParentFile().mkdirs();
                    }
                    file2.createNewFile();
                }
                fos = new FileOutputStream(file2);
                WritableByteChannel fc = fos.getChannel();
                // The whole MP4 box tree is written through the file channel; fos is closed in
                // finally.
                out.writeContainer(fc);
            } catch (Exception e) {
                e.printStackTrace();
                // a partial MP4 would count as done on the next download, so it is removed
                new File(dstPath).delete();
                ret = false;
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // closing a track closes the file it reads
                for (Track track : m.getTracks()) {
                    try {
                        track.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // only the progress dialog: an error message shown meanwhile stays up
            mDialog.dismiss();
            // Cleared so that a later progress update cannot touch the dismissed dialog.
            mDialog = null;
            if (!result) {
                Toast.makeText(mActivity,
                        R.string.download_fairlue, Toast.LENGTH_LONG).show();
            } else {
                // The full target path is shown first, then the completion message.
                Toast.makeText(mActivity, mtargetFileName, Toast.LENGTH_LONG).show();
                Toast.makeText(mActivity,
                        R.string.download_completed, Toast.LENGTH_LONG).show();
            }
        }

        public boolean isAndroidQ() {
            // True on API 29 and above when the app is not using legacy external storage.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
        }

        /**
         * Creates a MediaStore video entry named displayName and copies the file at path into it.
         * Returns false if the insert or the copy fails.
         */
        public static boolean androidQSaveVideoFile(Context context, String path, String displayName) {
            File file = new File(path);
            Uri videoUri = insertFileIntoMediaStore(context, displayName, false);
            return SaveFile(context, file, videoUri);
        }


        /**
         * A null Uri means the MediaStore insert failed, so there is nothing to write to.
         */
        private static boolean SaveFile(Context context, File f, Uri insertUri) {
            if (insertUri == null) {
                Log.e("TAG", "url is null");
                return false;
            }
            Log.i("TAG", "SaveFile: " + f.getName());
            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // Opened with "w" so the new entry's content is written from the start.
                parcelFileDescriptor = resolver.openFileDescriptor(insertUri, "w");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (parcelFileDescriptor == null) {
                Log.e("TAG", "parcelFileDescriptor is null");
                return false;
            }
            FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                Log.e("TAG", e.toString());
                try {
                    // The output stream is closed before the early return when the source file
                    // cannot be opened.
                    fos.close();
                } catch (IOException e1) {
                    Log.e("TAG", e1.toString());
                }
                return false;
            }
            try {
                copy(fis, fos);
            } catch (IOException e) {
                Log.e("TAG", e.toString());
                // On a copy failure the finally block still closes both streams before false is
                // returned.
                return false;
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("TAG", e.toString());
                }
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("TAG", e.toString());
                }
            }
            return true;
        }

        private static void copy(InputStream is, OutputStream os) throws IOException {
            // A 2 MiB buffer (1024 × 2048 = 2,097,152 bytes); each read writes back only the
            // `size` bytes that were filled.
            byte[] buf = new byte[1024 * 2048];
            int size;
            while ((size = is.read(buf)) != -1) {
                os.write(buf, 0, size);
            }
            os.flush();
        }

        private static Uri insertFileIntoMediaStore(Context context, String fileName, boolean isImage) {
            ContentValues values = new ContentValues();
            // isImage picks the column names and MIME type, but the insert below always targets
            // the video collection. The shown caller passes false.
            values.put(isImage ? MediaStore.Images.Media.DISPLAY_NAME : MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(isImage ? MediaStore.Images.Media.MIME_TYPE : MediaStore.Video.Media.MIME_TYPE, isImage ? "image/jpeg" : "video/mp4");

            Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri insertUri = null;
            try {
                insertUri = context.getContentResolver().insert(external, values);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return insertUri;
        }
    }
}
