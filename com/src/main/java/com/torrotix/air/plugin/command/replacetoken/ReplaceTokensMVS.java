/*
 * Replaces tokens in MVS data sets and members in place, staging each rewritten copy as a file in
 * a temporary directory. execute drives the work: it validates the inputs, builds one token map
 * from environment property pairs (wrapped in the start and end delimiters) and from explicit
 * pairs, then uses filter to pick data set names from the include and exclude patterns. A first
 * pass reads each data set, replaces tokens and writes a temporary file, recording a count per
 * name in a map. A second pass reads that map and rewrites only the data sets that changed,
 * refreshing ISPF statistics for members; the step reports 0 for success and 1 for failure.
 */
package com.torrotix.air.plugin.command.replacetoken;

import com.ibm.jzos.RecordReader;
import com.ibm.jzos.RecordWriter;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.teamz.build.ant.jni.ISPFStatistics;
import com.ibm.torrotix.zos.common.util.GenericHelper;
import com.ibm.urbancode.zos.common.util.StringHelper;
import com.ibm.urbancode.zos.common.util.SystemEnv;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.torrotix.zos.dataset.util.DsInfo;
import com.torrotix.air.plugin.inputs.InvalidInputException;
import com.torrotix.air.plugin.inputs.MissingInputException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

/**
 * Main class for the ReplaceTokens plugin.
 *
 */
public class ReplaceTokensMVS {

    private static final String CURRENT_WORK_DIR = ".";
    private static final String TEMP_DIR_PREFIX = "replaceToken";

    private static final String JAVA_LIBRARY_PATH = "java.library.path";
    private static final String LIB_NATIVE_PATH = "lib/native";

    /**
     * Raw step inputs, parsed and validated only when execute runs, so a bad input shows up as a
     * return value of 1 rather than as an exception from the constructor.
     */
    private final Properties inputProperties;

    /**
     * Instantiates a new ReplaceTokensMVS step with given Properties.
     *
     * @param inputProperties
     */
    public ReplaceTokensMVS(final Properties inputProperties, final Properties outputProperties) {
        this.inputProperties = inputProperties;
    }

