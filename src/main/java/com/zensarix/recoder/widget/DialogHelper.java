/*
 * Builds and shows the app's alert and progress dialogs, keeping at most one of them on screen.
 * Every show method goes through showDialog, which dismisses the current dialog and then stores
 * and shows the new one in the static sDialog. A shared dismiss listener clears sDialog only if
 * the dismissed dialog is still the current one. Selection dialogs hand the chosen item to a
 * device controller, a connection manager or a date-time listener, then dismiss themselves.
 */
package com.zensarix.recoder.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zensarix.recoder.R;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.ConnectManager;

import java.util.Calendar;
import java.util.List;

public class DialogHelper {
	/**
	 * The dialog most recently shown through showDialog, or null once that dialog has been
	 * dismissed.
	 */
	public static Dialog sDialog;
	public static final DialogInterface.OnDismissListener sOnDismissListener =
        	new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Identity check, so a late dismissal of a replaced dialog does not clear the
                // reference to the dialog shown after it.
                if (sDialog == dialog) {
                    sDialog = null;
                }
            }
        };
	public static void showDeviceList(Context context,
									  DeviceInfoController deviceInfoController,
									  CustomMap<String,DeviceInfo> deviceMap){

		// Rows follow the map's index order; on click, the tapped row index is looked up again
		// with valueAt, so the map is read at click time.
		int size= deviceMap.size();
		String[] strings=new String[size];
		for(int i=0;i<size;i++){
			strings[i]=deviceMap.valueAt(i).devid;
		}

		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		// -1 preselects no row; a tap applies the choice and closes the dialog at once, with no
		// confirm button.
		builder.setSingleChoiceItems(strings, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deviceInfoController.setDeviceInfo(deviceMap.valueAt(which));
				dialog.dismiss();
			}
		});
		builder.setTitle(R.string.select_device);
		DialogHelper.showDialog(builder.create());
	}

	public static void showWifiList(final Context context,final List<String> ssidlist){

		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		// The tapped index reads ssidlist again at click time, so the list must keep the order in
		// which it was shown.
		builder.setSingleChoiceItems(ssidlist.toArray(new String[ssidlist.size()]), -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectManager.newInstance(context).connect(ssidlist.get(which));
				dialog.dismiss();
			}
		});
		builder.setTitle(R.string.select_device);
		DialogHelper.showDialog(builder.create());
	}
	public static void showScanWifi(Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		builder.setMessage(R.string.scan_device);
		// Not cancelable and without buttons, so it stays until dismissDialog runs or another show
		// call replaces it.
		builder.setCancelable(false);
		showDialog(builder.create());
	}
	public static void showDeleteFile(Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		builder.setMessage(R.string.deleting_files);
		builder.setCancelable(false);
		showDialog(builder.create());
	}
	/**
	 * Returns the dialog so the caller can advance its progress from 0 and dismiss it when done.
	 */
	public static ProgressDialog showDownloading(Context context){
		ProgressDialog progressDialog=new ProgressDialog(context);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(R.string.downloading_video));
		progressDialog.setProgress(0);
		showDialog(progressDialog);
		return progressDialog;
	}
	public static ProgressDialog showUpgrade(Context context){
		ProgressDialog progressDialog=new ProgressDialog(context);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(R.string.send_upgrade_file));
		progressDialog.setProgress(0);
		showDialog(progressDialog);
		return progressDialog;
	}
	public static void showNoDevice(Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		builder.setMessage(R.string.no_device);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showDialog(builder.create());
	}
	public static void showErrorMSG(Context context,String msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showDialog(builder.create());
	}
	public static void showCleanFileCache(Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert);
		builder.setMessage(R.string.file_cache_large);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showDialog(builder.create());
	}

	/**
	 * Dismisses any showing dialog first, so a newer call always replaces the one on screen; every
	 * dialog gets the listener, so each clears sDialog when it goes away.
	 */
	private static void showDialog(Dialog dialog) {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		sDialog = dialog;
		sDialog.setOnDismissListener(sOnDismissListener);
		sDialog.show();
	}

	/**
	 * sDialog is cleared afterwards by the dismiss listener, not here.
	 */
	public static void dismissDialog(){
		if(sDialog!=null&&sDialog.isShowing()){
			sDialog.dismiss();
		}
	}
	public interface OnDateTimeSelectedListener {
		public void onDateTimeSelected(long timeMills);
	}

	public static void showDateTimePickerDialog(final Context context,
												long time,
												final OnDateTimeSelectedListener onDateTimeSelectedListener) {
		// One Calendar, seeded with time and updated by both picker listeners, holds the selection
		// until confirm reads it.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
		View dateTimePickerView = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
		builder.setView(dateTimePickerView);
		DatePicker datePicker = (DatePicker) dateTimePickerView
				.findViewById(R.id.date_picker);
		// Calendar.MONTH is zero-based, as DatePicker expects, so no offset is needed;
		// Calendar.DATE is the day of the month.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
						// Sets only the year, month and day, leaving the hour and minute from the
						// time picker intact.
						calendar.set(year, monthOfYear, dayOfMonth);
					}
				});

		TimePicker timePicker = (TimePicker) dateTimePickerView
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Seconds and milliseconds keep their values from the seed time and carry into the
				// result.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener may be null; confirm then only closes the dialog.
						if (onDateTimeSelectedListener != null) {
							onDateTimeSelectedListener.onDateTimeSelected(calendar.getTimeInMillis());
						}
						dialog.dismiss();
					}
				});
		// Going through showDialog dismisses any dialog this helper is already showing.
		DialogHelper.showDialog(builder.create());
	}
}
