/*
 * When the class loads, each public static String field is bound to the same-named key of the
 * bundle, so the fields hold the localized text of the HFS tasks.
 */
package com.ibm.team.enterprise.deployment.hfs;

import org.eclipse.osgi.util.NLS;

/**
 * The HFS tasks' messages, from messages.properties beside this class.
 */
public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.hfs.messages"; //$NON-NLS-1$

    public static String BackupFilesTask_PACKAGE_MANIFEST_NOT_FOUND_ERROR_MSG;
    public static String DeployFilesTask_NOTHING_TO_DEPLOY_INFO_MSG;
    public static String DeployFilesTask_FILE_NOT_FOUND;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
