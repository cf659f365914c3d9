// Stand-in for the z/OS catalog behind the com.ibm.jzos classes: a folder on this machine (system property
// zos.catalog, else variable ZOS_CATALOG) with one file per sequential dataset, one folder per PDS holding a
// file per member, and each dataset's attributes (DSORG, RECFM, LRECL, BLKSIZE, VOLSER) in <DSN>.attrs.
package com.ibm.jzos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {

    private static final Pattern GENERATION = Pattern.compile("(.+)\\.G(\\d{4})V00");

    private Catalog() {
    }

    static File root() {
        String location = System.getProperty("zos.catalog", System.getenv("ZOS_CATALOG"));
        if (location == null) {
            throw new IllegalStateException("No catalog folder: set zos.catalog or ZOS_CATALOG");
        }
        File root = new File(location);
        root.mkdirs();
        return root;
    }

    /** A dataset name as the code gives it: //'A.B(M)', //A.B, 'A.B' or A.B; unquoted names take the HLQ. */
    static String[] parse(String name) {
        String dsn = name.trim();
        boolean qualified = false;
        if (dsn.startsWith("//")) {
            dsn = dsn.substring(2);
        }
        if (dsn.startsWith("'")) {
            dsn = dsn.replace("'", "");
            qualified = true;
        }
        dsn = dsn.toUpperCase(Locale.ROOT);
        String member = null;
        int paren = dsn.indexOf('(');
        if (paren > 0 && dsn.endsWith(")")) {
            member = dsn.substring(paren + 1, dsn.length() - 1);
            dsn = dsn.substring(0, paren);
        }
        if (!qualified) {
            dsn = ZFile.getDefaultHLQ() + "." + dsn;
        }
        if (member != null && member.matches("[+-]?\\d+") && Integer.parseInt(member) <= 0) {
            try {
                return new String[] {generation(dsn, Integer.parseInt(member)), null};
            } catch (RcException noSuchGeneration) {
                return new String[] {dsn + "(" + member + ")", null};
            }
        }
        return new String[] {dsn, member};
    }

    static File data(String dsn) {
        return new File(root(), dsn);
    }

    static File attrsFile(String dsn) {
        return new File(root(), dsn + ".attrs");
    }

    static boolean exists(String dsn) {
        return attrsFile(dsn).isFile();
    }

    static Properties attrs(String dsn) throws ZFileException {
        Properties attrs = new Properties();
        try (InputStream in = new FileInputStream(attrsFile(dsn))) {
            attrs.load(in);
        } catch (IOException e) {
            throw new ZFileException("Dataset " + dsn + " not found in catalog");
        }
        return attrs;
    }

    static void create(String dsn, Properties attrs) {
        if (exists(dsn)) {
            throw new RcException("IKJ56893I DATA SET " + dsn + " NOT ALLOCATED, DUPLICATE DATA SET NAME", 0x4704);
        }
        File data = data(dsn);
        try {
            if ("PO".equals(attrs.getProperty("DSORG"))) {
                data.mkdirs();
            } else {
                data.createNewFile();
            }
            try (OutputStream out = new FileOutputStream(attrsFile(dsn))) {
                attrs.store(out, dsn);
            }
        } catch (IOException e) {
            throw new RcException("Cannot create " + dsn + ": " + e.getMessage(), 8);
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The file that holds a dataset's records, or the member's. */
    static File records(String dsn, String member) throws ZFileException {
        Properties attrs = attrs(dsn);
        boolean pds = "PO".equals(attrs.getProperty("DSORG"));
        if (pds != (member != null)) {
            throw new ZFileException(pds ? "A member is needed for PDS " + dsn : dsn + " is not partitioned");
        }
        return pds ? new File(data(dsn), member) : data(dsn);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        String[] files = root().list();
        for (String file : files == null ? new String[0] : files) {
            if (file.endsWith(".attrs")) {
                names.add(file.substring(0, file.length() - ".attrs".length()));
            }
        }
        return names;
    }

    /** Resolves a relative generation such as A.B(0), A.B(-1) or A.B(+1) to its absolute name. */
    static String generation(String base, int relative) {
        TreeSet<Integer> generations = new TreeSet<>();
        for (String name : names()) {
            Matcher matcher = GENERATION.matcher(name);
            if (matcher.matches() && matcher.group(1).equals(base)) {
                generations.add(Integer.valueOf(matcher.group(2)));
            }
        }
        int number;
        if (relative > 0) {
            number = (generations.isEmpty() ? 0 : generations.last()) + relative;
        } else {
            List<Integer> list = new ArrayList<>(generations.descendingSet());
            if (-relative >= list.size()) {
                throw new RcException("No generation " + relative + " of " + base, 0x1708);
            }
            number = list.get(-relative);
        }
        return String.format("%s.G%04dV00", base, number);
    }
}
