package com.ibm.urbancode.zos.generate.artifact.info;

/**
 * What a deployment did to a sequential dataset or a PDS member.
 */
public enum DeploymentAction {
    created,
    updated;

    /**
     * The names compare case-sensitively, so only "created" and "updated" are valid. Null is
     * invalid.
     */
    public static boolean isInvalid(String action) {
        for (DeploymentAction value : values()) {
            if (value.name().equals(action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the sequential and PDS member loop types know a deployment action.
     */
    public static boolean isUnsupportedLoopType(String loopType) {
        return !LoopType.Sequential.name().equals(loopType) && !LoopType.PDSMember.name().equals(loopType);
    }
}
