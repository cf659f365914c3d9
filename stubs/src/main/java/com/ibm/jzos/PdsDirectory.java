// Stand-in for the PDS directory reader of the com.ibm.jzos classes: lists the member files of a PDS folder.
package com.ibm.jzos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PdsDirectory {

    private final List<MemberInfo> members = new ArrayList<>();

    public PdsDirectory(String name) throws ZFileException {
        String dsn = Catalog.parse(name)[0];
        Catalog.attrs(dsn);
        String[] files = Catalog.data(dsn).list();
        if (files == null) {
            throw new ZFileException(dsn + " is not partitioned");
        }
        Arrays.sort(files);
        for (String file : files) {
            if (file.indexOf('.') < 0 && new File(Catalog.data(dsn), file).isFile()) {
                members.add(new MemberInfo(file));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public Iterator iterator() {
        return members.iterator();
    }

    public void close() {
        // nothing held open
    }

    /**
     * Only the name is kept here; a JZOS MemberInfo also gives the member's statistics and its
     * alias flag.
     */
    public static class MemberInfo {

        private final String name;

        MemberInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
