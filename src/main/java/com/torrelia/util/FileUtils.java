/*
 * Reads and writes small text files in a folder under external storage, picking the file name from
 * an integer type. getDirectory creates the folder on demand and is used by the save and read
 * paths, while fileExists and deleteFile build the same path directly without creating anything.
 * Type 0 maps to one file and every other value to a second one.
 */
package com.torrelia.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static String tag = "FileUtils";

	/**
	 * Relative to the external storage root; File.separator joins the two segments.
	 */
	public final static String saveDir = "/CartoonHD" + File.separator + "SAVE";

	public static String cipherKey = "CIPHER_KEY_PLACEHOLDER";

	/**
	 * Overwrites any existing file and encodes with the platform default charset; errors are
	 * printed and swallowed, so the caller cannot tell whether the write happened.
	 */
	public static void saveToFile(String data, int type) {
		String savePath = getDirectory();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePath + File.separator + getFileName(type));
			byte[] by = data.getBytes();
			fos.write(by, 0, by.length);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is missing or unreadable; otherwise the whole file, sized by
	 * File.length, is decoded with the default charset and logged.
	 */
	public static String readFile(int type) {
		String savePath = getDirectory();
		FileInputStream fis = null;
		int blockSize = 0;
		String ret = null;
		byte[] by = null;
		try {
			fis = new FileInputStream(savePath + File.separator + getFileName(type));
			File file = new File(savePath + File.separator + getFileName(type));
			blockSize = (int) file.length();
			by = new byte[blockSize];
			fis.read(by, 0, blockSize);
			ret = new String(by);
			DebugLog.logMessage(tag, ret);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ef) {
			ef.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static String getFileName(int type) {
		String name = "";
		switch (type) {
		case 0:
			name = "mfav_save.bin";
			break;
		case 1:
			name = "tvfav_save.bin";
			break;
		// Any type other than 0, including 1, falls back to the same second file.
		default:
			name = "tvfav_save.bin";
			break;
		}
		return name;
	}

	public static String getDirectory() {
		String path = Environment.getExternalStorageDirectory().getPath() + saveDir;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}

	public static boolean fileExists(int type) {
		String storagePath = Environment.getExternalStorageDirectory().getPath() + saveDir + File.separator + getFileName(type);
		File file = new File(storagePath);
		return file.exists();
	}

	public static void deleteFile(int type) {
		if (fileExists(type)) {
			String storagePath = Environment.getExternalStorageDirectory().getPath() + saveDir + File.separator + getFileName(type);
			File file = new File(storagePath);
			file.delete();
		}
	}
}
