// Stand-in for the seal web service (SOAP 1.1 GetSealData, action http://tempuri.org/GetSealData,
// string parameter XmlIn, string result) and for the barcode engine's licence server, which always
// refuses. It answers from its data file, stubs/sealservice/sealdata.xml, in the XML that the
// app's SealXmlHandler reads. Run: java -cp target/classes sealservice.SealService [port] [data file]
package sealservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SealService {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ACTION = "http://tempuri.org/GetSealData";

    private final Map<String, Element> tags = new HashMap<>();
    private final Map<String, String> pictures = new HashMap<>();
    // open control sessions: session id -> tag number, and the answers each may still give
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> triesLeft = new HashMap<>();
    private final HttpServer server;
    private volatile String lastRequest = null;
    private final java.util.concurrent.atomic.AtomicInteger licenceRequests = new java.util.concurrent.atomic.AtomicInteger();

    public SealService(int port, File data) throws Exception {
        Document document = parse(java.nio.file.Files.readAllBytes(data.toPath()));
        for (Element picture : children(document.getDocumentElement(), "picture")) {
            pictures.put(picture.getAttribute("id"), picture.getTextContent().trim());
        }
        for (Element tag : children(document.getDocumentElement(), "tag")) {
            tags.put(tag.getAttribute("number"), tag);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/AuthenticityService.asmx", this::soap);
        server.createContext("/license", exchange -> {
            licenceRequests.incrementAndGet();
            send(exchange, 403, "text/plain", "LICENSE REFUSED");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The XmlIn of the last GetSealData call. */
    public String lastRequest() {
        return lastRequest;
    }

    /** How many licence requests were refused. */
    public int licenceRequests() {
        return licenceRequests.get();
    }

    public static void main(String[] args) throws Exception {
        SealService service = new SealService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/sealservice/sealdata.xml"));
        System.out.println("seal service: http://127.0.0.1:" + service.port() + "/AuthenticityService.asmx");
        System.out.println("licence server: http://127.0.0.1:" + service.port() + "/license");
    }

    private void soap(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.replace("\"", "").equals(ACTION)) {
                send(exchange, 500, "text/xml; charset=utf-8", fault("Unknown SOAP action: " + action));
                return;
            }
            Document envelope = parse(exchange.getRequestBody().readAllBytes());
            NodeList xmlIn = envelope.getElementsByTagNameNS("*", "XmlIn");
            if (xmlIn.getLength() == 0) {
                send(exchange, 500, "text/xml; charset=utf-8", fault("Missing XmlIn"));
                return;
            }
            lastRequest = xmlIn.item(0).getTextContent();
            String result = answer(parse(lastRequest.getBytes(StandardCharsets.UTF_8)).getDocumentElement());
            send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                    + "<GetSealDataResponse xmlns=\"http://tempuri.org/\"><GetSealDataResult>" + xml(result)
                    + "</GetSealDataResult></GetSealDataResponse></soap:Body></soap:Envelope>");
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8", fault(String.valueOf(e.getMessage())));
        }
    }

    /** Computes the answer to one request: its details by type (CONTROL_KEY by id). */
    synchronized String answer(Element request) {
        Map<String, String> details = new HashMap<>();
        Map<String, String> keys = new HashMap<>();
        for (Element detail : children(children(request, "requestedData").get(0), "requestedDataDetail")) {
            String type = text(detail, "dataType");
            if (type.equals("CONTROL_KEY")) {
                keys.put(text(detail, "dataId"), text(detail, "dataValue"));
            } else {
                details.put(type, text(detail, "dataValue"));
            }
        }
        String number = details.get("TAG_NUMBER");
        String sessionId = details.get("SESSION_ID");
        if (sessionId != null) {
            String sessionTag = sessions.remove(sessionId);
            if (sessionTag == null) {
                return status("ERROR", 20, "The session has expired");
            }
            Element tag = tags.get(sessionTag);
            int tries = triesLeft.remove(sessionId) - 1;
            if (!rightAnswers(tag, keys, details.get("CONTROL_BUBBLE"))) {
                return tries > 0 ? controls(tag, tries, "The control values are wrong, try again")
                        : status("ERROR", 40, "The control values are wrong");
            }
            return seal(tag, details);
        }
        Element tag = number == null ? null : tags.get(number);
        if (tag == null) {
            return status("ERROR", 100, "Unknown reference");
        }
        if (tag.hasAttribute("error")) {
            return status("ERROR", Integer.parseInt(tag.getAttribute("error")), tag.getAttribute("message"));
        }
        if (!children(tag, "key").isEmpty() || !children(tag, "bubble").isEmpty()) {
            return controls(tag, tag.hasAttribute("tries") ? Integer.parseInt(tag.getAttribute("tries")) : 1, "");
        }
        return seal(tag, details);
    }

    private boolean rightAnswers(Element tag, Map<String, String> keys, String bubble) {
        for (Element key : children(tag, "key")) {
            if (!key.getAttribute("value").equalsIgnoreCase(String.valueOf(keys.get(key.getAttribute("id"))))) {
                return false;
            }
        }
        for (Element choice : children(tag, "bubble")) {
            if (choice.getAttribute("right").equals("true") && !choice.getAttribute("value").equals(bubble)) {
                return false;
            }
        }
        return true;
    }

    /** LOOP 106: a new session that asks for the tag's control keys and bubble choice. */
    private String controls(Element tag, int tries, String message) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, tag.getAttribute("number"));
        triesLeft.put(sessionId, tries);
        StringBuilder out = new StringBuilder(head("LOOP", 106, message));
        out.append(request("<dataType>SESSION_ID</dataType><dataValue>" + sessionId + "</dataValue>"));
        for (Element key : children(tag, "key")) {
            out.append(request("<dataType>CONTROL_KEY</dataType><dataId>" + key.getAttribute("id")
                    + "</dataId><dataName>" + xml(key.getAttribute("name")) + "</dataName>"));
        }
        for (Element bubble : children(tag, "bubble")) {
            String picture = pictures.get(bubble.getAttribute("picture"));
            out.append(request("<dataType>CONTROL_BUBBLE</dataType><dataValue>" + xml(bubble.getAttribute("value"))
                    + "</dataValue>" + (picture.isEmpty() ? "" : "<dataContent>" + picture + "</dataContent>")));
        }
        return out.append("</response>").toString();
    }

    /** END 0: the tag, and the product and events when the request asks for them. */
    private String seal(Element tag, Map<String, String> details) {
        StringBuilder out = new StringBuilder(head("END", 0, ""));
        String tagPicture = pictures.get(tag.getAttribute("picture"));
        out.append("<tag><tag_number>").append(tag.getAttribute("number")).append("</tag_number><tag_status>")
           .append(tag.getAttribute("status")).append("</tag_status><tag_date_activation>")
           .append(tag.getAttribute("activation")).append("</tag_date_activation><tag_date_validity>")
           .append(tag.getAttribute("validity")).append("</tag_date_validity>")
           .append(tagPicture.isEmpty() ? "" : "<tag_image_64>" + tagPicture + "</tag_image_64>").append("</tag>");
        Element product = children(tag, "product").get(0);
        if (details.containsKey("GET_PRODUCT")) {
            out.append("<product><product_number>").append(product.getAttribute("number"))
               .append("</product_number><product_name>").append(xml(html(product.getAttribute("name"))))
               .append("</product_name><product_desc>").append(xml(html(text(product, "description"))))
               .append("</product_desc>");
            for (String picture : product.getAttribute("pictures").trim().split("\\s+")) {
                if (!picture.isEmpty()) {
                    out.append("<product_image_64>").append(pictures.get(picture)).append("</product_image_64>");
                }
            }
            out.append("</product>");
        }
        List<Element> events = children(tag, "event");
        if (details.containsKey("GET_EVENT") && !events.isEmpty()) {
            out.append("<list_event count=\"").append(events.size()).append("\">");
            for (Element event : events) {
                out.append("<event><evt_id>").append(event.getAttribute("id")).append("</evt_id><evt_mdl_id>")
                   .append(event.getAttribute("model_id")).append("</evt_mdl_id><evt_date>")
                   .append(event.getAttribute("date")).append("</evt_date><evt_mdl_name>")
                   .append(xml(event.getAttribute("model"))).append("</evt_mdl_name><usr_id>")
                   .append(event.getAttribute("user_id")).append("</usr_id><usr_name>")
                   .append(xml(event.getAttribute("user"))).append("</usr_name><list_data>");
                for (Element data : children(event, "data")) {
                    out.append("<data id=\"").append(data.getAttribute("id")).append("\"><label>")
                       .append(xml(data.getAttribute("label"))).append("</label>");
                    if (data.hasAttribute("name")) {
                        // an attachment: its file name and type, and the file in base64
                        out.append("<string_value>").append(xml("<data><name>" + data.getAttribute("name")
                                + "</name><type>" + data.getAttribute("type") + "</type></data>"))
                           .append("</string_value><blob_value_64>").append(data.getTextContent().trim())
                           .append("</blob_value_64>");
                    } else {
                        out.append("<string_value>").append(xml(data.getTextContent().trim())).append("</string_value>");
                    }
                    out.append("</data>");
                }
                out.append("</list_data></event>");
            }
            out.append("</list_event>");
        }
        return out.append("</response>").toString();
    }

    private static String head(String status, int msgId, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status><msg_id>" + msgId
                + "</msg_id><message>" + xml(message) + "</message><error></error>";
    }

    private static String status(String status, int msgId, String message) {
        return head(status, msgId, message) + "</response>";
    }

    private static String request(String detail) {
        return "<dataRequest><dataRequestDetail>" + detail + "</dataRequestDetail></dataRequest>";
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getNodeName())) {
                found.add((Element) child);
            }
        }
        return found;
    }

    private static String text(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The product name and description travel HTML-encoded. */
    private static String html(String text) {
        return xml(text).replace("\"", "&quot;");
    }
}
