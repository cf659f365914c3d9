/*
 * Supplies the dataset name and option text that build() hands to DatasetAllocator.
 */
package com.ibm.torrotix.zos.dataset.alloc;

public interface AllocCommandBuilder {

	String getAllocCommand();

	String getDatasetName();

	DatasetAllocator build();

}
