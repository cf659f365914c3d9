/*
 * Lists which members of the deploy manifest's added partitioned dataset containers already exist
 * on the system. For each such container, every resource name becomes a TARGET(MEMBER) string and
 * is kept only if a dataset lookup finds it. The per-container lists are then flattened into one
 * list in stream order.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.jzos.ZFileException;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;

public class PDSChecker {

    private static final String OPEN_PARENTHESIS = "(";
    private static final String CLOSED_PARENTHESIS = ")";
    private final String manifestFilePath;
    private final String containerMapperFilePath;

    public PDSChecker(String componentVersionWorkingDir) {
        this.manifestFilePath = componentVersionWorkingDir + File.separator + "packageManifest_deploy.xml";
        this.containerMapperFilePath = componentVersionWorkingDir + File.separator + "containerMapper.xml";
    }

    public List<String> getListOfExistingPdsMembers() throws IOException, XMLStreamException {

        // Parsed anew on each call, so repeated calls re-read both XML files.
        PackageManifest manifest = PackageManifest.from(manifestFilePath, containerMapperFilePath);

        return manifest
                .getAddedContainers()
                .filter(ManifestContainer::isPds)
                .flatMap(pdsContainer -> getExistingPDSMembers(pdsContainer).stream())
                .collect(Collectors.toList());

    }

    private List<String> getExistingPDSMembers(ManifestContainer pdsContainer) {
        return pdsContainer
                .getContainerResources()
                .map(member -> getTargetPdsWithEnclosedMember(pdsContainer, member))
                .filter(this::isPDSMemberExist)
                .collect(Collectors.toList());
    }

    private String getTargetPdsWithEnclosedMember(ManifestContainer pdsContainer, ContainerResource member) {
        // For target PROD.LOAD and member ABC the result is PROD.LOAD(ABC).
        return pdsContainer.getTargetContainerName() + OPEN_PARENTHESIS + member.getName() + CLOSED_PARENTHESIS;
    }

    private boolean isPDSMemberExist(String pdsMember) {
        try {
            return DatasetHelper.isDatasetExist(pdsMember);
        } catch (ZFileException e) {
            // Wrapped unchecked because the stream lambda cannot throw a checked exception; one
            // failed lookup aborts the whole listing.
            throw new RuntimeException(e);
        }
    }

}
