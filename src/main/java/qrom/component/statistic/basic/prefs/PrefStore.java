/*
 * Keeps string key/value pairs in a java.util.Properties file. initialize loads the existing file,
 * the getters read from memory, and each put rewrites the whole file. Numbers are stored as
 * decimal text. For example, putLong("k", 3000000000L) stores "3000000000", and getInt("k", 0)
 * then throws NumberFormatException.
 */
package qrom.component.statistic.basic.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A small key/value file: loaded by initialize(), written through on every put.
 */
public final class PrefStore {
	private final File file;
	private final Properties values = new Properties();

	public PrefStore(String dirPath, String fileName) {
		this.file = new File(dirPath, fileName);
	}

	/**
	 * Makes the folder and loads the file when it exists.
	 */
	public final void initialize() {
		// The File was built from a folder and a name, so it always has a parent. If mkdirs cannot
		// create the folder, the first put throws IllegalStateException.
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			return;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("can not read " + file, e);
		}
	}

	public final synchronized int getInt(String key, int defValue) {
		String value = values.getProperty(key);
		// Stored text that is not a valid int throws NumberFormatException instead of returning
		// defValue.
		return value == null ? defValue : Integer.parseInt(value);
	}

	public final synchronized long getLong(String key, long defValue) {
		String value = values.getProperty(key);
		return value == null ? defValue : Long.parseLong(value);
	}

	/**
	 * Null when the key is unset.
	 */
	public final synchronized String getString(String key) {
		return values.getProperty(key);
	}

	public final void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public final void putLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	public final synchronized void putString(String key, String value) {
		// A null value deletes the key, so getString returns null for it again.
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
		// Every put rewrites the file from scratch.
		try (FileOutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException("can not write " + file, e);
		}
	}
}
