package com.ibm.torrotix.zos.dataset.util;

import com.ibm.jzos.CatalogSearch;
import com.ibm.jzos.CatalogSearchField;
import com.ibm.jzos.DSCB;
import com.ibm.jzos.Format1DSCB;
import com.ibm.jzos.Format8DSCB;
import com.ibm.jzos.PdsDirectory;
import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.torrotix.zos.common.util.Console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DatasetHelper {
    public static final String SPACE_UNIT_BLOCKS = "BLKS";
    public static final String RECORD_FORMAT_U = "U";


    private static final String SINGLE_QUOTE = "'";
    private static final String REGULAR_EXPRESSION_FOR_GDG_DATASET = ".+\\([+-]?\\d+\\)";

    /**
     * Returns catalogued non-VSAM dataset names mapped to their trimmed volume serial; a later
     * duplicate name overwrites the earlier entry.
     */
    public static Map<String, String> searchNonVsamDataset(String pattern) {
        // A negative max means no limit, so with -1 the size check below never stops the loop.
        int max = -1;

        CatalogSearch catSearch = new CatalogSearch(pattern);
        // Entry type "A" limits the catalog search to non-VSAM entries.
        catSearch.setEntryTypes("A");
        catSearch.addFieldName("ENTNAME");
        catSearch.addFieldName("VOLSER");
        catSearch.search();

        Map<String, String> result = new HashMap<String, String>();

        CatalogSearchField datasetName;
        CatalogSearchField volume;
        @SuppressWarnings("unchecked")
        Iterator<CatalogSearch.Entry> it = catSearch;
        while (it.hasNext()) {
            CatalogSearch.Entry entry = it.next();
            if (!entry.isDatasetEntry()) {
                continue;
            }
            datasetName = entry.getField("ENTNAME");
            volume = entry.getField("VOLSER");

            if (max >= 0) { // max specified
                // The size test is strict, so with max 2 the loop stops only once 3 entries are
                // stored.
                if (max == 0 || result.size() > max) {
                    break;
                }
            }

            result.put(datasetName.getFString().trim(), volume.getFString().trim());
        }
        return result;
    }

    /**
     * Lists slash-slash quoted names: matching members for a partitioned dataset with a non-blank
     * pattern, the dataset itself for a sequential one, and nothing otherwise.
     */
    public static List<String> getMembers(String datasetName, String volume, String memberPattern) throws Exception {
        List<String> result = new ArrayList<String>();
        String pattern = makeRegexPattren(memberPattern);
        DSCB dscb[] = ZFile.readDSCBChain(getSlashSlashQuotedDSN(datasetName), volume);

        int fmtDSCB = 0;
        try {
            // The first DSCB is tried as format 1, then as format 8; if neither cast works the
            // process exits.
            fmtDSCB = ((Format1DSCB) dscb[0]).getDS1DSORG();
        } catch (Exception e1) {
            try {
                fmtDSCB = ((Format8DSCB) dscb[0]).getDS1DSORG();
            } catch (Exception e2) {
                System.out.println("DSCB found was neither of Format1DSCB nor Format8DSCB");
                e2.printStackTrace();
                System.exit(1);
            }
        }

        // DSORG 0x0200 is a partitioned dataset, 0x4000 a sequential one
        if (fmtDSCB == 0x0200 && !isNullOrEmpty(memberPattern.trim())) {
            PdsDirectory pds = new PdsDirectory(getSlashSlashQuotedDSN(datasetName));
            try {
                for (Iterator iterator = pds.iterator(); iterator.hasNext();) {
                    PdsDirectory.MemberInfo member = (PdsDirectory.MemberInfo) iterator.next();
                    String memberName = member.getName();
                    if (memberName.matches(pattern)) {
                        result.add(getSlashSlashQuotedDSN(datasetName + "(" + memberName + ")"));
                    }
                }
            } finally {
                // The directory is closed even if matching throws.
                pds.close();
            }
        } else if (fmtDSCB == 0x4000) {
            result.add(getSlashSlashQuotedDSN(datasetName));
        }
        return result;

    }

    public static String getSlashSlashQuotedDSN(String datasetName) {
        return ZFile.getSlashSlashQuotedDSN(datasetName, true);
    }

    /**
     * Escapes $, -, ( and ) and turns * into .*, so "AB*" becomes "AB.*"; other regex
     * metacharacters such as . pass through unchanged.
     */
    public static String makeRegexPattren(String memberPattern) {
        String pattern = memberPattern;
        pattern = pattern.replace("$", "\\$");
        pattern = pattern.replace("-", "\\-");
        pattern = pattern.replace("(", "\\(");
        pattern = pattern.replace(")", "\\)");
        pattern = pattern.replace("*", ".*");
        return pattern;
    }

    /**
     * Returns the record format of the last catalog match whose DSCB could be read, as "F,B",
     * "V,B", "U", "F,B,S" or "V,B,S"; it is empty when nothing matched or the value is not one of
     * these five.
     */
    public static String getDatasetRecFM(String dsnName) {
        final int INVALID_FILTER_KEY = 122;
        final int CATALOG_ERROR = 100;
        final int FB = 0x90;
        final int VB = 0x50;
        final int U = 0xC0;
        final int FBS = 0x98;
        final int VBS = 0x58;
        String recFM = "";
        Integer intRecFM = 0;
        CatalogSearchField field;

        String filterKey = dsnName.toUpperCase();

        // The filter key is upper-cased because catalog names are upper case.
        CatalogSearch catSearch = new CatalogSearch(filterKey, 64000);
        try {
            catSearch.addFieldName("ENTNAME");
            catSearch.addFieldName("VOLSER");
            catSearch.search();
            @SuppressWarnings("unchecked")
            Iterator<CatalogSearch.Entry> it = catSearch;
            while (it.hasNext()) {
                CatalogSearch.Entry entry = it.next();
                if (entry.isDatasetEntry()) {
                    // get the datasetname
                    field = entry.getField("ENTNAME");
                    String dsn = field.getFString().trim();
                    String qdsn = "'" + dsn + "'";
                    // get the volume attributes so we can read each dsn

                    field = entry.getField("VOLSER");
                    String volser = field.getFString().trim();
                    // Entries with no volume serial cannot have their DSCB read, so they are
                    // skipped.
                    if (volser == null || volser.length() == 0) {
                        continue;
                    }

                    // if the volser has a symbol in it, resolve it
                    String resolvedName = volser;
                    // Volume serials containing & are system symbols and are resolved before the
                    // DSCB read.
                    if (volser.indexOf('&') != -1) {
                        try {
                            resolvedName = ZUtil.substituteSystemSymbols(volser, true);
                        } catch (RcException rce) {
                            System.out.println("Could not resolve symbolic VOLSER '" + volser + "'.  Skipping...");
                            continue;
                        }
                    }

                    DSCB[] dscb = null;

                    try {
                        dscb = ZFile.readDSCBChain(qdsn, resolvedName);
                        try {
                            intRecFM = ((Format1DSCB) dscb[0]).getDS1RECFM();
                        } catch (Exception e1) {
                            try {
                                intRecFM = ((Format8DSCB) dscb[0]).getDS1RECFM();
                            } catch (Exception e2) {
                                System.out.println("DSCB found was neither of Format1DSCB nor Format8DSCB");
                                e2.printStackTrace();
                                System.exit(1);
                            }
                        }
                        // Only these exact bit combinations are mapped; any other flag set on top
                        // leaves recFM as it was.
                        switch (intRecFM) {
                            case FB:
                                recFM = "F,B";
                                break;

                            case VB:
                                recFM = "V,B";
                                break;

                            case U:
                                recFM = RECORD_FORMAT_U;
                                break;

                            case VBS:
                                recFM = "V,B,S";
                                break;

                            case FBS:
                                recFM = "F,B,S";
                                break;

                            default:
                                break;
                        }
                    } catch (RcException rce) {
                        // report why the DSCB could not be read and go on with the next entry
                        String reason = "";
                        // Return code 4 means the volume is not mounted, 8 that it has no format 1
                        // DSCB for the dataset.
                        if (rce.getRc() == 4) {
                            reason = " Volume not mounted";
                        } else if (rce.getRc() == 8) {
                            reason = " Volume does not contain a format 1 DSCB for dataset";
                        }
                        System.out.println(qdsn + " on " + resolvedName + reason);
                    }
                }
            }
        } catch (RcException rce) {
            // With return code 4 the search's own code tells an invalid filter key from a catalog
            // error.
            if (rce.getRc() == 4 && catSearch.getRc() == INVALID_FILTER_KEY) {
                System.out.println("Invalid filter key provided: " + filterKey);
               
            } else if (rce.getRc() == 4 && catSearch.getRc() == CATALOG_ERROR) {
                try {
                    // On a catalog error the remaining entries are walked only to print those that
                    // carry an error.
                    while (catSearch.hasNext()) {
                        CatalogSearch.Entry e = (CatalogSearch.Entry) catSearch.next();
                        if (e.hasError()) {
                            System.out.println("Entry Exception: ENTRY_RC=" + e.getRc() + ", ENTRY_Reason="
                                    + e.getReason());
                        }
                    }
                } catch (RcException reee) {
                    throw reee;
                }
            } else { // throw everything else
                throw rce;
            }
        }
        return recFM;
    }

    /**
     * Check the String for null, empty or blank value
     *
     * @return {@code true} if the string is null, empty or blank
     */
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Deletes a dataset if it exists.
     *
     * @param dataset the dataset name
     * @throws ZFileException when deleting the dataset raise error
     */
    public static void deleteDataset(String dataset) throws ZFileException {
        // Null or blank names are ignored instead of failing.
        if (isNullOrEmpty(dataset)) {
            return;
        }

        String zFileDsn = ZFile.getSlashSlashQuotedDSN(dataset, true);

        if (ZFile.dsExists(zFileDsn)) {
            ZFile.remove(zFileDsn);
        }
    }

    /**
     * Check a set of datasets to make sure all of them exist.
     *
     * @param datasets set of datasets to be checked
     * @return true if all datasets exist, otherwise false
     * @throws ZFileException if it hits problem to check existence.
     */
    public static boolean checkDatasetsExist(Set<String> datasets) throws ZFileException {
        boolean allExists = true;
        for (String dataset : datasets) {
            if (!isDatasetExist(dataset)) {
                Console.printProcessOutput("Dataset " + dataset + " does not exist.");
                allExists = false;
            }
        }
        return allExists;
    }

    public static boolean isDatasetNotExist(String datasetName) throws ZFileException {
        return !isDatasetExist(datasetName);
    }

    public static boolean isDatasetExist(String datasetName) throws ZFileException {
        return ZFile.dsExists(ZFile.getSlashSlashQuotedDSN(datasetName, true));
    }

    /**
     * Quoted names are returned without quotes, unquoted names get the default prefix.
     */
    public static String determineFullyQualifiedDsn(String inputDsn) {
        // A blank name is returned as an empty string; a null name throws.
        String inputDataset = inputDsn.trim();
        if (inputDataset.isEmpty()) {
            return inputDataset;
        }
        if (inputDataset.startsWith(SINGLE_QUOTE)) {
            // All single quotes are removed, not just the outer pair.
            return inputDataset.replace(SINGLE_QUOTE, "");
        }
        return ZFile.getFullyQualifiedDSN(inputDataset);
    }

    public static boolean isGDGDatasetWithReference(String datasetName) {
        // Matches a name ending in a relative generation reference such as "A.B(+1)", "A.B(-2)" or
        // "A.B(0)".
        return Pattern.matches(REGULAR_EXPRESSION_FOR_GDG_DATASET, datasetName);
    }

    /**
     * Find the actual name of the GDG dataset that has been associated to the specified DD name
     *
     * @param ddName DD name where the GDG dataset has been associated
     * @return the actual name of the GDG dataset
     * @throws ZFileException when fetching the configuration of the ZFile for the specified DD name causes an exception
     */
    public static String getGDGNameAssignedToDD(String ddName) throws ZFileException {
        String slashSlashDDName = getSlashSlashDDName(ddName);
        ZFile zFile = null;
        try {
            zFile = new ZFile(slashSlashDDName, "rb");
            return zFile.getActualFilename();
        } finally {
            if (zFile != null) {
                // The file is closed even when reading its name fails.
                zFile.close();
            }
        }
    }

    private static String getSlashSlashDDName(final String ddName) {
        return "//" + "DD" + ":" + ddName;
    }

    /**
     * Allocates the dataset to a temporary DD name and returns the actual dataset name assigned to it.
     *
     * @param datasetName name of the dataset to allocate
     * @return actual name of the dataset assigned to the temporary DD name
     * @throws ZFileException when some allocation error occurs
     */
    public static String getGDGNameFromDataset(String datasetName) throws ZFileException {
        String ddName;
        ddName = ZFile.allocDummyDDName();
        String allocCommand = "alloc fi(" + ddName + ") da(" + datasetName + ") reuse shr msg(wtp)";
        // The dataset is allocated shared, so a relative GDG reference resolves to an absolute
        // generation name.
        ZFile.bpxwdyn(allocCommand);
        String actualName;
        try {
            actualName = getGDGNameAssignedToDD(ddName);
        } finally {
            // The temporary DD is freed whether or not the lookup succeeds.
            ZFile.bpxwdyn("free fi(" + ddName + ") msg(wtp)");
        }
        return actualName;
    }

}
