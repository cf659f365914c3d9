package com.ibm.urbancode.zos.ispf.gateway.common;

/**
 * The gateway service a command runs under.
 */
public enum ServiceType {
    /**
     * The name is written as the request's service attribute, so renaming a constant changes the
     * request.
     */
    TSO,
    ISPF
}
