/*
 * Reports whether a manifest XML file declares version "v2_0" on its first element named manifest.
 * The public entry reads the file as CP037, and a protected overload accepts another encoding. The
 * private scan streams parser events until it reaches that element.
 */
package com.ibm.torrotix.zos.xml.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ManifestVersion {

	private static final String ENCODING_CP037 = "CP037";
	private static final String MANIFEST_NODE = "manifest";
	private static final String MANIFEST_VERSION_ATTRIBUTE = "version";
	private static final String V_2_0 = "v2_0";

	private ManifestVersion() {
	}

	public static boolean isV2(String manifestPath) throws XMLStreamException, IOException {
		return isV2(manifestPath, ENCODING_CP037);
	}
	
	protected static boolean isV2(String manifestPath, String encoding) throws XMLStreamException, IOException {
		// Try-with-resources closes the file stream, which is needed because closing an
		// XMLStreamReader does not close the stream under it.
		try (InputStream manifestInputStream = Files.newInputStream(Paths.get(manifestPath))) {
			return isManifestVersion2(encoding, manifestInputStream);
		}
	}

	private static boolean isManifestVersion2(String encoding, InputStream manifestInputStream)
			throws XMLStreamException {
		boolean isNewPackage = false;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Do not resolve external entities or DTDs
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);

		XMLStreamReader xmlStreamReader = null;
		try {
			xmlStreamReader = inputFactory.createXMLStreamReader(manifestInputStream, encoding);

			 while (xmlStreamReader.hasNext()) {
				
				if(xmlStreamReader.next() == XMLStreamConstants.START_ELEMENT) {
					String nodeName = xmlStreamReader.getLocalName().trim();
					// The element name matches case-insensitively, but the version must equal
					// "v2_0" exactly. The loop stops at the first manifest element either way, so
					// any later ones are ignored.
					if(MANIFEST_NODE.equalsIgnoreCase(nodeName)) {
						String versionValue = xmlStreamReader.getAttributeValue(null, MANIFEST_VERSION_ATTRIBUTE);
						isNewPackage = (versionValue != null && versionValue.equals(V_2_0));
						break;
					}
				}
			}
		} finally {
				if (xmlStreamReader != null) {
					xmlStreamReader.close();
				}
		}

		// Stays false when no manifest element is found before the document ends.
		return isNewPackage;
	}
}
