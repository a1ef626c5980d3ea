/*
 * Stand-in for ksoap2-android's HttpTransportSE (not served by any registry that can be reached
 * here): SOAP 1.1 over HTTP or HTTPS with HttpURLConnection. It writes the request element in its
 * namespace with one child element per parameter, posts it as text/xml with the SOAPAction
 * header and reads the operation's result from the reply. A SOAP fault or an HTTP error throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;
    /**
     * Never read in this stub, unlike ksoap2, whose transport keeps the request and response text
     * when debug is set.
     */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * The envelope's version and dotNet flag are ignored, so every request is SOAP 1.1 with
     * untyped parameters. A fault comes back as a plain IOException, where ksoap2 throws its
     * SoapFault. getResponse then yields only the result text, not a parsed object.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        SoapObject request = envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SOAP_NS + "\"><soap:Body><" + request.name + " xmlns=\"" + escape(request.namespace) + "\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
                    .append("</").append(property.name).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        Document reply;
        try (InputStream body = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            reply = factory.newDocumentBuilder().parse(body);
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": no SOAP reply", e);
        }
        Node fault = reply.getElementsByTagNameNS(SOAP_NS, "Fault").item(0);
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault.getTextContent().trim());
        }
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        // Body > OperationResponse > OperationResult
        Node result = firstElement(firstElement(reply.getElementsByTagNameNS(SOAP_NS, "Body").item(0)));
        envelope.bodyIn = result == null ? "" : result.getTextContent();
    }

    private static Node firstElement(Node parent) {
        Node child = parent == null ? null : parent.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return child;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
