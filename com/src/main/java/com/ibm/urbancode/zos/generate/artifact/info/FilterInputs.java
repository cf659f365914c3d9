/*
 * Mutable holder for the info step's settings, set one by one and then read by
 * VersionInfoGenerator.
 */
package com.ibm.urbancode.zos.generate.artifact.info;

/**
 * The info step's filters, template and order. An empty filter lets everything through.
 */
public class FilterInputs {

    /**
     * None keeps the order in which the elements arrive.
     */
    private OrderBy orderBy = OrderBy.None;
    /**
     * Must be set to a LoopType name before generation, because LoopType.valueOf rejects the empty
     * default.
     */
    private String loopType = "";
    /**
     * Every string filter starts empty, and an empty filter matches any value, including a missing
     * one.
     */
    private String sourceDataset = "";
    private String targetDataset = "";
    private String deployType = "";
    private String member = "";
    private String customProperties = "";
    private String template = "";
    private String deployAction = "";
    private boolean ignoreUnresolved;

    public OrderBy getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public String getSourceDataset() {
        return sourceDataset;
    }

    public void setSourceDataset(String sourceDataset) {
        this.sourceDataset = sourceDataset;
    }

    public String getTargetDataset() {
        return targetDataset;
    }

    public void setTargetDataset(String targetDataset) {
        this.targetDataset = targetDataset;
    }

    /**
     * Resetting to the empty string switches the target dataset filter off.
     */
    public void ignoreTargetDataset() {
        this.targetDataset = "";
    }

    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(String customProperties) {
        this.customProperties = customProperties;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getDeployAction() {
        return deployAction;
    }

    public void setDeployAction(String deployAction) {
        this.deployAction = deployAction;
    }

    /**
     * Empty means no deploy action filter, and the generator then skips the rollback manifest
     * check.
     */
    public boolean isDeployActionPassed() {
        return !deployAction.isEmpty();
    }

    public void ignoreDeployAction() {
        this.deployAction = "";
    }

    public boolean isIgnoreUnresolved() {
        return ignoreUnresolved;
    }

    /**
     * Takes no argument, so once switched on the flag stays on for this object; unresolved
     * placeholders are then left as written.
     */
    public void setIgnoreUnresolved() {
        this.ignoreUnresolved = true;
    }
}
