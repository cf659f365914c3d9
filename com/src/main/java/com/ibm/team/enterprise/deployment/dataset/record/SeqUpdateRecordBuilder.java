/*
 * Holds the temporary source and the target name for updating a sequential dataset; build hands
 * this builder to DeploymentRecord, which reads type SEQ, action UPDATE and a null member.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

public class SeqUpdateRecordBuilder implements DatasetRecordBuilder {

    private String sourceDsn;
    private String targetDsn;
    private final DatasetType dsnType = DatasetType.SEQ;
    private final Action action = Action.UPDATE;

    /**
     * Setters return the builder so calls chain, as in new
     * SeqUpdateRecordBuilder().withSourceDsn(src).withTargetDsn(tgt).build(); the two setters may
     * be called in either order.
     */
    public SeqUpdateRecordBuilder withSourceDsn(String sourceDataset) {
        this.sourceDsn = sourceDataset;
        return this;
    }

    public SeqUpdateRecordBuilder withTargetDsn(String targetDataset) {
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
        return null;
    }

    @Override
    public DeploymentRecord build() {
        return new DeploymentRecord(this);
    }
}
