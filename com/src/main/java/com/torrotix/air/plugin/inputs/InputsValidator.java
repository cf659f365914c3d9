/*
 * Static checks shared by the input classes. Each failure throws an unchecked exception whose
 * message starts with the given input name.
 */
package com.torrotix.air.plugin.inputs;

/**
 * This class validates the input argument
 *
 */
public final class InputsValidator {
    private InputsValidator() {}

    /**
     * Only the empty string fails, so callers trim first to make a blank value fail too.
     */
    public static void checkIfEmpty(final String inputValue, final String inputName) {
        if (inputValue.isEmpty()) {
            throw new MissingInputException(inputName + " cannot be empty.");
        }
    }

    /**
     * Only negative numbers are rejected, so 0 passes. Non-numeric text makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static void checkForPositiveInteger(final String inputValue, final String inputName) {
        int number = Integer.parseInt(inputValue);
        if(number < 0){
            throw new InvalidInputException(inputName + " must be a positive integer");
        }
    }
}
