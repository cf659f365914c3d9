/*
 * Collects a target PDS and a member name for a delete record and passes itself to
 * DeploymentRecord in build; the type and action are fixed at PDS and DELETE.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

public class PdsDeleteRecordBuilder implements DatasetRecordBuilder {

    private String targetDsn;
    private String member;
    private final DatasetType dsnType = DatasetType.PDS;
    private final Action action = Action.DELETE;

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
        // A delete has no source, so this field appears as null in the joined record.
        return null;
    }

    @Override
    public String getTargetDsn() {
        return targetDsn;
    }

    @Override
    public String getMember() {
        return member;
    }

    @Override
    public DeploymentRecord build() {
        return new DeploymentRecord(this);
    }

    public PdsDeleteRecordBuilder withTargetDsn(String targetDataset) {
        this.targetDsn = targetDataset;
        return this;
    }

    /**
     * Each build call makes a new record from the current values, so changing the member between
     * calls gives one record per member.
     */
    public PdsDeleteRecordBuilder withMember(String member) {
        this.member = member;
        return this;
    }
}
