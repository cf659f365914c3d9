/*
 * Holds a container stream and an order until sort passes both to OrderBy.sort, keyed on the
 * source container name; None returns the stream unchanged.
 */
package com.ibm.urbancode.zos.generate.artifact.info;

import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;

import java.util.stream.Stream;

/**
 * Orders containers by their source name as the order input says.
 */
public class ElementsSorter {

    private final Stream<ManifestContainer> containers;
    private final OrderBy orderBy;

    public ElementsSorter(Stream<ManifestContainer> containers, OrderBy orderBy) {
        this.containers = containers;
        this.orderBy = orderBy;
    }

    public Stream<ManifestContainer> sort() {
        return orderBy.sort(containers, ManifestContainer::getSourceContainerName);
    }
}
