/*
 * Holds the DiskAbnormal alarm block as a list of per-disk entries, each with an enable flag and a
 * linkage number. beforeParseStart empties the list, and then the parse hooks rebuild it. The
 * block's start tag raises mParseStart, each diskN tag appends a new entry, and later enable and
 * linkage tags fill the most recently appended entry. Writing emits only entries whose isChanged
 * flag is set, and the setting reports a change as soon as any one disk is flagged.
 */
package com.zensarix.recoder.settings.data;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DiskAbnormalAlmSetting extends SettingBase{
	public List<Disk> mDisks;
	boolean mParseStart = false;
	public DiskAbnormalAlmSetting()
	{
		super();
		mSetType = "DiskAbnormal";
		mCmdType = PARAM_TYPE_DISKALARM;
		mDisks = new ArrayList<DiskAbnormalAlmSetting.Disk>();
	}

	/**
	 * Entry currently being filled during parsing; no shown code resets it, so it keeps pointing
	 * at the last disk appended.
	 */
	Disk newDisk = null;
	public void updateDiskSize(int diskSize) {
		// Trims the list to its first diskSize entries by removing from the end. With four disks
		// and diskSize 2, indices 3 then 2 are removed; a diskSize at or above the size removes
		// nothing.
		for (int i = mDisks.size() -1; i >=diskSize; i--) {
			mDisks.remove(i);
		}
	}

	public class Disk {
		public boolean mEnable;
		public int mLinkage;
		public int mIndex;

		public boolean isChanged;

		public Disk(int index) {
			mIndex = index;
			isChanged = false;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n Disk" + mIndex);
			sb.append(" mEnable:" + mEnable);
			sb.append(" mLinkage:" + mLinkage);
			return sb.toString();
		}

		public void addXmlBody(XmlSerializer xml) {
			try {
				// The element name carries the index, e.g. mIndex 2 gives disk2, matching how the
				// parser reads it back.
				xml.startTag(null, "disk" + mIndex);

				xml.startTag(null, "enable");
				xml.text(mEnable ? "1" : "0");
				xml.endTag(null, "enable");

				xml.startTag(null, "linkage");
				xml.text(String.valueOf(mLinkage));
				xml.endTag(null, "linkage");

				xml.endTag(null, "disk" + mIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isChanged() {
		for (Disk disk : mDisks) {
			if (disk.isChanged) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addXmlBody(XmlSerializer xml) {
		try {
			for (Disk disk : mDisks) {
				// Unchanged disks are skipped, so the body can be empty even when the list is not.
				if (!disk.isChanged) {
					continue;
				} else {
					disk.addXmlBody(xml);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeParseStart() {
		mDisks.clear();
	}

	@Override
	public void onParseStartTag(XmlPullParser parser) {
		if (parser == null) {
			return;
		}

		try {
			String tagName = parser.getName();
			if (tagName.equals(mSetType)) {
				mParseStart = true;
			} else if (mParseStart && tagName.startsWith("disk")) {
				// The index is the text after "disk", so disk3 gives 3. A tag such as "disks"
				// throws NumberFormatException, which these catch blocks do not handle.
				int diskIndex = Integer.parseInt(tagName.substring("disk".length(), tagName.length()));
				newDisk = new Disk(diskIndex);
				mDisks.add(newDisk);
			} else if (newDisk != null) {
				if (mParseStart && tagName.equals("enable")) {
					newDisk.mEnable = parser.nextText().equals("1");
				} else if (mParseStart && tagName.equals("linkage")) {
					newDisk.mLinkage = Integer.parseInt(parser.nextText());
					Log.d("TAG", "linkage: " + newDisk.mLinkage);
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onParseEndTag(XmlPullParser parser) {
		String tagName = parser.getName();
		Log.d("TAG", "end tag name: "+tagName);
		if (tagName.equals(mSetType)) {
			mParseStart = false;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		for (Disk disk : mDisks) {
			sb.append(disk.toString());
		}
		return sb.toString();
	}

	@Override
	public void afterParseEnd() {
	}
}
