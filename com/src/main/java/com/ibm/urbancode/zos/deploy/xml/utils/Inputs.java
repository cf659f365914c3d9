package com.ibm.urbancode.zos.deploy.xml.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The build inputs of a container or resource; the url is empty when the manifest gives none.
 */
public class Inputs {

    private final String url;
    private final List<Input> inputs = new ArrayList<Input>();

    public Inputs(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This is the live list: callers add inputs to it directly, and it is never null.
     */
    public List<Input> getInputs() {
        return inputs;
    }
}
