/*
 * Lists recordings fetched from the device at Config.HOST/PORT, filtered by a time window,
 * channel, alarm type and file type, and grouped by day. The time pickers, spinners and
 * file-change callbacks write the filter fields and restart loader 0. onCreateLoader copies those
 * fields into a new AlbumSetLoader, so a change takes effect only through a restart. The adapter
 * reports selection changes, and these drive a support ActionMode whose title shows the count.
 * Device-info updates rebuild the channel spinner; that listener is added in onCreateView and
 * removed in onDestroyView.
 */
package com.zensarix.recoder.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.Main2Activity;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.util.ActionModeUtils;
import com.zensarix.recoder.util.Utils;
import com.zensarix.recoder.widget.AlbumSetAdapter;
import com.zensarix.recoder.widget.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AlbumSetFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<SparseArray<List<BrowserItem>>>
        , AlbumSetAdapter.SelectedCallback
        , ActionMode.Callback
        , AdapterView.OnItemClickListener
        , AdapterView.OnItemSelectedListener
        , DeviceInfoController.OnDeviceInfoListener, ActionModeUtils.OnFileChangedListener {

    public static final String KEY_FILE_TYPE = "key_file_type";
    /**
     * Sorts newest first: for dates 200 and 100 it returns -1, so 200 comes first. Explicit
     * comparisons avoid casting a long difference down to an int.
     */
    public static final Comparator<BrowserItem> COMPARATOR = new Comparator<BrowserItem>() {
        @Override
        public int compare(BrowserItem o1, BrowserItem o2) {
            long t1 = o1.getDate();
            long t2 = o2.getDate();
            return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
        }
    };
    ListView listView;
    TextView startTime;
    TextView endTime;
    Spinner chnSpinner;
    Spinner typeSpinner;
    Spinner alarmSpinner;
    Unbinder unbinder;
    protected AlbumSetAdapter mAdapter;
    /**
     * Read from the KEY_FILE_TYPE argument, defaulting to 0, and later set by the type spinner.
     */
    protected int mFileType = 0;
    protected ActionMode mActionMode;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private int mAlarm = 0;
    /**
     * Channel numbers start at 1, so spinner position 0 maps to channel 1.
     */
    private int mChn = 1;  //从1开始
    private DeviceInfo mDeviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFileType = bundle.getInt(KEY_FILE_TYPE, 0);
        }

        mAdapter = new AlbumSetAdapter(getActivity());
        mAdapter.setSelectedCallback(this);

        // Utils.getTodayTime() becomes the end of the default window.
        long curTime = Utils.getTodayTime();
        // The default window is the 24 hours before curTime.
        long DAY_TIME = Utils.ONE_DAY;
        mStartTime = curTime - DAY_TIME;        //从今天开始的一天前
        mEndTime = curTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albumset, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        listView.setAdapter(mAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ActionModeUtils(getActivity(), listView, this));
        listView.setOnItemClickListener(this);

        startTime.setText(Utils.getDateStr(mStartTime));
        endTime.setText(Utils.getDateStr(mEndTime));

        // Starts with a single channel entry; onDeviceInfoChanged replaces the list once device
        // info arrives.
        List<String> chnList = new ArrayList<>();
        chnList.add(getString(R.string.chn) + "1");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, chnList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chnSpinner.setAdapter(adapter);
        chnSpinner.setOnItemSelectedListener(this);
        ((CooApplication) getActivity().getApplication()).getDeviceInfoController().addListener(this);

        //录像文件类型
        List<String> recoderTypeList = new ArrayList<>();
        recoderTypeList.add(getString(R.string.file_type_0));
        recoderTypeList.add(getString(R.string.file_type_1));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, recoderTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmSpinner.setAdapter(adapter);
        alarmSpinner.setOnItemSelectedListener(this);

        // This spinner has one entry, so only position 0, which maps to FILE_TYPE_VIDEO, can be
        // chosen from it.
        List<String> orderTypeList = new ArrayList<>();
        orderTypeList.add(getString(R.string.order_type_0));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, orderTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is started only after the views exist, because onLoadFinished writes into the
        // adapter the list shows.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public Loader<SparseArray<List<BrowserItem>>> onCreateLoader(int id, Bundle args) {
        // Adding 60·1000 − 1 ms stretches a minute-aligned end to the last millisecond of that
        // minute, so 10:30:00.000 becomes 10:30:59.999.
        return new AlbumSetLoader(getActivity(), mFileType, mStartTime, mEndTime + 60 * 1000 - 1, mChn, mAlarm);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<List<BrowserItem>>> loader, SparseArray<List<BrowserItem>> data) {
        // Results are applied only once device info is known, because the adapter also needs its
        // devid.
        DeviceInfo info = ((CooApplication) getActivity().getApplication()).getDeviceInfoController().getDeviceInfo();
        if (info != null) {
            // data is null when the device returned no files.
            mAdapter.setData(data);
            mAdapter.setDevId(info.devid);
        }
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<List<BrowserItem>>> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((CooApplication) getActivity().getApplication()).getDeviceInfoController().removeListener(this);
        unbinder.unbind();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so that selection callbacks can retitle or finish the mode later.
        mActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                deleteSelectedItems();
                break;
            case R.id.menu_share:
                shareSelectedItems();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears the stored mode first so later callbacks do not act on a finished mode, then leaves
     * the adapter's selection state.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        if (mAdapter != null) {
            mAdapter.finishSelectedMode();
        }
    }

    @Override
    public void onSelectedModeChanged(boolean isEnter) {
        if (isEnter) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        } else {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    @Override
    public void onSelectedChanged(String key, boolean isSelected) {
        // When the last selection is cleared, the mode is finished and no title is set.
        if (mAdapter.getSelectedSize() == 0) {
            if (mActionMode != null) {
                mActionMode.finish();
                return;
            }
        }
        mActionMode.setTitle(getString(R.string.action_mode_selected, mAdapter.getSelectedSize()));
    }

    protected void deleteSelectedItems() {

    }

    protected void shareSelectedItems() {

    }

    /**
     * Wired to the start_time and end_time views by the view binding.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.start_time:
                selectTime(new DialogHelper.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(long timeMillis) {
                        mStartTime = timeMillis;
                        if (startTime != null) {
                            startTime.setText(Utils.getDateStr(mStartTime));
                        }
                        // When the end is not after the start, the label still updates but the
                        // loader is not restarted, so the old list stays.
                        if (mEndTime > mStartTime) {
                            //重设数据；
                            getLoaderManager().restartLoader(0, null, AlbumSetFragment.this);
                        }
                    }
                }, mStartTime);
                break;
            case R.id.end_time:
                selectTime(new DialogHelper.OnDateTimeSelectedListener() {
                    @Override
                    public void onDateTimeSelected(long timeMillis) {
                        mEndTime = timeMillis;
                        if (endTime != null) {
                            endTime.setText(Utils.getDateStr(mEndTime));
                        }
                        if (mEndTime > mStartTime) {
                            //重设数据；
                            getLoaderManager().restartLoader(0, null, AlbumSetFragment.this);
                        }
                    }
                }, mEndTime);
                break;
        }
    }

    /**
     * The startTime parameter hides the field of the same name; it is only the picker's initial
     * value.
     */
    public void selectTime(DialogHelper.OnDateTimeSelectedListener listener, long startTime) {
        DialogHelper.showDateTimePickerDialog(getActivity(), startTime, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null) {
            return;
        }
        BrowserItem item = (BrowserItem) mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), Main2Activity.class);
        // putExtra with an object compiles only if BrowserItem is Serializable or Parcelable.
        intent.putExtra("key_play_item", item);
        startActivity(intent);
    }

    @Override
    public void onFilesChanged() {
        // Called through ActionModeUtils after files change, and reloads the list.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == chnSpinner) {
            mChn = position + 1;
        } else if (parent == alarmSpinner) {
            mAlarm = position;
        } else if (parent == typeSpinner) {
            // Positions other than 0 and 1 leave mFileType unchanged.
            if (position == 0) {
                mFileType = ClientCommand.FILE_TYPE_VIDEO;
            } else if (position == 1) {
                mFileType = ClientCommand.FILE_TYPE_ALL;
            }
        }
        // Every spinner change restarts the load, even when the position maps to the same value.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        if (mDeviceInfo == null) {
            return;
        }
        List<String> chnList = new ArrayList<>();
        // Builds entries 1..VChnCount, so a count of 0 leaves the spinner empty.
        for (int i = 1; i <= mDeviceInfo.VChnCount; i++) {
            chnList.add(getString(R.string.chn) + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, chnList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chnSpinner.setAdapter(adapter);
    }

    @Override
    public void onDeviceScanStart() {

    }

    @Override
    public void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceInfoList) {

    }

    /**
     * Holds a snapshot of the filter values, so later field changes in the fragment do not affect
     * a load already running.
     */
    public static class AlbumSetLoader extends AsyncTaskLoader<SparseArray<List<BrowserItem>>> {
        private int mFileType;
        private long mStartTime;
        private long mEndTime;
        private int mChn;
        private int mAlarm;

        public AlbumSetLoader(Context context, int fileType, long startTime, long endTime, int chn, int alarm) {
            super(context);
            Log.v("AlbumSetFragment", "AlbumSetLoader init");
            mFileType = fileType;
            mStartTime = startTime;
            mEndTime = endTime;
            mChn = chn;
            mAlarm = alarm;
        }

        @Override
        public SparseArray<List<BrowserItem>> loadInBackground() {
            Log.d("AlbumSetLoader", "loadAlbumSet :" + TimeZone.getDefault().getOffset(mStartTime));

            // shift the query range by the local time zone offset
            long startTime = mStartTime + TimeZone.getDefault().getOffset(mStartTime);
            // The end is capped at the current time before the same offset shift.
            long end = mEndTime < System.currentTimeMillis() ? mEndTime : System.currentTimeMillis();
            long endTime = end + TimeZone.getDefault().getOffset(end);
            ClientCommand command = new ClientCommand(Config.HOST, Config.PORT);

            // The network call runs here on the loader's background thread.
            List<BrowserItem> items = command.sendGetFileListCommand(startTime, endTime, mFileType, mAlarm, mChn);
            if (items == null || items.isEmpty()) {
                return null;
            }
            BrowserItem[] sortedItems = items.toArray(new BrowserItem[items.size()]);
            Arrays.sort(sortedItems, COMPARATOR);

            SparseArray<List<BrowserItem>> array = null;
            // This always holds here, because empty results already returned null above.
            if (sortedItems.length > 0) {
                array = new SparseArray<>();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            // group the items by day (yyyyMMdd as key)
            for (int i = 0; i < sortedItems.length; i++) {
                long time = sortedItems[i].getDate() * 1000L;
                // Subtracting the offset before formatting in the local zone sets the day the item
                // falls in.
                time -= TimeZone.getDefault().getOffset(time);

                String dayString = sdf.format(new Date(time));
                // The key is the yyyyMMdd string parsed as an int, so keys sort in day order.
                int id = TextUtils.isEmpty(dayString) ? 0 : Integer.valueOf(dayString);
                Log.d("AlbumSetLoader", "key ---> " + id + ",value ---> " + sortedItems[i]);
                List<BrowserItem> dayItems = array.get(id);
                if (dayItems == null) {
                    dayItems = new ArrayList<>();
                    array.put(id, dayItems);
                }
                // Items were sorted first, so each day's list stays newest first.
                dayItems.add(sortedItems[i]);
            }

            return array;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
        }

        /**
         * Builds a fixed list of three items in memory, with no network call.
         */
        public List<BrowserItem> getTestItems() {
            List<BrowserItem> list = new ArrayList<>();
            BrowserItem item = new BrowserItem();
            item.setPath("/s123121.mp4");
            item.setSize(1235545L);
            item.setDate(1425367369L);
            list.add(item);

            item = new BrowserItem();
            item.setPath("/sdf433.mp4");
            item.setDate(1436257896L);
            list.add(item);

            item = new BrowserItem();
            item.setPath("/sdf433.mp4");
            item.setDate(1436257899L);
            list.add(item);

            return list;
        }
    }

}
