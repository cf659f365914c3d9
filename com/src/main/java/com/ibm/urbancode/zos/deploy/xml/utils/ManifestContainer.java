/*
 * Holds a parsed manifest container and answers what kind it is from its type, which the
 * constructor upper-cases once so the kind checks ignore case. Source name, deploy type, copy type
 * and section are fixed at construction. Target name and inputs are set afterwards, and the
 * resource list and property map are filled in place through their getters.
 */
package com.ibm.urbancode.zos.deploy.xml.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A container of a package manifest: a PDS, a sequential dataset or an HFS directory, with the
 * section of the manifest it stands in (empty for the top level, else created, updated or
 * deleted) and, when a container mapper was given, its target name.
 */
public class ManifestContainer {

    /**
     * Section values, compared case-sensitively here, in ManifestReader and in RollbackManifest.
     */
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String DELETED = "deleted";

    /**
     * Kind names in upper case, to match the upper-cased type.
     */
    private static final String PDS = "PDS";
    private static final String SEQUENTIAL = "SEQUENTIAL";
    private static final String DIRECTORY = "DIRECTORY";

    private final String sourceContainerName;
    private final String type;
    private final String deployType;
    private final CopyType copyType;
    private final String section;
    private final Map<String, String> customerProperties = new HashMap<String, String>();
    private final List<ContainerResource> resources = new ArrayList<ContainerResource>();
    private Inputs inputs;
    private String targetContainerName;

    public ManifestContainer(String sourceContainerName, String type, String deployType, CopyType copyType,
            String section) {
        this.sourceContainerName = sourceContainerName;
        // A null type becomes empty, so every kind check returns false instead of failing; "pds"
        // becomes "PDS", which makes isPds true.
        this.type = type == null ? "" : type.toUpperCase(Locale.ROOT);
        this.deployType = deployType;
        this.copyType = copyType;
        this.section = section;
    }

    public String getSourceContainerName() {
        return sourceContainerName;
    }

    /**
     * Null until setTargetContainerName is called.
     */
    public String getTargetContainerName() {
        return targetContainerName;
    }

    public void setTargetContainerName(String targetContainerName) {
        this.targetContainerName = targetContainerName;
    }

    public String getType() {
        return type;
    }

    public String getDeployType() {
        return deployType;
    }

    /**
     * Null when the manifest gives no copy type.
     */
    public CopyType getCopyType() {
        return copyType;
    }

    public String getSection() {
        return section;
    }

    public Map<String, String> getCustomerProperties() {
        return customerProperties;
    }

    public Inputs getInputs() {
        return inputs;
    }

    public void setInputs(Inputs inputs) {
        this.inputs = inputs;
    }

    public List<ContainerResource> getResources() {
        return resources;
    }

    /**
     * A fresh stream over the same list on each call; getResources returns the list itself for
     * adding.
     */
    public Stream<ContainerResource> getContainerResources() {
        return resources.stream();
    }

    public boolean isPds() {
        return PDS.equals(type);
    }

    public boolean isSequential() {
        return SEQUENTIAL.equals(type);
    }

    /**
     * A type matching none of PDS, SEQUENTIAL or DIRECTORY makes both isDataset and isDirectory
     * false.
     */
    public boolean isDataset() {
        return isPds() || isSequential();
    }

    public boolean isDirectory() {
        return DIRECTORY.equals(type);
    }

    /**
     * A null section gives false.
     */
    public boolean isDeleted() {
        return DELETED.equals(section);
    }
}
