// Stand-in for a catalog search field of the com.ibm.jzos classes.
package com.ibm.jzos;

public class CatalogSearchField {

    private final String value;

    CatalogSearchField(String value) {
        this.value = value;
    }

    public String getFString() {
        return value;
    }
}
