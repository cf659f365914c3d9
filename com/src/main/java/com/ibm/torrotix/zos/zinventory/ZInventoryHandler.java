/*
 * Records or rolls back a deployment in the server's zInventory table. The constructor used fixes
 * the mode. In deploy mode, it sends a JSON body with the environment ID, the version ID, the
 * deploy time from a TimeTracker, and a resource list from ZInventoryRequestGenerator. In rollback
 * mode, it sends only the environment and version as name-value pairs.
 */
package com.ibm.torrotix.zos.zinventory;

import com.ibm.urbancode.zos.common.util.ServerAPIServicesHelper;
import com.ibm.urbancode.zos.zinventory.ZInventoryRequestGenerator;
import com.torrotix.air.plugin.inputs.DeployPackageInputs;
import com.torrotix.air.plugin.inputs.RollbackPackageInputs;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Sends deployment data to the zInventory table on the server, or rolls it
 * back.
 * 
 */

public class ZInventoryHandler {

	public static final String ENVIRONMENT = "environment";
	public static final String VERSION = "version";
	/**
	 * This JSON key differs from the "DEPLOY_TIME" property key that TimeTracker uses in its file.
	 */
	private static final String DEPLOY_TIME = "deploy-time";
	public static final String RESOURCES = "resources";

	private final String environmentId;

	private final String versionId;

	/**
	 * Set only by the deploy constructor and left null for rollback, which never reads it.
	 */
	private TimeTracker timeTracker;

	private final boolean isDeploy;

	public ZInventoryHandler(DeployPackageInputs pluginInputs, TimeTracker timeTracker) {
		this.versionId = pluginInputs.getVersionId();
		this.environmentId = pluginInputs.getEnvironmentId();
		this.timeTracker = timeTracker;
		isDeploy = true;
	}

	public ZInventoryHandler(RollbackPackageInputs pluginInputs) {
		this.versionId = pluginInputs.getVersionId();
		this.environmentId = pluginInputs.getEnvironmentId();
		isDeploy = false;
	}

	/**
	 * A new server helper is created on each call, and any failure from building or sending the
	 * request reaches the caller unchanged.
	 */
	public void updateZInventoryTable() throws JSONException, XMLStreamException, IOException, URISyntaxException {
		ServerAPIServicesHelper serverConn = new ServerAPIServicesHelper();
		if (isDeploy) {
			JSONObject request = buildJsonRequest();
			serverConn.addDeploymentDataToZInventoryTable(request.toString());
		}else {
			// Rollback identifies the entries only by environment and version; no deploy time or
			// resource list is sent.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(ENVIRONMENT, environmentId));
			params.add(new BasicNameValuePair(VERSION, versionId));
			serverConn.rollbackDataInZInventoryTable(params);
		}
	}

	/**
	 * 
	 * @return build Json request for ZInventory table and populate the JSON
	 *         object with data
	 */
	private JSONObject buildJsonRequest() throws JSONException, XMLStreamException, IOException {
		JSONObject requestBody = new JSONObject();
		populateRequestBodyWithGenericData(requestBody);
		populateRequestBodyWithDeployedArtifactDetails(requestBody);
		return requestBody;
	}

	/**
	 * Adds the generic metadata to the JSONObject.
	 * 
	 * @param requestBody
	 *            JSONObject
	 */
	private void populateRequestBodyWithGenericData(JSONObject requestBody) throws JSONException, IOException {
		requestBody.put(ENVIRONMENT, environmentId);
		requestBody.put(VERSION, versionId);
		// TimeTracker returns the milliseconds stored in its file if the file exists, and
		// otherwise the current time, so a missing file still produces a value.
		requestBody.put(DEPLOY_TIME, timeTracker.getDeployTime());
	}

	/**
	 * Adds the resources details to the JSONObject.
	 * 
	 * @param requestBody
	 *            JSONObject
	 */
	private void populateRequestBodyWithDeployedArtifactDetails(JSONObject requestBody)
			throws JSONException, XMLStreamException,IOException {
		// The generator takes no arguments, so the resource list is built without this handler's
		// environment or version.
		ZInventoryRequestGenerator zInventoryRequestGenerator = new ZInventoryRequestGenerator();
		List<JSONObject> resources = zInventoryRequestGenerator.buildRequestPayload();
		requestBody.put(RESOURCES, resources);
	}
}
