package com.ibm.team.enterprise.deployment.dataset.record;

/**
 * Interface to build deploy dataset records
 *
 */
public interface DatasetRecordBuilder {

    /**
     * Describes the type of dataset (either sequential or partitioned)
     */
    DatasetType getDsnType();

    /**
     * Describes the action in the deploy record (UPDATE or DELETE)
     */
    Action getAction();

    /**
     * source dataset name, typically a tmp dataset (ex: USER.DBBGEN01.PRODUCT.COMP1.P123456.SOLTEST5.BordLoan.DEF.TXT)
     */
    String getSourceDsn();

    /**
     * target dataset name (ex: USERID.QA.DEMO.BAASCC.CPY)
     */
    String getTargetDsn();

    /**
     * member name (ex: BALANCE)
     */
    String getMember();

    /**
     * Formats {@link DatasetRecordBuilder} into a deploy record
     */
    DeploymentRecord build();
}
