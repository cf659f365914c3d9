/*
 * Holds four mutable lists that ManifestReader fills as it reads a manifest, one list for each
 * section. Callers get the lists themselves, so adding to a returned list changes this manifest.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * A package manifest's containers, as lists: those at the top level and those of each section.
 */
public class Manifest {

    /**
     * Top-level containers: those whose section matched none of created, updated or deleted.
     */
    private final List<Container> containers = new ArrayList<Container>();
    private final List<Container> createdContainers = new ArrayList<Container>();
    private final List<Container> updatedContainers = new ArrayList<Container>();
    private final List<Container> deletedContainers = new ArrayList<Container>();

    public List<Container> getContainers() {
        return containers;
    }

    public List<Container> getCreatedContainers() {
        return createdContainers;
    }

    public List<Container> getUpdatedContainers() {
        return updatedContainers;
    }

    public List<Container> getDeletedContainers() {
        return deletedContainers;
    }
}
