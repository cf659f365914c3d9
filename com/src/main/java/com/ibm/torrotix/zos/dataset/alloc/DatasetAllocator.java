package com.ibm.torrotix.zos.dataset.alloc;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;

/**
 * Turns a builder's collected options into a new, catalogued dataset, using a temporary DD that is
 * freed afterwards.
 */
public class DatasetAllocator {

	private final String allocCommand;
	private final String datasetName;

	/**
	 * Copies the strings at construction, so later calls on the builder do not change this
	 * allocator.
	 */
	public DatasetAllocator(final AllocCommandBuilder allocCommandBuilder) {
		allocCommand = allocCommandBuilder.getAllocCommand();
		datasetName = allocCommandBuilder.getDatasetName();
	}

	/**
	 * @return String the allocated dataset name
	 * @throws ZFileException 
	 */
	public String allocate() throws ZFileException {
		// A GDG reference gets its real generation name back from the DD. Any other dataset
		// returns the name that was given.
		if (DatasetHelper.isGDGDatasetWithReference(datasetName)) {
			return allocateGDGDataset();
		}
		return allocateRegularDataset();
	}

	private String allocateRegularDataset() {
		final String ddName = ZFile.allocDummyDDName();
		// The finally block frees the DD even if the allocation throws.
		try {
			allocateDataset(ddName);
		} finally {
			freeDD(ddName);
		}
		return datasetName;
	}

	private String allocateGDGDataset() throws ZFileException {
		final String ddName = ZFile.allocDummyDDName();
		// Reads the assigned generation name before freeing the DD, because it is looked up
		// through that DD. The finally block frees the DD even if the allocation or lookup fails.
		try {
			allocateDataset(ddName);
			return DatasetHelper.getGDGNameAssignedToDD(ddName);
		} finally {
			freeDD(ddName);
		}
	}

	private void allocateDataset(final String ddName) {
		final String command = "alloc fi(" + ddName + ") da(" + datasetName + ")" + allocCommand
				+ " reuse new catalog msg(wtp)";
        System.out.println("Allocate Command: " + command);
		ZFile.bpxwdyn(command);
	}

	private void freeDD(final String ddName) {
		ZFile.bpxwdyn("free fi(" + ddName + ") msg(wtp)");
	}

}
