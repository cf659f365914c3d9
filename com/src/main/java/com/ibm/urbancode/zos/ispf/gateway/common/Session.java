package com.ibm.urbancode.zos.ispf.gateway.common;

/**
 * Whether the gateway starts a new TSO/ISPF session for the command or reuses the last one.
 */
public enum Session {
    /**
     * The name is written as the request's session attribute, so renaming a constant changes the
     * request.
     */
    NONE,
    REUSE
}
