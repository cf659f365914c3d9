/*
 * Reads a package manifest XML file in one forward pass and keeps its containers in document
 * order, each with its resources, properties and inputs. The from methods open the file and hand a
 * StAX reader to parse. The two-argument form then fills in each container's target name from a
 * container map. parse keeps the open section, container, resource and inputs in local variables,
 * so each child element attaches to whichever of these is open when it starts. The three stream
 * getters all read the one shared list.
 */
package com.ibm.urbancode.zos.deploy.xml.utils.parsers;

import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.CopyType;
import com.ibm.urbancode.zos.deploy.xml.utils.Input;
import com.ibm.urbancode.zos.deploy.xml.utils.Inputs;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A package manifest: {@code <manifest version="v2_0">} holding {@code container} elements at the
 * top level and in the sections {@code created}, {@code updated} and {@code deleted}. Containers
 * carry {@code property}, {@code inputs}/{@code input} and {@code resource} children; resources
 * carry {@code property} and {@code inputs}. The XML declaration decides the encoding, so EBCDIC
 * (IBM-1047) and UTF-8 files both read.
 */
public class PackageManifest {

    /**
     * Element names that open a section; each container records the section open when it starts,
     * and top-level containers record the empty string.
     */
    private static final List<String> SECTIONS =
            Arrays.asList(ManifestContainer.CREATED, ManifestContainer.UPDATED, ManifestContainer.DELETED);

    /**
     * Every container in document order, whatever its section; only parse adds to it.
     */
    private final List<ManifestContainer> containers = new ArrayList<ManifestContainer>();

    private PackageManifest() {
    }

    public static PackageManifest from(String manifestPath) throws IOException, XMLStreamException {
        PackageManifest manifest = new PackageManifest();
        // Closing a StAX reader does not close the stream under it, so try-with-resources closes
        // the file, also when parsing fails.
        try (InputStream in = Files.newInputStream(Paths.get(manifestPath))) {
            manifest.parse(newReader(in));
        }
        return manifest;
    }

    /**
     * Reads the manifest and gives each container its target name from the container mapper.
     */
    public static PackageManifest from(String manifestPath, String containerMapperPath) throws IOException, XMLStreamException {
        // The manifest is parsed before the mapper is read; each container, in any section, then
        // gets the target the map gives for its source name.
        PackageManifest manifest = from(manifestPath);
        ContainerMap containerMap = ContainerMap.from(containerMapperPath);
        for (ManifestContainer container : manifest.containers) {
            container.setTargetContainerName(containerMap.getTarget(container.getSourceContainerName()));
        }
        return manifest;
    }

    static XMLStreamReader newReader(InputStream in) throws XMLStreamException {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Do not resolve external entities or DTDs
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        return inputFactory.createXMLStreamReader(in);
    }

    private void parse(XMLStreamReader reader) throws XMLStreamException {
        // The empty string marks top-level containers; a section's start element sets it and its
        // end element clears it.
        String section = "";
        ManifestContainer container = null;
        ContainerResource resource = null;
        Inputs inputs = null;
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.END_ELEMENT) {
                String name = reader.getLocalName();
                if (SECTIONS.contains(name)) {
                    section = "";
                } else if ("container".equals(name)) {
                    // With no open container, any later property, resource or inputs element
                    // outside a container is ignored.
                    container = null;
                } else if ("resource".equals(name)) {
                    resource = null;
                }
                continue;
            }
            if (event != XMLStreamConstants.START_ELEMENT) {
                continue;
            }
            String name = reader.getLocalName();
            if (SECTIONS.contains(name)) {
                section = name;
            } else if ("container".equals(name)) {
                // A missing or empty copyType gives null; otherwise the value is upper-cased with
                // the root locale, so any mix of case gives the same constant, and a name CopyType
                // lacks throws IllegalArgumentException.
                String copyType = attribute(reader, "copyType");
                container = new ManifestContainer(attribute(reader, "name"), attribute(reader, "type"),
                        attribute(reader, "deployType"),
                        copyType == null || copyType.isEmpty() ? null : CopyType.valueOf(copyType.toUpperCase(Locale.ROOT)),
                        section);
                containers.add(container);
            } else if ("resource".equals(name) && container != null) {
                // Only reached inside an open container; a resource element outside any container
                // is dropped.
                resource = new ContainerResource(attribute(reader, "name"), attribute(reader, "deployType"),
                        attribute(reader, "lastModifiedTimestamp"));
                container.getResources().add(resource);
            } else if ("property".equals(name) && container != null) {
                (resource != null ? resource.getCustomerProperties() : container.getCustomerProperties())
                        .put(attribute(reader, "name"), attribute(reader, "value"));
            } else if ("inputs".equals(name) && container != null) {
                inputs = new Inputs(attribute(reader, "url"));
                if (resource != null) {
                    resource.setInputs(inputs);
                } else {
                    container.setInputs(inputs);
                }
            } else if ("input".equals(name) && inputs != null) {
                // An input element needs an inputs element to have started earlier; before the
                // first one it is skipped.
                inputs.getInputs().add(new Input(attribute(reader, "name"), attribute(reader, "version"),
                        attribute(reader, "url"), attribute(reader, "compileType")));
            }
        }
        reader.close();
    }

    private static String attribute(XMLStreamReader reader, String name) {
        // A null namespace matches the attribute by local name alone; a missing attribute gives
        // null.
        return reader.getAttributeValue(null, name);
    }

    public Stream<ManifestContainer> getContainers() {
        // Each call builds a fresh stream over the same list, so callers may ask again after
        // consuming one.
        return containers.stream();
    }

    /**
     * The containers outside the deleted section: top level, created and updated.
     */
    public Stream<ManifestContainer> getAddedContainers() {
        return containers.stream().filter(container -> !container.isDeleted());
    }

    public Stream<ManifestContainer> getDeletedContainers() {
        // Exactly the containers getAddedContainers leaves out, so the two streams together cover
        // the whole list.
        return containers.stream().filter(ManifestContainer::isDeleted);
    }
}
