/*
 * Name, deploy type and last-modified timestamp are fixed at construction. The property map and
 * the inputs are filled or set afterwards.
 */
package com.ibm.urbancode.zos.deploy.xml.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A resource of a manifest container: a PDS member or a file of an HFS directory.
 */
public class ContainerResource {

    private final String name;
    private final String deployType;
    private final String lastModifiedTimestamp;
    private final Map<String, String> customerProperties = new HashMap<String, String>();
    private Inputs inputs;

    public ContainerResource(String name, String deployType, String lastModifiedTimestamp) {
        this.name = name;
        this.deployType = deployType;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getDeployType() {
        return deployType;
    }

    public String getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    /**
     * The map itself is returned, so callers fill it in place; it starts empty, never null.
     */
    public Map<String, String> getCustomerProperties() {
        return customerProperties;
    }

    /**
     * Null until setInputs is called.
     */
    public Inputs getInputs() {
        return inputs;
    }

    public void setInputs(Inputs inputs) {
        this.inputs = inputs;
    }
}
