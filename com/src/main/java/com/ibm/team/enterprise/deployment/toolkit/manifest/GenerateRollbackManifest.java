/*
 * Turns a deployment manifest into its rollback manifest by editing the parsed DOM in place and
 * writing it back out. Containers the input created become deleted with changeType DELETE.
 * Containers it deleted become created with changeType ADD, after entries marked missing="true"
 * are dropped. Resources in all three sections lose their size, timestamp and work item
 * attributes. generate has to run the four tag steps in its order: the created element is first
 * parked under the name deleted_tmp so the deleted step doesn't pick it up, and it is renamed to
 * deleted at the end. The result is serialized in the configured encoding and then rewritten line
 * by line with the configured line separator.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenerateRollbackManifest {
	
	private static final String  CREATED_TAG = "created";
	private static final String  DELETED_TAG = "deleted";
	private static final String  UPDATED_TAG = "updated";
	/**
	 * This suffix forms the interim name of the input's created element, which must differ from
	 * deleted while the input's own deleted element is being converted.
	 */
	private static final String  TRANSIENT        = "_tmp";
	private static final String  CONTAINER_TAG = "container";
	private static final String  RESOURCE_TAG = "resource";
	private static final String  CHANGE_TYPE = "changeType";
	private static final String  ADD_TYPE = "ADD";
	private static final String  DELETE_TYPE = "DELETE";
	private static final String  SIZE_TYPE = "size";
	private static final String  LAST_MODIFIED_TIME_TYPE = "lastModifiedTimestamp";
	private static final String  WORK_ITEM_NUMBER_TYPE = "workItemId";
	private static final String  WORK_ITEM_UUID_TYPE = "workItemUUID";
	private static final String  MISSING_ATTRIBUTE = "missing";
	private static final String  MISSING_TRUE = "true";

	private static final String  IBM_1047                  = "IBM-1047";
	private static final String  XML_TRANSFORMER_INDENT_YES = "yes";

	private final File outputManifest;
		private final String encoding;
	private final String lineSeparator;
	private final String indent;
	private final Document document;

		/**
		 * The input manifest is parsed here, so a missing or malformed file fails at construction
		 * rather than in generate; encoding, lineSeparator and indent are used only when writing
		 * the output.
		 */
		protected GenerateRollbackManifest(String inputManifestPath, String outputManifestPath, String encoding, String lineSeparator, String indent) throws Exception {
		this.outputManifest = new File(outputManifestPath);
		
		this.encoding = encoding;
		this.lineSeparator = lineSeparator;
		this.indent = indent;
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setIgnoringElementContentWhitespace(true);
		// Coalescing merges CDATA sections into the text nodes next to them.
		documentBuilderFactory.setCoalescing(true);
		documentBuilderFactory.setIgnoringComments(true);
		// keep external entities out of the parsed manifest
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

		document = documentBuilder.parse(new File(inputManifestPath));
	}

		public GenerateRollbackManifest(String inputManifestPath, String outputManifestPath) throws Exception {
		// The defaults are the IBM-1047 code page, the platform line separator and indented
		// output.
		this(inputManifestPath, outputManifestPath, IBM_1047, System.lineSeparator(), XML_TRANSFORMER_INDENT_YES);
	}

	/**
	 * Generates rollback manifest based on input deployment manifest
	 */
	public void generate() throws Exception {
		// If the file already exists this returns false without error, and the transformer later
		// overwrites its content.
		outputManifest.createNewFile();
		
		processCreatedTag();
		processDeletedTag();
		processUpdatedTag();
		processDeletedTransientTag();
		
		Transformer transformer = createTransformer();
		writeDocumentIntoOutputFile(transformer);
		
		convertOutputFileToZosEncoding();
	}

	/**
	 * Process the first <created/> tag, making following conversion:
	 * <deleted>
	 *   <container changeType="DELETE"/>
	 * <deleted>
	 */
	private void processCreatedTag() {
		NodeList createdNodes = document.getElementsByTagName(CREATED_TAG);
		
		if (createdNodes.getLength() > 0) {
			// Only the first created element is handled, and only its direct container children
			// change. They are taken before the rename, which drops the node from the live list.
			NodeList childNodes = createdNodes.item(0).getChildNodes();
			renameTag(createdNodes, DELETED_TAG + TRANSIENT);
			updateContainerChangeTypeValue(childNodes, DELETE_TYPE);
			cleanupResourceAttributesOfContainers(childNodes);
		}
	}

	/**
	 * Process the first <deleted/> tag, making following conversion:
	 * <created>
	 *   <container changeType="ADD"/>
	 * <created/>
	 * 
	 * Deleting <container> nodes with attribute missing="true",
	 * and deleting <resource> tags with attribute missing="true" from remaining  <container/> nodes
	 */
	private void processDeletedTag() {
		// The list is live, and the element keeps its deleted name until the final renameTag, so
		// item(0) still refers to it after the removals.
		NodeList deletedNodes = document.getElementsByTagName(DELETED_TAG);
		
		if (deletedNodes.getLength() > 0) {
			NodeList deletedChildNodes = deletedNodes.item(0).getChildNodes();
			removeMissingElements(deletedNodes, deletedChildNodes);
			
			// The children are read again after the missing containers are removed, so only the
			// containers that remain are set to ADD and cleaned.
			deletedChildNodes = deletedNodes.item(0).getChildNodes();
			updateContainerChangeTypeValue(deletedChildNodes, ADD_TYPE);
			cleanupResourceAttributesOfContainers(deletedChildNodes);
			// The rename comes last because afterwards the live deletedNodes list no longer holds
			// the element.
			renameTag(deletedNodes, CREATED_TAG);
		}
	}

	/**
	 * Remove noise attributes, like size, last modified time, etc.
	 */
	private void processUpdatedTag() {
		// Only the first updated element is touched, and its containers keep their changeType.
		NodeList updatedNodes = document.getElementsByTagName(UPDATED_TAG);

		if (updatedNodes.getLength() > 0) {
			NodeList childNodes = updatedNodes.item(0).getChildNodes();
			cleanupResourceAttributesOfContainers(childNodes);
		}
	}

	/**
	 * Process the first <deleted_tmp/> tag (which actually is the <created/> tag from input deployment manifest),
	 * just renaming it from <deleted_tmp/> to <deleted/>
	 */
	private void processDeletedTransientTag() {
		// This finds a node only if processCreatedTag found and renamed a created element.
		NodeList deletedTmpNodes = document.getElementsByTagName(DELETED_TAG + TRANSIENT);
		
		if (deletedTmpNodes.getLength() > 0) {
			renameTag(deletedTmpNodes, DELETED_TAG);
		}
	}

	private void renameTag(NodeList nodes, String newTagName) {
		// The new name has a null namespace URI, and only the first node in the list is renamed.
		document.renameNode(nodes.item(0), null, newTagName);
	}

	private void updateContainerChangeTypeValue(NodeList childNodes, String changeType) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node container = childNodes.item(i);
			if (container.getNodeName().equals(CONTAINER_TAG)) {
				NamedNodeMap attributes = container.getAttributes();
				// Every container must carry a changeType attribute; otherwise getNamedItem
				// returns null and setNodeValue throws a NullPointerException.
				Node type = attributes.getNamedItem(CHANGE_TYPE);
				type.setNodeValue(changeType);
			}
		}		
	}

	private void cleanupResourceAttributesOfContainers(NodeList childNodes) {
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node container = childNodes.item(i);
			if (container.getNodeName().equals(CONTAINER_TAG)) {
				cleanUpAttributes(container);
			}
		}		
	}

	private void cleanUpAttributes(Node container) {
		NodeList resources = container.getChildNodes();
		for (int j = 0; j < resources.getLength(); j++) {
			Node resource = resources.item(j);
			if (resource.getNodeName().equals(RESOURCE_TAG)) {
				cleanUpAttributesOnResource(resource.getAttributes());
			}
		}
	}

	private void cleanUpAttributesOnResource(NamedNodeMap attributes) {
		// removeNamedItem throws a DOMException when the attribute is absent, which is why each
		// removal is checked first.
		if (attributes.getNamedItem(SIZE_TYPE) != null) {
			attributes.removeNamedItem(SIZE_TYPE);
		}
		if (attributes.getNamedItem(LAST_MODIFIED_TIME_TYPE) != null) {
			attributes.removeNamedItem(LAST_MODIFIED_TIME_TYPE);
		}
		if (attributes.getNamedItem(WORK_ITEM_NUMBER_TYPE) != null) {
			attributes.removeNamedItem(WORK_ITEM_NUMBER_TYPE);
		}
		if (attributes.getNamedItem(WORK_ITEM_UUID_TYPE) != null) {
			attributes.removeNamedItem(WORK_ITEM_UUID_TYPE);
		}
	}

	private void removeMissingElements(NodeList deletedNodes, NodeList deletedChildNodes) {
		// walk backwards, removing a child shifts the live list
		for (int i = deletedChildNodes.getLength() - 1; i >= 0; i--) {
			Node container = deletedChildNodes.item(i);
			
			if (container.getNodeName().equals(CONTAINER_TAG)) {
				processDeletedContainers(deletedNodes, container);
			}
		}
	}

	private void processDeletedContainers(NodeList deletedNodes, Node container) {
		// A container marked missing is removed along with its resources; otherwise only the
		// resources marked missing are removed.
		if (isMissing(container) ) {
			deletedNodes.item(0).removeChild(container);
		} else {
			removeMissingResources(container);
		}
	}

	private void removeMissingResources(Node container) {
		NodeList resources = container.getChildNodes();
		// walk backwards, removing a child shifts the live list
		for (int j = resources.getLength() - 1; j >= 0; j--) {
			Node resource = resources.item(j);
			if (resource.getNodeName().equals(RESOURCE_TAG) && isMissing(resource)) {
				container.removeChild(resource);
			}
		}
	}

	private boolean isMissing(Node node) {
		// The match is exact and case-sensitive, so missing="TRUE" or missing="yes" leaves the
		// node in place.
		return node.getAttributes().getNamedItem(MISSING_ATTRIBUTE) != null && MISSING_TRUE.equals(node.getAttributes().getNamedItem(MISSING_ATTRIBUTE).getNodeValue());
	}

	private Transformer createTransformer() throws TransformerConfigurationException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// This encoding governs both the XML declaration and the bytes the transformer writes,
		// which is why the re-encoding step reads the file back with the same encoding.
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, indent);
		return transformer;
	}

	private void writeDocumentIntoOutputFile(Transformer transformer) throws TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		Result result = new StreamResult(outputManifest);
		transformer.transform(source, result);
	}

	private void convertOutputFileToZosEncoding() throws IOException {
		// The temporary file sits beside the output and is named after it with a .tmp suffix.
		File tempFile = new File(outputManifest.getAbsolutePath() + ".tmp");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(outputManifest.toPath()), encoding))) {
			// The output is re-encoded line by line in the target encoding, and each line ends
			// with the configured separator. The transformer wrote it in that encoding.
			try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(tempFile.getCanonicalFile().toPath()), encoding), true)) {
				String line = null;
				while ((line = reader.readLine()) != null) {
					writer.print(line + lineSeparator);
				}
			}
		}

		// The original is deleted before the rename. If either step fails, a RuntimeException is
		// thrown and the .tmp file can be left behind.
		if (!outputManifest.delete()) {
			throw new RuntimeException(" [Error] Failed to delete file " + outputManifest.getCanonicalPath());
		}

		if (!tempFile.renameTo(outputManifest)) {
			throw new RuntimeException(" [Error] Failed to rename file " + tempFile.getCanonicalPath());
		}
	}
}
