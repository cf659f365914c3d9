package com.torrotix.air.plugin;

/**
 * Instances of this class are used when some error has occurred during
 * the execution of a plugin (ie, with the plugin arguments or finding the correct class etc).
 */
public class PluginExecutionException extends Exception {

    private static final long serialVersionUID = 6059273594076959800L;

    public PluginExecutionException(String message) {
        
        super(message);
    }
}
