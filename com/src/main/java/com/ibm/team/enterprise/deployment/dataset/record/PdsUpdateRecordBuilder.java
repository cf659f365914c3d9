/*
 * Collects the temporary source dataset and the target PDS for an update record that covers a
 * whole partitioned dataset. build passes this builder to DeploymentRecord, which reads the
 * getters once, while the type and action stay fixed at PDS and UPDATE.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

public class PdsUpdateRecordBuilder implements DatasetRecordBuilder {

    private String sourceDsn;
    private String targetDsn;
    private final DatasetType dsnType = DatasetType.PDS;
    private final Action action = Action.UPDATE;

    public PdsUpdateRecordBuilder withSourceDsn(String sourceDataset) {
        this.sourceDsn = sourceDataset;
        return this;
    }

    public PdsUpdateRecordBuilder withTargetDsn(String targetDataset) {
        this.targetDsn = targetDataset;
        return this;
    }

    @Override
    public DatasetType getDsnType() {
        return dsnType;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public String getSourceDsn() {
        return sourceDsn;
    }

    @Override
    public String getTargetDsn() {
        return targetDsn;
    }

    @Override
    public String getMember() {
        // No member is ever set, so the record addresses the whole target PDS and ends in null.
        return null;
    }

    @Override
    public DeploymentRecord build() {
        return new DeploymentRecord(this);
    }
}
