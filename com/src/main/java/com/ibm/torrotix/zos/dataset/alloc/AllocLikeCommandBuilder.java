/*
 * Collects allocation options for a dataset modelled on an existing one into a single string. Each
 * with-method appends a clause with a leading space and returns this, so calls chain. The
 * constructor of DatasetAllocator reads that string and the name when build() runs, so later
 * with-calls do not change an allocator that was already built.
 */
package com.ibm.torrotix.zos.dataset.alloc;

public class AllocLikeCommandBuilder implements AllocCommandBuilder {

	private String allocCommand = "";
	private final String datasetName;

	public AllocLikeCommandBuilder(final String datasetName) {
		this.datasetName = datasetName;
	}

	/**
	 * Appends every time it is called, so two calls add two like clauses.
	 */
	public AllocLikeCommandBuilder withLikeDataset(final String likeDatasetName) {
		allocCommand += " like(" + likeDatasetName + ")";
		return this;
	}

	public AllocLikeCommandBuilder withVolumeSerial(final String volumeSerial) {
		allocCommand += volumeSerial.isEmpty() ? "" : " vol(" + volumeSerial + ")";
		return this;
	}

	public AllocLikeCommandBuilder withSpace(final String primaryQuantity,
			final String secondaryQuantity) {
		allocCommand += " space(" + primaryQuantity + "," + secondaryQuantity + ")";
		return this;
	}

	/**
	 * The unit word is appended bare, with no block translation, for example " TRACKS".
	 */
	public AllocLikeCommandBuilder withSpaceUnit(final String spaceUnit) {
		allocCommand += " " + spaceUnit;
		return this;
	}

	public AllocLikeCommandBuilder withBlockSize(final String blockSize) {
		allocCommand += blockSize.isEmpty() ? "" : " blksize(" + blockSize + ")";
		return this;
	}

	public AllocLikeCommandBuilder withDirectoryBlocks(final String directoryBlocks) {
		allocCommand += " dir(" + directoryBlocks + ")";
		return this;
	}

	@Override
	public DatasetAllocator build() {
		return new DatasetAllocator(this);
	}

	@Override
	public String getAllocCommand() {
		return allocCommand;
	}

	@Override
	public String getDatasetName() {
		return datasetName;
	}

}
