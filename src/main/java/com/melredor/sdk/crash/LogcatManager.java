/*
 * Singleton that captures logcat output into a daily file. The constructor resolves a crashLog
 * directory through getFilePath, which creates it and prunes files not named for today, and then
 * records the process id. start runs an inner LogcatDumper that keeps lines containing that pid,
 * and stop asks it to end and drops the reference so a later start builds a new thread. The shared
 * dateFormat both names the dump file and decides which files pruning keeps.
 */
package com.melredor.sdk.crash;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatManager {
	public static final String TAG = "LogcatManager";
	/**
	 * Lazily created by getInstance, which has no synchronization.
	 */
	public static LogcatManager instance;
	/**
	 * Static, and overwritten on each init. It is null when getFilePath failed, and then start
	 * does nothing.
	 */
	public static String logDirectory;
	public boolean running;
	public int pid;
	public LogcatDumper logcatThread = null;

	public LogcatManager(Context context) {
		init(context);
		// The pid becomes the filter keyword as decimal text, so it matches anywhere in a line:
		// pid 123 also matches a line that contains 41235.
		pid = android.os.Process.myPid();
	}

	/**
	 * The yyyy-MM-dd pattern gives a ten-character day stamp that appears in dump file names and
	 * is searched for during pruning.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * Recurses into directories but never deletes a directory. A file is deleted when its absolute
	 * path lacks today's stamp, so today's dump survives and earlier ones are removed.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		} else if (file.exists()) {
			Date date = new Date();
			String today = dateFormat.format(date);
			if (!file.getAbsolutePath().contains(today)) {
				file.delete();
			}
		}
	}

	/**
	 * The context matters only on the first call, because later calls return the existing
	 * instance.
	 */
	public static LogcatManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatManager(context);
		}
		return instance;
	}

	public void init(Context context) {
		Context applicationContext = context.getApplicationContext();
		logDirectory = getFilePath(applicationContext, "crashLog");
		if (logDirectory != null) {
			if (logDirectory.length() > 0) {
			}
		}
	}

	/**
	 * Skips if the directory is unresolved or a dumper is already running. A Thread cannot be
	 * started twice, which is why stop nulls logcatThread and this method creates a new one.
	 */
	public void start() {
		if (logDirectory == null) {
			return;
		}
		if (running) {
			return;
		}
		Log.d(TAG, "start");
		if (logcatThread == null) {
			logcatThread = new LogcatDumper(String.valueOf(pid), logDirectory);
		}
		logcatThread.start();
		running = true;
	}

	/**
	 * Clearing running lets start run again at once, even though the old thread keeps going until
	 * its next line is read.
	 */
	public void stop() {
		if (logcatThread != null) {
			running = false;
			logcatThread.requestStop();
			logcatThread = null;
		}
	}

	/**
	 * Same capture loop as LogcatDumpThread, but as an inner class with public fields and the
	 * manager's TAG.
	 */
	public class LogcatDumper extends Thread {
		public BufferedReader reader;
		public volatile boolean running;
		public String keyword;
		public String command;
		public FileOutputStream outputStream;
		public Process process;

		public LogcatDumper(String keyword, String logCatPath) {
			super();
			this.reader = null;
			this.running = true;
			this.command = null;
			this.outputStream = null;
			this.keyword = keyword;
			try {
				Date date = new Date();
				String today = getDateFormat().format(date);
				File logCatFile = new File(logCatPath, "Logcat-dump" + today + ".log");
				outputStream = new FileOutputStream(logCatFile);
			} catch (FileNotFoundException e) {
				Log.d(TAG, "e:" + e.getMessage());
				e.printStackTrace();
			}
			// logcat runs over the whole log stream, and keyword filtering happens line by line in
			// run.
			this.command = "logcat";
		}

		public void requestStop() {
			running = false;
		}

		@Override
		public void run() {
			try {
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				String line = null;
				while (running && (line = reader.readLine()) != null) {
					if (!running) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					if (outputStream != null && line.contains(keyword)) {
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

	/**
	 * Chooses the external storage root when PermissionManager reports write permission for
	 * MLSDK's context, which is not the context parameter; otherwise it uses the app files
	 * directory. mkdir creates only the last path segment. Pruning then runs, and any exception
	 * makes the method return null.
	 */
	public static String getFilePath(Context context, String backupName) {
		String filePath;
		try {
			Log.d(TAG, "getFilePath");
			if (PermissionManager.hasPermission(MLSDK.getInstance().getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + backupName;
			} else {
				filePath = context.getFilesDir().getAbsolutePath() + File.separator + backupName;
			}
			Log.d(TAG, "getFilePath" + filePath);
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
			// Runs on every init, so a new manager removes dumps from earlier days.
			deleteFile(file);
			return filePath;
		} catch (Exception e) {
			return null;
		}
	}

	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
}
