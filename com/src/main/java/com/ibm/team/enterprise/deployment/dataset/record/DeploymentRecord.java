/*
 * Turns the dataset containers of a package manifest into semicolon-joined deploy records.
 * generateRecordsFrom keeps only dataset containers, sends deleted ones to the delete path and the
 * rest to the update path, and each path picks one of four builders by whether the container is
 * sequential. Each builder passes itself to the constructor here, which copies its five values
 * once. DatasetRecordsWriter later writes the resulting strings one per fixed-length line.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds deploy record for added and or deleted resources within a package
 *
 */
public final class DeploymentRecord implements DatasetRecord {

    private static final String SEMICOLON = ";";

    private final String dsnType;
    private final String action;
    private final String sourceDsn;
    private final String targetDsn;
    private final String member;

    /**
     * Values are read from the builder only here, so later changes to the builder do not alter
     * this record; the enum values are stored by name, such as PDS or DELETE.
     */
    public DeploymentRecord(DatasetRecordBuilder datasetRecordBuilder) {
        this.dsnType = datasetRecordBuilder.getDsnType().toString();
        this.action = datasetRecordBuilder.getAction().toString();
        this.sourceDsn = datasetRecordBuilder.getSourceDsn();
        this.targetDsn = datasetRecordBuilder.getTargetDsn();
        this.member = datasetRecordBuilder.getMember();
    }

    @Override
    public String getRecord() {
        // Fields run in the order type, action, source, target, member. A field the builder leaves
        // null comes out as the text null, so a sequential delete of USER.DATA gives
        // SEQ;DELETE;null;USER.DATA;null. DatasetRecordsWriter rejects any record longer than 144
        // characters.
        return dsnType + SEMICOLON + action + SEMICOLON + sourceDsn + SEMICOLON + targetDsn + SEMICOLON + member;
    }

    /**
     * Generates list of deploy records for resources in a package
     * 
     * @param packageManifest package manifest containing resources deployed and or deleted
     * @param sourceTempDsnMap maps temporary sequential datasets for sources of deployed resources
     * @return list of dataset records
     */
    public static List<DatasetRecord> generateRecordsFrom(final PackageManifest packageManifest,
            final Map<String, String> sourceTempDsnMap) {
        // Containers that are not datasets, such as directories, yield no record.
        return packageManifest.getContainers()
                .filter(ManifestContainer::isDataset)
                .flatMap(container -> getDeploymentRecords(container, sourceTempDsnMap))
                .collect(Collectors.toList());
    }

    /**
     * Generates a deploy record for each sequential container or its contained pds members
     */
    private static Stream<DeploymentRecord> getDeploymentRecords(final ManifestContainer container,
            final Map<String, String> sourceTempDsnMap) {
        if (container.isDeleted()) {
            return getDeleteRecords(container);
        }
        return getUpdateRecord(container, sourceTempDsnMap);
    }

    private static Stream<DeploymentRecord> getDeleteRecords(final ManifestContainer container) {
        // A deleted sequential dataset is removed as a whole, so it gets exactly one record.
        if (container.isSequential()) {
            String targetDataset = container.getTargetContainerName();
            return Stream.of(getSeqDeleteRecord(targetDataset));
        } else {
            return getPdsDeleteRecords(container);
        }
    }

    private static Stream<DeploymentRecord> getPdsDeleteRecords(final ManifestContainer container) {
        String targetDsn = container.getTargetContainerName();
        // A deleted PDS gets one record per listed resource, each with the same target, so a PDS
        // with no listed resources yields no record at all.
        return container.getContainerResources().map(resource -> getPdsMemberDeleteRecord(resource, targetDsn));
    }

    private static Stream<DeploymentRecord> getUpdateRecord(final ManifestContainer container,
            final Map<String, String> sourceTempDsnMap) {
        // The source is the temporary dataset mapped from the container's source name; a name
        // missing from the map gives a null source.
        String sourceDsn = sourceTempDsnMap.get(container.getSourceContainerName());
        String targetDsn = container.getTargetContainerName();
        if (container.isSequential()) {
            return Stream.of(getSeqUpdateRecord(sourceDsn, targetDsn));
        } else {
            // A PDS update carries no member, so one record covers the whole container.
            return Stream.of(getPdsUpdateRecord(sourceDsn, targetDsn));
        }
    }

    private static DeploymentRecord getSeqUpdateRecord(String sourceDataset, String targetDataset) {
        return new SeqUpdateRecordBuilder().withSourceDsn(sourceDataset).withTargetDsn(targetDataset).build();
    }

    private static DeploymentRecord getPdsUpdateRecord(String sourceDataset, String targetDataset) {
        return new PdsUpdateRecordBuilder().withSourceDsn(sourceDataset).withTargetDsn(targetDataset).build();
    }

    private static DeploymentRecord getSeqDeleteRecord(String targetDataset) {
        return new SeqDeleteRecordBuilder().withTargetDsn(targetDataset).build();
    }

    private static DeploymentRecord getPdsMemberDeleteRecord(ContainerResource resource, String targetDsn) {
        return new PdsDeleteRecordBuilder().withTargetDsn(targetDsn).withMember(resource.getName()).build();
    }
}
