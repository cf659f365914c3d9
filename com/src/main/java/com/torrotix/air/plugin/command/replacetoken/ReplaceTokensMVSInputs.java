/*
 * Reads the ReplaceTokensMVS step inputs from a Properties object into final fields, trimming each
 * value, and validates them in getValidatedInputs. Because the constructor is private, that method
 * is the only way to build an instance. The getters just return the stored values to the step.
 */
package com.torrotix.air.plugin.command.replacetoken;

import com.torrotix.air.plugin.inputs.InputsValidator;
import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.util.Properties;

/**
 * Input class for the ReplaceTokensMVS plugin.
 *
 */
public class ReplaceTokensMVSInputs {

    public static final String INCLUDES = "includes";
    public static final String IS_WILD_CARD_ALLOWED = "isWildCardAllowed";
    public static final String FAIL_ON_TRUNCATE = "failOnTruncate";
    public static final String EXCLUDES = "excludes";
    public static final String START_DELIMITER = "startDelimiter";
    public static final String END_DELIMITER = "endDelimiter";
    public static final String PROPERTY_PREFIX = "propertyPrefix";
    public static final String ENV_PROP_VALUES = "envPropValues";
    public static final String EXPLICIT_TOKENS = "explicitTokens";

    private static final String WILDCARD_ASTERISK = "*";

    private final String includes;
    private final boolean isWildCardAllowed;
    private final boolean failOnTruncate;
    private final String excludes;
    private final String startDelimiter;
    private final String endDelimiter;
    private final String propertyPrefix;
    private final String envPropValues;
    private final String explicitTokens;

    /**
     * Instantiates a new ReplaceTokensMVSInputs  with given input properties.
     * @param inputProperties
     */
    private ReplaceTokensMVSInputs(Properties inputProperties) {
        // Every key is read with getProperty and then trimmed, so all nine must be present: a
        // missing key returns null, and trim then throws NullPointerException. Empty values are
        // accepted here.
        this.includes = inputProperties.getProperty(INCLUDES).trim();
        // parseBoolean gives true only for "true" in any letter case; any other value, including
        // an empty one, gives false.
        this.isWildCardAllowed = Boolean.parseBoolean(inputProperties.getProperty(IS_WILD_CARD_ALLOWED).trim());
        this.failOnTruncate = Boolean.parseBoolean(inputProperties.getProperty(FAIL_ON_TRUNCATE).trim());
        this.excludes = inputProperties.getProperty(EXCLUDES).trim();
        this.startDelimiter = inputProperties.getProperty(START_DELIMITER).trim();
        this.endDelimiter = inputProperties.getProperty(END_DELIMITER).trim();
        this.propertyPrefix = inputProperties.getProperty(PROPERTY_PREFIX).trim();
        this.envPropValues = inputProperties.getProperty(ENV_PROP_VALUES).trim();
        this.explicitTokens = inputProperties.getProperty(EXPLICIT_TOKENS).trim();
    }

     /**
     * Gets a validated ReplaceTokensMVSInputs  with given input properties.
     * @param inputProperties
     * @return An instance of a ReplaceTokensMVSInputs  that has been validated
     */
    public static ReplaceTokensMVSInputs getValidatedInputs(Properties inputProperties) {
        ReplaceTokensMVSInputs inputs = new ReplaceTokensMVSInputs(inputProperties);
        inputs.validate();
        return inputs;
    }

    /**
     * Validates the inputs of ReplaceTokensMVSInputs.
     */
    private void validate() {
        // Only includes must be non-empty; excludes, delimiters, prefix and token inputs may all
        // be empty.
        InputsValidator.checkIfEmpty(this.includes, "Includes");

        // The test looks at the whole includes text, so an asterisk in a member pattern such as
        // "HLQ.SRC(MEM*)" also needs the wildcard option.
        if (this.includes.contains(WILDCARD_ASTERISK) && !this.isWildCardAllowed) {
            throw new InvalidInputException("Set Allow Wildcard to true to use wildcard(*) in Include Data Sets.");
        }
    }

    public String getIncludes() {
        return includes;
    }

    public boolean isWildCardAllowed() {
        return isWildCardAllowed;
    }

    public boolean isFailOnTruncate() {
        return failOnTruncate;
    }

    public String getExcludes() {
        return excludes;
    }

    public String getStartDelimiter() {
        return startDelimiter;
    }

    public String getEndDelimiter() {
        return endDelimiter;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public String getEnvPropValues() {
        return envPropValues;
    }

    public String getExplicitTokens() {
        return explicitTokens;
    }
}
