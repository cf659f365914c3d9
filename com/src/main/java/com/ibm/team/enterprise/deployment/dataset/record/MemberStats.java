package com.ibm.team.enterprise.deployment.dataset.record;

import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents content lineage data to be written out to a log dataset associate pds member 
 *  data (for the provided userId) to the deployed pds member.
 *
 */
public final class MemberStats implements DatasetRecord {

    /**
     * Key looked up in each resource's custom properties to find the user who last modified it.
     */
    public static final String RESOURCE_LAST_MODIFIED_USERID = "lastModifiedUserid";
    private static final String SEMICOLON = ";";

    private final String pdsDataset;
    private final String member;
    private final String modifiedTimestamp;
    private final String modifiedUser;

    private MemberStats(String pdsDataset, String member, String modifiedTimestamp, String modifiedUser) {
        this.pdsDataset = pdsDataset;
        this.member = member;
        this.modifiedTimestamp = modifiedTimestamp;
        this.modifiedUser = modifiedUser;
    }

    /**
     * Generates a list of member stats for resources added into a package
     * 
     * @param manifest package manifest containing resources added
     * @param sourceTempDsnMap maps temporary sequential datasets for sources of deployed resources
     * @return ListS of dataset records
     */
    public static List<DatasetRecord> generateRecords(final PackageManifest manifest,
            final Map<String, String> sourceTempDsnMap) {
        // Only added PDS containers produce stats; sequential and deleted containers are skipped.
        return manifest.getAddedContainers()
                .filter(ManifestContainer::isPds)
                .flatMap(container -> getStatsForContainerMembers(container, sourceTempDsnMap))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Generates a member stats record for each contained resource container
     */
    private static Stream<MemberStats> getStatsForContainerMembers(
            final ManifestContainer container,
            final Map<String, String> sourceTempDsnMap) {
        // The stats name the temporary source dataset, not the target; when no mapping exists this
        // is null.
        String dataset = sourceTempDsnMap.get(container.getSourceContainerName());
        return container.getContainerResources().map(resource -> getMemberStats(resource, dataset));
    }

    private static MemberStats getMemberStats(ContainerResource resource, String dataset) {
        String modifiedUser = resource.getCustomerProperties().get(RESOURCE_LAST_MODIFIED_USERID);
        String modifiedTimestamp = resource.getLastModifiedTimestamp();
        if (modifiedUser != null && modifiedTimestamp != null) {
            return new MemberStats(dataset, resource.getName(), modifiedTimestamp, modifiedUser);
        } else {
            return null;
        }
    }

    @Override
    public String getRecord() {
        // Record layout is dataset;member;timestamp;user, joined without escaping.
        return pdsDataset + SEMICOLON + member + SEMICOLON + modifiedTimestamp + SEMICOLON + modifiedUser;
    }

}
