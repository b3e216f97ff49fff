/*
 * Background thread that runs the logcat command and writes each line containing a keyword to a
 * Logcat-dump file named with the day stamp from LogcatManager. The constructor opens the file. If
 * opening fails, the stream stays null and run still reads logcat but writes nothing. requestStop
 * clears a volatile flag that the read loop checks. The finally block destroys the process and
 * closes the reader and the file.
 */
package com.melredor.sdk.crash;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

final class LogcatDumpThread extends Thread {
	final LogcatManager manager;
	private BufferedReader reader;
	private volatile boolean running;
	private String keyword;
	String command;
	private FileOutputStream outputStream;
	private Process process;

	public LogcatDumpThread(LogcatManager manager, String keyword,
							String logCatPath) {
		super();
		this.manager = manager;
		this.reader = null;
		this.running = true;
		this.command = null;
		this.outputStream = null;
		this.keyword = keyword;
		try {
			Date date = new Date();
			String today = LogcatManager.getDateFormat().format(date);
			// FileOutputStream without the append flag truncates the file, so restarting on the
			// same day overwrites that day's earlier dump.
			File logCatFile = new File(logCatPath, "Logcat-dump" + today
					+ ".log");
			outputStream = new FileOutputStream(logCatFile);

		} catch (FileNotFoundException e) {
			Log.d("LogcatManager", "e:" + e.getMessage());
			e.printStackTrace();
		}
		this.command = "logcat";
	}

	public final void requestStop() {
		running = false;
	}

	@Override
	public final void run() {
		try {
			process = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			String line = null;
			// The flag is checked only around readLine, so a stop request takes effect only after
			// the next log line arrives or the stream ends.
			while (running && (line = reader.readLine()) != null) {
				if (!running) {
					break;
				}
				if (line.length() == 0) {
					continue;
				}
				// Plain substring match: a line is kept if the keyword appears anywhere in it.
				// Empty lines are skipped before this point.
				if (outputStream != null
						&& line.contains(keyword)) {
					outputStream.write((line + "\n").getBytes());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (process != null) {
				process.destroy();
				process = null;
			}
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			outputStream = null;

		}

	}

}
