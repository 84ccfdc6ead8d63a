/*
 * Stand-in for ksoap2-android's HttpTransportSE (the library is not served here).
 * call() writes the SOAP 1.1 request from the envelope's SoapObject, POSTs it to the URL with the
 * SOAPAction header and parses the reply's body into SoapObject / SoapPrimitive values.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the envelope's request SoapObject as a SOAP 1.1 message, POSTs it to the URL given at
 * construction, and parses the first element of the reply's Body into bodyIn, from which
 * getResponse takes its first child.
 */
public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        // The envelope's dotNet flag is never read here; the method element always declares its
        // namespace as the default, so every parameter is written in it whatever the flag says.
        byte[] request = write((SoapObject) soap.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + status);
        }
        byte[] reply;
        try (InputStream body = in) {
            reply = readAll(body);
        }
        Element bodyElement = body(reply);
        Element first = firstChild(bodyElement);
        // A fault is thrown as a plain IOException carrying only the fault's whole text, where
        // ksoap2 throws its SoapFault with the fault code and string parsed out.
        if (first == null || "Fault".equals(localName(first))) {
            throw new IOException(first == null ? "HTTP " + status : first.getTextContent());
        }
        soap.bodyIn = read(first);
    }

    private static String write(SoapObject request) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SOAP_NS).append("\"><v:Header/><v:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Element body(byte[] reply) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(reply)).getDocumentElement();
            for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(localName(n))) {
                    return (Element) n;
                }
            }
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply", e);
        }
        throw new IOException("SOAP reply without a Body");
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Object read(Element element) {
        if (firstChild(element) == null) {
            String text = element.getTextContent();
            // Typed xsi:type="xsd:string", even an empty element is a string, as ksoap2 reads typed values.
            boolean string = element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type").endsWith(":string");
            return text.isEmpty() && !string ? new SoapObject(element.getNamespaceURI(), localName(element))
                    : new SoapPrimitive(element.getNamespaceURI(), localName(element), text);
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(localName(n), read((Element) n));
            }
        }
        return object;
    }
}
