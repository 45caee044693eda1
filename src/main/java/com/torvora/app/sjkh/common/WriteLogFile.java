/*
 * Appends one line per call to log.txt in the sjkh folder of external storage, opening and closing
 * the file each time.
 */
package com.torvora.app.sjkh.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLogFile {

	/**
	 * 写日志到 sjkh/log.txt，每条带时间
	 */
	public static void witeLog(String msg) {
		File dir = new File(Environment.getExternalStorageDirectory(), "sjkh");
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
			// Local time to the second, a space, the message, then a newline; the video screen
			// test matches this shape.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
