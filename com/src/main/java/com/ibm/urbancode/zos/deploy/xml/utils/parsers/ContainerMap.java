/*
 * Reads a container mapper file with a streaming XML reader, collecting every sourceContainer name
 * and every targetContainer name into two lists in document order. It then zips the lists by
 * position into a source-to-target map. Element nesting is ignored, so the pairing depends only on
 * the order within each list.
 */
package com.ibm.urbancode.zos.deploy.xml.utils.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A container mapper file: {@code <map><sourceContainer name="..."/><targetContainer name="..."/></map>}
 * elements, the n-th source of the file paired with its n-th target. The first mapping of a source
 * wins.
 */
public class ContainerMap {

    private static final String SOURCE_CONTAINER = "sourceContainer";
    private static final String TARGET_CONTAINER = "targetContainer";
    private static final String NAME = "name";

    private final Map<String, String> targets = new HashMap<String, String>();

    private ContainerMap() {
    }

    public static ContainerMap from(String containerMapperPath) throws IOException, XMLStreamException {
        ContainerMap containerMap = new ContainerMap();
        List<String> sources = new ArrayList<String>();
        List<String> targets = new ArrayList<String>();
        // The stream is closed when the block exits, including on a parse error.
        try (InputStream in = Files.newInputStream(Paths.get(containerMapperPath))) {
            XMLStreamReader reader = PackageManifest.newReader(in);
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    if (SOURCE_CONTAINER.equals(reader.getLocalName())) {
                        // A missing name attribute adds null, which still takes its place, so
                        // later pairs keep their positions.
                        sources.add(reader.getAttributeValue(null, NAME));
                    } else if (TARGET_CONTAINER.equals(reader.getLocalName())) {
                        targets.add(reader.getAttributeValue(null, NAME));
                    }
                }
            }
            reader.close();
        }
        // Entries beyond the shorter list are dropped: with three sources and two targets, the
        // third source stays unmapped.
        for (int i = 0; i < Math.min(sources.size(), targets.size()); i++) {
            // Worked example: the pairs A→X then A→Y leave A mapped to X, because putIfAbsent
            // skips the second.
            containerMap.targets.putIfAbsent(sources.get(i), targets.get(i));
        }
        return containerMap;
    }

    /**
     * Null when the source container is not mapped.
     */
    public String getTarget(String sourceContainerName) {
        return targets.get(sourceContainerName);
    }

    /**
     * The target containers, one for each mapped source.
     */
    public Collection<String> getTargets() {
        // A live view of the map's values, so a target mapped from two sources appears twice.
        return targets.values();
    }
}
