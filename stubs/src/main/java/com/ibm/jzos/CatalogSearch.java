// Stand-in for the z/OS catalog search of the com.ibm.jzos classes: matches the stand-in catalog's dataset
// names against the filter key, where * is within one qualifier, ** any qualifiers and % one character.
package com.ibm.jzos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("rawtypes")
public class CatalogSearch implements Iterator {

    private final String filterKey;
    private Iterator<Entry> entries = Collections.emptyIterator();

    public CatalogSearch(String filterKey) {
        this.filterKey = filterKey.trim().toUpperCase(Locale.ROOT);
    }

    public CatalogSearch(String filterKey, int bufferSize) {
        this(filterKey);
    }

    public void setEntryTypes(String types) {
        // only non-VSAM datasets are held
    }

    public void addFieldName(String name) {
        // every entry carries ENTNAME and VOLSER
    }

    public void search() {
        String regex = filterKey.replace(".", "\\.").replace("**", "\u0000").replace("*", "[^.]*")
                .replace("%", "[^.]").replace("\u0000", ".*");
        List<Entry> found = new ArrayList<>();
        for (String name : Catalog.names()) {
            if (name.matches(regex)) {
                String volume;
                try {
                    volume = Catalog.attrs(name).getProperty("VOLSER", "");
                } catch (ZFileException e) {
                    volume = "";
                }
                found.add(new Entry(name, volume));
            }
        }
        Collections.sort(found, (a, b) -> a.name.compareTo(b.name));
        entries = found.iterator();
    }

    public int getRc() {
        return 0;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return entries.next();
    }

    public static class Entry {

        private final String name;
        private final String volume;

        Entry(String name, String volume) {
            this.name = name;
            this.volume = volume;
        }

        public boolean isDatasetEntry() {
            return true;
        }

        public CatalogSearchField getField(String field) {
            return new CatalogSearchField("VOLSER".equals(field) ? String.format("%-6s", volume) : String.format("%-44s", name));
        }

        public boolean hasError() {
            return false;
        }

        public int getRc() {
            return 0;
        }

        public int getReason() {
            return 0;
        }
    }
}
