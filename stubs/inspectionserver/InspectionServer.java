/*
 * Stand-in for the online inspection server, which is not part of this program: a small HTTP
 * server on 127.0.0.1 that answers the JSON requests of app.inspection.ServerRequest
 * (getlink, checkseal, getowner, saveinspection) from inspections it keeps in memory.
 * Run it with: java inspectionserver.InspectionServer [port]   (default 8090); the program's
 * setting online.inspection.url then is http://127.0.0.1:<port>/inspection.
 */
package inspectionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InspectionServer {

    public static final int ERROR_WORKSHOPID = 1;
    public static final int ERROR_UNKNOWN_CARD = 2;
    public static final int ERROR_UNKNOWN_VEHICLE = 3;
    public static final int ERROR_UNKNOWN_FUNCTION = 9;

    private final HttpServer server;
    /** Saved inspections (the saveinspection bodies) by VIN. */
    private final Map<String, JSONObject> inspections = new HashMap<>();
    /** The workshop id given to each card. */
    private final Map<String, String> workshopIds = new HashMap<>();

    public InspectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized JSONObject getInspection(String vin) {
        return inspections.get(vin);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        String type = "application/json; charset=UTF-8";
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("request: " + body);
            answer = answer(new JSONObject(body));
            System.out.println("answer: " + answer);
        } else {
            answer = "<html><body>Online inspections of " + exchange.getRequestURI().getPath() + "</body></html>";
            type = "text/html; charset=UTF-8";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int code) {
        return new JSONObject().put("error", code).toString();
    }

    synchronized String answer(JSONObject request) {
        String cardId = request.optString("cardid");
        String vin = request.optString("vin");
        switch (request.optString("function")) {
            case "getlink":
                if (cardId.isEmpty()) {
                    return error(ERROR_UNKNOWN_CARD);
                }
                return new JSONObject().put("url", "http://127.0.0.1:" + getPort() + "/workshop/" + cardId).toString();
            case "checkseal":
                String sealNo = request.optString("sealno");
                for (Map.Entry<String, JSONObject> saved : inspections.entrySet()) {
                    if (!saved.getKey().equals(vin)
                            && sealNo.equals(saved.getValue().getJSONObject("inspection").optString("sealno"))) {
                        return new JSONObject().put("verified", false).put("update", false).toString();
                    }
                }
                return new JSONObject().put("verified", true).put("update", inspections.containsKey(vin)).toString();
            case "getowner":
                JSONObject inspection = inspections.get(vin);
                if (inspection == null) {
                    return error(ERROR_UNKNOWN_VEHICLE);
                }
                return new JSONObject().put("vehicle", inspection.get("vehicle")).put("owner", inspection.get("owner"))
                        .put("wildcard", inspection.optString("wildcard")).toString();
            case "saveinspection":
                String workshopId = request.optString("workshopid");
                String known = workshopIds.get(cardId);
                if (known != null && !workshopId.isEmpty() && !known.equals(workshopId)) {
                    return error(ERROR_WORKSHOPID);
                }
                if (known == null) {
                    known = workshopId.isEmpty() ? "WS" + (workshopIds.size() + 1) : workshopId;
                    workshopIds.put(cardId, known);
                }
                inspections.put(request.getJSONObject("vehicle").getString("vin"), request);
                return new JSONObject().put("saved", true).put("workshopid", known).toString();
            default:
                return error(ERROR_UNKNOWN_FUNCTION);
        }
    }

    public static void main(String[] args) throws IOException {
        InspectionServer server = new InspectionServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("Inspection server stand-in on http://127.0.0.1:" + server.getPort() + "/inspection");
    }
}
