/*
 * Holds only a target dataset name for deleting a sequential dataset; the source and member stay
 * null, and build copies the values into a DeploymentRecord with type SEQ and action DELETE.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

public class SeqDeleteRecordBuilder implements DatasetRecordBuilder {

    private String targetDsn;
    private final DatasetType dsnType = DatasetType.SEQ;
    private final Action action = Action.DELETE;

    /**
     * If this is never called, the target stays null and the record's target field reads null.
     */
    public SeqDeleteRecordBuilder withTargetDsn(String targetDataset) {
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
        return null;
    }

    @Override
    public String getTargetDsn() {
        return targetDsn;
    }

    @Override
    public String getMember() {
        return null;
    }

    @Override
    public DeploymentRecord build() {
        return new DeploymentRecord(this);
    }
}
