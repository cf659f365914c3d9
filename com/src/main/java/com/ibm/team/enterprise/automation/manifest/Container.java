package com.ibm.team.enterprise.automation.manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A manifest container as the HFS deploy sees it: a name, a type (such as "directory"), a change
 * type and its resources.
 */
public class Container {

    private String name;
    private String type;
    private String changeType;
    /**
     * Final and starting empty, so a container without resources iterates nothing rather than
     * failing.
     */
    private final List<Resource> resources = new ArrayList<Resource>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public Iterator<Resource> getResourcesIterator() {
        return resources.iterator();
    }

    /**
     * Package-private: ManifestReader fills this live list, while other packages can only iterate
     * it.
     */
    List<Resource> getResources() {
        return resources;
    }
}
