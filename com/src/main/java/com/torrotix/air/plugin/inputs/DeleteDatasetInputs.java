/*
 * Collects and validates the inputs for deleting datasets or PDS members: dataset names, an
 * optional member list, a temporary dataset prefix and the ISPF gateway path. The constructor
 * trims every value, and validateInputs rejects, in this order, empty datasets, relative
 * generation numbers, wildcards, several datasets with a member list, a dataset already naming a
 * member together with a member list, and an empty gateway path. Each rejection is a runtime
 * exception, so the first failing rule ends validation.
 */
package com.torrotix.air.plugin.inputs;

import com.ibm.jzos.ZFile;

import java.util.Properties;
import java.util.regex.Pattern;

public class DeleteDatasetInputs {
    private static final String LINE_SEPARATOR = System.lineSeparator();

    private final String datasets;
    private final String members;
    private final String tempDsnPrefix;
    private final String ispfGatewayBinariesPath;

    public DeleteDatasetInputs(Properties inputProperties) {
        datasets = inputProperties.getProperty("datasetName").trim();
        members = inputProperties.getProperty("membersList").trim();
        // A blank prefix falls back to the default high-level qualifier from
        // ZFile.getDefaultHLQ().
        tempDsnPrefix = (inputProperties.getProperty("tempDsnPrefix").trim().isEmpty()) 
                ? ZFile.getDefaultHLQ() 
                : inputProperties.getProperty("tempDsnPrefix").trim();
        ispfGatewayBinariesPath = inputProperties.getProperty("ispfGatewayPath").trim();
    }

    public void validateInputs() {
        if(datasets.isEmpty()) {
            throw new MissingInputException("Datasets cannot be empty.");
        }
        // Matches a parenthesised signed or unsigned number after a name, for example A.B(+1) or
        // A.B(-2) or A.B(0), on any line of the datasets.
        if(Pattern.matches("(?s).+\\([+-]?\\d+\\).*", datasets)) {
            throw new InvalidInputException("GDG dataset with relative generation number is not supported.");
        }
        checkForAnyWildcards();
        if (hasMultipleDatasetsWithMemberList()) {
            throw new InvalidInputException( "Datasets must contain only one PDS for deleting members specified in members list.");
        }
        if (hasDatasetWithMemberAlongWithMemberList()) {
            throw new InvalidInputException("Datasets contain member along with member list.");
        }
        if (ispfGatewayBinariesPath.isEmpty()) {
            throw new MissingInputException("ISPF Gateway Path cannot be empty.");
        }
    }

    private void checkForAnyWildcards() {
        // Member names are checked first, so when both inputs hold wildcards only the member
        // message is thrown.
        if (members.contains("*") || members.contains("%")) {
            throw new InvalidInputException("Wildcards (*) or (%) are not allowed in the member names to be deleted.");
        }
        else if (datasets.contains("*") || datasets.contains("%")) {
            throw new InvalidInputException("Wildcards (*) or (%) are not allowed in the datasets to be deleted.");
        }
    }

    private boolean hasDatasetWithMemberAlongWithMemberList() {
        // Without the (?s) flag the dot stops at line breaks, but this runs after the
        // multiple-dataset check, so with a member list the datasets are one line here; e.g.
        // A.B(MEM) with members X matches and is rejected.
        return Pattern.matches(".+\\(.+\\).*", datasets) && !members.isEmpty();
    }

    private boolean hasMultipleDatasetsWithMemberList() {
        // Several datasets are recognised by the platform line separator, and a member list is
        // allowed only with a single dataset.
        return datasets.contains(LINE_SEPARATOR) && !members.isEmpty();
    }

    public String getDatasets() {
        return datasets;
    }
    
    public String getMembers() {
        return members;
    }

    public String getDsnPrefix() {
        return tempDsnPrefix;
    }

    public String getIspfGatewayBinariesPath() {
        return ispfGatewayBinariesPath;
    }
}
