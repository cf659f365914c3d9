package com.ibm.urbancode.zos.zinventory;

import com.ibm.urbancode.zos.common.util.DeploymentXmlFilePaths;
import com.ibm.urbancode.zos.deploy.xml.utils.ContainerResource;
import com.ibm.urbancode.zos.deploy.xml.utils.Input;
import com.ibm.urbancode.zos.deploy.xml.utils.Inputs;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.ContainerMap;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * This class generates the JSON payload of the z/OS inventory request. In this process, this
 * class uses the container mapper and package manifest xml files to generate and map
 * all the parameters required for the JSON payload.
 */
public class ZInventoryRequestGenerator {

    private static final String PDS_MEMBER = "PDSMEMBER";
    private static final String USS_FILE = "USSFILE";
    private static final String SEQUENTIAL = "SEQUENTIAL";
    private static final String DELETED = "DELETE";
    private static final String DEPLOY = "DEPLOY";
    private static final String NAME = "name";
    private static final String INPUTS = "inputs";
    private static final String DEPLOY_TYPE = "deploy-type";
    private static final String TARGET_TYPE = "target-type";
    private static final String TARGET = "target";
    private static final String OPERATION_TYPE = "operation-type";
    private static final String FORWARD_SLASH = "/";
    private static final String INPUTS_URL = "Inputs-url=";
    private static final String SEMI_COLON = " ; ";

    private ContainerMap datasetContainerMap;
    private ContainerMap hfsContainerMap;

    private final ArrayList<JSONObject> resourcesList = new ArrayList<>();
    private final HashMap<String, ManifestContainer> originalDeployedContainerMapper = new HashMap<>();
    private final HashMap<String, ManifestContainer> originalDeletedContainerMapper = new HashMap<>();
    
    private PackageManifest packageManifestDeploy;
    private PackageManifest originalPackageManifest;
    
    private final String containerMapperFilePath = DeploymentXmlFilePaths.containerMapperXmlFilePath;
    private final String containerMapperHFSFilePath = DeploymentXmlFilePaths.containerMapperHFSXmlFilePath;
    private final String packageManifestDeployFilePath = DeploymentXmlFilePaths.packageManifestFileDeployNamePath;
    private final String originalPackageManifestFilePath = DeploymentXmlFilePaths.originalPackageManifestFileNamePath;

    /**
     * Extracts all the XMLs required for building the payload
     * and using this data, generates a payload object for this request
     *
     * @return A list of JSON objects, one per resource
     */
    public List<JSONObject> buildRequestPayload() throws XMLStreamException, IOException {

        // Both manifests must be parsed before the lookup maps are built, and both maps must be
        // filled before the deploy manifest is walked, because each deploy entry is resolved by
        // source container name against the original manifest.
        extractDataFromXmlFiles();
        mapDatasetNameWithDatasetObjectFromOriginalPackageManifest();

        // for all the deployed containers
        packageManifestDeploy.getAddedContainers()
                .map(container -> originalDeployedContainerMapper.get(container.getSourceContainerName()))
                .forEach(originalContainer -> addJSONObjectsToResourceList(originalContainer, DEPLOY));

        // for all the deleted containers
        packageManifestDeploy.getDeletedContainers()
                .map(container -> originalDeletedContainerMapper.get(container.getSourceContainerName()))
                .forEach(originalContainer -> addJSONObjectsToResourceList(originalContainer, DELETED));

        // The list is a field, so calling this method twice on one instance appends a second copy
        // of every resource to the same list.
        return resourcesList;
    }

    /**
     * Converts the data to JSON, and adds the converted data to the
     * resource list
     */
    private void addJSONObjectsToResourceList(ManifestContainer originalContainer, String operationType) {
        // check if the container is of a certain type and then add elements to the resourceList
        if (originalContainer.isDirectory()) {
            // A directory or PDS container yields one JSON object per resource, while a sequential
            // container yields exactly one object for the whole container.
            originalContainer.getContainerResources().forEach(resource -> resourcesList.add(
                    getJSONObjectForDirectoryContainer(resource, operationType, originalContainer)));
        } else if (originalContainer.isPds()) {
            originalContainer.getContainerResources().forEach(
                    resource -> resourcesList.add(getJSONObjectForPdsContainer(resource, operationType, originalContainer)));
        } else if (originalContainer.isSequential()) {
            // A container that is none of directory, PDS or sequential adds nothing to the result.
            resourcesList.add(getJSONObjectForSequentialContainer(originalContainer, operationType));
        }
    }

