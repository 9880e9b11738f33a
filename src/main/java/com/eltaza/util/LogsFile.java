/*
 * Wraps the error log file that FileManager locates. When asked, it reads the whole file as UTF-8
 * text at construction, so the text can go into a mail. read copies the stream in 1 KB chunks into
 * memory. An empty file or a read error gives null, the same as having no file.
 */
package com.eltaza.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 错误日志文件(FileManager.getFileLogs): read for the crash-log mail, deleted once it was sent.
 */
public class LogsFile {
	
	private final String	TAG	= getClass().getSimpleName();
	private final File		file;
	private String			logs;
	
	
	/**
	 * @param isRead 是否读取日志内容
	 */
	public LogsFile(Context context, boolean isRead) {
		file = new FileManager(context).getFileLogs();
		// When FileManager gives no file, logs stays null and deleteLogs returns false.
		if (isRead && file != null) {
			logs = read(file);
		}
	}
	
	/**
	 * @return 日志内容, 没有日志时为null
	 */
	public String getLogs() {
		return logs;
	}
	
	public boolean deleteLogs() {
		return file != null && file.delete();
	}
	
	private String read(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				// An empty file counts as having no logs.
				return out.size() == 0 ? null : out.toString("UTF-8");
			} finally {
				// Closed in finally, so the stream is released even when reading throws.
				in.close();
			}
		} catch (IOException e) {
			LogSwitch.e(TAG, "read", e);
			return null;
		}
	}
}
