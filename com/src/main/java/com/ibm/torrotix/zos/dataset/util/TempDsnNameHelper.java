package com.ibm.torrotix.zos.dataset.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class TempDsnNameHelper {

    private TempDsnNameHelper() {
    }

    public static String getCopyDsnName(String dsnPrefix) {
        return generateUniqueDatasetName(dsnPrefix, ".BUZCP.");
    }

    public static String getActionDsnName(String dsnPrefix) {
        return generateUniqueDatasetName(dsnPrefix, ".BUZACTN.");
    }

    public static String getRexxDsnName(String dsnPrefix) {
        return generateUniqueDatasetName(dsnPrefix, ".BUZREXX.");
    }

    /**
     * The prefix and middle qualifier give names such as PFX.BUZCP.R123.T142530.M045.
     */
    private static String generateUniqueDatasetName(String dsnPrefix, String middleQualifier) {
        return dsnPrefix + middleQualifier + generateUniqueLowLevelQualifiers();
    }

    /**
     * Creates a low level qualifier that is guaranteed (more or less) to be unique
     *
     * @return a random low level qualifier
     */
    private static String generateUniqueLowLevelQualifiers() {
        // Create a low level qualifier
        String randomString = String.valueOf(new Random().nextInt(1000000));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss.SSS");
        String timeStamp = simpleDateFormat.format(new Date());

        // Remove decimal point.
        return "R" + randomString + ".T" + timeStamp.substring(0, 6) + ".M" + timeStamp.substring(7, 10);
    }
}
