// Stand-in for the ISPF statistics JNI class: keeps a member's statistics in <MEMBER>.ispfstats beside the
// member in the stand-in catalog folder (system property zos.catalog, else variable ZOS_CATALOG).
package com.ibm.teamz.build.ant.jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ISPFStatistics {

    private final String dataset;
    private final String member;
    private final Properties statistics = new Properties();

    public ISPFStatistics(String dataset, String member) {
        this.dataset = dataset;
        this.member = member;
    }

    public void setModificationDate(Date date) {
        statistics.setProperty("MODIFIED", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
    }

    public void setModifiedLines(int lines) {
        statistics.setProperty("MODLINES", String.valueOf(lines));
    }

    public void setCurrentLines(int lines) {
        statistics.setProperty("CURLINES", String.valueOf(lines));
    }

    public void setUserId(String userId) {
        statistics.setProperty("USERID", userId);
    }

    public void save() throws IOException {
        String catalog = System.getProperty("zos.catalog", System.getenv("ZOS_CATALOG"));
        File folder = new File(catalog, dataset);
        if (!new File(folder, member).isFile()) {
            throw new IOException("Member " + dataset + "(" + member + ") not found");
        }
        try (OutputStream out = new FileOutputStream(new File(folder, member + ".ispfstats"))) {
            statistics.store(out, dataset + "(" + member + ")");
        }
    }
}
