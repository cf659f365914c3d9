/*
 * Parses the gateway's reply bytes once, in the constructor, with a DOM parser and keeps plain
 * strings from it, so the getters do no further parsing.
 */
package com.ibm.urbancode.zos.ispf.gateway.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The gateway's answer: {@code <ISPF-RESPONSE><RETURN-CODE/><REASON-CODE/>...<OUTPUT/><OPERATIONS-LOG/></ISPF-RESPONSE>}.
 */
public class IspfGatewayXMLResponse {

    private final String returnCode;
    private final List<String> reasonCodeList = new ArrayList<String>();
    private final String outputText;
    private final String operationsLog;

    public IspfGatewayXMLResponse(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        // Only the first RETURN-CODE counts; it is trimmed, and a missing element gives an empty
        // string.
        returnCode = text(document, "RETURN-CODE").trim();
        NodeList reasonCodes = document.getElementsByTagName("REASON-CODE");
        // Every REASON-CODE element anywhere in the document is kept, trimmed, in document order.
        for (int i = 0; i < reasonCodes.getLength(); i++) {
            reasonCodeList.add(reasonCodes.item(i).getTextContent().trim());
        }
        // The output and log text keep their whitespace, unlike the codes.
        outputText = text(document, "OUTPUT");
        operationsLog = text(document, "OPERATIONS-LOG");
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    public String getReturnCode() {
        return returnCode;
    }

    public List<String> getReasonCodeList() {
        // Returns the list field itself, so changes made by a caller show in later calls.
        return reasonCodeList;
    }

    public String getOutputText() {
        return outputText;
    }

    public String getOperationsLog() {
        return operationsLog;
    }
}