    /**
     * Builds the JSON object for a resource of a directory container
     */
    private JSONObject getJSONObjectForDirectoryContainer(ContainerResource resource, String operationType, ManifestContainer container) {

        JSONObject js = new JSONObject();
        try {
            js.put(NAME, resource.getName());
            js.put(INPUTS, getInputsForZSearch(resource.getInputs()));
            js.put(OPERATION_TYPE, operationType);
            // A missing deploy type is sent as an empty string so the key is always present in the
            // payload.
            js.put(DEPLOY_TYPE, resource.getDeployType() == null ? "" : resource.getDeployType());
            js.put(TARGET_TYPE, USS_FILE);
            // The HFS mapper keys are looked up with a leading slash, so a source container name
            // of "a/b" is resolved as "/a/b".
            js.put(TARGET, hfsContainerMap.getTarget(FORWARD_SLASH + container.getSourceContainerName()));
            return js;
        } catch (JSONException e) {
            // The lambdas that call this cannot throw checked exceptions, so JSON errors are
            // rethrown unchecked and stop the whole build.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the JSON object for a member of a pds container
     */
    private JSONObject getJSONObjectForPdsContainer(ContainerResource resource, String operationType, ManifestContainer container) {

        JSONObject js = new JSONObject();
        try {
            js.put(NAME, resource.getName());
            js.put(INPUTS, getInputsForZSearch(resource.getInputs()));
            js.put(OPERATION_TYPE, operationType);
            js.put(DEPLOY_TYPE, resource.getDeployType() == null ? "" : resource.getDeployType());
            js.put(TARGET_TYPE, PDS_MEMBER);
            // PDS members are resolved through the dataset mapper by container name, so every
            // member of one container gets the same target.
            js.put(TARGET, datasetContainerMap.getTarget(container.getSourceContainerName()));
            return js;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the JSON object for a sequential container
     */
    private JSONObject getJSONObjectForSequentialContainer(ManifestContainer sequentialContainer, String operationType) {

        JSONObject js = new JSONObject();
        try {
            js.put(TARGET_TYPE, SEQUENTIAL);
            js.put(TARGET, datasetContainerMap.getTarget(sequentialContainer.getSourceContainerName()));
            js.put(INPUTS, getInputsForZSearch(sequentialContainer.getInputs()));
            // For a sequential container the dataset itself is the resource, so its source
            // container name is used as the entry name.
            js.put(NAME, sequentialContainer.getSourceContainerName());
            js.put(DEPLOY_TYPE, sequentialContainer.getDeployType() == null ? "" : sequentialContainer.getDeployType());
            js.put(OPERATION_TYPE, operationType);
            return js;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extracts and parses data from the following Xmls:
     * the deploy package manifest,
     * the original package manifest,
     * the container mapper (if present),
     * the HFS container mapper (if present)
     */
    private void extractDataFromXmlFiles() throws IOException, XMLStreamException {

        packageManifestDeploy = PackageManifest.from(packageManifestDeployFilePath);
        originalPackageManifest = PackageManifest.from(originalPackageManifestFilePath);
        // Each mapper is loaded only if its file exists; otherwise its field stays null.
        if (new File(containerMapperFilePath).isFile()) {
            datasetContainerMap = ContainerMap.from(containerMapperFilePath);
        }
        if (new File(containerMapperHFSFilePath).isFile()) {
            hfsContainerMap = ContainerMap.from(containerMapperHFSFilePath);
        }
    }

    /**
     * Extracts all the containers in the original package manifest
     * and maps them by their source container name
     */
    private void mapDatasetNameWithDatasetObjectFromOriginalPackageManifest() {

        originalPackageManifest.getAddedContainers()
                .forEach(container -> {
                    // When two containers share a source name, the later one replaces the earlier
                    // one; the returned previous value is not used.
                    ManifestContainer previousContainer = originalDeployedContainerMapper.put(container.getSourceContainerName(), container);
                });
        originalPackageManifest.getDeletedContainers()
                .forEach(container -> {
                    ManifestContainer previousContainer = originalDeletedContainerMapper.put(container.getSourceContainerName(), container);
                });
    }


    private String getInputsForZSearch(Inputs inputs) {

        // Null inputs become an empty string rather than an absent key.
        if (inputs == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // The URL prefix is written only when a URL is present; an empty URL adds nothing. For
        // example, "x" becomes "Inputs-url='x' ; ".
        builder.append(
                inputs.getUrl().isEmpty() ? inputs.getUrl() :
                        INPUTS_URL + "'" + inputs.getUrl() + "'" + SEMI_COLON
        );
        inputs.getInputs().forEach(
                input -> {
                    builder.append(getInputForZSearch(input));
                }
        );
        return builder.toString();
    }

    private String getInputForZSearch(Input input) {

        // Every input ends with " ; ", so the string always has a trailing separator when inputs
        // are present.
        return "NAME:- " + input.getName() + ", VERSION:- " + input.getVersion() + ", URL:- '" + input.getUrl()
                + "', COMPILE_TYPE:- " + input.getCompileType() + SEMI_COLON;
    }
}
