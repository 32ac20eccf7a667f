package com.luy.event.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps the device id in a file on external storage, so it outlives the app's preferences.
 */
public class DidFileUtils {
	private static final String FILE_NAME = ".xy_did";

	private static File getFile() {
		return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
	}

	/**
	 * "" when there is no file or it cannot be read.
	 */
	public static String readDidFromFile() {
		File file = getFile();
		if (!file.exists()) {
			return "";
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String did = reader.readLine();
			reader.close();
			return did == null ? "" : did.trim();
		} catch (IOException e) {
			return "";
		}
	}

	public static void saveDidToFile(String did) {
		try {
			FileWriter writer = new FileWriter(getFile());
			writer.write(did);
			writer.close();
		} catch (IOException e) {
		}
	}
}
