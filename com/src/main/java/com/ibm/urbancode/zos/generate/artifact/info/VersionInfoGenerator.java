/*
 * Turns a stream of manifest containers into text. generate keeps the containers of the kind the
 * loop type names and applies the dataset filters; for member loop types it then walks each
 * container's resources in the chosen order. write applies the remaining filters, builds the
 * placeholder map and appends one resolved copy of the template, so text and count grow together.
 * The rollback manifest is consulted only for the deploy action filter and the missing-members
 * loop type.
 */
package com.ibm.urbancode.zos.generate.artifact.info;

import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.RollbackManifest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the template once for each element of the loop type that passes every filter, with its
 * placeholders ${container}, ${target}, ${member}, ${deployType} and ${<custom property>} resolved
 * from that element. Filters take * as a wildcard; the custom properties filter is name=value pairs
 * separated by commas or lines, all of which must match.
 */
public class VersionInfoGenerator {

    /**
     * Captures the name between ${ and }; a name may hold anything except a closing brace.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final FilterInputs filterInputs;
    /**
     * Java streams are single use, so generate can run only once per generator.
     */
    private final Stream<ManifestContainer> containers;
    private final RollbackManifest rollbackManifest;
    private final StringBuilder text = new StringBuilder();
    private long count;

    public VersionInfoGenerator(FilterInputs filterInputs, Stream<ManifestContainer> containers, RollbackManifest rollbackManifest) {
        this.filterInputs = filterInputs;
        this.containers = containers;
        this.rollbackManifest = rollbackManifest;
    }

    public void generate() {
        LoopType loopType = LoopType.valueOf(filterInputs.getLoopType());
        // The container kind comes from the loop type alone, and any other loop type selects PDS
        // containers; whether added or deleted containers appear depends on the stream passed in.
        // File and DeletedFile are both directory and member types, so they walk the resources of
        // directory containers.
        containers.filter(container -> loopType.isSequential() ? container.isSequential()
                        : loopType.isDirectory() ? container.isDirectory() : container.isPds())
                .filter(container -> matches(filterInputs.getSourceDataset(), container.getSourceContainerName()))
                .filter(container -> matches(filterInputs.getTargetDataset(), container.getTargetContainerName()))
                .forEach(container -> {
                    if (loopType.isMember()) {
                        // Only resources are sorted here; containers keep the order of the
                        // incoming stream.
                        filterInputs.getOrderBy().sort(container.getContainerResources(), ContainerResource::getName)
                                .filter(resource -> matches(filterInputs.getMember(), resource.getName()))
                                .filter(resource -> loopType != LoopType.DeletedMemberExcludingMissingMembers
                                        || rollbackManifest.isDeletedWhilePresent(container.getSourceContainerName(), resource.getName()))
                                .forEach(resource -> write(container, resource));
                    } else {
                        write(container, null);
                    }
                });
    }

    private void write(ManifestContainer container, ContainerResource resource) {
        // A resource's own deploy type wins; when it is null, the container's is used.
        String deployType = resource != null && resource.getDeployType() != null ? resource.getDeployType() : container.getDeployType();
        // Resource properties are laid over a copy of the container's, so a name found in both
        // takes the resource's value.
        Map<String, String> values = new HashMap<String, String>(container.getCustomerProperties());
        if (resource != null) {
            values.putAll(resource.getCustomerProperties());
        }
        // The filters run before the reserved keys are added, so the custom properties filter sees
        // only manifest properties.
        if (!matches(filterInputs.getDeployType(), deployType) || !matchesCustomProperties(values)
                || !matchesDeployAction(container, resource)) {
            return;
        }
        values.put("container", container.getSourceContainerName());
        values.put("target", container.getTargetContainerName());
        // Container-level elements have no member, so ${member} counts as unresolved for them.
        values.put("member", resource == null ? null : resource.getName());
        values.put("deployType", deployType);
        // Puts a newline before every element after the first, so the text has no trailing
        // newline.
        if (count++ > 0) {
            text.append("\n");
        }
        text.append(resolve(values));
    }

    private boolean matchesDeployAction(ManifestContainer container, ContainerResource resource) {
        if (!filterInputs.isDeployActionPassed()) {
            return true;
        }
        String member = resource == null ? null : resource.getName();
        return DeploymentAction.valueOf(filterInputs.getDeployAction()) == DeploymentAction.created
                ? rollbackManifest.isCreated(container.getSourceContainerName(), member)
                : rollbackManifest.isUpdated(container.getSourceContainerName(), member);
    }

    private boolean matchesCustomProperties(Map<String, String> properties) {
        // An empty filter splits into one empty piece, which is skipped, so everything passes. A
        // piece without = keeps the filter *, so the property must exist; name= gives an empty
        // filter, which passes even when the property is absent.
        for (String pair : filterInputs.getCustomProperties().split("[,\\n]")) {
            if (!pair.trim().isEmpty()) {
                String[] parts = pair.split("=", 2);
                if (!matches(parts.length > 1 ? parts[1].trim() : "*", properties.get(parts[0].trim()))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(String filter, String value) {
        if (filter.isEmpty()) {
            return true;
        }
        // Quotes the filter as literal text and reopens the quoting around each *, and
        // String.matches needs the whole value to match: APP*LOAD becomes \QAPP\E.*\QLOAD\E, which
        // matches APP.PROD.LOAD but not APP.LOADX.
        return value != null && value.matches(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
    }

    private String resolve(Map<String, String> values) {
        Matcher matcher = PLACEHOLDER.matcher(filterInputs.getTemplate());
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            if (value == null && !filterInputs.isIgnoreUnresolved()) {
                throw new IllegalArgumentException("Unresolved placeholder " + matcher.group() + " in the template.");
            }
            // quoteReplacement keeps $ and backslashes in values literal; with ignoreUnresolved
            // the placeholder text is put back unchanged.
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }

    public String getText() {
        return text.toString();
    }

    public long getCount() {
        return count;
    }
}
