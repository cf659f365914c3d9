/*
 * Holds the fields of one gateway request and serializes them into a single XML string with the
 * JDK DOM and an identity transformer.
 */
package com.ibm.urbancode.zos.ispf.gateway.common;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The request handed to the gateway on its standard input:
 * {@code <ISPF-REQUEST service="TSO|ISPF" session="NONE|REUSE" ispprof="..."><COMMAND><![CDATA[...]]></COMMAND></ISPF-REQUEST>}.
 */
public class IspfGatewayXMLInput {

    private final ServiceType serviceType;
    private final String command;
    /**
     * The defaults are no session reuse and an empty profile, which is still written as an empty
     * attribute.
     */
    private Session session = Session.NONE;
    private String ispProf = "";

    public IspfGatewayXMLInput(ServiceType serviceType, String command) {
        this.serviceType = serviceType;
        this.command = command;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setIspProf(String ispProf) {
        this.ispProf = ispProf;
    }

    public String toXml() throws ParserConfigurationException, IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element request = document.createElement("ISPF-REQUEST");
        // Enum constant names become the attribute values exactly as declared.
        request.setAttribute("service", serviceType.name());
        request.setAttribute("session", session.name());
        request.setAttribute("ispprof", ispProf);
        Element commandElement = document.createElement("COMMAND");
        // A CDATA section carries the command text, so characters such as < and & need no
        // escaping.
        commandElement.appendChild(document.createCDATASection(command));
        request.appendChild(commandElement);
        document.appendChild(request);
        StringWriter xml = new StringWriter();
        try {
            // A default identity transformer writes the tree, including an XML declaration; a
            // failure is rethrown as IOException with its cause.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
        } catch (TransformerException e) {
            throw new IOException("Cannot write the ISPF Gateway request", e);
        }
        return xml.toString();
    }
}
