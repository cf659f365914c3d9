package com.ibm.torrotix.zos.dataset.alloc;

import com.ibm.torrotix.zos.dataset.util.DatasetHelper;

/**
 * Accumulates allocation keywords for a dataset described explicitly. Each with* call appends to
 * the end, so the keywords come out in call order, and calling one twice repeats that keyword.
 */
public class AllocGenericCommandBuilder implements AllocCommandBuilder {

	/**
	 * Starts empty, and every fragment begins with a space, so the text can be appended straight
	 * after the da(...) clause.
	 */
	private String allocCommand = "";
	private final String datasetName;

	public AllocGenericCommandBuilder(final String datasetName) {
		this.datasetName = datasetName;
	}

	/**
	 * Specifies the Volume Serial where the dataset is to be allocated.
	 * 
	 * @param volumeSerial
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withVolumeSerial(final String volumeSerial) {
		// An empty volume serial adds nothing. A null one throws NullPointerException here, as
		// with the other isEmpty checks.
		allocCommand += volumeSerial.isEmpty() ? "" : " vol(" + volumeSerial + ")";
		return this;
	}

	/**
	 * Specifies the amount of space to be allocated for the dataset
	 * 
	 * @param primaryQuantity
	 * @param secondaryQuantity
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withSpace(final String primaryQuantity,
			final String secondaryQuantity) {
		// Always appended, even when blank. For example, "10" and "5" give " space(10,5)".
		allocCommand += " space(" + primaryQuantity + "," + secondaryQuantity + ")";
		return this;
	}

	/**
	 * Specifies the units of space quantity to be used for the dataset.
	 * "BLKS" allocates in blocks of the record length.
	 * 
	 * @param spaceUnit
	 * @param recordLength
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withSpaceUnit(final String spaceUnit,
			final String recordLength) {
		// With "BLKS" the record length becomes the block unit, so ("BLKS","80") gives "
		// block(80)". Any other unit is appended as a bare keyword, such as " TRACKS".
		allocCommand += spaceUnit.equals(DatasetHelper.SPACE_UNIT_BLOCKS) ? " block(" + recordLength + ")" : " " + spaceUnit;
		return this;
	}

	/**
	 * Specifies the BLKSIZE for the dataset
	 * 
	 * @param blockSize
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withBlockSize(final String blockSize) {
		allocCommand += blockSize.isEmpty() ? "" : " blksize(" + blockSize + ")";
		return this;
	}

	/**
	 * Specifies the AVGREC for the dataset
	 * 
	 * @param avgRec
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withAvgRec(final String avgRec) {
		allocCommand += avgRec.isEmpty() ? "" : " avgrec(" + avgRec + ")";
		return this;
	}

	/**
	 * Specifies the directory size to be allocated for a PDS dataset.
	 * 
	 * @param directoryBlocks
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withDirectoryBlocks(final String directoryBlocks) {
		// Not guarded, so an empty value still produces " dir()".
		allocCommand += " dir(" + directoryBlocks + ")";
		return this;
	}

	/**
	 * Specifies the RECFM for the dataset
	 * 
	 * @param recordFormat
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withRecordFormat(final String recordFormat) {
		// Not guarded against empty input, unlike the volume, block size and AVGREC options.
		allocCommand += " recfm(" + recordFormat + ")";
		return this;
	}

	/**
	 * Specifies the LRECL for the dataset
	 * 
	 * @param recordLength
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withRecordLength(final String recordLength) {
		allocCommand += " lrecl(" + recordLength + ")";
		return this;
	}

	/**
	 * Specify the type of data set to allocate (LIBRARY, HFS)
	 * 
	 * @param dsnType
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withDatasetType(final String dsnType) {
		allocCommand += dsnType.isEmpty() ? "" : " dsntype(" + dsnType + ")";
		return this;
	}

	/**
	 * Specify the data set organization (PS, PO, DA)
	 * 
	 * @param dsOrg
	 * @return AllocGenericCommandBuilder
	 */
	public AllocGenericCommandBuilder withDsOrg(final String dsOrg) {
		allocCommand += dsOrg.isEmpty() ? "" : " dsorg(" + dsOrg + ")";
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
