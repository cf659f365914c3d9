/*
 * Builds a list of JSON records describing the resources to deploy or delete on z/OS, read from
 * two package manifests and two optional container-map XML files at fixed paths.
 * buildRequestPayload loads the files, indexes the original manifest's containers by source name,
 * then looks up each added and deleted container of the deploy manifest in that index. Each found
 * container is dispatched by kind: directory and PDS containers give one record per resource,
 * sequential containers one record for the whole container. Every record carries a name, a
 * flattened inputs string, DEPLOY or DELETE, a deploy type and a target resolved through the
 * matching container map.
 */
package com.ibm.urbancode.zos.zinventory;

import com.ibm.torrotix.zos.common.util.DeploymentXmlFilePaths;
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
 * This class generates the z inventory request payload
 */
public class ZInventoryRequestGenerator {

	/**
	 * Values written under target-type, followed by the two values written under operation-type.
	 */
	private static final String PDS_MEMBER            = "PDSMEMBER";
	private static final String USS_FILE              = "USSFILE";
	private static final String SEQUENTIAL            = "SEQUENTIAL";
	private static final String DELETED               = "DELETE";
	private static final String DEPLOY                = "DEPLOY";
	/**
	 * Keys written into every JSON record.
	 */
	private static final String NAME                  = "name";
	private static final String INPUTS                = "inputs";
	private static final String DEPLOY_TYPE           = "deploy-type";
	private static final String TARGET_TYPE           = "target-type";
	private static final String TARGET                = "target";
	private static final String OPERATION_TYPE        = "operation-type";
	private static final String FORWARD_SLASH         = "/";
	/**
	 * Inputs-url= prefixes the inputs URL, and SEMI_COLON, with its spaces, ends every segment of
	 * the flattened inputs string.
	 */
	private static final String INPUTS_URL            = "Inputs-url=";
	private static final String SEMI_COLON            = " ; ";

	/**
	 * Each map is set only when its file exists; the dataset map resolves PDS and sequential
	 * targets, the HFS map resolves directory targets.
	 */
	private ContainerMap   datasetContainerMap;
	private ContainerMap   hfsContainerMap;

	/**
	 * Receives records in processing order and is returned itself by buildRequestPayload, so
	 * records from later calls are appended to the same list.
	 */
	private final ArrayList<JSONObject> resourcesList = new ArrayList<>();
	// maps dataset name with original dataset object (store for both Deployed and Deleted datasets)
	private final HashMap<String, ManifestContainer> originalDeployedContainerMapper = new HashMap<>();
	/**
	 * Keyed by source container name, so a later container with the same name replaces an earlier
	 * one.
	 */
	private final HashMap<String, ManifestContainer> originalDeletedContainerMapper = new HashMap<>();

	private PackageManifest packageManifestDeploy;
	private PackageManifest originalPackageManifest;

	/**
	 * Fixed file paths read by extractDataFromXmlFiles.
	 */
	private final String containerMapperFilePath = DeploymentXmlFilePaths.containerMapperXmlFilePath;
	private final String containerMapperHFSFilePath    = DeploymentXmlFilePaths.containerMapperHFSXmlFilePath;
	private final String packageManifestDeployFilePath = DeploymentXmlFilePaths.packageManifestFileDeployNamePath;
	private final String originalPackageManifestFilePath = DeploymentXmlFilePaths.originalPackageManifestFileNamePath;


	/**
	 * Builds the JSON payload from the deployed and deleted containers
	 */
	public List<JSONObject> buildRequestPayload() throws XMLStreamException, IOException {

		// Must run first, because the mapping step and the lookups below read the manifests and
		// maps it sets.
		extractDataFromXmlFiles();

		// maps dataset name with original dataset object
		mapDatasetNameWithDatasetObjectFromOriginalPackageManifest();

		// handling the deployed containers
		packageManifestDeploy.getAddedContainers()
			.map(container -> originalDeployedContainerMapper.get(container.getSourceContainerName()))
			.forEach(originalContainer -> addJSONObjectsToResourceList(originalContainer, DEPLOY));

		// handling the deleted containers
		packageManifestDeploy.getDeletedContainers()
			.map(container -> originalDeletedContainerMapper.get(container.getSourceContainerName()))
			.forEach(originalContainer -> addJSONObjectsToResourceList(originalContainer, DELETED));

		// All DEPLOY records come before all DELETE records because added containers are handled
		// first; deploy-manifest containers serve only as keys, and the original-manifest
		// containers supply the data.
		return resourcesList;
	}

	/**
	 * Process the deployed/deleted containers and adds it to the resource list
	 */
	private void addJSONObjectsToResourceList(ManifestContainer originalContainer, String operationType) {
		// Checks run in the order directory, PDS, sequential; a container matching none of them,
		// or one with no resources, adds nothing.
		if (originalContainer.isDirectory()) {
			originalContainer.getContainerResources().forEach(resource -> resourcesList
					.add(getJSONObjectForDirectoryContainer(resource, operationType, originalContainer)));
		} else if (originalContainer.isPds()) {
			originalContainer.getContainerResources().forEach(resource -> resourcesList
					.add(getJSONObjectForPdsContainer(resource, operationType, originalContainer)));
		} else if (originalContainer.isSequential()) {
			// A sequential container has no member resources, so it yields one record built from
			// its own name, inputs and deploy type.
			resourcesList.add(getJSONObjectForSequentialContainer(originalContainer, operationType));
		}
	}

