/*
 * Storage setting under the STORE element: scalar recording values plus per-disk data spread over
 * three sections, diskinfo, stdPart and priblksize. Each section has one diskN child per disk.
 * Parsing uses section flags set on start tags and cleared on end tags to decide which DiskInfo
 * field a diskN text fills. getDiskInfoByIndex merges the three sections into one DiskInfo per
 * index. addXmlBody writes the same three sections back, each in mDisks order.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class StoreSetting extends SettingBase{
    /**
     * 录像预录时长
     */
    public int mPreRecord;
    /**
     * 报警录像延迟时间
     */
    public int mDelayRecord;
    /**
     * 保留天数
     */
    public int mProtectDay;

    public int mSendType;
    /**
     * 当前正在解析的段落标志
     */
    boolean isParseStdPart, isParseDiskInfo, isParsePriblSize;
    /**
     * The disk chosen by the most recent diskN start tag; almRecLockEn and stdPartSize values that
     * follow are stored on it.
     */
    DiskInfo currentDisk;
    /**
     * Disks in the order their index first appeared while parsing; updateDiskSize trims this from
     * the end.
     */
    public List<DiskInfo> mDisks;

	
	public StoreSetting(){
		mCmdType = PARAM_TYPE_STORE;
		mSetType = "STORE";
		mDisks = new ArrayList<>();
	}

    /**
     * Drops trailing disks so that at most size remain. With 4 disks and size 2, entries
     * 3 and then 2 are removed. A value at or above the size removes nothing, and 0 removes all.
     */
    public void updateDiskSize(int size) {
        for (int i = mDisks.size() - 1; i >= size; i--) {
            mDisks.remove(i);
        }
    }

    @Override
    public boolean isChanged() {
        // A changed disk marks the whole setting as changed; otherwise the base dirty flag
        // decides.
        for (DiskInfo d :
                mDisks) {
            if(d.isChanged)
                return true;
        }

        return mIsChanged;
    }

    /**
     * Linear search by index; returns null when no disk has that index, and onParseStartTag then
     * creates one.
     */
    DiskInfo getDiskInfoByIndex(int index) {
        for (DiskInfo d: mDisks) {
            if(d.mIndex==index)
                return d;
        }

        return null;
    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            serializer.startTag(null, "prerecord");
            serializer.text(String.valueOf(mPreRecord));
            serializer.endTag(null, "prerecord");
            serializer.startTag(null, "delayrecord");
            serializer.text(String.valueOf(mDelayRecord));
            serializer.endTag(null, "delayrecord");
            serializer.startTag(null, "protectday");
            serializer.text(String.valueOf(mProtectDay));
            serializer.endTag(null, "protectday");

            serializer.startTag(null, "sendEnable");
            serializer.text(String.valueOf(mSendType));
            serializer.endTag(null, "sendEnable");

            // Each section wraps one diskN element per disk, in list order, so a parse followed by
            // a send keeps the same disk layout.
            serializer.startTag(null, "diskinfo");
            for (DiskInfo d:
                    mDisks) {
                d.addDiskInfo(serializer);
            }
            serializer.endTag(null, "diskinfo");

            serializer.startTag(null, "stdPart");
            for (DiskInfo d:
                    mDisks) {
                d.addStdPart(serializer);
            }
            serializer.endTag(null, "stdPart");

            serializer.startTag(null, "priblksize");
            for (DiskInfo d :
                    mDisks) {
                d.addPriblksize(serializer);
            }
            serializer.endTag(null, "priblksize");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            if(name.equals("prerecord")) {
                mPreRecord = Integer.parseInt( parser.nextText());
            }else if(name.equals("delayrecord")) {
                mDelayRecord = Integer.parseInt( parser.nextText());
            }else if(name.equals("protectday")) {
                mProtectDay = Integer.parseInt( parser.nextText());
            }else if(name.equals("sendEnable")) {
                mSendType = Integer.parseInt( parser.nextText());
            }else if(name.equals("diskinfo")) {
                // The section flags stay set until onParseEndTag sees the matching end tag; that
                // tells a diskN under diskinfo apart from one under priblksize.
                isParseDiskInfo = true;
            }else if(name.equals("stdPart")) {
                isParseStdPart = true;
            }else if(name.equals("priblksize")) {
                isParsePriblSize = true;
            }else if(name.startsWith("disk")) {
                // The number after the "disk" prefix is the index, so "disk3" gives 3; the exact
                // diskinfo, stdPart and priblksize names are matched above this branch, which
                // keeps "diskinfo" from reaching substring and parseInt with "info".
                int index = Integer.parseInt(name.substring(4,name.length()));
                // Reusing the existing entry lets the three sections fill different fields of the
                // same DiskInfo.
                currentDisk = getDiskInfoByIndex(index);
                if(currentDisk==null){
                    currentDisk = new DiskInfo(index);
                    mDisks.add(currentDisk);
                }
                // Under stdPart neither flag is set, so no text is read here and the parser goes
                // on into the disk's almRecLockEn and stdPartSize children.
                if(isParseDiskInfo) {
                    currentDisk.mDiskType = Integer.parseInt(parser.nextText());
                }else if(isParsePriblSize){
                    currentDisk.mPriblksize = Integer.parseInt(parser.nextText());
                }
            }else if(name.equals("almRecLockEn")) {
                // Only the exact text "1" gives true; any other text gives false.
                currentDisk.mAlmRecLockEn = parser.nextText().equals("1");
            }else if(name.equals("stdPartSize")) {
                currentDisk.mStdPartSize=Integer.parseInt(parser.nextText());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {
        try {
        String name = parser.getName();
        // Clearing the flags on the section end tags keeps a later diskN from being read as part
        // of a closed section.
        if (name.equals("diskinfo")) {
            isParseDiskInfo = false;
        } else if (name.equals("stdPart")) {
            isParseStdPart = false;
        } else if (name.equals("priblksize")) {
            isParsePriblSize = false;
        }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void afterParseEnd() {

    }

    @Override
    public void beforeParseStart() {
        // Reset before each parse so the disk list shows only the latest reply.
        mDisks.clear();
    }

    @Override
    public String toString() {
        String str= "";
        for (DiskInfo d:
             mDisks) {
            str+="\n"+d.toString();
        }
        return "StoreSetting{"
                + "mPreRecord=" + mPreRecord
                + ", mDelayRecord=" + mDelayRecord
                + ", mProtectDay=" + mProtectDay
                + ", mSendType=" + mSendType
                + ", " + str
                + '}';
    }

    /**
     * Per-disk values gathered from the three sections; mIndex is the number after "disk" in the
     * tag name.
     */
    public class DiskInfo{
        public int mIndex;
        public int mDiskType;
        public boolean mAlmRecLockEn;
        public int mStdPartSize;
        public int mPriblksize;
        public boolean isChanged;

        public String mTag;
        public DiskInfo(int index){
            mIndex = index;
            // The tag is built the same way the parser reads it, so index 2 is written and read as
            // "disk2".
            mTag = "disk"+index;
        }

        public void addPriblksize(XmlSerializer serializer) {
            try{
                serializer.startTag(null, mTag);
                serializer.text(String.valueOf(mPriblksize));
                serializer.endTag(null, mTag);

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addDiskInfo(XmlSerializer serializer) {
            try{
                serializer.startTag(null, mTag);
                serializer.text(String.valueOf(mDiskType));
                serializer.endTag(null, mTag);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the other two sections, the stdPart entry holds child elements instead of text;
         * almRecLockEn is written as "1" or "0", the form onParseStartTag reads back.
         */
        public void addStdPart(XmlSerializer serializer) {
            try {
                serializer.startTag(null, mTag);
                serializer.startTag(null, "almRecLockEn");
                serializer.text(mAlmRecLockEn?"1":"0");
                serializer.endTag(null, "almRecLockEn");
                serializer.startTag(null, "stdPartSize");
                serializer.text(String.valueOf(mStdPartSize));
                serializer.endTag(null, "stdPartSize");
                serializer.endTag(null, mTag);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "DiskInfo{"
                    + "mIndex=" + mIndex
                    + ", mDiskType=" + mDiskType
                    + ", mAlmRecLockEn=" + mAlmRecLockEn
                    + ", mStdPartSize=" + mStdPartSize
                    + ", mPriblksize=" + mPriblksize
                    + '}';
        }
    }
}
