/*
 * Collects the SMS class clauses for an allocation into one string and skips any class given as
 * empty. DatasetAllocator appends this string after the dataset name.
 */
package com.ibm.torrotix.zos.dataset.alloc;

public class AllocSmsCommandBuilder implements AllocCommandBuilder {

	private String allocCommand = "";
	private final String datasetName;

	public AllocSmsCommandBuilder(final String datasetName) {
		this.datasetName = datasetName;
	}

    /**
     * Here withManagementClass("") adds nothing, while "M1" appends " MGMTCLAS(M1)". The order of
     * calls sets the order of clauses, and a null value throws from isEmpty.
     */
    public AllocSmsCommandBuilder withManagementClass(final String managementClass) {
        allocCommand += managementClass.isEmpty() ? "" : " MGMTCLAS(" + managementClass + ")";
        return this;
    }

    public AllocSmsCommandBuilder withStorageClass(final String storageClass) {
        allocCommand += storageClass.isEmpty() ? "" : " STORCLAS(" + storageClass + ")";
        return this;
    }

    public AllocSmsCommandBuilder withDataClass(final String dataClass) {
        allocCommand += dataClass.isEmpty() ? "" : " DATACLAS(" + dataClass + ")";
        return this;
    }

	@Override
	public String getAllocCommand() {
		return allocCommand;
	}

	@Override
	public String getDatasetName() {
		return datasetName;
	}

	@Override
	public DatasetAllocator build() {
		return new DatasetAllocator(this);
	}

}
