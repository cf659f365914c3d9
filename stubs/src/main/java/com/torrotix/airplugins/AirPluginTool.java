// Stand-in for the plug-in SDK's step tool: reads the step's input properties file.
package com.torrotix.airplugins;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirPluginTool {

    private final String inputPath;

    public AirPluginTool(String inputPath, String outputPath) {
        this.inputPath = inputPath;
    }

    public Properties getStepProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(inputPath)) {
            properties.load(in);
        }
        return properties;
    }
}
