/*
 * Carries one crash record, made of a row id, package, version, raw crash bytes and update time,
 * in three forms. The forms are an Android Parcel for passing between processes, a
 * DataOutputStream item sequence written through StatSerializUtils, and a ContentValues row. The
 * Parcel and stream forms carry all five values by position. A field added to one path must be
 * added at the same position in the others, or the reading side assigns values to the wrong
 * fields.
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

/**
 * Crash record passed between processes as a Parcelable, written to a stream and stored in
 * statis_crash_rqd. writeToParcel, the Parcel constructor, serializate2Stream and
 * deSerializate2Stream keep the same field order.
 */
public class QCrashItemData implements Parcelable {
    /**
     * Log tag passed to StatLog when stream serialization fails.
     */
    private static String TAG = "QCrashItemData";
    /**
     * Row id. It is carried in the Parcel and stream forms, while onAddToDatabase leaves it to the
     * database.
     */
    private long mId;
    private String mAppPkg;
    private String mAppVer;
    /**
     * Can be null. Android's writeByteArray and createByteArray carry a null array through the
     * Parcel as null.
     */
    private byte[] mData;
    private long mUpdateTime;

    public QCrashItemData() {
    }

    public QCrashItemData(byte[] data) {
        this.mData = data;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getAppPkg() {
        return mAppPkg;
    }

    public void setAppPkg(String appPkg) {
        this.mAppPkg = appPkg;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        this.mAppVer = appVer;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Fills one statis_crash_rqd row; mId is not put into values.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("app_package", mAppPkg);
        values.put("app_version", mAppVer);
        values.put("crash_data", mData);
        values.put("update_time", mUpdateTime);
    }

    /**
     * 序列化写入输出流
     */
    public void serializate2Stream(DataOutputStream dos) {
        // A null stream writes nothing and reports nothing.
        if (dos == null) {
            return;
        }

        // Any exception is logged and swallowed, so a write that fails partway leaves only the
        // items already written, and the caller gets no signal.
        try {
            StatSerializUtils.writeLongItem(dos, mId);
            StatSerializUtils.writeStringItem(dos, mAppPkg);
            StatSerializUtils.writeStringItem(dos, mAppVer);
            StatSerializUtils.writeBytesItem(dos, mData);
            StatSerializUtils.writeLongItem(dos, mUpdateTime);
        }
        catch (Exception e) {
            StatLog.logWarnException(TAG, e);
        }
    }

    /**
     * 反序列化; an empty byte array was written as length 0 and reads back as null.
     */
    public void deSerializate2Stream(DataInputStream dis, int fieldCount) {
        try {
            // Items are looked up by position, 0 to 4, matching the write order in
            // serializate2Stream.
            SparseArray<Object> values = StatSerializUtils.readLeftItems(dis, fieldCount);
            // With no items returned, every field keeps its previous value.
            if (values == null || values.size() == 0) {
                return;
            }

            int index = 0;
            // Assignments run in order until one fails. For example, if only 3 items come back,
            // index 3 gives null and mData becomes null. Index 4 then gives null, the Long
            // unboxing throws, the catch logs it, and mUpdateTime is left unchanged.
            mId = ((Long) values.get(index++)).longValue();
            mAppPkg = (String) values.get(index++);
            mAppVer = (String) values.get(index++);
            mData = (byte[]) values.get(index++);
            mUpdateTime = ((Long) values.get(index++)).longValue();
        }
        catch (Exception e) {
            StatLog.logWarnException(TAG, e);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel has no field names.
     */
    private QCrashItemData(Parcel in) {
        this.mId = in.readLong();
        this.mAppPkg = in.readString();
        this.mAppVer = in.readString();
        this.mData = in.createByteArray();
        this.mUpdateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mAppPkg);
        dest.writeString(this.mAppVer);
        dest.writeByteArray(this.mData);
        dest.writeLong(this.mUpdateTime);
    }

    /**
     * Parcel用于构造对象
     */
    public static final Creator<QCrashItemData> CREATOR = new Creator<QCrashItemData>() {
        @Override
        public QCrashItemData[] newArray(int size) {
            return new QCrashItemData[size];
        }

        @Override
        public QCrashItemData createFromParcel(Parcel source) {
            return new QCrashItemData(source);
        }
    };
}
