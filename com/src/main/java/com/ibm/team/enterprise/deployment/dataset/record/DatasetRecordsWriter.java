package com.ibm.team.enterprise.deployment.dataset.record;

import com.ibm.jzos.RecordWriter;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZUtil;
import com.ibm.torrotix.zos.dataset.util.DatasetLreclException;

import java.io.IOException;
import java.util.List;

/**
 * Creates a dataset to write a list of dataset records into
 *
 */
public final class DatasetRecordsWriter {

    /**
     * Every record is padded to exactly this length, and records longer than this are rejected
     * rather than truncated.
     */
    public static final int DATASET_LRECL = 144;

    private DatasetRecordsWriter() {}

    /**
     * Writes records to dataset
     * 
     * @param datasetRecords list of records to log
     * @param dataset target dataset
     */
    public static void write(List<DatasetRecord> datasetRecords, String dataset) throws IOException {
        // The dataset is allocated before writing, so the writer below opens an existing cataloged
        // dataset.
        createDataset(dataset);
        loadRecordsIntoDataset(datasetRecords, dataset);
    }

    /**
     * Creates log dataset
     */
    private static void createDataset(String dataset) {
        StringBuilder command = new StringBuilder();

        // The fully qualified name is used in the allocation so the dataset created matches the
        // one the writer later opens by the same input name.
        String fullyQualifiedDsn = ZFile.getFullyQualifiedDSN(dataset, true);
        String targetDD = ZFile.allocDummyDDName();

        command.append("alloc ") // alloc
                .append("fi(") // ddName
                .append(targetDD) // Dummy DD name
                .append(") ") // Closing paren for ddName
                .append("da(") // Target dataset
                .append(fullyQualifiedDsn) // Processed target dataset
                .append(") ") // Closing paren for target dataset
                .append("reuse ") // reuse the DD name if already allocated
                .append("new ") // create the data set if it doesn't already exist
                .append("dsorg(ps) ") // physical sequential
                .append("lrecl(") // lrecl semantics
                .append(DATASET_LRECL) // DATASET_LRECL
                .append(") ") // Closing paren for lrecl definition
                .append("recfm(f,b) ") // Fixed block recfm
                .append("CYL ") // Cylinders
                .append("space(1,1) ") // Space creation clause
                .append("blksize(") // blksize definition
                .append(DATASET_LRECL * 10) // Ten records per block
                .append(") ") // Close out blksize definition
                .append("catalog ") // Destination dataset catalog
                .append("msg(wtp)"); // Diagnostic information semantics

        ZFile.bpxwdyn(command.toString());

        // The dynamic DD is released right after allocation; the dataset stays cataloged and the
        // writer opens it by name instead of by DD.
        command = new StringBuilder().append("free fi(").append(targetDD).append(") msg(wtp)");

        ZFile.bpxwdyn(command.toString());
    }

    /**
     * Loads records into a the dataset
     * 
     * @param datasetRecords list of records to load
     * @param dataset target dataset
     * @throws IOException
     */
    private static void loadRecordsIntoDataset(List<DatasetRecord> datasetRecords, String dataset) throws IOException {
        // open flags passed as the raw value 1
        RecordWriter writer =
            RecordWriter.newWriter(ZFile.getSlashSlashQuotedDSN(dataset, true), 1);
        try {
            for (DatasetRecord datasetRecord : datasetRecords) {
                writeRecord(writer, datasetRecord.getRecord());
            }
        } finally {
            // Close runs in the finally block so the dataset is released even when a record fails
            // the length check partway through; flush comes first, as a closed writer refuses it.
            writer.flush();
            writer.close();
        }
    }

    /**
     * Writes out individual record at a time padding each statement to the lrecl and using the
     * default platform encoding
     */
    private static void writeRecord(RecordWriter writer, String record) throws IOException {
        // A record longer than the record length throws, leaving any earlier records already
        // written.
        if (record.length() > DATASET_LRECL) {
            throw new DatasetLreclException("Action record exceeds record length " + DATASET_LRECL);
        }
        // Left-justified padding fills the record with trailing blanks, for example a 20-character
        // record gains 124 spaces to reach 144.
        byte[] bytes = String.format("%-" + DATASET_LRECL + "s", record).getBytes(ZUtil.getDefaultPlatformEncoding());
        writer.write(bytes, 0, bytes.length);
    }
}
