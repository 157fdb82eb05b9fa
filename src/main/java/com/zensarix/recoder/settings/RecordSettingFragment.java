/*
 * Builds the recording settings screen and keeps it in step with a RecordSetting object. onCreate
 * loads the preference XML and binds the list preferences, and onGetSettingsInfo later copies a
 * received RecordSetting into them, so the fields set in onCreate must exist before settings
 * arrive. onGetSettingsInfo also rebuilds one sub-screen per main channel (MainChnPreference) and
 * one group per record timer (RecTimePreference). Each user edit parses the chosen value into the
 * matching RecordSetting field and raises that object's changed flag. Timer edits go through a
 * TimePickerDialog and are stored as milliseconds since midnight.
 */
package com.zensarix.recoder.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.TimePicker;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.RecordSetting;
import com.zensarix.recoder.settings.data.RecordSetting.Channel;
import com.zensarix.recoder.settings.data.RecordSetting.RecTimer;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Preference fragment that edits the RecordSetting held in mSettingBase; it listens itself for
 * changes to the top-level and sub-channel lists.
 */
public class RecordSettingFragment extends MDVRSettingsBaseFragment
		implements OnPreferenceChangeListener {

	/**
	 * Keys of the top-level preferences; they must match the keys in R.xml.pref_mdvr_record or
	 * findPreference in onCreate returns null.
	 */
	public static final String KEY_RECORD_SYSNORM = "mdvr_record_base_sysnorm";
	public static final String KEY_RECORD_RECMODE = "mdvr_record_base_recmode";
	public static final String KEY_RECORD_CAMTYPE = "mdvr_record_base_camtype";
	public static final String KEY_RECORD_RECTIMER = "mdvr_record_rectimer";
	public static final String KEY_RECORD_MAINCHN = "mdvr_record_mainchn";
	public static final String KEY_RECORD_SUBCHN = "mdvr_record_subchn";
	public static final String KEY_RECORD_SUBCHN_FRAMERATE = "mdvr_record_subchn_framerate";
	public static final String KEY_RECORD_SUBCHN_QUALITY = "key_record_subchn_quality";
	public static final String KEY_RECORD_SUBCHN_RESOLUTION = "key_record_subchn_resolution";

	ListPreference listSysNorm;
	ListPreference listRecMode;
	ListPreference listCamType;
	
	ListPreference listSubFramerate;
	ListPreference listSubQuality;
	ListPreference listSubResolution;

	/**
	 * Containers whose children are rebuilt on every onGetSettingsInfo call: timer groups,
	 * main-channel sub-screens, and the sub-channel lists.
	 */
	PreferenceScreen mRecTimer;
	PreferenceScreen mMainChn;
	PreferenceScreen mSubChn;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must be loaded before any findPreference call below can resolve a key.
		addPreferencesFromResource(R.xml.pref_mdvr_record);

		listSysNorm = (ListPreference) findPreference(KEY_RECORD_SYSNORM);
		listRecMode = (ListPreference) findPreference(KEY_RECORD_RECMODE);
		listCamType = (ListPreference) findPreference(KEY_RECORD_CAMTYPE);
		mRecTimer = (PreferenceScreen) findPreference(KEY_RECORD_RECTIMER);
		mMainChn = (PreferenceScreen) findPreference(KEY_RECORD_MAINCHN);
		mSubChn = (PreferenceScreen) findPreference(KEY_RECORD_SUBCHN);
		listSysNorm.setOnPreferenceChangeListener(this);
		listRecMode.setOnPreferenceChangeListener(this);
		listCamType.setOnPreferenceChangeListener(this);

		
		listSubFramerate = (ListPreference) findPreference(KEY_RECORD_SUBCHN_FRAMERATE);
		listSubQuality = (ListPreference) findPreference(KEY_RECORD_SUBCHN_QUALITY);
		listSubResolution = (ListPreference) findPreference(KEY_RECORD_SUBCHN_RESOLUTION);
		listSubFramerate.setOnPreferenceChangeListener(this);
		listSubResolution.setOnPreferenceChangeListener(this);
		listSubQuality.setOnPreferenceChangeListener(this);

		
	}

	/**
	 * Handles edits to the six fragment-level lists by matching the key, parsing the entry value
	 * as an int, and storing it in the RecordSetting. Base fields raise mIsChanged, while
	 * sub-channel fields raise mSubChannel.isChanged instead.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String key = preference.getKey();
		Log.d("TAG", "preference change: " + key + " value: " + newValue);
		// Relies on initSettingBase having put a RecordSetting into mSettingBase; any other type
		// would fail this cast.
		RecordSetting setting = (RecordSetting) mSettingBase;
		if (key.equals(KEY_RECORD_SYSNORM)) {
			listSysNorm.setValue(((String) newValue));
			// setSummary runs after setValue so getEntry returns the label of the newly chosen
			// value rather than the old one.
			listSysNorm.setSummary(listSysNorm.getEntry());
			setting.mSysNorm = Integer.parseInt(((String) newValue));
			setting.mIsChanged = true;
		} else if (key.equals(KEY_RECORD_CAMTYPE)) {
			listCamType.setValue(((String) newValue));
			setting.mCamType = Integer.parseInt((String) newValue);
			listCamType.setSummary(listCamType.getEntry());
			setting.mIsChanged = true;

		} else if (key.equals(KEY_RECORD_RECMODE)) {
			listRecMode.setValue(((String) newValue));
			setting.mRecMode = Integer.parseInt((String) newValue);
			listRecMode.setSummary(listRecMode.getEntry());
			setting.mIsChanged = true;
		}else if(key.equals(KEY_RECORD_SUBCHN_FRAMERATE)) {
			setting.mSubChannel.mFrameRate = Integer.parseInt((String)newValue);
			listSubFramerate.setValue((String)newValue);
			listSubFramerate.setSummary(listSubFramerate.getEntry());
			setting.mSubChannel.isChanged = true;
		}else if(key.equals(KEY_RECORD_SUBCHN_QUALITY)) {
			setting.mSubChannel.mQuality = Integer.parseInt((String)newValue);
			listSubQuality.setValue((String)newValue);
			listSubQuality.setSummary(listSubQuality.getEntry());
			setting.mSubChannel.isChanged = true;
		}else if(key.equals(KEY_RECORD_SUBCHN_RESOLUTION)) {
			setting.mSubChannel.mResolution = Integer.parseInt((String)newValue);
			listSubResolution.setValue((String)newValue);
			listSubResolution.setSummary(listSubResolution.getEntry());
			setting.mSubChannel.isChanged = true;
		}
		// Returning false tells the framework not to apply the value itself; the explicit setValue
		// calls above are what update each list.
		return false;
	}

	/**
	 * Fills the screen from a received setting. Anything that is not a RecordSetting is ignored.
	 */
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		
		if (base != null && base instanceof RecordSetting) {
			RecordSetting setting = (RecordSetting) base;
			// Resizes the setting's channel data to the device's video channel count, but only
			// when the device info is known and reports at least one channel.
			if(mDeviceInfo != null && mDeviceInfo.VChnCount > 0) {
				setting.updateChannelSize(mDeviceInfo.VChnCount);
			}
			
			// Values are written back as strings because ListPreference compares against its
			// string entry values; a number with no matching entry leaves getEntry null and the
			// summary empty.
			listSysNorm.setValue(String.valueOf(setting.mSysNorm));
			listSysNorm.setSummary(listSysNorm.getEntry());

			listCamType.setValue(String.valueOf(setting.mCamType));
			listCamType.setSummary(listCamType.getEntry());

			listRecMode.setValue(String.valueOf(setting.mRecMode));
			listRecMode.setSummary(listRecMode.getEntry());

			// Clearing first keeps repeated calls from stacking duplicate timer groups.
			mRecTimer.removeAll();
			for (RecTimer timer : setting.mRecTimers) {
				RecTimePreference p = new RecTimePreference(getActivity());
				// The group is added before setRecTime, so its day title sits in mRecTimer ahead
				// of the two duration categories that setRecTime appends.
				mRecTimer.addPreference(p);
				p.setRecTime(timer);
			}
			// Each MainChnPreference inserts its own sub-screen into mMainChn from its
			// constructor, so the created object is not stored here.
			mMainChn.removeAll();
			for (Channel channel : setting.mMainChannels) {
				new MainChnPreference(getActivity(), channel);
			}
			
			listSubFramerate.setValue(String.valueOf(setting.mSubChannel.mFrameRate));
			listSubFramerate.setSummary(listSubFramerate.getEntry());
			
			listSubQuality.setValue(String.valueOf(setting.mSubChannel.mQuality));
			listSubQuality.setSummary(listSubQuality.getEntry());
			
			listSubResolution.setValue(String.valueOf(setting.mSubChannel.mResolution));
			listSubResolution.setSummary(listSubResolution.getEntry());
			

		}

	}

	/**
	 * Supplies the RecordSetting that onPreferenceChange casts mSettingBase to.
	 */
	@Override
	public void initSettingBase() {
		mSettingBase = new RecordSetting();
	}

	/**
	 * Edits one main channel: inflates a copy of the per-channel preference XML, adds it under
	 * mMainChn, and writes changes into the given Channel.
	 */
	public class MainChnPreference implements OnPreferenceChangeListener {
		
		static final String KEY_RECORD_AUDIO = "key_record_hasaudio";
		static final String KEY_RECORD_FRAMERATE = "key_record_framerate";
		static final String KEY_RECORD_MIRROR = "key_record_mirror";
		static final String KEY_RECORD_QUALITY = "key_record_quality";
		static final String KEY_RECORD_REC = "key_record_isrec";
		static final String KEY_RECORD_RESOLUTION = "key_record_mainchn_resolution";

		RecordSetting.Channel mChannel;

		SwitchPreference mAudio;
		ListPreference mFramrate;
		ListPreference mMirror;
		ListPreference mQuality;
		SwitchPreference mRec;
		ListPreference mResolution;
		
		/**
		 * Order matters: the inflated screen is added to mMainChn before the lookups so
		 * findPreference can reach its children. Each child is then renamed with a "_<index>"
		 * suffix, which leaves the plain keys free for the next channel's copy.
		 */
		public MainChnPreference(Context context, Channel channel) {
			Method inflate;
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen ps = null;
			// PreferenceManager.inflateFromResource is hidden, so it is called via reflection
			try {
				inflate = pm.getClass().getMethod("inflateFromResource",
						new Class[] { Context.class, int.class,
								PreferenceScreen.class });
				ps = (PreferenceScreen) inflate.invoke(pm, getActivity(),
						R.xml.pref_mdvr_record_mainchn, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			mChannel = channel;
			// Titles are 1-based, so channel index 0 is shown as channel 1; the key
			// "mainchn_<index>" keeps the sub-screens distinct.
			ps.setTitle(getString(R.string.mdvr_record_main_channel, channel.mIndex + 1));
			ps.setKey("mainchn_" + channel.mIndex);
			mMainChn.addPreference(ps);
			
			mAudio = (SwitchPreference) findPreference(KEY_RECORD_AUDIO);
			mAudio.setKey(KEY_RECORD_AUDIO + "_" + channel.mIndex);
			
			mFramrate = (ListPreference) findPreference(KEY_RECORD_FRAMERATE);
			mFramrate.setKey(KEY_RECORD_FRAMERATE + "_" + channel.mIndex);
			
			mMirror = (ListPreference)findPreference(KEY_RECORD_MIRROR);
			mMirror.setKey(KEY_RECORD_MIRROR + "_" + channel.mIndex);
			
			mQuality = (ListPreference) findPreference(KEY_RECORD_QUALITY);
			mQuality.setKey(KEY_RECORD_QUALITY + "_" + channel.mIndex);
			
			mRec = (SwitchPreference) findPreference(KEY_RECORD_REC);
			mRec.setKey(KEY_RECORD_REC + "_" + channel.mIndex);
			
			mResolution = (ListPreference) findPreference(KEY_RECORD_RESOLUTION);
			mResolution.setKey(KEY_RECORD_RESOLUTION + "_" + channel.mIndex);

			mAudio.setOnPreferenceChangeListener(this);
			mFramrate.setOnPreferenceChangeListener(this);
			mMirror.setOnPreferenceChangeListener(this);
			mQuality.setOnPreferenceChangeListener(this);
			mRec.setOnPreferenceChangeListener(this);
			mResolution.setOnPreferenceChangeListener(this);
			
			// Loads the channel's current values only after every field is bound, since updateInfo
			// touches all six preferences.
			updateInfo();
		}

		/**
		 * Copies the Channel fields into the switches and lists, with each summary set after its
		 * value so it shows the current label.
		 */
		void updateInfo() {
			mAudio.setChecked(mChannel.hasAudio);
			mRec.setChecked(mChannel.isRec);
			
			mQuality.setValue(String.valueOf(mChannel.mQuality));
			mQuality.setSummary(mQuality.getEntry());
			
			mMirror.setValue(String.valueOf(mChannel.mMirror));
			mMirror.setSummary(mMirror.getEntry());
			
			mFramrate.setValue(String.valueOf(mChannel.mFrameRate));
			mFramrate.setSummary(mFramrate.getEntry());
			
			mResolution.setValue(String.valueOf(mChannel.mResolution));
			mResolution.setSummary(mResolution.getEntry());

		}

		/**
		 * Matches the suffixed key to pick the Channel field to update. Switches deliver Boolean
		 * values and lists deliver String values.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			String key = preference.getKey();
			// The flag is raised before matching, so any change to a preference using this
			// listener marks the channel changed.
			mChannel.isChanged = true;
			if(key.equals(KEY_RECORD_REC + "_" + mChannel.mIndex)) {
				mChannel.isRec = (Boolean)newValue;
			}else if(key.equals(KEY_RECORD_AUDIO + "_" + mChannel.mIndex)) {
				mChannel.hasAudio = (Boolean)newValue;
			}else if(key.equals(KEY_RECORD_FRAMERATE + "_" + mChannel.mIndex)) {
				mChannel.mFrameRate = Integer.parseInt((String)newValue);
				mFramrate.setValue((String)newValue);
				mFramrate.setSummary(mFramrate.getEntry());
			}else if(key.equals(KEY_RECORD_MIRROR + "_" + mChannel.mIndex)) {
				mChannel.mMirror = Integer.parseInt((String)newValue);
				mMirror.setValue((String)newValue);
				mMirror.setSummary(mMirror.getEntry());
			}else if(key.equals(KEY_RECORD_QUALITY + "_" + mChannel.mIndex)) {
				mChannel.mQuality = Integer.parseInt((String)newValue);
				mQuality.setValue((String)newValue);
				mQuality.setSummary(mQuality.getEntry());
			}else if(key.equals(KEY_RECORD_RESOLUTION + "_" + mChannel.mIndex)) {
				mChannel.mResolution = Integer.parseInt((String)newValue);
				mResolution.setValue((String)newValue);
				mResolution.setSummary(mResolution.getEntry());
			}
			// Returning true lets the framework apply the new state, which the switches rely on
			// because no setChecked call is made here.
			return true;
		}
	}

	/**
	 * One record timer shown in mRecTimer: the group carries the weekday title, and two sibling
	 * categories hold the start and end times of the timer's two durations.
	 */
	public class RecTimePreference extends PreferenceCategory implements
			OnPreferenceChangeListener, OnPreferenceClickListener {
		RecordSetting.RecTimer mTimer;
		/**
		 * Declared but not used by the shown methods; times are formatted via
		 * R.string.mdvr_date_time_format instead.
		 */
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		public RecTimePreference(Context context) {
			super(context);
		}

		/**
		 * A null timer leaves the group untitled with no children and mTimer unset. Otherwise
		 * timer.mIndex must fall within the weekday string array.
		 */
		public void setRecTime(RecTimer timer) {

			String[] weekDays = getResources().getStringArray(
					R.array.mdvr_week_time);
			if (timer != null) {
				mTimer = timer;
				this.setTitle(weekDays[timer.mIndex]);

				PreferenceCategory category1 = new PreferenceCategory(
						getContext());
				mRecTimer.addPreference(category1);
				category1.setTitle(R.string.mdvr_title_time_duration_1);

				Preference p = new Preference(getContext());
				category1.addPreference(p);
				// Keys combine the timer index and slot, for example "2_start1"; updateTimeSummer
				// and onPreferenceClick look preferences up by these exact strings.
				p.setKey(timer.mIndex + "_start1");
				p.setTitle(R.string.mdvr_title_start_time);

				// The cast binds before the division, so milliseconds are turned into whole
				// seconds: 3,723,000 ms gives 3723 s, which is passed to the Utils hour, minute
				// and second helpers for the format string.
				int temp = (int) timer.mStart1 / 1000;
				p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
						Utils.getMin(temp), Utils.getSecond(temp)));
				p.setOnPreferenceClickListener(this);

				Preference p1 = new Preference(getContext());
				category1.addPreference(p1);
				p1.setKey(timer.mIndex + "_end1");
				p1.setTitle(R.string.mdvr_title_end_time);
				temp = (int) timer.mEnd1 / 1000;
				p1.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
						Utils.getMin(temp), Utils.getSecond(temp)));
				p1.setOnPreferenceClickListener(this);

				PreferenceCategory category2 = new PreferenceCategory(
						getContext());
				mRecTimer.addPreference(category2);
				category2.setTitle(R.string.mdvr_title_end_duration_2);
				
				p = new Preference(getContext());
				category2.addPreference(p);
				p.setKey(timer.mIndex + "_start2");
				p.setTitle(R.string.mdvr_title_start_time);

				temp = (int) timer.mStart2 / 1000;
				p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
						Utils.getMin(temp), Utils.getSecond(temp)));
				p.setOnPreferenceClickListener(this);

				p1 = new Preference(getContext());
				category2.addPreference(p1);
				p1.setKey(timer.mIndex + "_end2");
				p1.setTitle(R.string.mdvr_title_end_time);
				temp = (int) timer.mEnd2 / 1000;
				p1.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
						Utils.getMin(temp), Utils.getSecond(temp)));
				p1.setOnPreferenceClickListener(this);

			}
		}

		/**
		 * Refreshes all four time summaries from mTimer after a picker edit by finding them in
		 * mRecTimer through their index-based keys.
		 */
		void updateTimeSummer() {
			Preference p = mRecTimer.findPreference(mTimer.mIndex
					+ "_start1");
			int temp = (int) mTimer.mStart1 / 1000;
			p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
					Utils.getMin(temp), Utils.getSecond(temp)));

			p = mRecTimer.findPreference(mTimer.mIndex + "_end1");
			temp = (int) mTimer.mEnd1 / 1000;
			p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
					Utils.getMin(temp), Utils.getSecond(temp)));

			p = mRecTimer.findPreference(mTimer.mIndex + "_start2");
			temp = (int) mTimer.mStart2 / 1000;
			p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
					Utils.getMin(temp), Utils.getSecond(temp)));

			p = mRecTimer.findPreference(mTimer.mIndex + "_end2");
			temp = (int) mTimer.mEnd2 / 1000;
			p.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(temp),
					Utils.getMin(temp), Utils.getSecond(temp)));
		}

		/**
		 * Not registered on any preference in the shown code; it returns false without acting.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			return false;
		}

		/**
		 * Records which of the four slots was clicked, because the picker's callback runs later
		 * and must know which field to write. Its default of 0 matches no constant.
		 */
		private int mCurrentSelected;
		public static final int CURRENT_SELECT_TIME_START1 = 1;
		public static final int CURRENT_SELECT_TIME_START2 = 2;
		public static final int CURRENT_SELECT_TIME_END1 = 3;
		public static final int CURRENT_SELECT_TIME_END2 = 4;

		/**
		 * Opens a time picker preset to the clicked slot's stored time. An unrecognised key leaves
		 * date null and no dialog opens.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Date date = null;
			String key = preference.getKey();
			if (key.equals(mTimer.mIndex + "_start1")) {
				date = new Date(mTimer.mStart1);
				mCurrentSelected = CURRENT_SELECT_TIME_START1;
			} else if (key.equals(mTimer.mIndex + "_start2")) {
				date = new Date(mTimer.mStart2);
				mCurrentSelected = CURRENT_SELECT_TIME_START2;
			} else if (key.equals(mTimer.mIndex + "_end1")) {
				date = new Date(mTimer.mEnd1);
				mCurrentSelected = CURRENT_SELECT_TIME_END1;
			} else if (key.equals(mTimer.mIndex + "_end2")) {
				date = new Date(mTimer.mEnd2);
				mCurrentSelected = CURRENT_SELECT_TIME_END2;
			}

			if (date != null) {
				Calendar c = Calendar.getInstance();
				// timer values are milliseconds since midnight, not local wall-clock instants
				c.setTimeZone(TimeZone.getTimeZone("UTC"));
				// With the calendar set to UTC, a stored value of 49,500,000 ms reads back as
				// HOUR_OF_DAY 13 and MINUTE 45.
				c.setTime(date);
				TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Converts the picked time to milliseconds since midnight, with seconds
						// always zero: 13:45 gives 13*3600+45*60 = 49,500 s, stored as 49,500,000.
						int time = hourOfDay * 3600 + minute * 60;
						time *= 1000;
						if (mCurrentSelected == CURRENT_SELECT_TIME_START1) {
							mTimer.mStart1 = time;
						} else if (mCurrentSelected == CURRENT_SELECT_TIME_START2) {
							mTimer.mStart2 = time;

						} else if (mCurrentSelected == CURRENT_SELECT_TIME_END1) {
							mTimer.mEnd1 = time;

						} else if (mCurrentSelected == CURRENT_SELECT_TIME_END2) {
							mTimer.mEnd2 = time;

						}
						// The changed flag and summary refresh apply whatever slot was chosen; the
						// summaries are re-read from mTimer rather than from the dialog.
						mTimer.isChanged = true;
						updateTimeSummer();
					}
				};
				// The final true selects 24-hour display, matching the hour-of-day value read from
				// the calendar.
				TimePickerDialog dialog = new TimePickerDialog(getActivity(),
						listener, c.get(Calendar.HOUR_OF_DAY),
						c.get(Calendar.MINUTE), true);
				dialog.show();
			}

			// Returning false leaves any further click handling to the framework; the dialog has
			// already been shown.
			return false;
		}
	}
}