	/**
	 * Gives the JSONObject specific to Directory Container
	 */
	private JSONObject getJSONObjectForDirectoryContainer(ContainerResource resource,
			String operationType, ManifestContainer container) {

		// Directory resources are stored as USS files, so the target comes from the HFS map.
		JSONObject js = new JSONObject();

		try {
			js.put(NAME, resource.getName());
			js.put(INPUTS, getInputsForZSearch(resource.getInputs()));
			js.put(OPERATION_TYPE, operationType);
			// A missing deploy type is written as an empty string instead of null.
			js.put(DEPLOY_TYPE, resource.getDeployType() == null ? "" : resource.getDeployType());
			js.put(TARGET_TYPE, USS_FILE);
			// The HFS map is looked up by a leading slash plus the source name, e.g. source
			// "app/bin" becomes "/app/bin".
			js.put(TARGET, hfsContainerMap.getTarget(FORWARD_SLASH + container.getSourceContainerName()));
		} catch (JSONException e) {
			// JSONException is checked, so it is wrapped to let this method run inside the forEach
			// lambda of addJSONObjectsToResourceList.
			throw new RuntimeException(e);
		}

		return js;
	}

	/**
	 * Gives the JSONObject specific to PDS Container
	 */
	private JSONObject getJSONObjectForPdsContainer(ContainerResource resource,
			String operationType, ManifestContainer container) {

		JSONObject js = new JSONObject();

		try {
			js.put(NAME, resource.getName());
			js.put(INPUTS, getInputsForZSearch(resource.getInputs()));
			js.put(OPERATION_TYPE, operationType);
			js.put(DEPLOY_TYPE, resource.getDeployType() == null ? "" : resource.getDeployType());
			js.put(TARGET_TYPE, PDS_MEMBER);
			// Unlike the directory case, the dataset map is looked up with the bare source
			// container name.
			js.put(TARGET, datasetContainerMap.getTarget(container.getSourceContainerName()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		return js;
	}

	/**
	 * Gives the JSONObject specific to sequential Container
	 */
	private JSONObject getJSONObjectForSequentialContainer(ManifestContainer sequentialContainer,
			String operationType) {
		JSONObject js = new JSONObject();

		try {
			js.put(TARGET_TYPE, SEQUENTIAL);
			js.put(TARGET, datasetContainerMap.getTarget(sequentialContainer.getSourceContainerName()));
			js.put(INPUTS, getInputsForZSearch(sequentialContainer.getInputs()));
			// The record name is the container's source name, as there is no resource name to use.
			js.put(NAME, sequentialContainer.getSourceContainerName());
			js.put(DEPLOY_TYPE, sequentialContainer.getDeployType() == null ? "" : sequentialContainer.getDeployType());
			js.put(OPERATION_TYPE, operationType);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		return js;
	}

	/**
	 * Extracts the data from the xml files
	 */
	private void extractDataFromXmlFiles() throws IOException, XMLStreamException {
		// Both manifests are read unconditionally; the two mapper files below are optional.
		packageManifestDeploy        = PackageManifest.from(packageManifestDeployFilePath);
		originalPackageManifest      = PackageManifest.from(originalPackageManifestFilePath);

		// isFile is false for a missing path or a directory, leaving the map field unset.
		if (new File(containerMapperFilePath).isFile()) {
			datasetContainerMap          = ContainerMap.from(containerMapperFilePath);
		}
		if (new File(containerMapperHFSFilePath).isFile()) {
			hfsContainerMap              = ContainerMap.from(containerMapperHFSFilePath);
		}
		
	}

	/**
	 * Maps dataset name with original dataset object from the original package manifest
	 */
	private void mapDatasetNameWithDatasetObjectFromOriginalPackageManifest() {
		// Added and deleted containers go into separate maps, so the same name may appear in both
		// without clashing.
		originalPackageManifest.getAddedContainers().forEach(container -> originalDeployedContainerMapper
				.put(container.getSourceContainerName(), container));

		originalPackageManifest.getDeletedContainers().forEach(container -> originalDeletedContainerMapper
				.put(container.getSourceContainerName(), container));
	}

	/**
	 * Builds a single string from the inputs url and each input
	 */
	private String getInputsForZSearch(Inputs inputs) {
		// Null inputs produce an empty string, so the inputs key is still written.
		if (inputs == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// An empty URL appends nothing; a URL u appends "Inputs-url='u' ; " before the individual
		// inputs.
		builder.append(inputs.getUrl().isEmpty() ? inputs.getUrl() : INPUTS_URL + "'" + inputs.getUrl() + "'" + SEMI_COLON);
		inputs.getInputs().forEach(input -> builder.append(getInputForZSearch(input)));
		return builder.toString();
	}

	/**
	 * Gives the String representation for each input
	 */
	private String getInputForZSearch(Input input) {
		// Name A, version 1, URL u and compile type C give "NAME:- A, VERSION:- 1, URL:- 'u',
		// COMPILE_TYPE:- C ; ", and segments are concatenated with no other separator.
		return "NAME:- " + input.getName() + ", VERSION:- " + input.getVersion() + ", URL:- '" + input.getUrl() + "'" + ", COMPILE_TYPE:- "
				+ input.getCompileType() + SEMI_COLON;
	}
}
