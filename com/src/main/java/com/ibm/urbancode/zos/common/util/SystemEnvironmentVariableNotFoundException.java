/*
 * Unchecked exception that SystemEnv throws when a required environment variable is absent.
 */
package com.ibm.urbancode.zos.common.util;

public class SystemEnvironmentVariableNotFoundException extends RuntimeException {
    public SystemEnvironmentVariableNotFoundException(String s) {
        super(s);
    }
}
