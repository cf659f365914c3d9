package com.ibm.torrotix.zos.dataset.util;

import com.ibm.jzos.RecordWriter;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZUtil;
import com.ibm.torrotix.zos.common.util.FileHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class RexxFileToDatasetConvertor {

    private static final int DATASET_LRECL = 144;

    private RexxFileToDatasetConvertor() {
    }

    /**
     * Converts File to Dataset
     *
     * @param filePath - source file
     * @param dataset     - destination dataset
     * @throws IOException
     */
    public static void convert(String filePath, String dataset) throws IOException {
        // Any failure after the reader opens deletes the dataset before rethrowing, so no partly
        // written dataset is left catalogued. The reader opens before the try, so a missing file
        // deletes nothing.
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        try (BufferedReader bufferedReader = reader) {
            // Primary and secondary space both use the file size in tracks, so a secondary extent
            // can hold as much again.
            int spaceInTracks = FileHelper.getFileSizeInTracks(filePath);
            createDataset(dataset, spaceInTracks);
            writeRexxLinesToDataset(bufferedReader, dataset);
        } catch (Exception exception) {
            DatasetHelper.deleteDataset(dataset);
            throw exception;
        }
    }

    /**
     * Creates empty dataset
     *
     * @param dataset       - dataset name
     * @param spaceInTracks - allocation space of created dataset
     */
    private static void createDataset(String dataset, int spaceInTracks) {
        String fullyQualifiedDsn = ZFile.getFullyQualifiedDSN(dataset, true);
        String tempDD = ZFile.allocDummyDDName();

        // Variable blocked, record length 144 and block size 1440, ten times the record length.
        String allocCommand = new StringBuilder()
                .append("alloc fi(").append(tempDD).append(") da(").append(fullyQualifiedDsn)
                .append(") dsorg(ps)")
                .append(" lrecl(").append(DATASET_LRECL).append(")")
                .append(" recfm(v,b)")
                .append(" tracks space(").append(spaceInTracks).append(",").append(spaceInTracks).append(")")
                .append(" blksize(").append(DATASET_LRECL * 10).append(")")
                .append(" reuse new catalog msg(wtp)").toString();
        ZFile.bpxwdyn(allocCommand);
        // The DD is freed right away; the dataset stays catalogued for the writer to open by name.
        ZFile.bpxwdyn("free fi(" + tempDD + ") msg(wtp)");
    }

    /**
     * Writes line of input rexx program into record
     *
     * @param bufferedReader of rexx program file
     * @param dataset           - new dataset name
     * @throws IOException
     */
    private static void writeRexxLinesToDataset(BufferedReader bufferedReader, String dataset) throws IOException {
        RecordWriter recordWriter = RecordWriter.newWriter(ZFile.getSlashSlashQuotedDSN(dataset, true), 1);

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are encoded in the platform default encoding; a line longer than the
                // record length can make the write fail.
                byte[] bytes = line.getBytes(ZUtil.getDefaultPlatformEncoding());
                recordWriter.write(bytes, 0, bytes.length);
            }
        } finally {
            // Flush runs before close, as a closed writer refuses it.
            recordWriter.flush();
            recordWriter.close();
        }
    }

}
