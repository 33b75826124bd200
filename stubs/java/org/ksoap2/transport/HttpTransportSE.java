// Stand-in for the SOAP client's HTTP transport: a SOAP 1.1 POST with the SOAPAction header; the
// text of the answer's result element becomes the envelope's response, a SOAP fault an IOException.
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
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] answer;
        try {
            answer = in.readAllBytes();
        } finally {
            in.close();
            connection.disconnect();
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer))
                .getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        if (body == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        Element operation = firstElement(body);
        if (operation != null && "Fault".equals(operation.getLocalName())) {
            throw new IOException(operation.getElementsByTagName("faultstring").item(0).getTextContent());
        }
        Element result = operation == null ? null : firstElement(operation);
        // Unlike the ksoap2 transport, which builds the answer body into a SoapObject and so
        // returns structured results as nested objects, this stub keeps only the text content of
        // the first element inside the body's first element. Any nested result therefore arrives
        // flattened into one string.
        envelope.bodyIn = result == null ? null
                : new SoapPrimitive(result.getNamespaceURI(), result.getLocalName(), result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }
}
