package com.ibm.urbancode.zos.generate.artifact.info;

/**
 * What the info step loops over: added or deleted sequential datasets, PDSs, PDS members, HFS
 * directories or HFS files. DeletedMemberExcludingMissingMembers gives only the deleted members
 * that were there to delete.
 */
public enum LoopType {
    Sequential,
    PDS,
    PDSMember,
    Directory,
    File,
    DeletedSequential,
    DeletedPDS,
    DeletedPDSMember,
    DeletedMemberExcludingMissingMembers,
    DeletedDirectory,
    DeletedFile;

    public static boolean isDeleted(String loopType) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null.
        return valueOf(loopType).name().startsWith("Deleted");
    }

    /**
     * The loop types over datasets or their members.
     */
    public static boolean isDatasetLevel(String loopType) {
        LoopType type = valueOf(loopType);
        return type.isSequential() || type.isPds();
    }

    boolean isSequential() {
        return this == Sequential || this == DeletedSequential;
    }

    boolean isPds() {
        // Member loop types count as PDS so that the container filter keeps the PDSs whose members
        // are looped.
        return this == PDS || this == DeletedPDS || isMember();
    }

    boolean isDirectory() {
        return this == Directory || this == DeletedDirectory || this == File || this == DeletedFile;
    }

    /**
     * The loop types over the resources of a container rather than the containers.
     */
    boolean isMember() {
        // File and DeletedFile loop over directory resources. Generate checks isDirectory before
        // isPds, so they select directory containers.
        return this == PDSMember || this == DeletedPDSMember || this == DeletedMemberExcludingMissingMembers
                || this == File || this == DeletedFile;
    }
}
