/*
 * Maps each source dataset name among the manifest's added dataset containers to a freshly
 * generated temporary copy dataset name.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.torrotix.zos.dataset.util.TempDsnNameHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.util.HashMap;
import java.util.Map;

public final class SourceTempDsnMap {

    private SourceTempDsnMap() {
        // Utility class.
    }

    public static Map<String, String> from(PackageManifest manifest, String tempDsnPrefix) {

        Map<String, String> sourceTempDsnMap = new HashMap<>();

        manifest.getAddedContainers()
                .filter(ManifestContainer::isDataset)
                .map(ManifestContainer::getSourceContainerName)
                .forEach(sourceName -> {
                    // A new temp name is drawn for every container, so a source name seen twice
                    // keeps only the later temp name.
                    String previousTempDsn = sourceTempDsnMap.put(sourceName, TempDsnNameHelper.getCopyDsnName(tempDsnPrefix));
                        });

        return sourceTempDsnMap;
    }
}
