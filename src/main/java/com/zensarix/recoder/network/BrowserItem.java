/*
 * Holds one media entry (path, derived name and type, size, timestamp and URL) and passes it
 * between Android components as a Parcelable. setPath is the main setter. It derives the name and
 * type that the time and file-name helpers read later, so it must run before them unless the item
 * came from a parcel. The display and save-name helpers split the name on underscores and read
 * numeric fields from it. getCacheTmpFileName hashes the path with MD5 into a stable hex cache
 * name.
 */
package com.zensarix.recoder.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zensarix.recoder.Config;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BrowserItem implements Parcelable {
    private String mName;
    private String mPath;
    private long mSize;
    /**
     * Timestamp in seconds, since the readable-name helpers multiply it by 1000 before building a
     * Date.
     */
    private long mDate;
    private int mType;
    private String mUrl;
    private String mMimeType;
    private boolean mIsLocal = false;
    public BrowserItem() {
        
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other corrupts every field after the change.
     */
    protected BrowserItem(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mDate = in.readLong();
        mUrl = in.readString();
        mSize = in.readLong();
        mMimeType = in.readString();
        mIsLocal = in.readByte() != 0;
        mType = in.readInt();
    }

    public int getType() {
        return mType;
    }
    
    public void setType(int type) {
        this.mType = type;
    }
    
    public String getName() {
        return mName;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean mIsLocal) {
        this.mIsLocal = mIsLocal;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Derives mName from the last path segment and mMimeType from its ending. The mp4 and jpg
     * checks match the bare suffix without a dot, while png and the fallback rely on the dot.
     * Example: "dir/clip.mp4" gives name "clip.mp4" and type "mp4", "a.jpeg" falls through to
     * "jpeg", and "readme" gets an empty type.
     */
    public void setPath(String path) {
        this.mPath = path;
        File file = new File(path);
        mName = file.getName();
        if (mName.endsWith("mp4")){
            mMimeType = "mp4";
        } else if (mName.endsWith("jpg")){
            mMimeType = "jpg";
        } else if (mName.endsWith(".png")) {
            mMimeType = "png";
        } else {
            int lastPos = mName.lastIndexOf('.');
            if (lastPos >= 0) {
                mMimeType = mName.substring(lastPos + 1);
            } else {
                mMimeType = "";
            }
        }
    }

    /**
     * For jpg, returns the name from index 3 up to six characters before the last dot. For mp4,
     * returns the first two underscore fields joined, but only when there are at least three
     * fields; otherwise it returns an empty string. Returns null for an empty name or any other
     * type. mMimeType must already be set, and a jpg name too short for these indices throws.
     */
    public String getItemTime(){
        if(!TextUtils.isEmpty(mName)){
            if(mMimeType.equalsIgnoreCase("jpg")){
                return mName.substring(3, mName.lastIndexOf(".") - 6);
            }else if(getMimeType().equalsIgnoreCase("mp4")){
                StringBuilder timeString = new StringBuilder();
                String []itemTimeStrings = mName.split("_");
                if(itemTimeStrings != null && itemTimeStrings.length > 2){
                    for(int i = 0; i < 2; i++){
                        timeString.append(itemTimeStrings[i]);
                    }
                }
                return timeString.toString();
            }
        }

        return null;
    }

    /**
     * For jpg, returns the name from index 11 up to three characters before the last dot. For mp4,
     * returns the second underscore field when there are at least three fields. Every other case
     * returns null.
     */
    private String getItemSecTime(){
        if(!TextUtils.isEmpty(mName)){
            if(mMimeType.equalsIgnoreCase("jpg")){
                return mName.substring(11, mName.lastIndexOf(".") - 3);
            }else if(getMimeType().equalsIgnoreCase("mp4")){
                String []itemTimeStrings = mName.split("_");
                if(itemTimeStrings != null && itemTimeStrings.length > 2){
                    return itemTimeStrings[1];
                }
            }
        }
        return null;
    }

    /**
     * Uses the first six characters as hh:mm:ss, so "123456" becomes "12:34:56". Null or empty
     * input returns null, and input shorter than six characters throws.
     */
    private String getReadableSec(String time){
        if(!TextUtils.isEmpty(time)){
            StringBuilder sb = new StringBuilder();
            sb.append(time.substring(0, 2));
            sb.append(":");
            sb.append(time.substring(2, 4));
            sb.append(":");
            sb.append(time.substring(4, 6));
            return sb.toString();
        }
        return null;
    }

	/**
	 * Builds a clock time from mDate. When the name has five or more underscore fields, it adds a
	 * duration equal to field four minus field three, right-aligned to five characters. Example:
	 * name "x_y_z_100_160" appends "(   60)". Non-numeric fields throw NumberFormatException.
	 */
	public String getReadablName() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		StringBuilder name = new StringBuilder();
		long dateTime = getDate() * 1000L;
		TimeZone tz = TimeZone.getDefault();

		// The formatter also uses the default zone, so subtracting that zone's offset cancels the
		// local shift and the printed fields match the UTC clock of mDate's instant.
		name.append(formatter.format(new Date(dateTime - tz.getOffset(dateTime))));
		String duration = "";
		String[] items = getName().split("_");
		if(items.length >= 5){
			duration = String.valueOf(Integer.parseInt(items[4]) - Integer.parseInt(items[3]));
		}

		if(duration.length() > 0){
			name.append("(" + String.format("%5s", duration) + ")");
		}
		return name.toString();
	}

    /**
     * Uses the same offset cancellation as getReadablName, giving date and time joined by an
     * underscore; it serves as the prefix of the save names.
     */
    public String getReadablNameTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        long dateTime = getDate() * 1000L;
        TimeZone tz = TimeZone.getDefault();
        return "" + formatter.format(new Date(dateTime - tz.getOffset(dateTime)));
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Long.valueOf throws NumberFormatException on text that is not a number.
     */
    public void setSize(String size){
        mSize = Long.valueOf(size);
    }
    
    public void setSize(long size) {
        mSize = size;
    }

    public void setDate(long time) {
        mDate = time;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * Builds the URL from the Config host, port and mPath on the first call and caches it. A later
     * setPath does not change a URL already built or read from a parcel.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(mUrl)){
            mUrl = "file://" + Config.HOST + ":" + Config.PORT + "/" + mPath;
        }
        return mUrl;
    }

    public String getMimeType(){
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String toString(){
        return "BroweserItem{name ---> " + mName + ", path ---> " + mPath + "}";
    }
    
    /**
     * Rebuilds items through the Parcel constructor, which keeps the field order tied to
     * writeToParcel.
     */
    public static final Creator<BrowserItem> CREATOR = new Creator<BrowserItem>() {
        @Override
        public BrowserItem createFromParcel(Parcel in) {
            return new BrowserItem(in);
        }

        @Override
        public BrowserItem[] newArray(int size) {
            return new BrowserItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeLong(mDate);
        dest.writeString(mUrl);
        dest.writeLong(mSize);
        dest.writeString(mMimeType);
        dest.writeByte((byte) (mIsLocal ? 1 : 0));
        dest.writeInt(mType);
    }

	/**
	 * Joins the readable date-time, the first underscore field and the duration (field four minus
	 * field three). Names with fewer than five fields use "0" for both. Example: name
	 * "7_a_b_10_25" gives "<date-time>_7_15".
	 */
	public String getSaveTmpFileName(){
		String merge = "0", duration = "0";
		String[] items = getName().split("_");
		if(items.length >= 5){
			merge = items[0];
			duration = String.valueOf(Integer.parseInt(items[4]) - Integer.parseInt(items[3]));
		}
		StringBuilder tmpFileName = new StringBuilder();
		tmpFileName.append(getReadablNameTime());
		tmpFileName.append("_");
		tmpFileName.append(merge);
		tmpFileName.append("_");
		tmpFileName.append(duration);
		return tmpFileName.toString();

	}

	public String getSaveMp4FileName(){
		return getSaveTmpFileName() + ".mp4";
	}

	/**
	 * Writes each byte as two lowercase hex digits. Adding 256 turns a negative byte such as -1
	 * into 255 ("ff"), and values below 16 get a leading zero, so 10 becomes "0a".
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}

	/**
	 * Hashes the path's bytes, so the same path always maps to the same 32-character name. A
	 * missing MD5 provider becomes an IllegalStateException.
	 */
	public String getCacheTmpFileName(){
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return bytesToHexString(md5.digest(getPath().getBytes())) + ".avi";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
