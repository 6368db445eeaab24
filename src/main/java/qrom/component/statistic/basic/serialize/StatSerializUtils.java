/*
 * Converts lists of statistic and crash items to and from a byte array, and supplies the tagged
 * value format that the items' own serializers use. Each value is a one-byte type tag followed by
 * its payload, and readLeftItems reads such values back into a SparseArray keyed by position. A
 * serialized list starts with tag 0 and the item count, then tag 1 and a format version that is
 * later passed to every item's deSerializate2Stream. Failures return null instead of throwing.
 */
package qrom.component.statistic.basic.serialize;

import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qrom.component.statistic.basic.aidl.QCrashItemData;
import qrom.component.statistic.basic.aidl.QStatisticItemData;
import qrom.component.statistic.basic.log.StatLog;

public final class StatSerializUtils {
	public static void writeIntItem(DataOutputStream dataOutputStream, int item) throws IOException {
		dataOutputStream.writeByte(2);
		dataOutputStream.writeInt(item);
	}

	public static void writeStringItem(DataOutputStream dataOutputStream, String item) throws IOException {
		dataOutputStream.writeByte(3);
		// A null string is stored as "" so the reader always finds a UTF value after tag 3, and
		// null therefore reads back as an empty string. writeUTF throws UTFDataFormatException
		// when the modified UTF-8 form is longer than 65535 bytes.
		if (item == null) {
			item = "";
		}
		dataOutputStream.writeUTF(item);
	}

	public static void writeLongItem(DataOutputStream dataOutputStream, long item) throws IOException {
		dataOutputStream.writeByte(4);
		dataOutputStream.writeLong(item);
	}

	public static void writeBytesItem(DataOutputStream dataOutputStream, byte[] item) throws IOException {
		// A null array is written like an empty one, as tag 6 and length 0 with no payload, so
		// null and new byte[0] produce the same five bytes.
		int len = 0;
		if (item != null) {
			len = item.length;
		}
		dataOutputStream.writeByte(6);
		dataOutputStream.writeInt(len);
		if (len > 0)
			dataOutputStream.write(item);
	}

	/**
	 * Reads size tagged values and stores each one at its index 0..size-1, so the caller must know
	 * how many values the writer emitted. An unknown tag throws IllegalArgumentException, and
	 * stream errors propagate as IOException.
	 */
	public static SparseArray readLeftItems(DataInputStream dataInputStream, int size) throws IOException {
		SparseArray lItems = new SparseArray();
		for (int i = 0; i < size; i++) {
			switch (dataInputStream.readByte()) {
			case 2:
				lItems.put(i, dataInputStream.readInt());
				break;
			case 3:
				lItems.put(i, dataInputStream.readUTF());
				break;
			case 4:
				lItems.put(i, dataInputStream.readLong());
				break;
			case 5:
				lItems.put(i, dataInputStream.readByte());
				break;
			case 6:
				int len;
				// A zero or negative length reads no payload and leaves index i unset, so a null
				// or empty byte item comes back as a missing key rather than an empty array.
				if ((len = dataInputStream.readInt()) > 0) {
					byte[] buffer = readBytes(dataInputStream, len);
					lItems.put(i, buffer);
				}
				break;
			default:
				throw new IllegalArgumentException("QStatSerializUtils.readLeftItems -> type is not match");
			}
		}
		return lItems;
	}

