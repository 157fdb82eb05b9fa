/*
 * Offers device control actions as preference rows: setting the clock, G-sensor, restore, restart,
 * formatting each reported disk, and sending an upgrade file. A click records the command type in
 * mCmdType, and for format the disk name in mValue (for time the picker dialog fills mValue), then
 * shows a confirmation dialog or the date-time picker. The dialog's positive button starts
 * SendControlCMDTask, which opens a CooCMDTransport and writes one XML message whose body carries
 * the type and, for format or time, a value tag. Upgrade instead opens a system file chooser, and
 * the chosen Uri goes to UpgradeTask, which sends it through ClientCommand while a progress dialog
 * shows. The per-disk rows are rebuilt in onResume from the DeviceInfo last delivered to the
 * listener registered between onStart and onStop.
 */
package com.zensarix.recoder.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.CooCMDTransport;
import com.zensarix.recoder.util.ActionModeUtils;
import com.zensarix.recoder.widget.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SystemControlFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {
    private static final String KEY_TIME = "key_system_control_settime";
    private static final String KEY_GSENSOR = "key_system_control_gsensor";
    private static final String KEY_RESTORE = "key_system_control_restore";
    private static final String KEY_RESTART = "key_system_control_restart";
    private static final String KEY_UPGRADE = "key_system_control_upgrade";

    /**
     * Category whose children are replaced in onResume with one row per disk.
     */
    private static final String KEY_FORMATS = "key_system_control_format_category";

    /**
     * Prefix of the generated per-disk keys; onPreferenceClick strips it off again to recover the
     * disk name.
     */
    private static final String KEY_FROMAT_DISK = "format_disk_";

    /**
     * These values are written unchanged into the message's type tag, and sendControlCMD tests them to
     * pick the payload tag. Renumbering TIME or FORMAT would change which payload tag is sent.
     */
    public static final int CMD_TYPE_TIME = 0;
    public static final int CMD_TYPE_FORMAT = 1;
    public static final int CMD_TYPE_GSENSOR = 2;
    public static final int CMD_TYPE_RESTORE = 3;
    public static final int CMD_TYPE_RESTART = 4;
    public static final int CMD_TYPE_UPGRADE = 5;

    /**
     * Request code that onActivityResult matches to recognise the file chooser's result.
     */
    private static final int FILE_SELECT_CODE = 100;

    /**
     * Latest device info from the controller; null until the first onDeviceInfoChanged call, and
     * onResume builds no disk rows while it is null.
     */
    public DeviceInfo mDeviceInfo;

    /**
     * Registered in onStart and removed in onStop, so updates arrive only while the fragment is
     * started; only info changes are kept, scan start and end do nothing.
     */
    private DeviceInfoController.OnDeviceInfoListener mDeviceInfoListener = new DeviceInfoController.OnDeviceInfoListener() {

        @Override
        public void onDeviceScanStart() {

        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo info) {

            // Stored for the next onResume; disk rows already shown are not rebuilt here.
            mDeviceInfo = info;
        }

        @Override
        public void onDeviceScanEnd(CustomMap<String, DeviceInfo> stringDeviceInfoCustomMap) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every static key looked up below must exist in this XML, or findPreference returns null
        // and the listener call throws.
        addPreferencesFromResource(R.xml.pref_mdvr_system_control);

        findPreference(KEY_TIME).setOnPreferenceClickListener(this);
        findPreference(KEY_GSENSOR).setOnPreferenceClickListener(this);
        findPreference(KEY_RESTORE).setOnPreferenceClickListener(this);
        findPreference(KEY_RESTART).setOnPreferenceClickListener(this);
        findPreference(KEY_TIME).setOnPreferenceClickListener(this);

        findPreference(KEY_UPGRADE).setOnPreferenceClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast assumes the app's Application class is CooApplication, which owns the shared
        // DeviceInfoController.
        CooApplication app = (CooApplication) getActivity().getApplication();
        DeviceInfoController controller = app.getDeviceInfoController();
        controller.addListener(mDeviceInfoListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        CooApplication app = (CooApplication) getActivity().getApplication();
        DeviceInfoController controller = app.getDeviceInfoController();
        // Must be the same listener instance that onStart added, so the controller can find and
        // remove it.
        controller.removeListener(mDeviceInfoListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt only after device info has arrived and reports at least one disk;
        // otherwise the category keeps whatever it already holds.
        if (mDeviceInfo != null) {
            if (mDeviceInfo.DiskCount > 0 && !TextUtils.isEmpty(mDeviceInfo.DiskArry)) {
                // DiskArry is a comma-separated list; empty entries from doubled or trailing
                // commas are skipped below, e.g. "A,,B," yields rows for A and B only.
                String[] disks = mDeviceInfo.DiskArry.split(",");
                PreferenceCategory cat = (PreferenceCategory) findPreference(KEY_FORMATS);
                // Clearing first stops rows from piling up across repeated resumes.
                cat.removeAll();
                for (String disk : disks) {
                    if (!TextUtils.isEmpty(disk)) {
                        Preference p = new Preference(getActivity());
                        p.setTitle(getString(R.string.mdvr_system_control_format_disk, disk));
                        // The key carries the disk name, e.g. disk A gets key format_disk_A, which
                        // onPreferenceClick reads back.
                        p.setKey(KEY_FROMAT_DISK + disk);
                        cat.addPreference(p);
                        p.setOnPreferenceClickListener(this);
                    }
                }
            }
        }
    }

    /**
     * State shared between a click and the done button: the pending command type, where -1 means
     * nothing to send, and its value, which the date-time dialog also writes.
     */
    int mCmdType = -1;
    String mValue = "";

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Reset so a key matching no branch leaves -1, and the done button then sends nothing.
        mCmdType = -1;
        String startStr = "";
        // Defaults used when no branch matches: the G-sensor title and done text with an empty
        // message.
        int title = R.string.mdvr_system_control_gsensor;
        int done = R.string.mdvr_system_control_gsensor_done;
        if (key.equals(KEY_TIME)) {
            title = R.string.mdvr_system_control_time;
            startStr = getString(R.string.mdvr_system_control_time_ask);
            done = R.string.mdvr_system_control_time_done;
            mCmdType = CMD_TYPE_TIME;
        } else if (key.equals(KEY_GSENSOR)) {
            title = R.string.mdvr_system_control_gsensor;
            startStr = getString(R.string.mdvr_system_control_gsensor_ask);
            done = R.string.mdvr_system_control_gsensor_done;
            mCmdType = CMD_TYPE_GSENSOR;
        } else if (key.equals(KEY_RESTART)) {
            title = R.string.mdvr_system_control_restart;
            startStr = getString(R.string.mdvr_system_control_restart_ask);
            done = R.string.mdvr_system_control_restart_done;
            mCmdType = CMD_TYPE_RESTART;
        } else if (key.equals(KEY_RESTORE)) {
            mCmdType = CMD_TYPE_RESTORE;
            title = R.string.mdvr_system_control_restore;
            startStr = getString(R.string.mdvr_system_control_restore_ask);
            done = R.string.mdvr_system_control_restore_done;
        } else if (key.startsWith(KEY_FROMAT_DISK)) {
            mCmdType = CMD_TYPE_FORMAT;
            // Everything after the prefix is the disk name, e.g. format_disk_A gives A, which
            // becomes mValue and later the diskname tag.
            String disk = key.substring(KEY_FROMAT_DISK.length(), key.length());
            title = R.string.mdvr_system_control_formats;
            startStr = getString(R.string.mdvr_system_control_format_ask, disk);
            done = R.string.mdvr_system_control_format_done;
            mValue = disk;
        } else if (key.equals(KEY_UPGRADE)) {
            // Upgrade sends no control message; it returns before any confirmation dialog is
            // built.
            mCmdType = CMD_TYPE_UPGRADE;
            showFileChooser();
            return true;
        }

        // The picker's constructor writes the current date and time into mValue at once, so
        // confirming without changes sends the present moment.
        if (mCmdType == CMD_TYPE_TIME) {
            DateTimePickerDialog dlg = new DateTimePickerDialog(getActivity());
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(done), onDoneButtonClick);
            dlg.show();
        } else {
            // Only a positive button is set, so dismissing this dialog any other way sends
            // nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(startStr);
            builder.setPositiveButton(done, onDoneButtonClick);
            AlertDialog dlg = builder.create();
            dlg.show();
        }
        return true;
    }

    private void showFileChooser() {
        // Any MIME type that can be opened as a stream is offered; the chooser lets the user pick
        // which app supplies it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.get_upgrade_file)),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // Reached when no app can handle the request; a toast replaces the result.
            Toast.makeText(getActivity(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's request code is handled here; every result is still passed on to the
        // superclass.
        switch (requestCode) {
            case FILE_SELECT_CODE:
                // A cancelled chooser starts no upgrade.
                if (resultCode == Activity.RESULT_OK) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    try {
                        // An IOException while opening or closing the stream is only printed, and
                        // the upgrade still starts.
                        getContext().getContentResolver().openInputStream(uri).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e("TAG", "uri;" + uri);
                    Log.e("TAG", "name;" + getName(getContext(), uri));
                    Log.e("TAG", "path;" + getPath(getActivity(), uri));
                    // The thread pool lets the upload run alongside other AsyncTasks instead of
                    // waiting on the default serial executor.
                    new UpgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the DISPLAY_NAME of the first row for content Uris and the last path segment for
     * file Uris; a null Uri, another scheme, an empty cursor or any query exception gives null.
     */
    public String getName(Context context, Uri uri) {
        if (uri == null)
            return null;

        // content:// uri
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // try-with-resources closes the cursor on every path; a null cursor throws inside the
            // try, lands in the catch and gives null.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // file:// uri
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            String fileName = uri.getPath();
            return new File(fileName).getName();
        }
        return null;
    }


    /**
     * Used here only for logging: joins the storage root with the part after ':' for external
     * storage document Uris, reads the DATA column for other content Uris, and returns the path of
     * file Uris; any other case or exception gives null.
     */
    public String getPath(Context context, Uri uri) {


        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String[] names = cursor.getColumnNames();
                    for (String string : names) {
                        Log.d("TAG", "get name: " + string);
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    }
                    // External storage documents keep the relative path after the ':' of the first column
                    if (uri.getAuthority().equals("com.android.externalstorage.documents")) {
                        // E.g. a first column of primary:Download/fw.bin gives the storage root
                        // plus /Download/fw.bin; a value without ':' makes split[1] throw, and the
                        // catch returns null.
                        String[] split = cursor.getString(0).split(":");
                        return Environment.getExternalStorageDirectory() + File.separator + split[1];
                    }

                    if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                        // getColumnIndexOrThrow throws when the provider has no DATA column, and
                        // the catch then returns null.
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    }
                    return null;

                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs the upgrade transfer off the UI thread: onPreExecute shows the progress dialog,
     * doInBackground sends the file and reports (done, total) pairs, and onPostExecute dismisses
     * the dialog.
     */
    public class UpgradeTask extends AsyncTask<Uri, Integer, Void> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // The dialog must exist before the first progress update, because onProgressUpdate
            // writes to it.
            mDialog = DialogHelper.showUpgrade(getActivity());
            Toast.makeText(getActivity(), R.string.send_upgrade_file_start, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Uri... params) {
            Uri uri = params[0];
            Log.e("TAG", "send file: " + uri);
            // Starting at 0 of 100 resets the bar before the transfer reports its own totals.
            publishProgress(0, 100);
            if (uri != null) {
                ClientCommand command = new ClientCommand(Config.HOST, Config.PORT);
                // The transfer's callbacks go through publishProgress, which delivers them to
                // onProgressUpdate on the UI thread.
                command.sendUpgradeDeviceCmd(getContext(), uri, getName(getActivity(), uri), new ActionModeUtils.OnProgessListener() {
                    @Override
                    public void onProgessChanged(int progess, int total) {
                        publishProgress(progess, total);
                    }
                });
            }
            // Reported after the send returns and also for a null Uri, so the bar ends full.
            publishProgress(100, 100);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Max is set before progress so a value above the old max is not clamped, e.g. 150 of
            // 200 arriving after 100 of 100.
            mDialog.setMax(values[1]);
            mDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses through DialogHelper rather than through mDialog, then drops the
            // reference.
            DialogHelper.dismissDialog();
            mDialog = null;
            // Any exception from showing the toast is printed rather than thrown.
            try {
                Toast.makeText(getActivity(), R.string.send_upgrade_file_finished, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shared by both dialog kinds; it copies mCmdType and mValue into a new task, so later clicks
     * cannot alter a command already started.
     */
    DialogInterface.OnClickListener onDoneButtonClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCmdType >= 0) {
                new SendControlCMDTask(mCmdType, mValue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Date and time picker dialog that keeps the fragment's mValue in step with the chosen values
     * while it is open.
     */
    class DateTimePickerDialog extends AlertDialog {
        private int mHour;
        private int mMinute;
        private int mSecond;
        private int mYear;
        private int mMonth;
        private int mDay;
        DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                // DatePicker months are zero-based; showDate adds one when formatting.
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                showDate();
            }
        };

        TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                // Seconds are not changed here; mSecond keeps the value read in initDialog.
                mMinute = minute;
                showDate();
            }
        };

        DatePicker mDatePicker;
        TimePicker mTimePicker;
        TextView mTime;

        protected DateTimePickerDialog(Context context) {
            super(context);
            init(context);
        }

        protected DateTimePickerDialog(Context context, int themeResId) {
            super(context, themeResId);
            init(context);
        }

        protected DateTimePickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            init(context);
        }

        private void init(Context context) {
            // The layout must contain date_picker, time_picker and text_view, or the calls on the
            // found views below throw.
            View v = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
            setView(v);
            mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
            mTimePicker = (TimePicker) v.findViewById(R.id.time_picker);
            mTimePicker.setIs24HourView(true);
            mTime = (TextView) v.findViewById(R.id.text_view);
            initDialog();
        }

        /**
         * Seeds all six fields from the current time, gives the date picker that date with its
         * listener, and attaches the time listener without setting the time picker from mHour or
         * mMinute.
         */
        public void initDialog() {
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            mSecond = calendar.get(Calendar.SECOND);
            mDatePicker.init(mYear, mMonth, mDay, dateChangedListener);
            mTimePicker.setOnTimeChangedListener(timeChangedListener);
            showDate();
        }

        private void showDate() {
            // No zero padding and two spaces before the time, e.g. year Y, month index 2, day 5,
            // 7:03:09 gives Y-3-5  7:3:9.
            mValue = mYear + "-" + (mMonth + 1) + "-" + mDay + "  " + mHour + ":" + mMinute + ":" + mSecond;
            mTime.setText(getString(R.string.mdvr_time_setting_set_time) + mValue);
        }
    }

    /**
     * Sends one control command over a fresh connection: open, write the XML message, and close in
     * finally even if writing fails.
     */
    public class SendControlCMDTask extends AsyncTask<Void, Void, Void> {

        int mType;
        /**
         * Shadows the fragment's mValue, so the task uses the value passed in at construction.
         */
        String mValue;

        public SendControlCMDTask(int type, String value) {
            mType = type;
            mValue = value;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TAG", "set control type: " + mType + " value: " + mValue);
            CooCMDTransport transport = new CooCMDTransport();
            transport.setHost(Config.HOST);
            transport.setPort(Config.PORT);
            try {
                transport.open();
                OutputStream os = transport.getOutputStream();
                // Errors inside sendControlCMD are caught there, so this catch sees failures from
                // opening the transport or getting its stream.
                sendControlCMD(os, mType, mValue);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                transport.close();
            }
            return null;
        }

        /**
         * Writes message, head with version and id, and body with type; the body adds diskname for
         * format and datetime for time, and every other type sends only the type.
         */
        public void sendControlCMD(OutputStream os, int type, String value) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlSerializer newSerializer = factory.newSerializer();

                PrintWriter writer = new PrintWriter(os);

                newSerializer.setOutput(writer);
                newSerializer.startDocument("utf-8", false);

                newSerializer.startTag(null, "message");

                newSerializer.startTag(null, "head");

                newSerializer.startTag(null, "version");
                newSerializer.text("1.1.1.1");
                newSerializer.endTag(null, "version");

                newSerializer.startTag(null, "id");
                newSerializer.text("1019");
                newSerializer.endTag(null, "id");

                newSerializer.endTag(null, "head");

                newSerializer.startTag(null, "body");

                newSerializer.startTag(null, "type");
                // The type number is sent as decimal text, e.g. CMD_TYPE_RESTART gives 4.
                newSerializer.text(String.valueOf(type));
                newSerializer.endTag(null, "type");

                if (type == CMD_TYPE_FORMAT) {
                    newSerializer.startTag(null, "diskname");
                    newSerializer.text(value);
                    newSerializer.endTag(null, "diskname");
                } else if (type == CMD_TYPE_TIME) {
                    newSerializer.startTag(null, "datetime");
                    newSerializer.text(value);
                    newSerializer.endTag(null, "datetime");
                }

                newSerializer.endTag(null, "body");
                newSerializer.endTag(null, "message");
                newSerializer.endDocument();

                // Both flushes are needed: the serializer may hold output for the writer, and the
                // PrintWriter buffers before the socket stream; the caller closes the transport
                // afterwards.
                newSerializer.flush();
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
