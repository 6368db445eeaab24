/*
 * Holds one statistic record (app package, version, key, value, type codes and timestamps) and
 * converts it to three forms: database column values, an item-by-item stream written and read
 * through StatSerializUtils, and an Android Parcel. The stream and parcel paths both use one fixed
 * field order: id, key, data, data type, extra, report type, update time, statis time, package,
 * version, source type, base type, report base type. Changing that order in one place without the
 * matching reader or writer breaks round trips. Stream reading accepts records of twelve fields by
 * leaving the report base type as it was.
 */
package qrom.component.statistic.basic.aidl;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import qrom.component.statistic.basic.log.StatLog;
import qrom.component.statistic.basic.serialize.StatSerializUtils;

public class QStatisticItemData implements Parcelable {
    private static String TAG = "QStatisticItemData";
    /**
     * Equals the number of items serializate2Stream writes (13); passing 13 as fieldCount to
     * deSerializate2Stream is what brings mReportBaseType back.
     */
    public static final int FILELD_CNT = 13;
    private String mAppPkg;
    private String mAppVer;
    private long mId;
    private String mKey;
    private String mData;
    private int mDataType;
    private String mExtra;
    /**
     * A new instance starts with report type 1, and keeps it if deserialization finds no values.
     */
    private int mReportType = 1;	//上报方式
    private long mStatisTime;
    private long mUpdateTime;
    private int mBaseType;	//统计分类
    private int mSourceType;
    private int mReportBaseType ;


    /*[StringSetGet]*/
    public String getAppPkg() {
        return mAppPkg;
    }