	/**
	 * Copies exactly len bytes through a buffer of at most 8192 bytes, so a large length read from
	 * the stream does not allocate a full-size array before the data arrives. For example, len
	 * 20000 is read as 8192, 8192 and 3616 bytes, or in smaller pieces if read returns less. If
	 * the stream ends early, it throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream dataInputStream, int len) throws IOException {
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = dataInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Returns null for a null or empty list, and also when any item's serialization throws,
	 * because the exception is caught and byteData is never assigned.
	 */
	public static byte[] serializeStatItems(List<QStatisticItemData> lStatItemData, int statModelVersion) {
		if (lStatItemData == null) {
			return null;
		}
		if (lStatItemData.size() == 0) {
			return null;
		}
		byte[] byteData = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutPutStream = null;
		try {
			int size = lStatItemData.size();
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutPutStream = new DataOutputStream(byteArrayOutputStream);
			dataOutPutStream.writeByte(0);
			// Null entries are skipped below, so the header counts only the items written.
			dataOutPutStream.writeInt(size - Collections.frequency(lStatItemData, null));

			dataOutPutStream.writeByte(1);
			// Statistic lists always carry version 13, which deserializeStatItems reads back and
			// hands to each item.
			dataOutPutStream.writeInt(13);
			for (int i = 0; i < size; i++) {
				QStatisticItemData item = lStatItemData.get(i);
				if (item == null) {
					continue;
				}
				item.serializate2Stream(dataOutPutStream);
			}
			byteArrayOutputStream.flush();
			byteData = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (dataOutPutStream != null) {
					dataOutPutStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteData;
	}

	public static byte[] serializeCrashItems(List<QCrashItemData> lCrashItemData, int crashModelVersion) {

		if (lCrashItemData == null) {
			return null;
		}
		if (lCrashItemData.size() == 0) {
			return null;
		}
		byte[] byteData = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutPutStream = null;
		try {
			int size = lCrashItemData.size();
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutPutStream = new DataOutputStream(byteArrayOutputStream);
			dataOutPutStream.writeByte(0);
			// Null entries are skipped below, so the header counts only the items written.
			dataOutPutStream.writeInt(size - Collections.frequency(lCrashItemData, null));

			dataOutPutStream.writeByte(1);
			// Crash lists are written with version 5, which deserializeCrashItems passes to each
			// QCrashItemData when reading.
			dataOutPutStream.writeInt(5);
			for (int i = 0; i < size; i++) {
				QCrashItemData item = lCrashItemData.get(i);
				if (item == null) {
					continue;
				}
				item.serializate2Stream(dataOutPutStream);
			}
			byteArrayOutputStream.flush();
			byteData = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (dataOutPutStream != null) {
					dataOutPutStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteData;
	}

	/**
	 * Returns null for null or empty input, for marker bytes other than 0 and 1, and for any
	 * exception such as truncated data, so a partly read list is never returned. For example, a
	 * count of 3 with data for only two items fails on the third read.
	 */
	public static QStatisticItemData[] deserializeStatItems(byte[] byteData) {
		if (byteData == null) {
			return null;
		}
		if (byteData.length == 0) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			List<QStatisticItemData> lItemData = new ArrayList<QStatisticItemData>();
			byteArrayInputStream = new ByteArrayInputStream(byteData);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			if (dataInputStream.readByte() != 0) {
				return null;
			}
			int size = dataInputStream.readInt();
			if (dataInputStream.readByte() != 1) {
				return null;
			}
			int version = dataInputStream.readInt();
			for (int i = 0; i < size; i++) {
				QStatisticItemData item = new QStatisticItemData();
				item.deSerializate2Stream(dataInputStream, version);
				lItemData.add(item);
			}
			return lItemData.toArray(new QStatisticItemData[lItemData.size()]);

		} catch (Exception e) {
			StatLog.logWarnException("====", e);
		} finally {
			try {
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
				if (dataInputStream != null) {
					dataInputStream.close();
				}
			} catch (Exception e) {
				StatLog.logWarnException("====", e);
			}
		}
		return null;
	}

	/**
	 * Uses the same header checks and null-on-failure rules as deserializeStatItems, building
	 * QCrashItemData items.
	 */
	public static QCrashItemData[] deserializeCrashItems(byte[] byteData) {
		if (byteData == null) {
			return null;
		}
		if (byteData.length == 0) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			List<QCrashItemData> lItemData = new ArrayList<QCrashItemData>();
			byteArrayInputStream = new ByteArrayInputStream(byteData);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			if (dataInputStream.readByte() != 0) {
				return null;
			}
			int size = dataInputStream.readInt();
			if (dataInputStream.readByte() != 1) {
				return null;
			}
			int version = dataInputStream.readInt();
			for (int i = 0; i < size; i++) {
				QCrashItemData item = new QCrashItemData();
				item.deSerializate2Stream(dataInputStream, version);
				lItemData.add(item);
			}
			return lItemData.toArray(new QCrashItemData[lItemData.size()]);

		} catch (Exception e) {
			StatLog.logWarnException("====", e);
		} finally {
			try {
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
				if (dataInputStream != null) {
					dataInputStream.close();
				}
			} catch (Exception e) {
				StatLog.logWarnException("====", e);
			}
		}
		return null;
	}

}
