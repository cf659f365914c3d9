package com.ibm.urbancode.zos.deploy.xml.utils;

/**
 * How a dataset container's files are copied into datasets: as executables, binary or text.
 */
public enum CopyType {
    /**
     * A container whose manifest names no copy type holds null, not one of these constants.
     */
    EXEC,
    BINARY,
    TEXT
}
