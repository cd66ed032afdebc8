package com.belrovel.airplaneotp.log;

/**
 * One file of the log list: its name and its path on external storage.
 */
public class LogFileInfo {
	private String mFileName;
	private String mFilePath;

	/**
	 * Both values are stored as given, with no check.
	 */
	public LogFileInfo(String fileName, String filePath) {
		mFileName = fileName;
		mFilePath = filePath;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
