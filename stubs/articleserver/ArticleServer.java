package articleserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's article server, which can't be had here. It answers POST /getArticle,
 * form field url, by fetching that page and returning the Article JSON that the app's
 * nativenotification classes read: title, image, description and the content in document order
 * (h1 header1, h2 header2, h3 header3, p paragraph, each with children[].content; img an "embed"
 * of embedType "image" with src and its figure's caption). It listens on loopback only.
 * Run: main [port], 8080 by default.
 */
public class ArticleServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getArticle", ArticleServer::getArticle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Article server on http://localhost:" + port + "/getArticle");
    }

    private static void getArticle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = error("POST a form with the field url");
        } else {
            String url = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "url");
            try {
                body = article(url, Jsoup.connect(url).get());
                status = 200;
            } catch (Exception e) {
                status = 502;
                body = error("cannot fetch " + url + ": " + e);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static JsonObject article(String url, Document page) {
        JsonObject article = new JsonObject();
        article.addProperty("url", url);
        article.addProperty("title", page.title());
        Element image = page.selectFirst("meta[property=og:image]");
        Element firstImg = page.selectFirst("img[src]");
        article.addProperty("image", image != null ? image.absUrl("content") : firstImg != null ? firstImg.absUrl("src") : "");
        Element description = page.selectFirst("meta[name=description]");
        article.addProperty("description", description != null ? description.attr("content") : "");
        JsonArray content = new JsonArray();
        for (Element element : page.body().select("h1, h2, h3, p, img")) {
            JsonObject item = new JsonObject();
            if (element.tagName().equals("img")) {
                item.addProperty("type", "embed");
                item.addProperty("embedType", "image");
                item.addProperty("src", element.absUrl("src"));
                Element figure = element.closest("figure");
                Element caption = figure != null ? figure.selectFirst("figcaption") : null;
                item.add("caption", runs(caption != null ? caption.text() : element.attr("alt")));
            } else {
                String type = element.tagName().equals("p") ? "paragraph" : "header" + element.tagName().charAt(1);
                item.addProperty("type", type);
                item.add("children", runs(element.text()));
            }
            content.add(item);
        }
        article.add("content", content);
        return article;
    }

    private static JsonArray runs(String text) {
        JsonObject run = new JsonObject();
        run.addProperty("type", "text");
        run.addProperty("content", text);
        JsonArray runs = new JsonArray();
        runs.add(run);
        return runs;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
