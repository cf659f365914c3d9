package com.ibm.teamz.build.ant;

import java.io.File;

import org.apache.tools.ant.taskdefs.Copy;

public class AntJBuilder {

	/**
	 * Method for copying a file from a source location to a destination location
	 * @param sourceFileLocation File Path for the source 
	 * @param destinationFileLocation File Path to copy the source file
	 */	
	public static void copy(String sourceFileLocation, String destinationFileLocation) {
		
		// Ant's Copy task is used standalone here, so no Project is set on it; the copy runs as
		// soon as execute() is called.
		Copy copy = new Copy();
		copy.setTofile(new File(destinationFileLocation));
		copy.setFile(new File(sourceFileLocation));
		// Overwrite is forced so an existing destination is replaced even when it is newer than
		// the source.
		copy.setOverwrite(true);
		
		copy.setVerbose(true);
		copy.execute();
	}
	
}
