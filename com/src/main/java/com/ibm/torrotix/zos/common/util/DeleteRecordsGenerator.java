/*
 * Turns the dataset and member text of a delete-dataset request into a list of delete deployment
 * records, in input line order. The static generate method builds a one-shot instance, fills its
 * record list and returns that list. Without members, each non-blank dataset line becomes a PDS
 * member record if it ends in a parenthesised member, else a sequential record; with members, the
 * dataset text names one PDS and each non-blank member line becomes a member record for it.
 */
package com.ibm.torrotix.zos.common.util;

import com.ibm.jzos.ZFile;
import com.ibm.team.enterprise.deployment.dataset.record.DatasetRecord;
import com.ibm.team.enterprise.deployment.dataset.record.DeploymentRecord;
import com.ibm.team.enterprise.deployment.dataset.record.PdsDeleteRecordBuilder;
import com.ibm.team.enterprise.deployment.dataset.record.SeqDeleteRecordBuilder;
import com.torrotix.air.plugin.inputs.DeleteDatasetInputs;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DeleteRecordsGenerator {
    private static final String SINGLE_QUOTE = "'";

    private final List<DatasetRecord> deleteRecords = new ArrayList<>();
    private final String datasets;
    private final String members;

    private DeleteRecordsGenerator(DeleteDatasetInputs inputs) {
        this.datasets = inputs.getDatasets();
        this.members = inputs.getMembers();
    }

    public static List<DatasetRecord> generate(DeleteDatasetInputs inputs) throws Exception {
        DeleteRecordsGenerator generator = new DeleteRecordsGenerator(inputs);
        generator.load();
        return generator.deleteRecords;
    }

    private void load() throws Exception {
        // An empty members string selects the per-dataset mode; a non-empty one, even one of only
        // blank lines, selects the per-member mode and may then produce no records.
        if (members.isEmpty()) {
            loadRecordsForEachDataset(datasets);
        } else {
            loadRecordsForDatasetForEachMember(datasets, members);
        }
    }

    private void loadRecordsForEachDataset(String datasets) throws Exception {
        try (BufferedReader reader = new BufferedReader(new StringReader(datasets))) {
            String datasetLine;

            while ((datasetLine = reader.readLine()) != null) {
                if (datasetLine.trim().isEmpty()) {
                    continue;
                }

                String qualifiedDataset = getFullyQualifiedDataset(datasetLine.trim());
                loadRecord(qualifiedDataset);
            }
        }
    }

    private void loadRecord(String qualifiedDataset) {
        if (isPdsWithMember(qualifiedDataset)) {
            // Example: A.B(MEM1) splits at the first "(" into dataset A.B and member MEM1, the
            // closing ")" being dropped by stopping one character short of the end.
            int indexOfOpenParentheses = qualifiedDataset.indexOf("(");
            String dataset = qualifiedDataset.substring(0, indexOfOpenParentheses);
            String member = qualifiedDataset.substring(indexOfOpenParentheses + 1, qualifiedDataset.length() - 1);

            DeploymentRecord record = new PdsDeleteRecordBuilder()
                    .withTargetDsn(dataset)
                    .withMember(member.trim())
                    .build();

            deleteRecords.add(record);

        } else {
            DeploymentRecord record = new SeqDeleteRecordBuilder()
                    .withTargetDsn((qualifiedDataset))
                    .build();

            deleteRecords.add(record);
        }
    }

    private boolean isPdsWithMember(String dataset) {
        // The match needs at least one character before "(" and at least one inside parentheses
        // that end the string, so A.B() or (MEM) fall through to the sequential branch.
        return Pattern.matches(".+\\(.+\\)$", dataset);
    }

    private String getFullyQualifiedDataset(String inputDataset) {
        String datasetName;

        // A quote anywhere marks the name as already fully qualified: every quote is stripped and
        // no prefix is added; otherwise ZFile.getFullyQualifiedDSN qualifies the name.
        if (inputDataset.contains(SINGLE_QUOTE)) {
            datasetName = removeSingleQuotes(inputDataset);
        } else {
            datasetName = ZFile.getFullyQualifiedDSN(inputDataset);
        }

        return datasetName;
    }

    private String removeSingleQuotes(String dataset) {
        return dataset.replace(SINGLE_QUOTE, "");
    }

    private void loadRecordsForDatasetForEachMember(String dataset,
                                                           String membersList) throws Exception {
        // The whole datasets text is qualified as one name here, so it is expected to hold a
        // single dataset.
        String qualifiedDataset = getFullyQualifiedDataset(dataset);

        try (BufferedReader reader = new BufferedReader(new StringReader(membersList))) {
            String member;

            while ((member = reader.readLine()) != null) {
                if (member.trim().isEmpty()) {
                    continue;
                }

                DeploymentRecord pdsMemberDeleteRecord = new PdsDeleteRecordBuilder()
                        .withTargetDsn(qualifiedDataset)
                        .withMember(member.trim())
                        .build();

                deleteRecords.add(pdsMemberDeleteRecord);
            }
        }
    }
}
