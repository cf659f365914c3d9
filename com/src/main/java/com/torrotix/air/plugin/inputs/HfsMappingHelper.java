package com.torrotix.air.plugin.inputs;

/**
 * Helper class for HFS mapping.
 */
public final class HfsMappingHelper {

    private HfsMappingHelper() {

    }

    /**
     * Determines the mapping.
     * @param hfsTargetDir the target dir
     * @return the mapping
     */
    public static String determineMapping(final String hfsTargetDir) {
        // Empty input stays empty instead of becoming "*," with no target.
        if (hfsTargetDir.isEmpty()) {
            return hfsTargetDir;
        }
        // Any comma means the caller already gave a full mapping, which is passed through
        // unchanged.
        if (hasCommaSeparatedMapping(hfsTargetDir)) {
            return hfsTargetDir;
        } else {
            // A bare directory maps everything to it, for example "/u/app" becomes "*,/u/app".
            return "*," + hfsTargetDir;
        }
    }

    /**
     * Returns if it has a comma separated mapping.
     * @param hfsTargetDir the target dir
     * @return true if it has a comma separated mapping
     */
    public static boolean hasCommaSeparatedMapping(final String hfsTargetDir) {
        return hfsTargetDir.contains(",");
    }
}
