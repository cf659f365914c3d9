package com.ibm.torrotix.zos.dataset.util;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;

/**
 * Reads a dataset's record format and length once, to tell how many bytes of each record the data
 * may use.
 */
public class DsInfo {

    private static final int VARIABLE_RECORD_DESCRIPTOR_LENGTH = 4;

    private final int lrecl;
    private final String recfm;

    public DsInfo(String datasetName) throws ZFileException {
        // Opened in record mode only to read attributes. The finally closes it even if a getter
        // throws.
        ZFile zFile = new ZFile(datasetName, "rb,type=record,noseek");
        try {
            lrecl = zFile.getLrecl();
            recfm = zFile.getRecfm();
        } finally {
            zFile.close();
        }
    }

    /**
     * LRECL for fixed and undefined records; variable records give up the 4-byte record
     * descriptor word.
     */
    public int getAvailableRecordLength() {
        // For example VB with LRECL 84 leaves 80 bytes, while FB with 80 keeps all 80.
        return recfm.startsWith("V") ? lrecl - VARIABLE_RECORD_DESCRIPTOR_LENGTH : lrecl;
    }
}
