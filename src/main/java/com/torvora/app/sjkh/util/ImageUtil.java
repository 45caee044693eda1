/*
 * Reads a whole file into memory and returns it Base64-encoded on one line. If reading fails, for
 * example because the file is missing, it returns an empty string.
 */
package com.torvora.app.sjkh.util;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 图片文件转Base64字符串（单行）
	 */
	public static String imgToBase64(String path) {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
