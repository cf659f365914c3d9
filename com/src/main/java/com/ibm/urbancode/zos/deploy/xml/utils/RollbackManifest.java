package com.ibm.urbancode.zos.deploy.xml.utils;

import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.util.HashSet;
import java.util.Set;

/**
 * What a deployment did to each dataset and member, read from the rollback manifest written for
 * it: what the rollback deletes the deploy created, what it updates the deploy updated, and what
 * it creates again the deploy deleted while it was there.
 */
public class RollbackManifest {

    /**
     * The three sets key a sequential dataset as its name and a member as "NAME(MEMBER)", so both
     * kinds share one lookup.
     */
    private final Set<String> created = new HashSet<String>();
    private final Set<String> updated = new HashSet<String>();
    private final Set<String> deletedWhilePresent = new HashSet<String>();

    /**
     * An empty rollback manifest: nothing was created, updated or deleted.
     */
    public RollbackManifest() {
    }

    /**
     * The rollback manifest names each section by what the rollback does. Its deleted section
     * therefore fills created, and its created section fills deletedWhilePresent. Containers
     * outside the three sections are skipped.
     */
    public RollbackManifest(PackageManifest rollbackManifest) {
        rollbackManifest.getContainers().forEach(container -> {
            Set<String> keys = ManifestContainer.DELETED.equals(container.getSection()) ? created
                    : ManifestContainer.UPDATED.equals(container.getSection()) ? updated
                    : ManifestContainer.CREATED.equals(container.getSection()) ? deletedWhilePresent : null;
            if (keys != null) {
                // The container itself is recorded as well as each member, so a lookup with a null
                // member finds a sequential dataset.
                keys.add(key(container.getSourceContainerName(), null));
                container.getContainerResources().forEach(resource -> keys.add(key(container.getSourceContainerName(), resource.getName())));
            }
        });
    }

    private static String key(String container, String member) {
        // For example, key("A.LOAD", "PGM1") is "A.LOAD(PGM1)", and a null member gives just
        // "A.LOAD".
        return member == null ? container : container + "(" + member + ")";
    }

    /**
     * The member is null for a sequential dataset.
     */
    public boolean isCreated(String container, String member) {
        return created.contains(key(container, member));
    }

    public boolean isUpdated(String container, String member) {
        return updated.contains(key(container, member));
    }

    public boolean isDeletedWhilePresent(String container, String member) {
        return deletedWhilePresent.contains(key(container, member));
    }
}
