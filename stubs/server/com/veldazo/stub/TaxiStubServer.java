// Stand-in for the app's two outside servers (the taxi server's /api/ and the Yandex-style geocoder's /1.x/), run in-process by tests and the start.
package com.veldazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The taxi API (JSON in, JSON out) and the geocoder on one loopback port, with the city, drivers and
 * addresses of {@code /stub-data.json} and the pictures of {@code /images/} (class path).
 * Accounts and orders live in memory until {@link #reset()}.
 */
public final class TaxiStubServer {

    private static final int SUBMITTED = 1, RESERVED = 2, AGREE = 3, ARRIVED = 4, IN_PROGRESS = 5,
            COMPLETED = 6, CANCELED = 7, REJECTED = 8, DRIVER_POSSIBLE_OFFLINE = 9;
    private static final int FREE = 1, BUSY = 2;
    private static final int INVALID_TICKET = 1, EMPTY_PHONE = 2, ILLEGAL_OPERATION = 3,
            LAST_ORDER_HAS_NOT_BEEN_COMPLETED = 4, ORDER_TIME_EXPIRED = 5, ORDER_NOT_FOUND = 6,
            BENEFIT_ALREADY_USED = 7, NO_ROUTE = 8;
    private static final double NEAR_METRES = 3000;
    private static final double METRES_PER_MINUTE = 30000 / 60.0;
    private static final int DEFAULT_VALID_SECS = 120;

    private static TaxiStubServer sInstance;

    private final HttpServer mServer;
    private final String mBase;
    private JsonObject mCity;
    private JsonArray mAddresses;
    private final Map<Integer, JsonObject> mDrivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> mAccounts = new HashMap<>();
    private final Map<String, String> mPhoneByTicket = new HashMap<>();
    private final Map<Integer, Order> mOrders = new HashMap<>();
    private final Map<String, Integer> mLatestOrder = new HashMap<>();
    private int mNextAccountId = 1001;
    private int mNextOrderId = 1;

    /** An order as the server keeps it; the wire shapes are built from it. */
    private static final class Order {
        int id;
        String phone;
        int status;
        int prevStatus;
        JsonObject from;
        JsonObject where;
        Integer driverId;
        Integer reason;
        Double cost;
        String arriveIn;
        long reservedAt;
        int validSecs;
        String feedback;
    }

    /** Thrown for a request the server cannot read: answered with HTTP 400. */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private TaxiStubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::serve);
        loadData();
        // Started from a daemon thread, the server's dispatcher thread (which also runs the handler) is a
        // daemon too: it never keeps the JVM alive.
        Thread starter = new Thread(mServer::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once per class loader and points the app's settings at it. */
    public static synchronized TaxiStubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new TaxiStubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("taxi.server.url", sInstance.mBase + "/api/");
        System.setProperty("taxi.geocoder.url", sInstance.mBase + "/1.x/");
        return sInstance;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Forgets accounts and orders and reloads the data file (drivers get their first status back). */
    public synchronized void reset() {
        mAccounts.clear();
        mPhoneByTicket.clear();
        mOrders.clear();
        mLatestOrder.clear();
        loadData();
    }

    /** A copy of the account: profile, ticket (string), gcmToken, benefits, promoCode; null if none. */
    public synchronized JsonObject account(String phone) {
        JsonObject account = mAccounts.get(phone);
        return account == null ? null : account.deepCopy();
    }

    /** The order as CheckCurrentOrder shows it, plus the account's phone and the stored feedback; null if none. */
    public synchronized JsonObject order(int id) {
        Order order = mOrders.get(id);
        if (order == null) {
            return null;
        }
        JsonObject copy = orderJson(order, true);
        copy.addProperty("phone", order.phone);
        copy.addProperty("feedback", order.feedback);
        return copy;
    }

    public synchronized Integer latestOrderId(String phone) {
        return mLatestOrder.get(phone);
    }

    private void loadData() {
        InputStream in = TaxiStubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) {
            throw new IllegalStateException("stub-data.json is not on the class path");
        }
        JsonObject data;
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        mCity = data.getAsJsonObject("city");
        mAddresses = data.getAsJsonArray("addresses");
        mDrivers.clear();
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            mDrivers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/api/")) {
                String name = path.substring("/api/".length());
                if (!isApi(name)) {
                    send(exchange, 404, "text/plain", bytes("not found"));
                    return;
                }
                if (!method.equals("UpdateProfile".equals(name) ? "PUT" : "POST")) {
                    send(exchange, 405, "text/plain", bytes("method not allowed"));
                    return;
                }
                JsonObject request = parseBody(exchange.getRequestBody());
                JsonObject reply;
                synchronized (this) {
                    reply = api(name, request);
                }
                send(exchange, 200, "application/json; charset=utf-8", bytes(reply.toString()));
            } else if ((path.equals("/1.x/") || path.equals("/1.x")) && "GET".equals(method)) {
                JsonObject reply;
                synchronized (this) {
                    reply = geocode(query(exchange.getRequestURI().getRawQuery()));
                }
                send(exchange, 200, "application/json; charset=utf-8", bytes(reply.toString()));
            } else if (path.startsWith("/images/") && path.matches("/images/[A-Za-z0-9_-]+\\.png")
                    && "GET".equals(method)) {
                InputStream in = TaxiStubServer.class.getResourceAsStream(path);
                if (in == null) {
                    send(exchange, 404, "text/plain", bytes("not found"));
                } else {
                    send(exchange, 200, "image/png", readAll(in));
                }
            } else {
                send(exchange, 404, "text/plain", bytes("not found"));
            }
        } catch (BadRequest | JsonParseException | IllegalStateException | ClassCastException
                | UnsupportedOperationException | NumberFormatException e) {
            send(exchange, 400, "text/plain", bytes("bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", bytes("error: " + e));
        }
    }

    private static boolean isApi(String name) {
        return Arrays.asList("Restore", "RegisterDevice", "Calculate", "CreateOrder", "CheckCurrentOrder",
                "ApproveOrder", "CancelOrder", "Feedback", "UpdateProfile", "Benefit", "Driver").contains(name);
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        String text = new String(readAll(in), StandardCharsets.UTF_8);
        JsonElement body = JsonParser.parseString(text);
        if (!body.isJsonObject()) {
            throw new BadRequest("the body is not a JSON object");
        }
        return body.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- taxi API

    private JsonObject api(String name, JsonObject request) {
        if ("Restore".equals(name)) {
            return restore(request);
        }
        if ("Driver".equals(name)) {
            return driver(request);
        }
        JsonObject token = object(request, "token");
        String ticket = "Calculate".equals(name) ? string(request, "ticket")
                : token == null ? null : string(token, "ticket");
        JsonObject account = ticket == null ? null : mAccounts.get(mPhoneByTicket.get(ticket));
        if (account == null) {
            return error(INVALID_TICKET);
        }
        String phone = string(object(account, "profile"), "phone");
        if ("RegisterDevice".equals(name)) {
            account.addProperty("gcmToken", string(request, "gcmToken"));
            return new JsonObject();
        }
        if ("Calculate".equals(name)) {
            JsonObject from = position(object(request, "from"));
            JsonObject to = position(object(request, "to"));
            if (from == null || to == null) {
                return error(NO_ROUTE);
            }
            JsonObject reply = new JsonObject();
            reply.add("routing", routing(from, to));
            return reply;
        }
        if ("CreateOrder".equals(name)) {
            return createOrder(request, phone);
        }
        if ("UpdateProfile".equals(name)) {
            JsonObject given = object(request, "profile");
            if (given == null) {
                throw new BadRequest("no profile");
            }
            JsonObject profile = object(account, "profile");
            for (String field : new String[] {"name", "surname", "lastName"}) {
                String value = string(given, field);
                profile.addProperty(field, value == null ? "" : value);
            }
            return new JsonObject();
        }
        if ("Benefit".equals(name)) {
            String network = string(request, "socialNetwork");
            String flag = "fb".equals(network) ? "facebook" : "vk".equals(network) ? "vk"
                    : "ok".equals(network) ? "ok" : null;
            if (flag == null) {
                throw new BadRequest("unknown socialNetwork " + network);
            }
            JsonObject benefits = object(account, "benefits");
            if (!benefits.get(flag).getAsBoolean()) {
                return error(BENEFIT_ALREADY_USED);
            }
            benefits.addProperty(flag, false);
            return new JsonObject();
        }
        if ("Feedback".equals(name)) {
            Number orderId = number(request, "orderId");
            Order order = orderId == null ? null : mOrders.get(orderId.intValue());
            if (order == null || !order.phone.equals(phone)) {
                return error(ORDER_NOT_FOUND);
            }
            order.feedback = string(request, "message");
            return new JsonObject();
        }
        Order order = latestOrder(phone);
        if (order == null) {
            return error(ORDER_NOT_FOUND);
        }
        if ("CheckCurrentOrder".equals(name)) {
            JsonObject reply = new JsonObject();
            reply.add("order", orderJson(order, true));
            return reply;
        }
        if ("ApproveOrder".equals(name)) {
            if (order.status != RESERVED) {
                return illegal(order);
            }
            if (System.currentTimeMillis() - order.reservedAt >= order.validSecs * 1000L) {
                moveTo(order, CANCELED);
                return error(ORDER_TIME_EXPIRED);
            }
            order.status = AGREE;
            return new JsonObject();
        }
        // CancelOrder
        if (order.status != SUBMITTED && order.status != RESERVED && order.status != AGREE
                && order.status != DRIVER_POSSIBLE_OFFLINE) {
            return illegal(order);
        }
        moveTo(order, CANCELED);
        return new JsonObject();
    }

    private JsonObject restore(JsonObject request) {
        JsonObject account;
        JsonObject token = object(request, "token");
        if (token != null) {
            String ticket = string(token, "ticket");
            account = ticket == null ? null : mAccounts.get(mPhoneByTicket.get(ticket));
            if (account == null) {
                return error(INVALID_TICKET);
            }
        } else {
            String phone = string(request, "phone");
            if (phone == null || phone.trim().isEmpty()) {
                return error(EMPTY_PHONE);
            }
            phone = phone.trim();
            account = mAccounts.get(phone);
            if (account == null) {
                account = newAccount(phone);
            }
        }
        String promoCode = string(request, "promoCode");
        if (promoCode != null && !promoCode.trim().isEmpty()) {
            account.addProperty("promoCode", promoCode.trim());
        }
        JsonObject profile = object(account, "profile");
        JsonObject reply = new JsonObject();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket", string(account, "ticket"));
        reply.add("ticket", ticket);
        reply.add("profile", profile.deepCopy());
        reply.add("city", mCity.deepCopy());
        JsonArray drivers = new JsonArray();
        for (JsonObject driver : mDrivers.values()) {
            drivers.add(driverJson(driver, object(profile, "position")));
        }
        reply.add("drivers", drivers);
        reply.add("benefits", object(account, "benefits").deepCopy());
        Order order = latestOrder(string(profile, "phone"));
        if (order != null && isOpen(order)) {
            reply.add("order", orderJson(order, true));
        }
        return reply;
    }

    private JsonObject newAccount(String phone) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", mNextAccountId++);
        profile.addProperty("name", "");
        profile.addProperty("surname", "");
        profile.addProperty("lastName", "");
        profile.addProperty("phone", phone);
        profile.add("position", object(mCity, "center").deepCopy());
        JsonObject benefits = new JsonObject();
        benefits.addProperty("facebook", true);
        benefits.addProperty("vk", true);
        benefits.addProperty("ok", true);
        JsonObject account = new JsonObject();
        String ticket = UUID.randomUUID().toString();
        account.add("profile", profile);
        account.addProperty("ticket", ticket);
        account.add("benefits", benefits);
        mAccounts.put(phone, account);
        mPhoneByTicket.put(ticket, phone);
        return account;
    }

    private JsonObject createOrder(JsonObject request, String phone) {
        Order last = latestOrder(phone);
        if (last != null && isOpen(last)) {
            return error(LAST_ORDER_HAS_NOT_BEEN_COMPLETED);
        }
        JsonObject from = object(request, "from");
        JsonObject to = object(request, "to");
        if (position(from) == null) {
            return error(NO_ROUTE);
        }
        JsonObject taxist = object(request, "taxist");
        Order order = new Order();
        order.id = mNextOrderId++;
        order.phone = phone;
        order.status = SUBMITTED;
        order.from = from;
        order.where = to;
        if (taxist != null && taxist.has("id") && mDrivers.containsKey(taxist.get("id").getAsInt())) {
            order.driverId = taxist.get("id").getAsInt();
        }
        mOrders.put(order.id, order);
        mLatestOrder.put(phone, order.id);
        int cars = 0;
        for (JsonObject driver : mDrivers.values()) {
            if (number(driver, "status").intValue() == FREE
                    && distance(object(driver, "position"), position(from)) <= NEAR_METRES) {
                cars++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("order", orderJson(order, false));
        if (position(to) != null) {
            reply.add("routing", routing(position(from), position(to)));
        }
        reply.addProperty("carsCount", cars);
        return reply;
    }

    /** What a driver's app does to an order: reserve, arrive, start, complete, reject, offline. */
    private JsonObject driver(JsonObject request) {
        Number orderId = number(request, "orderId");
        String action = string(request, "action");
        if (orderId == null || action == null) {
            throw new BadRequest("orderId and action are required");
        }
        Order order = mOrders.get(orderId.intValue());
        if (order == null) {
            return error(ORDER_NOT_FOUND);
        }
        // A driver who was possibly offline goes on from where the order stood before.
        int current = order.status == DRIVER_POSSIBLE_OFFLINE ? order.prevStatus : order.status;
        if ("reserve".equals(action)) {
            Number driverId = number(request, "driverId");
            JsonObject driver;
            if (driverId != null) {
                driver = mDrivers.get(driverId.intValue());
                if (driver == null) {
                    throw new BadRequest("unknown driver " + driverId);
                }
            } else if (order.driverId != null) {
                driver = mDrivers.get(order.driverId);
            } else {
                driver = nearestFreeDriver(position(order.from));
            }
            if (order.status != SUBMITTED || driver == null || number(driver, "status").intValue() != FREE) {
                return illegal(order);
            }
            Number validSecs = number(request, "validSecs");
            int minutes = (int) Math.ceil(distance(object(driver, "position"), position(order.from)) / METRES_PER_MINUTE);
            order.driverId = number(driver, "id").intValue();
            order.arriveIn = Math.max(1, minutes) + " min";
            order.reservedAt = System.currentTimeMillis();
            order.validSecs = validSecs == null ? DEFAULT_VALID_SECS : validSecs.intValue();
            order.status = RESERVED;
            driver.addProperty("status", BUSY);
        } else if ("arrive".equals(action)) {
            if (current != RESERVED && current != AGREE) {
                return illegal(order);
            }
            order.status = ARRIVED;
        } else if ("start".equals(action)) {
            if (current != ARRIVED) {
                return illegal(order);
            }
            order.status = IN_PROGRESS;
        } else if ("complete".equals(action)) {
            if (current != IN_PROGRESS) {
                return illegal(order);
            }
            Number cost = number(request, "cost");
            JsonObject where = position(order.where);
            order.cost = cost != null ? cost.doubleValue()
                    : cost(where == null ? 0 : distance(position(order.from), where));
            moveTo(order, COMPLETED);
        } else if ("reject".equals(action)) {
            if (current == SUBMITTED || current == RESERVED || current == AGREE || current == ARRIVED) {
                Number reason = number(request, "reason");
                order.reason = reason == null ? null : reason.intValue();
                moveTo(order, REJECTED);
            } else {
                return illegal(order);
            }
        } else if ("offline".equals(action)) {
            if (order.status < RESERVED || order.status > IN_PROGRESS) {
                return illegal(order);
            }
            order.prevStatus = order.status;
            order.status = DRIVER_POSSIBLE_OFFLINE;
        } else {
            throw new BadRequest("unknown action " + action);
        }
        return new JsonObject();
    }

    /** Ends an order; a driver it had reserved becomes FREE again. */
    private void moveTo(Order order, int status) {
        boolean holdsDriver = order.status >= RESERVED && order.status <= IN_PROGRESS
                || order.status == DRIVER_POSSIBLE_OFFLINE;
        if (holdsDriver && order.driverId != null) {
            mDrivers.get(order.driverId).addProperty("status", FREE);
        }
        order.status = status;
    }

    private JsonObject nearestFreeDriver(JsonObject position) {
        JsonObject nearest = null;
        for (JsonObject driver : mDrivers.values()) {
            if (number(driver, "status").intValue() == FREE && (nearest == null
                    || distance(object(driver, "position"), position) < distance(object(nearest, "position"), position))) {
                nearest = driver;
            }
        }
        return nearest;
    }

    private Order latestOrder(String phone) {
        Integer id = mLatestOrder.get(phone);
        return id == null ? null : mOrders.get(id);
    }

    private static boolean isOpen(Order order) {
        return order.status != COMPLETED && order.status != CANCELED && order.status != REJECTED;
    }

    /** Order on the wire; {@code full} gives the DriverAcceptedOrder shape (customer, reason, cost, arriveIn). */
    private JsonObject orderJson(Order order, boolean full) {
        JsonObject customer = object(mAccounts.get(order.phone), "profile");
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("status", order.status);
        json.add("from", order.from == null ? null : order.from.deepCopy());
        json.add("where", order.where == null ? null : order.where.deepCopy());
        if (order.driverId != null) {
            json.add("taxist", driverJson(mDrivers.get(order.driverId), object(customer, "position")));
        }
        if (full) {
            json.add("customer", customer.deepCopy());
            json.addProperty("reason", order.reason);
            json.addProperty("cost", order.cost);
            json.addProperty("arriveIn", order.arriveIn);
        }
        return json;
    }

    /** A driver's Profile: absolute image URLs, inDistance = within 3 km of {@code clientPosition}. */
    private JsonObject driverJson(JsonObject driver, JsonObject clientPosition) {
        JsonObject json = new JsonObject();
        for (String field : new String[] {"id", "name", "surname", "lastName", "phone", "status"}) {
            json.add(field, driver.get(field));
        }
        json.addProperty("inDistance", distance(object(driver, "position"), clientPosition) <= NEAR_METRES);
        json.add("position", object(driver, "position").deepCopy());
        JsonObject carData = object(driver, "car");
        JsonObject car = new JsonObject();
        for (String field : new String[] {"model", "color", "number"}) {
            car.add(field, carData.get(field));
        }
        car.add("images", images(string(carData, "image")));
        json.add("car", car);
        json.add("images", images(string(driver, "image")));
        return json;
    }

    private JsonArray images(String file) {
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("url", mBase + "/images/" + file);
        images.add(image);
        return images;
    }

    private JsonObject routing(JsonObject from, JsonObject to) {
        double metres = distance(from, to);
        JsonObject routing = new JsonObject();
        routing.addProperty("totalDistance", metres);
        routing.addProperty("totalCost", cost(metres));
        JsonArray points = new JsonArray();
        points.add(from.deepCopy());
        points.add(to.deepCopy());
        routing.add("points", points);
        return routing;
    }

    /** The city's tariff: reservation + perKm * km, rounded to 2 decimals. */
    private double cost(double metres) {
        JsonObject tarif = object(mCity, "tarif");
        double cost = number(tarif, "reservation").doubleValue() + number(tarif, "perKm").doubleValue() * metres / 1000;
        return Math.round(cost * 100) / 100.0;
    }

    private static JsonObject error(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        return reply;
    }

    private static JsonObject illegal(Order order) {
        JsonObject reply = error(ILLEGAL_OPERATION);
        reply.addProperty("orderStatus", order.status);
        return reply;
    }

    // ---------------------------------------------------------------- geocoder

    /** Text search (every word, inside ll±spn/2 when given) or, for "lon,lat", the nearest addresses first. */
    private JsonObject geocode(Map<String, String> params) {
        // Only geocode, results, ll and spn are read, and the reply is always JSON. The public
        // Yandex geocoder instead answers in XML unless format=json is sent, and it also reads
        // parameters such as apikey, lang, kind and rspn, which this stub ignores.
        String text = params.get("geocode");
        if (text == null || text.trim().isEmpty()) {
            throw new BadRequest("geocode is required");
        }
        int results = params.containsKey("results") ? Integer.parseInt(params.get("results").trim()) : 10;
        List<JsonObject> found = new ArrayList<>();
        double[] point = pair(text.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*") ? text : null);
        if (point != null) {
            final JsonObject target = latLon(point[1], point[0]);
            for (JsonElement e : mAddresses) {
                found.add(e.getAsJsonObject());
            }
            Collections.sort(found, (a, b) -> Double.compare(distance(addressPosition(a), target),
                    distance(addressPosition(b), target)));
        } else {
            double[] ll = pair(params.get("ll"));
            double[] spn = pair(params.get("spn"));
            String[] words = text.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
            for (JsonElement e : mAddresses) {
                JsonObject address = e.getAsJsonObject();
                String line = string(address, "line").toLowerCase(Locale.ROOT);
                boolean matches = true;
                for (String word : words) {
                    matches &= line.contains(word);
                }
                // Here ll and spn always drop matches that lie outside the window. The public
                // geocoder uses them only to rank results, and it restricts results to the window
                // only when rspn=1 is also sent.
                if (matches && ll != null && spn != null) {
                    double lon = number(address, "lon").doubleValue();
                    double lat = number(address, "lat").doubleValue();
                    matches = Math.abs(lon - ll[0]) <= spn[0] / 2 && Math.abs(lat - ll[1]) <= spn[1] / 2;
                }
                if (matches) {
                    found.add(address);
                }
            }
        }
        JsonArray members = new JsonArray();
        for (JsonObject address : found.subList(0, Math.min(Math.max(results, 0), found.size()))) {
            JsonObject country = new JsonObject();
            country.addProperty("AddressLine", string(address, "line"));
            JsonObject details = new JsonObject();
            details.add("Country", country);
            JsonObject meta = new JsonObject();
            meta.add("AddressDetails", details);
            JsonObject metaData = new JsonObject();
            metaData.add("GeocoderMetaData", meta);
            JsonObject pos = new JsonObject();
            pos.addProperty("pos", number(address, "lon") + " " + number(address, "lat"));
            JsonObject geoObject = new JsonObject();
            geoObject.addProperty("name", string(address, "name"));
            geoObject.addProperty("description", string(address, "description"));
            geoObject.add("Point", pos);
            geoObject.add("metaDataProperty", metaData);
            JsonObject member = new JsonObject();
            member.add("GeoObject", geoObject);
            members.add(member);
        }
        // The collection holds only featureMember. The public geocoder's GeoObjectCollection also
        // has a metaDataProperty with GeocoderResponseMetaData, which gives the request and the
        // found count.
        JsonObject collection = new JsonObject();
        collection.add("featureMember", members);
        JsonObject response = new JsonObject();
        response.add("GeoObjectCollection", collection);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        return reply;
    }

    /** "x,y" as two numbers; null for null. */
    private static double[] pair(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            throw new BadRequest("expected two numbers: " + value);
        }
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject addressPosition(JsonObject address) {
        return latLon(number(address, "lat").doubleValue(), number(address, "lon").doubleValue());
    }

    // ---------------------------------------------------------------- JSON and geometry helpers

    private static JsonObject latLon(double latitude, double longitude) {
        JsonObject position = new JsonObject();
        position.addProperty("latitude", latitude);
        position.addProperty("longitude", longitude);
        return position;
    }

    /** The position of a wire Address, or null when it has none. */
    private static JsonObject position(JsonObject address) {
        JsonObject position = object(address, "position");
        return position == null || number(position, "latitude") == null || number(position, "longitude") == null
                ? null : position;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(number(a, "latitude").doubleValue());
        double lat2 = Math.toRadians(number(b, "latitude").doubleValue());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(number(b, "longitude").doubleValue() - number(a, "longitude").doubleValue());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonElement field(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsJsonObject();
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsString();
    }

    private static Number number(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsJsonPrimitive().isNumber() ? e.getAsNumber() : Double.valueOf(e.getAsString());
    }
}
