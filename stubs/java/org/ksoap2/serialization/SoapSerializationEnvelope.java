// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: only the members the
// project calls, written for this project. Writes the outgoing SoapObject as a SOAP 1.1 envelope
// and reads a reply envelope back into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the method's children in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getOutputSoapObject() {
        return bodyOut;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The envelope with bodyOut as XML text. */
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV_11).append("\">");
        sb.append("<v:Header/><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            String ns = body.getNamespace();
            if (dotNet || ns == null || ns.isEmpty()) {
                sb.append('<').append(body.getName());
                if (ns != null && !ns.isEmpty()) {
                    sb.append(" xmlns=\"").append(escape(ns)).append('"');
                }
                sb.append('>');
                writeChildren(sb, body);
                sb.append("</").append(body.getName()).append('>');
            } else {
                sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
                writeChildren(sb, body);
                sb.append("</n0:").append(body.getName()).append('>');
            }
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private static void writeChildren(StringBuilder sb, SoapObject obj) {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo p = obj.getPropertyInfo(i);
            Object value = p.getValue();
            if (value instanceof PropertyInfo) {
                p = (PropertyInfo) value;
                value = p.getValue();
            }
            sb.append('<').append(p.getName());
            if (value == null) {
                sb.append("/>");
                continue;
            }
            sb.append('>');
            if (value instanceof SoapObject) {
                writeChildren(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(p.getName()).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply envelope: bodyIn becomes the first element inside the Body. */
    public void parse(String xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply", e);
        }
        NodeList bodies = doc.getElementsByTagNameNS(ENV_11, "Body");
        if (bodies.getLength() == 0) {
            throw new IOException("SOAP reply has no Body");
        }
        Element first = firstElement(bodies.item(0));
        if (first == null) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(first.getLocalName())) {
            throw new IOException("SOAP fault: " + first.getTextContent());
        }
        bodyIn = read(first);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String nameOf(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    private static SoapObject read(Element element) {
        SoapObject obj = new SoapObject(element.getNamespaceURI() == null ? "" : element.getNamespaceURI(), nameOf(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            if (firstElement(child) != null) {
                obj.addProperty(nameOf(child), read(child));
            } else {
                obj.addProperty(nameOf(child), child.getTextContent());
            }
        }
        return obj;
    }
}
