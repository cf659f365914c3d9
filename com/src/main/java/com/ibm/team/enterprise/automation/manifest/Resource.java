package com.ibm.team.enterprise.automation.manifest;

/**
 * A resource of a manifest container, named by its path within the container.
 */
public class Resource {

    /**
     * Without equals or hashCode, two resources with the same name count as distinct in a set.
     */
    private final String name;

    public Resource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
