// Stands in for the shop server that ConnectorMagento downloads categories from. It answers
// GET <any path>/<id> from a catalogue file, read again for each request, and prints the path and
// the status of each request. Run with the JDK alone: java stubs/ShopServer.java 8080 stubs/catalog.xml

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ShopServer {

    public static void main(String[] args) throws IOException {
        File catalog = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = answer(catalog, path.substring(path.lastIndexOf('/') + 1));
            int status = body == null ? 404 : 200;
            System.out.println(path + " " + status);
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.out.println("shop server stand-in on port " + args[0] + ", catalogue " + catalog);
    }

    /**
     * The category of that id with its direct child categories, emptied, and its products; null
     * when the id is no number or the catalogue lacks it.
     */
    static byte[] answer(File catalog, String id) throws IOException {
        if (!id.matches("[0-9]+")) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            NodeList categories = builder.parse(catalog).getElementsByTagName("category");
            for (int i = 0; i < categories.getLength(); i++) {
                Element category = (Element) categories.item(i);
                if (!category.getAttribute("id").equals(id)) {
                    continue;
                }
                Document answer = builder.newDocument();
                Node root = answer.appendChild(answer.importNode(category, false));
                for (Node child = category.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        boolean isCategory = ((Element) child).getTagName().equals("category");
                        root.appendChild(answer.importNode(child, !isCategory));
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(out));
                return out.toByteArray();
            }
            return null;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