    /**
     * Executes ReplaceTokensMVS step instance.
     * @return If the step completes successfully, return 0. Otherwise, return 1.
     *
     * @throws Exception
     */
    public int execute() throws Exception {
        try {
            // Missing or invalid inputs reach the outer catch blocks and end in a return of 1.
            ReplaceTokensMVSInputs pluginInputs = ReplaceTokensMVSInputs.getValidatedInputs(inputProperties);

            // Each data set name becomes a file name in this directory, so the first pass can hold
            // every rewritten copy before any data set is changed.
            String workDir = getTempWorkDirectory();

            updateJavaLibraryPathWithPluginLibraries();

            // Explicit tokens are added after environment properties, so when both produce the
            // same key, putAll overwrites it and the explicit value wins.
            Map<String, String> replaceTokens = new HashMap<String, String>();

            if (!pluginInputs.getEnvPropValues().isEmpty()) {
                replaceTokens.putAll(getEnvironmentProperties(pluginInputs));
            }

            if (!pluginInputs.getExplicitTokens().isEmpty()) {
                replaceTokens.putAll(getExplicitTokens(pluginInputs.getExplicitTokens()));
            }

            // With no tokens nothing is read or written, and the step succeeds.
            if (replaceTokens.isEmpty()) {
                System.out.println("No properties or explicit tokens to replace.");
                return 0;
            }

            // filter returns names in include order without duplicates; each name is later passed
            // as is to RecordReader, RecordWriter and getISPFStats.
            LinkedHashSet<String> datasets = filter(pluginInputs.getIncludes(), pluginInputs.getExcludes());

            System.out.println("Replace token in following files:");

            for (Iterator<String> iterator = datasets.iterator(); iterator.hasNext()
                    ;) {
                String dataset =  iterator.next();
                System.out.println(ZFile.getFullyQualifiedDSN(dataset));
            }

            Map<String, Integer> fileStatus = new HashMap<>();
            int noOfOccurrences = 0;
            int fileCnt = 0;

            for (String dsnName : datasets) {
                RecordReader reader = null;

                // The data set name is used directly as the file name under workDir.
                File tempFile = new File(workDir, dsnName);

                OutputStreamWriter writer = new OutputStreamWriter(
                        new FileOutputStream(tempFile),
                        ZUtil.getDefaultPlatformEncoding());

                StringBuilder fileDataBuilder = new StringBuilder();
                String fileData = "";

                try {
                    reader = RecordReader.newReader(dsnName, 1);

                    // The buffer holds one logical record; each read fills it with the bytes of
                    // one record, so shorter records return smaller counts.
                    byte[] recordBuf = new byte[reader.getLrecl()];
                    String myRec = "";
                    int bytesRead;

                    // Every record becomes one line ending in a newline, so the temporary file has
                    // one line per record and the second pass can turn the lines back into
                    // records. Trailing blanks are kept here and stripped later.
                    while ((bytesRead = reader.read(recordBuf)) > 0) {
                        myRec = new String(recordBuf, 0, bytesRead, ZUtil.getDefaultPlatformEncoding());
                        fileDataBuilder.append(myRec).append("\n");
                    }

                    fileData = fileDataBuilder.toString();

                    int fileOccurences = 0;

                    // Tokens are applied one after another to the whole text, in the map's
                    // iteration order, and each count is taken just before that key is replaced.
                    // If @B@ maps to @A@ and is applied first, the @A@ it produces is then counted
                    // and replaced as well.
                    for (String propertyKey : replaceTokens.keySet()) {
                        String propertyValue = replaceTokens.get(propertyKey);
                        fileOccurences += StringHelper.countMatches(fileData, propertyKey);
                        fileData = fileData.replace(propertyKey, propertyValue);
                    }

                    writer.write(fileData);

                    // Every name that gets through this pass has an entry, including 0; the second
                    // pass reads it to decide whether to rewrite the data set or just delete the
                    // temporary file.
                    fileStatus.put(dsnName, fileOccurences);

                    if (fileOccurences > 0){
                        fileCnt++;
                        noOfOccurrences += fileOccurences;
                    }
                }
                catch (Exception e) {
                    // Any read, replace or write failure ends the JVM at once with status 1, so
                    // execute does not return and no data set has been rewritten yet.
                    e.printStackTrace();
                    System.exit(1);
                }
                finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        }
                        catch (ZFileException zfe) {
                            zfe.printStackTrace();
                            System.exit(1);
                        }
                    }
                    if (writer != null) {
                        try {
                            writer.flush();
                            // Closing flushes the encoded text to the temporary file before the
                            // second pass reads it back.
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.exit(1);
                        }
                    }
                }
            }

            // fileCnt counts only data sets with at least one match, while noOfOccurrences sums
            // the matches. For example, counts of 3, 0 and 2 print "Replaced 5 occurrences in 2
            // files."
            System.out.println("  [replace] Replaced "+noOfOccurrences+" occurrences in "+fileCnt+
                " files.");

            // Keeps the last truncate failure, so every remaining data set is still rewritten
            // before the step fails.
            DatasetTruncateException truncateException = null;
            for (String fileName : datasets) {
                File tempFile = new File(workDir, fileName);
                if (fileStatus.get(fileName) > 0) {
                    System.out.println("Apply changes to " + fileName);
                    // Taken before the member is rewritten. It is null for names not in the
                    // //'DSN(MEMBER)' form, and in that case statistics are left alone.
                    ISPFStatistics ispfstats = getISPFStats(fileName);
                    RecordWriter target = RecordWriter.newWriter(fileName, 1);
                    BufferedReader output = new BufferedReader(new InputStreamReader(
                                new FileInputStream(tempFile), ZUtil.getDefaultPlatformEncoding()));
                    byte[] recBuf = null;
                    // Starts at 1 and goes up after every line, so it is the 1-based number of the
                    // line being written, and one more than the line count after the loop.
                    int lineCounts = 1;
                    DsInfo dsInfo = new DsInfo(fileName);
                    boolean isDatasetTruncated = false;
                    try {
                        for (String line; (line = output.readLine()) != null; lineCounts++) {
                            // Trailing whitespace is removed, then the line is padded with blanks
                            // to the available record length; a longer line is not shortened here.
                            // With a length of 80, a 5-character line becomes 80 characters with
                            // 75 blanks, while an 85-character line stays 85.
                            String record  = String.format("%-" + dsInfo.getAvailableRecordLength() + "s", line.replaceAll("\\s+$", ""));
                            recBuf = record.getBytes(ZUtil.getDefaultPlatformEncoding());
                            // The test uses encoded bytes, not characters, so a line is cut when
                            // its encoding is longer than the record; only the first
                            // available-length bytes are written.
                            if(recBuf.length > dsInfo.getAvailableRecordLength()) {
	    	                            isDatasetTruncated = true;
	    	                            System.out.println("Warning: line " + lineCounts + " of " + fileName + " excceeds " + dsInfo.getAvailableRecordLength() + " bytes and will be truncated.");
	    	                            System.out.println(" " + lineCounts + " of " + fileName + ": " +line);
	    	                            target.write(recBuf, 0, dsInfo.getAvailableRecordLength());
                            } else {
	                        		target.write(recBuf, 0, recBuf.length);
	                	    }
                        }

                        output.close();

                        // The temporary copy is removed once it has been read in full, before the
                        // target is closed.
                        tempFile.delete();

                        target.close();

                        if (ispfstats != null) {
                            // Three lines leave lineCounts at 4, so 3 is stored as the member's
                            // current line count, with 0 as modified lines.
                            lineCounts--;
                            updateISPFStats (ispfstats, lineCounts, 0);
                        }

                        // Truncated lines have already been written and the member closed before
                        // this check, so failing on truncate does not undo the write; it only
                        // makes the step return 1, once the other data sets are rewritten.
                        if (isDatasetTruncated && pluginInputs.isFailOnTruncate()) {
                            throw new DatasetTruncateException("Failed for truncated.");
                        }
                    }
                    catch (DatasetTruncateException e) {
                        // Caught here only so the loop can go on; it is rethrown after the loop
                        // and reported by the outer catch, which gives a return of 1.
                        truncateException = e;
                    }
                    catch (Exception e) {
                        // Any other failure while rewriting exits the JVM with status 1, and later
                        // data sets are not touched.
                        e.printStackTrace();
                        System.exit(1);
                    }
                } else {
                    // Data sets without matches are never rewritten, so their contents and
                    // statistics stay as they were.
                    tempFile.delete();
                }
            }

            if (truncateException != null) {
                throw truncateException;
            }
            return 0;
        }
        catch (MissingInputException | InvalidInputException | DatasetTruncateException knownRuntimeException) {
            // Known input and truncate errors print only their message, while other exceptions
            // print a stack trace; both fall through to return 1.
            System.out.println(" [Error] " + knownRuntimeException.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Gets a map of explicitly defined key, value pairs.
     *
     * @param inputExplicitTokens explicitly defined key, value pairs
     * @return Map of explicitly defined key, value pairs
     * @throws IOException
     */
    private Map<String, String> getExplicitTokens(String inputExplicitTokens) throws IOException {
        Map<String, String> explicitTokens = new HashMap<String, String>();

        try (BufferedReader reader = new BufferedReader(new StringReader(inputExplicitTokens))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Each line is a "key->value" pair split at the first "->", and keys are used
                // exactly as written, without the delimiters added to environment properties.
                // "@VER@->1.2" maps "@VER@" to "1.2", a line "KEY" alone maps to an empty string,
                // and a later duplicate key overwrites an earlier one.
                String[] parts = line.split("->",2);
                String propName = parts[0];
                String propValue = parts.length ==2 ? parts[1] : "";
                propName = convertStringToDefaultEncoding(propName);
                propValue = convertStringToDefaultEncoding(propValue);
                explicitTokens.put(propName, propValue);
            }
        }

        return explicitTokens;
    }

    /**
     * Gets a map of properties.
     *
     * @param pluginInputs The ReplaceTokensMVS plugins inputs.
     * @return Map of properties.
     * @throws UnsupportedEncodingException
     */
    private Map<String, String> getEnvironmentProperties(ReplaceTokensMVSInputs pluginInputs) throws UnsupportedEncodingException {
        Map<String, String> envProperties = new HashMap<String, String>();

        if (!pluginInputs.getPropertyPrefix().isEmpty()) {
            System.out.println("Looking for properties starting with " + pluginInputs.getPropertyPrefix());
        }

        // Splits only on commas that are not escaped. The lookbehind accepts a comma that follows
        // the start or a non-backslash, plus zero to eight pairs of backslashes, that is, an even
        // number of backslashes up to sixteen. "A=1,B=x\,y" gives "A=1" and "B=x\,y".
        String[] properties = pluginInputs.getEnvPropValues().split("(?<=(^|[^\\\\])(\\\\{2}){0,8}),");

        for (String property : properties) {
            // Split on the first '=' that is not escaped by a backslash
            String[] parts = property.split("(?<=(^|[^\\\\])(\\\\{2}){0,8})=", 2);

            String propertyName = parts[0];
            // A pair without '=' gets an empty value, and an entry with an empty name is skipped.
            String propertyValue = parts.length == 2 ? parts[1] : "";

            if (!GenericHelper.isNullOrEmpty(propertyName)) {
                // Unescaping runs after splitting, so "\=" and "\," become plain characters in the
                // key and value, and "\\" becomes one backslash. "B=x\,y" yields name "B" and
                // value "x,y".
                propertyName = propertyName.replace("\\=", "=")
                                            .replace("\\,", ",")
                                            .replace("\\\\", "\\");

                propertyValue = propertyValue.replace("\\=", "=")
                                            .replace("\\,", ",")
                                            .replace("\\\\", "\\");

                // With no prefix, every property is kept; otherwise the unescaped name is tested,
                // and the prefix stays part of the token. With prefix "app." and both delimiters
                // "@", "app.host=h1" becomes key "@app.host@" mapped to "h1".
                if (GenericHelper.isNullOrEmpty(pluginInputs.getPropertyPrefix()) ||
                    propertyName.startsWith(pluginInputs.getPropertyPrefix())) {

                    propertyName = convertStringToDefaultEncoding(pluginInputs.getStartDelimiter() + propertyName + pluginInputs.getEndDelimiter());
                    propertyValue = convertStringToDefaultEncoding(propertyValue);

                    envProperties.put(propertyName, propertyValue);
                }
            }
        }

        return envProperties;
    }

    /**
     * Updates java.library.path with the plugins library path.
     */
    private void updateJavaLibraryPathWithPluginLibraries() {
        String javaLibPath = System.getProperty(JAVA_LIBRARY_PATH);

        // The plugin's lib/native directory is put first, ahead of the JVM's existing entries.
        String newJavaLibPath = SystemEnv.getPluginHome() +
                File.separator + LIB_NATIVE_PATH +
                File.pathSeparator + javaLibPath;

        System.setProperty(JAVA_LIBRARY_PATH, newJavaLibPath);
    }

    /**
     * Gets the path to a temporary working directory used during the step.
     *
     * @return the path to a temporary working directory used during the step.
     * @throws IOException
     */
    private String getTempWorkDirectory() throws IOException {
       String currentWorkingDir = new File(CURRENT_WORK_DIR).getCanonicalPath();

       // Created under the current working directory, not the system temporary directory, with a
       // generated name that begins "replaceToken".
       File tempDir = Files.createTempDirectory(Paths.get(currentWorkingDir), TEMP_DIR_PREFIX).toFile();
       // deleteOnExit removes the directory at JVM exit only if it is empty by then; the temporary
       // files are deleted one by one as each data set is handled.
       tempDir.deleteOnExit();
       return tempDir.getCanonicalPath();
    }

    /**
     * Get the data sets and member names that match the
     * includes and do not match the excludes
     * @param include String input for include data sets
     * @param exclude String input for exclude data sets
     * @return list of data sets and member names that match the
     * includes and do not match the excludes
     * @throws Exception
     */
    public LinkedHashSet<String> filter(String include, String exclude) throws Exception {
        LinkedHashSet<String> result = new LinkedHashSet<String>();
        if (!GenericHelper.isNullOrEmpty(include)) {
            // Entries are separated by whitespace or commas. "HLQ.SRC(MEM*)" splits at the
            // parentheses into data set pattern "HLQ.SRC" and member pattern "MEM*", while an
            // entry without parentheses gets an empty member pattern. Empty entries leave both
            // patterns null and are skipped.
            String[] line = include.split("\\s|,");
            for (int i = 0; i < line.length; i++) {
                String[] items = new String[2];
                if (!GenericHelper.isNullOrEmpty(line[i])) {
                    items = line[i].split("\\(|\\)");
                }
                String includeDSPattern = items.length > 0 ? items[0] : "";
                String inputMBRPattern = items.length > 1 ? items[1] : "";
                if (!GenericHelper.isNullOrEmpty(includeDSPattern)) {
                    // Each matched data set entry is passed with the member pattern to getMembers,
                    // and the set collects what it returns, dropping names it already holds.
                    Map<String, String> dsHelper = DatasetHelper.searchNonVsamDataset(includeDSPattern);
                    for (Map.Entry<String, String> mapElement : dsHelper.entrySet()) {
                        result.addAll(DatasetHelper.getMembers(mapElement.getKey(), mapElement.getValue(), inputMBRPattern));
                    }
                }
            }
        }
        if (!GenericHelper.isNullOrEmpty(exclude)) {
            String[] line = exclude.split("\\s|,");
            for (int i = 0; i < line.length; i++) {
                // Empty entries, as between a comma and a space, are skipped as in includes.
                if (GenericHelper.isNullOrEmpty(line[i])) {
                    continue;
                }
                String[] items = line[i].split("\\(|\\)");
                String excludeDSPattern = items.length > 0  ? items[0] : null;
                // An exclude without a member part gets member pattern "*", so "HLQ.SRC" is
                // handled like "HLQ.SRC(*)".
                String excludeMBRPattern = items.length > 1 ? items[1] : "*";
                String pattern = DatasetHelper.makeRegexPattren(excludeDSPattern+"("+excludeMBRPattern+")");
                LinkedHashSet<String> deleteList = new LinkedHashSet<String>();
                for(Iterator<String> iterator = result.iterator(); iterator.hasNext(); ) {
                    String fileName = iterator.next();
                    // Wrapped in "^.*" and ".*$", so the pattern may match anywhere in the name.
                    // Matches are collected first and removed after the scan, so the set is not
                    // changed while it is being iterated.
                    if(fileName.matches("^.*"+pattern+".*$")) {
                        deleteList.add(fileName);
                    }
                }
                result.removeAll(deleteList);
            }
        }
        return result;
    }

    /**
     * Get ISPF statistics for a member
     * @param name String input for file name
     * @return ISPF statistics for the giving member, or null if the name is not a member
     * @throws Exception
     */
    public ISPFStatistics getISPFStats(String name) throws Exception {
        // Only quoted names of the form //'DSN(MEMBER)' are treated as members.
        // "//'HLQ.SRC(MEM1)'" becomes "HLQ.SRC(MEM1)" once the first three characters and the last
        // one are dropped, giving data set "HLQ.SRC" and member "MEM1".
        if (name.startsWith("//'") && name.endsWith(")'")) {
            name = name.substring(3, name.length()-1);
            String dataset = name.substring(0, name.indexOf("("));
            String member = name.substring(name.indexOf("(")+1, name.length()-1);
            ISPFStatistics stats = new ISPFStatistics(dataset, member);
            return stats;
        }
        return null;
    }

    /**
     * Update ISPF statistics for a member
     * @param stats ISPF statistics of the member
     * @param currentLines int value for total lines
     * @param modifiedLines int value for changed lines
     * @return updating statistics status
     */
    public boolean updateISPFStats(ISPFStatistics stats, int currentLines, int modifiedLines) {
        if (stats == null) {
            return false;
        }

        try {
            // Stamps the current time and the running user, then saves. It returns true only after
            // save completes, and false for null stats or for any exception, which is printed.
            Calendar cal = Calendar.getInstance();
            stats.setModificationDate(cal.getTime());
            stats.setModifiedLines(modifiedLines);
            stats.setCurrentLines(currentLines);
            stats.setUserId(ZUtil.getCurrentUser());
            stats.save();
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Convert a String to the default encoding of the system.
     *
     * @param text
     * @return converted text.
     * @throws UnsupportedEncodingException
     */
    private String convertStringToDefaultEncoding(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(ZUtil.getDefaultPlatformEncoding());
        // The bytes are decoded with the platform encoding too, as the data set text is, so the
        // tokens match it whatever the JVM default charset.
        return new String(bytes, ZUtil.getDefaultPlatformEncoding());
    }
}
