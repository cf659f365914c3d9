/*
 * Turns each parsed manifest container into a Container carrying its source name, type and
 * resource names, then files it into the Manifest list that matches its section. One shared
 * instance is handed out, and it keeps no state between calls, so each getManifest call builds a
 * fresh Manifest.
 */
package com.ibm.team.enterprise.automation.manifest;

import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

/**
 * Reads a package manifest through the package manifest parser and sorts its containers by
 * section.
 */
public final class ManifestReader {

    private static final ManifestReader INSTANCE = new ManifestReader();

    private ManifestReader() {
    }

    public static ManifestReader getInstance() {
        return INSTANCE;
    }

    public Manifest getManifest(File manifestFile) throws IOException, XMLStreamException {
        Manifest manifest = new Manifest();
        Iterator<ManifestContainer> containers = PackageManifest.from(manifestFile.getPath()).getContainers().iterator();
        while (containers.hasNext()) {
            ManifestContainer manifestContainer = containers.next();
            Container container = new Container();
            container.setName(manifestContainer.getSourceContainerName());
            container.setType(manifestContainer.getType());
            // Resources keep only their names; the parsed deploy type, timestamp, properties and
            // inputs are not carried over.
            for (ContainerResource resource : manifestContainer.getResources()) {
                container.getResources().add(new Resource(resource.getName()));
            }
            // Sections are compared exactly, so anything else, including null or the empty
            // top-level section, lands in the top-level list. For example, section "deleted" goes
            // to the deleted list with change type DELETE.
            String section = manifestContainer.getSection();
            if (ManifestContainer.CREATED.equals(section)) {
                manifest.getCreatedContainers().add(container);
            } else if (ManifestContainer.UPDATED.equals(section)) {
                manifest.getUpdatedContainers().add(container);
            } else if (ManifestContainer.DELETED.equals(section)) {
                container.setChangeType("DELETE");
                manifest.getDeletedContainers().add(container);
            } else {
                manifest.getContainers().add(container);
            }
        }
        return manifest;
    }
}
