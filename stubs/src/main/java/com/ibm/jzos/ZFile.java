// Stand-in for the z/OS dataset access of the com.ibm.jzos classes, over the stand-in catalog folder
// (see Catalog): names, existence, removal, DSCBs, and BPXWDYN allocation text parsed for real.
package com.ibm.jzos;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZFile {

    private static final Map<String, String> DD_NAMES = new ConcurrentHashMap<>();
    private static final AtomicInteger DD_COUNTER = new AtomicInteger();
    private static final Pattern KEYWORD = Pattern.compile("(\\w+)(\\(((?:[^()]|\\([^()]*\\))*)\\))?");
    private static final Pattern RELATIVE = Pattern.compile("(.+)\\(([+-]?\\d+)\\)");

    private final String actualFilename;

    /**
     * The options are ignored here, and nothing is opened, since only the name is checked; in JZOS
     * they are the C fopen mode, and the dataset is opened with them.
     */
    public ZFile(String name, String options) throws ZFileException {
        if (name.toUpperCase(Locale.ROOT).startsWith("//DD:")) {
            actualFilename = DD_NAMES.get(name.substring(5).toUpperCase(Locale.ROOT));
            if (actualFilename == null) {
                throw new ZFileException("DD " + name.substring(5) + " is not allocated");
            }
        } else {
            String[] parsed = Catalog.parse(name);
            Catalog.attrs(parsed[0]);
            actualFilename = parsed[1] == null ? parsed[0] : parsed[0] + "(" + parsed[1] + ")";
        }
    }

    public String getActualFilename() {
        return actualFilename;
    }

    public int getLrecl() throws ZFileException {
        return Integer.parseInt(attrs().getProperty("LRECL", "0"));
    }

    public String getRecfm() throws ZFileException {
        return attrs().getProperty("RECFM", "FB");
    }

    private Properties attrs() throws ZFileException {
        return Catalog.attrs(Catalog.parse("'" + actualFilename + "'")[0]);
    }

    public void close() throws ZFileException {
        // nothing held open
    }

    public static String getSlashSlashQuotedDSN(String name, boolean fullyQualified) {
        String dsn = name.trim();
        if (dsn.startsWith("//")) {
            return dsn;
        }
        return fullyQualified ? "//'" + dsn.replace("'", "") + "'" : "//" + dsn;
    }

    public static boolean dsExists(String name) throws ZFileException {
        String[] parsed = Catalog.parse(name);
        if (!Catalog.exists(parsed[0])) {
            return false;
        }
        return parsed[1] == null || Catalog.records(parsed[0], parsed[1]).isFile();
    }

    public static String getFullyQualifiedDSN(String name) {
        String[] parsed = Catalog.parse(name);
        return parsed[1] == null ? parsed[0] : parsed[0] + "(" + parsed[1] + ")";
    }

    /** With fullyQualified true an unquoted name is taken as it is, without the high-level qualifier. */
    public static String getFullyQualifiedDSN(String name, boolean fullyQualified) {
        return getFullyQualifiedDSN(fullyQualified ? getSlashSlashQuotedDSN(name, true) : name);
    }

    public static String getDefaultHLQ() {
        return ZUtil.getCurrentUser();
    }

    /**
     * Only a name is made here and no DD is allocated, so the //DD: form of the constructor
     * rejects it; JZOS allocates a dummy DD under the name it returns.
     */
    public static String allocDummyDDName() {
        return String.format("SYS%05d", DD_COUNTER.incrementAndGet());
    }

    public static void remove(String name) throws ZFileException {
        String[] parsed = Catalog.parse(name);
        if (!dsExists(name)) {
            throw new ZFileException("Dataset " + getFullyQualifiedDSN(name) + " not found");
        }
        if (parsed[1] != null) {
            Catalog.records(parsed[0], parsed[1]).delete();
            Catalog.delete(new java.io.File(Catalog.data(parsed[0]), parsed[1] + ".ispfstats"));
        } else {
            Catalog.delete(Catalog.data(parsed[0]));
            Catalog.attrsFile(parsed[0]).delete();
        }
    }

    /**
     * The volume shows up only in the message here, and the chain holds a single format-1 block;
     * JZOS reads that volume's VTOC, and its chain can hold further DSCBs.
     */
    public static DSCB[] readDSCBChain(String name, String volume) {
        String dsn = Catalog.parse(name)[0];
        if (!Catalog.exists(dsn)) {
            throw new RcException("No format 1 DSCB for " + dsn + " on " + volume, 8);
        }
        try {
            return new DSCB[] {new Format1DSCB(Catalog.attrs(dsn))};
        } catch (ZFileException e) {
            throw new RcException(e.getMessage(), 8);
        }
    }

    /** Dynamic allocation: "alloc fi(DD) da(DSN) new|shr ... " and "free fi(DD)". */
    public static void bpxwdyn(String command) {
        Map<String, String> keys = new java.util.LinkedHashMap<>();
        Matcher matcher = KEYWORD.matcher(command);
        while (matcher.find()) {
            keys.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(3) == null ? "" : matcher.group(3).trim());
        }
        String dd = keys.getOrDefault("fi", "").toUpperCase(Locale.ROOT);
        if (keys.containsKey("free")) {
            DD_NAMES.remove(dd);
            return;
        }
        // Only alloc with da, and free, are handled here; other requests that BPXWDYN itself
        // supports, such as sysout or concat, throw an RcException instead.
        if (!keys.containsKey("alloc") || !keys.containsKey("da")) {
            throw new RcException("Unsupported dynamic allocation: " + command, 0x38C);
        }
        String dsn = keys.get("da").replace("'", "").toUpperCase(Locale.ROOT);
        boolean isNew = keys.containsKey("new");
        Matcher relative = RELATIVE.matcher(dsn);
        if (relative.matches()) {
            dsn = Catalog.generation(relative.group(1), isNew ? Math.max(1, Integer.parseInt(relative.group(2))) : Integer.parseInt(relative.group(2)));
        }
        if (isNew) {
            Catalog.create(dsn, newAttributes(keys));
        } else if (!Catalog.exists(Catalog.parse("'" + dsn + "'")[0])) {
            throw new RcException("IKJ56228I DATA SET " + dsn + " NOT IN CATALOG", 0x1708);
        }
        DD_NAMES.put(dd, dsn);
    }

    private static Properties newAttributes(Map<String, String> keys) {
        Properties attrs = new Properties();
        String like = keys.get("like");
        if (like != null) {
            String model = Catalog.parse("'" + like + "'")[0];
            try {
                attrs.putAll(Catalog.attrs(model));
            } catch (ZFileException e) {
                throw new RcException("IKJ56228I DATA SET " + model + " NOT IN CATALOG", 0x1708);
            }
        }
        String dir = keys.getOrDefault("dir", "");
        String dsntype = keys.getOrDefault("dsntype", "").toUpperCase(Locale.ROOT);
        if (keys.containsKey("dsorg")) {
            attrs.setProperty("DSORG", keys.get("dsorg").toUpperCase(Locale.ROOT));
        } else if ((dir.matches("\\d+") && Integer.parseInt(dir) > 0) || dsntype.equals("LIBRARY") || dsntype.equals("PDS")) {
            attrs.setProperty("DSORG", "PO");
        }
        attrs.putIfAbsent("DSORG", "PS");
        if (keys.containsKey("recfm")) {
            attrs.setProperty("RECFM", keys.get("recfm").replace(",", "").toUpperCase(Locale.ROOT));
        }
        attrs.putIfAbsent("RECFM", "FB");
        if (keys.containsKey("blksize")) {
            attrs.setProperty("BLKSIZE", keys.get("blksize"));
        }
        attrs.putIfAbsent("BLKSIZE", "0");
        if (keys.containsKey("lrecl")) {
            attrs.setProperty("LRECL", keys.get("lrecl"));
        }
        attrs.putIfAbsent("LRECL", attrs.getProperty("RECFM").startsWith("U") ? attrs.getProperty("BLKSIZE") : "80");
        if (keys.containsKey("vol")) {
            attrs.setProperty("VOLSER", keys.get("vol").toUpperCase(Locale.ROOT));
        }
        attrs.putIfAbsent("VOLSER", "STAND1");
        for (String sms : new String[] {"mgmtclas", "storclas", "dataclas"}) {
            if (keys.containsKey(sms)) {
                attrs.setProperty(sms.toUpperCase(Locale.ROOT), keys.get(sms));
            }
        }
        return attrs;
    }
}