    public void setAppPkg(String appPkg) {
        this.mAppPkg = appPkg;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    public int getReportType() {
        return mReportType;
    }

    public void setReportType(int type) {
        this.mReportType = type;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        this.mAppVer = appVer;
    }

    /*[LongSetGet]*/
    public long getStatisTime() {
        return mStatisTime;
    }

    public void setStatisTime(long statisTime) {
        this.mStatisTime = statisTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /*[IntSetGet]*/
    public int getDataType() {
        return mDataType;
    }

    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public void setSourceType(int sourceType) {
        this.mSourceType = sourceType;
    }

    public int getBaseType() {
        return mBaseType;
    }

    public void setBaseType(int baseType) {
        this.mBaseType = baseType;
    }

    public int getReportBaseType() {
        return mReportBaseType;
    }

    public void setReportBaseType(int reportBaseType) {
        this.mReportBaseType = reportBaseType;
    }


    /**
     * Writes eleven columns; mId and mSourceType are not put into the values, so this path does
     * not store them.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("type", this.mDataType);
        values.put("report_type", mReportType);
        values.put("app_package", mAppPkg);
        values.put("app_version", mAppVer);
        values.put("update_time", mUpdateTime);
        values.put("statis_time", mStatisTime);
        values.put("key", mKey);
        values.put("data", mData);
        values.put("extra_data", mExtra);
        values.put("base_type", mBaseType);
        values.put("report_base_type", mReportBaseType);
    }

    /**
     * 序列化写入输出流
     */
    public void serializate2Stream(DataOutputStream dos) {
        // A null stream writes nothing and reports nothing to the caller.
        if (dos == null) {
            return;
        }

        // Any exception during the writes is logged and swallowed, so a failure part way can leave
        // a partial record in the stream with no signal to the caller.
        try {
            // id
            StatSerializUtils.writeLongItem(dos, mId);
            // key
            StatSerializUtils.writeStringItem(dos, mKey);
            // mData
            StatSerializUtils.writeStringItem(dos, mData);
            // mDataType
            StatSerializUtils.writeIntItem(dos, mDataType);
            // mExtra
            StatSerializUtils.writeStringItem(dos, mExtra);
            // mReportType
            StatSerializUtils.writeIntItem(dos, mReportType);
            // mUpdateTime
            StatSerializUtils.writeLongItem(dos, mUpdateTime);
            // mStatisTime
            StatSerializUtils.writeLongItem(dos, mStatisTime);
            // mAppPkg
            StatSerializUtils.writeStringItem(dos, mAppPkg);
            // mAppVer
            StatSerializUtils.writeStringItem(dos, mAppVer);
            // mSourceType
            StatSerializUtils.writeIntItem(dos, mSourceType);
            // mBaseType
            StatSerializUtils.writeIntItem(dos, mBaseType);
            // mReportBaseType
            StatSerializUtils.writeIntItem(dos, mReportBaseType);
        }
        catch (Exception e) {
            StatLog.logWarnException(TAG, e);
        }
    }

    /**
     * 反序列化
     */
    public void deSerializate2Stream(DataInputStream dis, int fieldCount) {
        try {
            // The reads below take keys 0, 1, 2 and so on in write order, so the returned array
            // must be keyed by field position.
            SparseArray<Object> values = StatSerializUtils.readLeftItems(dis, fieldCount);
            // A null or empty result leaves every field unchanged.
            if (values == null || values.size() == 0) {
                return;
            }

            int index = 0;

            // Unboxes stored objects; a missing key gives null and throws, which the catch below
            // swallows, leaving the fields already assigned updated and the later ones untouched.
            mId = (long) values.get(index++);
            mKey = (String) values.get(index++);
            mData = (String) values.get(index++);
            mDataType = ((Integer) values.get(index++)).intValue();
            mExtra = (String) values.get(index++);
            mReportType = (Integer) values.get(index++);
            mUpdateTime = ((Long) values.get(index++)).longValue();
            mStatisTime = ((Long) values.get(index++)).longValue();
            mAppPkg = (String) values.get(index++);
            mAppVer = (String) values.get(index++);
            mSourceType = (Integer) values.get(index++);
            mBaseType = (Integer) values.get(index++);
            // With fieldCount 13 the thirteenth item is read; with 12 or fewer, mReportBaseType
            // keeps its current value (0 on a new instance).
            if (fieldCount > 12) {
                mReportBaseType = ((Integer) values.get(index++)).intValue();
            }
        }
        catch (Exception e) {
            StatLog.logWarnException(TAG, e);
        }
    }

    public QStatisticItemData() {

    }

    /**
     * Reads all thirteen fields in exactly the order writeToParcel writes them; the two methods
     * must change together.
     */
    private QStatisticItemData(Parcel in) {
        this.mId = in.readLong();
        this.mKey = in.readString();
        this.mData = in.readString();
        this.mDataType = in.readInt();
        this.mExtra = in.readString();
        this.mReportType = in.readInt();
        this.mUpdateTime = in.readLong();
        this.mStatisTime = in.readLong();
        this.mAppPkg = in.readString();
        this.mAppVer = in.readString();
        this.mSourceType = in.readInt();
        this.mBaseType = in.readInt();
        this.mReportBaseType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor above.
        dest.writeLong(this.mId);
        dest.writeString(this.mKey);
        dest.writeString(this.mData);
        dest.writeInt(this.mDataType);
        dest.writeString(this.mExtra);
        dest.writeInt(this.mReportType);
        dest.writeLong(this.mUpdateTime);
        dest.writeLong(this.mStatisTime);
        dest.writeString(this.mAppPkg);
        dest.writeString(this.mAppVer);
        dest.writeInt(this.mSourceType);
        dest.writeInt(this.mBaseType);
        dest.writeInt(this.mReportBaseType);
    }

    /**
     * Parcel用于构造对象
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            // Uses the raw Creator type, so both methods return untyped objects; Android finds
            // this field by the name CREATOR.
            return allocArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which consumes thirteen values from the
            // parcel.
            return fromParcel(source);
        }
    };

    private static QStatisticItemData fromParcel(Parcel in) {
        return new QStatisticItemData(in);
    }

    private static QStatisticItemData[] allocArray(int size) {
        return new QStatisticItemData[size];
    }

    @Override
    public String toString() {
        // Shows only package, key, value and base type, not the full record.
        return super.toString() + " app name = " + mAppPkg + ", key = " + mKey + ", mvalue = " + mData
                + ", mbasety = " + mBaseType;
    }

}
