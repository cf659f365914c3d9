/*
 * Parses a dataset mapping text of "source,target" lines into two ordered maps: one keyed by
 * literal source names, the other keyed by regular expressions converted from sources that contain
 * "*" or "%". The maps stay empty until loadMappingIntoMaps is called. For each source, the first
 * rule read is kept, and a later duplicate only prints a warning. Both getters return the live
 * maps, in the order the rules were read.
 */
package com.ibm.team.enterprise.deployment.mappings;

import java.util.LinkedHashMap;

public class DatasetMapper {

    private final LinkedHashMap<String, String> sourceToTargetMapWithWildcard = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> sourceToTargetMapWithoutWildcard = new LinkedHashMap<>();
    private final String datasetMapping;

    public DatasetMapper(String datasetMapping) {
        this.datasetMapping = datasetMapping;
    }

    public void loadMappingIntoMaps() {
        // Lines are split only on "\n", then trimmed, which also drops a trailing "\r"; blank
        // lines are skipped.
        String[] mappingPairs = datasetMapping.split("\n"); //$NON-NLS-1$

        for (String mappingPair : mappingPairs) {
            mappingPair = mappingPair.trim();

            if (!mappingPair.isEmpty()) {
                loadPairIntoMap(mappingPair);
            }
        }
    }

    private void loadPairIntoMap(String mappingPair) {
        // The -1 limit keeps an empty trailing field, so "A," yields source "A" with an empty
        // target, while "A,B,C" or "A" fails the length check.
        String[] onePair = mappingPair.split(",", -1); //$NON-NLS-1$

        if (onePair.length != 2) {
            throw new InvalidDatasetMappingException(" [Error] Dataset Mapping is incorrect - " + mappingPair);
        }

        String source = onePair[0].trim();
        String target = onePair[1].trim();

        if (source.isEmpty()) {
            throw new InvalidDatasetMappingException(" [Error] Missing source dataset in Dataset Mapping - " + mappingPair);
        }

        if (MappingHelper.containsWildcardCharacter(source)) {
            loadMappingIntoMapWithWildcard(source, target);
        } else {
            loadMappingIntoMapWithoutWildcard(source, target);
        }
    }

    private void loadMappingIntoMapWithoutWildcard(String source, String target) {
        // remove duplicated entries from the mapping in to source to target map without wildcard
        if (sourceToTargetMapWithoutWildcard.containsKey(source)) {
            System.out.println(" [Warning] The mapping rule " + source + "," + target + " is ignored as it is already set by " + source + "," + sourceToTargetMapWithoutWildcard.get(source));
        } else {
            sourceToTargetMapWithoutWildcard.put(source, target);
        }
    }

    private void loadMappingIntoMapWithWildcard(String source, String target) {
        // remove duplicated entries from the mapping in to source to target map
        // with wildcard
        String sourceWithRegularExp = MappingHelper.convertWildcardsToRegularExp(source);

        if (sourceToTargetMapWithWildcard.containsKey(sourceWithRegularExp)) {
            System.out.println(" [Warning] The mapping rule " + source + "," + target + " is ignored as it is already set by " + source + "," + sourceToTargetMapWithWildcard.get(sourceWithRegularExp));
        } else {
            sourceToTargetMapWithWildcard.put(sourceWithRegularExp, target);
        }
    }

    public LinkedHashMap<String, String> getSourceToTargetMapWithWildcard() {
        return sourceToTargetMapWithWildcard;
    }

    public LinkedHashMap<String, String> getSourceToTargetMapWithoutWildcard() {
        return sourceToTargetMapWithoutWildcard;
    }
}
