/*
 * An immutable record of one build input's name, version, url and compile type, each stored
 * exactly as passed, null included.
 */
package com.ibm.urbancode.zos.deploy.xml.utils;

/**
 * One build input of a container or resource, as listed in the manifest.
 */
public class Input {

    private final String name;
    private final String version;
    private final String url;
    private final String compileType;

    /**
     * No value is checked or defaulted here, unlike Inputs, which turns a null url into an empty
     * string.
     */
    public Input(String name, String version, String url, String compileType) {
        this.name = name;
        this.version = version;
        this.url = url;
        this.compileType = compileType;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getCompileType() {
        return compileType;
    }
}
