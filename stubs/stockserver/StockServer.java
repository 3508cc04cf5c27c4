// Stand-in for the company's stock server, the HTTP service at MainActivity.base_path
// (.../sm.ut/hs/stock), which can't be had here. Written from MainActivity's calls: it keeps goods
// and orders in memory, loaded at start from a data file (stock.json beside it), places goods in
// the orders' cells and sends finished orders to the courier trip.
// Start: mvn compile exec:java -Dexec.mainClass=stockserver.StockServer -Dexec.args="PORT [DATA_FILE]"
package stockserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StockServer {
    static class Good { String barcode, name, vidMarki; }
    static class Line { String good; int quantity, placed; }
    static class Order { int number; String cell; boolean pickup, inTrip, sent; List<Line> lines; }
    static class Data { String user_password; List<Good> goods; List<Order> orders; }

    /** The answer to /sort, as the app reads it into SortingInfo. */
    static class Reply {
        int stage;
        String currgood, cell, message = "", info, order_num, errordesc, vidMarki = "";
        boolean error, sendTripSamovyvoz;
        List<String> goodlist = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;
    private Order pendingOrder;
    private Line pendingLine;
    private int pendingCount;
    private Order pickupOrder;
    private final Map<String, Line> lastPlaced = new HashMap<>();

    public StockServer(int port, String dataFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sm.ut/hs/stock/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new StockServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/stockserver/stock.json").start();
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = "Basic " + Base64.getEncoder().encodeToString(data.user_password.getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        int status = 200;
        String answer;
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = "не авторизован";
        } else if (path.endsWith("/sort")) {
            answer = gson.toJson(sort(body.get("cbarcode").getAsString(), body.get("pbarcode").getAsString(),
                    body.get("stage").getAsInt(), body.get("count").getAsInt()));
        } else if (path.endsWith("/getOrdersInBaskets")) {
            List<Map<String, Object>> baskets = new ArrayList<>();
            for (Order o : data.orders) {
                if (!o.sent && finished(o)) {
                    Map<String, Object> basket = new LinkedHashMap<>();
                    basket.put("Order", o.number);
                    basket.put("Basket", o.cell);
                    basket.put("inTrip", o.inTrip);
                    baskets.add(basket);
                }
            }
            answer = gson.toJson(baskets);
        } else if (path.endsWith("/sendOrderFromKamorka")) {
            answer = "нет в корзинах";
            for (Order o : data.orders) {
                if (o.number == body.get("order").getAsInt() && !o.sent && finished(o)) {
                    o.inTrip = true;
                    answer = "ok";
                }
            }
        } else if (path.endsWith("/sendToTrip")) {
            for (Order o : data.orders) {
                if (o.inTrip) o.sent = true;
            }
            answer = "ok";
        } else if (path.endsWith("/sendTripSamovyvoz")) {
            answer = "нет самовывоза";
            if (pickupOrder != null) {
                pickupOrder.sent = true;
                pickupOrder = null;
                answer = "ok";
            }
        } else {
            status = 404;
            answer = "нет такого метода";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply sort(String cbarcode, String pbarcode, int stage, int count) {
        Reply r = new Reply();
        r.stage = stage;
        Good good = good(cbarcode);
        Order cellOrder = null;
        for (Order o : data.orders) {
            if (!o.sent && o.cell.equals(cbarcode) && cellOrder == null) cellOrder = o;
        }
        if (stage == 0 && good != null) {
            pendingLine = null;
            for (Order o : data.orders) {
                for (Line l : o.lines) {
                    if (!o.sent && pendingLine == null && l.good.equals(good.barcode) && l.placed < l.quantity) {
                        pendingOrder = o;
                        pendingLine = l;
                    }
                }
            }
            if (pendingLine == null) {
                r.message = "!!!ОТЛОЖИТЕ!! " + good.name + " не нужен ни одному заказу";
            } else if (count > pendingLine.quantity - pendingLine.placed) {
                pendingLine = null;
                return error(r, "заказу " + pendingOrder.number + " нужно меньше, чем " + count);
            } else {
                pendingCount = count;
                r.stage = 1;
                r.vidMarki = good.vidMarki;
                describe(r, pendingOrder, good.name);
                r.message = "положите " + count + " в ячейку " + pendingOrder.cell;
            }
        } else if (stage == 0 && cellOrder != null) {
            if (cellOrder.pickup && finished(cellOrder)) {
                pickupOrder = cellOrder;
                r.sendTripSamovyvoz = true;
            } else {
                Line l = lastPlaced.get(cbarcode);
                int n = l == null ? 0 : Math.min(count, l.quantity - l.placed);
                if (l != null) l.placed += n;
                describe(r, cellOrder, l == null ? "" : name(l.good));
                r.message = "добавлено " + n + " в ячейку " + cbarcode;
            }
        } else if (stage == 1 && pendingLine != null && pendingLine.good.equals(pbarcode) && cellOrder == pendingOrder) {
            pendingLine.placed += pendingCount;
            lastPlaced.put(cbarcode, pendingLine);
            r.stage = 0;
            describe(r, pendingOrder, name(pendingLine.good));
            r.message = "положено в ячейку " + cbarcode;
            pendingLine = null;
        } else if (stage == 1) {
            return error(r, pendingLine == null ? "нечего класть в ячейку " + cbarcode
                    : "не та ячейка " + cbarcode + ", нужна " + pendingOrder.cell);
        } else {
            return error(r, "неизвестный штрихкод " + cbarcode);
        }
        return r;
    }

    private Reply error(Reply r, String errordesc) {
        r.error = true;
        r.errordesc = errordesc;
        return r;
    }

    private void describe(Reply r, Order o, String currgood) {
        int placed = 0, quantity = 0;
        for (Line l : o.lines) {
            r.goodlist.add(name(l.good) + ": " + l.placed + " из " + l.quantity);
            placed += l.placed;
            quantity += l.quantity;
        }
        r.currgood = currgood;
        r.cell = o.cell;
        r.order_num = Integer.toString(o.number);
        r.info = "заказ " + o.number + ": положено " + placed + " из " + quantity;
    }

    private Good good(String barcode) {
        for (Good g : data.goods) {
            if (g.barcode.equals(barcode)) return g;
        }
        return null;
    }

    private String name(String barcode) {
        Good g = good(barcode);
        return g == null ? barcode : g.name;
    }

    private static boolean finished(Order o) {
        for (Line l : o.lines) {
            if (l.placed < l.quantity) return false;
        }
        return true;
    }
}
