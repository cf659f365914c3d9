package com.ibm.torrotix.zos.zinventory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Util class from which can create a time tracker file and perform desired
 * operations with it. The deployment start time can be stored and retrieved
 * with the help of these methods
 * 
 */
public class TimeTracker {

	public static final String DEPLOY_TIME = "DEPLOY_TIME";

	private final String timeTrackerPath;

	private final File timeTrackerFile;

    public TimeTracker(String timeTrackerPath) {
		this.timeTrackerPath = timeTrackerPath;
		this.timeTrackerFile = new File(timeTrackerPath);
	}

	/**
	 * Creates the time tracker file and stores the current time in it as the
	 * deploy time.
	 */
	public void setDeployTimeInTimeTrackerFile() throws IOException {
		// The file is created only once; if it already exists the existing deploy time is kept and
		// this throws instead of overwriting it.
		if (timeTrackerFile.createNewFile()) {
			Properties props = new Properties();
			props.setProperty(DEPLOY_TIME, getCurrentTimeStamp());
			try (FileWriter writer = new FileWriter(timeTrackerFile)) {
				props.store(writer, "store the current time to Filewriter");
			}
		} else {
			throw new RuntimeException("Failed to create file:- " + timeTrackerPath);
		}

	}

	/**
	 * 
	 * @return return the current time in milli seconds
	 */
	private static String getCurrentTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	public long getDeployTime() throws IOException {
		long deployTime;
		// With no tracker file the current time is used, so every call gives a new value.
		if (timeTrackerFile.isFile()) {
			deployTime = Long.parseLong(this.getDeployTimeFromTimeTrackerFile());
		} else {
			deployTime = Long.parseLong(getCurrentTimeStamp());
		}
		return deployTime;
	}

	/**
	 * 
	 * @return return the deploy time from a file
	 */
	private String getDeployTimeFromTimeTrackerFile() throws IOException {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(timeTrackerFile)) {
			props.load(reader);
		}
		// Returns null when the key is missing, and Long.parseLong in getDeployTime then throws
		// NumberFormatException.
		return (String) props.get(DEPLOY_TIME);
	}
}
