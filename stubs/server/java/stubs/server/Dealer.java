/*
 * Stand-in for the dealer's HTTPS API (part of the replacement server): the endpoints the app calls,
 * answered from the Catalog and from the in-memory state (accounts, tokens, car parks, and the
 * bookings, enquiries, messages and trade-in offers sent in).
 */
package stubs.server;

import static stubs.server.DealerServer.blank;
import static stubs.server.DealerServer.fail;
import static stubs.server.DealerServer.i;
import static stubs.server.DealerServer.ok;
import static stubs.server.DealerServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Dealer {

    /** The app's message time stamp: device-local time with a literal Z. */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /** An account; its car park outlives its tokens. */
    private static final class User {
        String email;
        String firstName;
        String lastName;
        String phone;
        String password;
        final Set<String> carPark = new LinkedHashSet<>();
    }

    private final Catalog cat;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    Dealer(Catalog catalog) {
        cat = catalog;
    }

    JsonElement answer(DealerServer.Call c) {
        JsonObject m = cat.market(c.country());
        JsonObject b = c.body();
        return switch (c.method() + " " + c.path()) {
            case "GET /stocks" -> stocks();
            case "GET /lang" -> cat.lang(m);
            case "GET /search/search-params" -> cat.searchParams(m);
            case "GET /search/segments" -> segments(m);
            case "POST /search/parametric-count" -> wrap("count", new JsonPrimitive(
                    cat.find(b == null ? null : b.getAsJsonObject("params"), m).size()));
            case "POST /search/parametric-search" -> search(b, m);
            case "POST /carpark/update" -> carPark(c.token(), b);
            case "GET /carpark/carpark" -> carPark(c.token(), null);
            case "POST /car/lease-payment" -> leasePayment(b, m);
            case "POST /car/lease-calc" -> keep("lease-calc", b, carIdOk(b), true, "userName", "phone", "email");
            case "POST /car/book-car" -> keep("book-car", b, carIdOk(b), true, "userName", "phone", "email");
            case "POST /aaa/message" -> keep("message", b, true, false, "userName", "phone", "email", "message");
            case "GET /repurchase/brands-parameters" -> repurchaseBrands();
            case "GET /repurchase/models" -> repurchaseModels(c.query().get("brand"));
            case "POST /repurchase/add-item" -> addItem(b);
            case "GET /aaa/get-shops" -> shops(m);
            case "GET /aaa/contacts" -> contact(m);
            case "GET /action/actions" -> actions();
            case "POST /user/register" -> register(b);
            case "POST /user/login" -> login(b);
            case "GET /user" -> profile(auth(c.token()), c.token());
            case "POST /user" -> update(auth(c.token()), b);
            case "POST /user/pass" -> password(auth(c.token()), b);
            case "POST /user/forgot" -> forgot(b);
            case "GET /user/logout" -> logout(c.token());
            case "POST /user/messages" -> messages(b);
            default -> throw new DealerServer.ApiError(404, 404, "No endpoint " + c.method() + " " + c.path());
        };
    }

    /** {key: value} */
    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject need(JsonObject body) {
        if (body == null) {
            throw new DealerServer.ApiError(400, 1, "A JSON body is required");
        }
        return body;
    }

    // --------------------------------------------------------------
    // CATALOG
    // --------------------------------------------------------------

    private JsonObject stocks() {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.markets) {
            JsonObject stock = new JsonObject();
            for (String key : new String[] {"countryID", "countryName", "currencyID", "currencyName", "phone"}) {
                stock.add(key, e.getAsJsonObject().get(key));
            }
            list.add(stock);
        }
        return wrap("stocks", list);
    }

    /** A bare array of Segment, each with the live count of its params. */
    private JsonArray segments(JsonObject m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.segments) {
            JsonObject seg = e.getAsJsonObject().deepCopy();
            seg.addProperty("imageAndroid", Catalog.IMG + "segment=" + s(seg, "id"));
            seg.addProperty("imageIOS", Catalog.IMG + "segment=" + s(seg, "id"));
            seg.addProperty("count", String.valueOf(cat.find(seg.getAsJsonObject("params"), m).size()));
            list.add(seg);
        }
        return list;
    }


    private JsonObject search(JsonObject b, JsonObject m) {
        need(b);
        List<JsonObject> found = cat.find(b.getAsJsonObject("params"), m);
        found.sort(Catalog.order(i(b, "sort")));
        int skip = Math.max(0, i(b, "skip"));
        int take = i(b, "take") > 0 ? i(b, "take") : found.size();
        JsonArray results = new JsonArray();
        found.stream().skip(skip).limit(take).forEach(results::add);
        return wrap("results", results);
    }

    private JsonObject leasePayment(JsonObject b, JsonObject m) {
        JsonObject car = cat.car(s(need(b), "carID"));
        if (car == null) {
            throw new DealerServer.ApiError(404, 2, "No car " + s(b, "carID"));
        }
        int payment = Catalog.payment(car, m, i(b, "deposit"), i(b, "paymentCount"));
        return wrap("payment", new JsonPrimitive(payment));
    }

    private JsonObject shops(JsonObject m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.shops) {
            JsonObject shop = e.getAsJsonObject().deepCopy();
            if (shop.remove("country").getAsString().equals(s(m, "countryID"))) {
                list.add(shop);
            }
        }
        return wrap("shops", list);
    }

    private JsonObject contact(JsonObject m) {
        JsonObject contact = cat.contacts.getAsJsonObject(s(m, "countryID"));
        return contact != null ? contact : cat.contacts.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    private JsonObject actions() {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.actions) {
            JsonObject action = e.getAsJsonObject().deepCopy();
            String img = Catalog.IMG + "action=" + s(action, "actionID");
            action.addProperty("image", img);
            action.addProperty("bannerImageAndroid", img + "&banner=android");
            action.addProperty("bannerImageIOS", img + "&banner=ios");
            list.add(action);
        }
        return wrap("actions", list);
    }

    // --------------------------------------------------------------
    // TRADE-IN
    // --------------------------------------------------------------

    private JsonObject repurchaseBrands() {
        JsonObject o = cat.repurchase.deepCopy();
        o.getAsJsonArray("brands").forEach(brand -> brand.getAsJsonObject().remove("models"));
        o.addProperty("maxYear", Year.now().getValue());
        return o;
    }

    private JsonObject repurchaseModels(String brandId) {
        if (blank(brandId)) {
            throw new DealerServer.ApiError(400, 1, "The brand parameter is required");
        }
        JsonObject brand = Catalog.entry(cat.repurchase.getAsJsonArray("brands"), brandId);
        if (brand == null) {
            throw new DealerServer.ApiError(404, 2, "No brand " + brandId);
        }
        return wrap("models", brand.getAsJsonArray("models"));
    }

    private JsonObject addItem(JsonObject b) {
        JsonObject item = need(b).getAsJsonObject("item");
        JsonObject r = cat.repurchase;
        JsonObject brand = item == null ? null : Catalog.entry(r.getAsJsonArray("brands"), s(item, "brand"));
        if (brand == null) {
            return fail(1, "Choose a brand");
        }
        JsonArray models = brand.getAsJsonArray("models");
        boolean modelOk = models.isEmpty() ? i(item, "model") == -1
                : Catalog.entry(models, s(item, "model")) != null;
        int year = i(item, "year");
        if (!modelOk || year < i(r, "minYear") || year > Year.now().getValue()
                || Catalog.entry(r.getAsJsonArray("fuel"), s(item, "fuel")) == null
                || Catalog.entry(r.getAsJsonArray("mileage"), s(item, "mileage")) == null
                || Catalog.entry(r.getAsJsonArray("coachwork"), s(item, "coachwork")) == null
                || i(item, "price") <= 0) {
            return fail(1, "Fill in the model, year, fuel, mileage, body type and price of the car");
        }
        return keep("trade-in", item, true, true, "name", "phone", "email");
    }

    // --------------------------------------------------------------
    // RECEIVED FORMS
    // --------------------------------------------------------------

    private boolean carIdOk(JsonObject b) {
        return cat.car(s(need(b), "carID")) != null;
    }

    /**
     * Stores a booking, enquiry, message or trade-in offer when the car is known, the required
     * fields are filled and (where the form has the field) personal_agree is 1.
     */
    private JsonObject keep(String kind, JsonObject b, boolean carOk, boolean consent, String... required) {
        need(b);
        if (!carOk) {
            return fail(2, "No car " + s(b, "carID"));
        }
        for (String key : required) {
            if (blank(s(b, key))) {
                return fail(1, "The field " + key + " is required");
            }
        }
        if (consent && i(b, "personal_agree") != 1) {
            return fail(1, "Consent to the processing of personal data is required");
        }
        JsonObject copy = b.deepCopy();
        copy.addProperty("received", Instant.now().toString());
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(copy);
        System.out.println("received " + kind + ": " + copy);
        return ok();
    }

    // --------------------------------------------------------------
    // ACCOUNTS
    // --------------------------------------------------------------

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private User auth(String token) {
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw new DealerServer.ApiError(401, 8, "You are not logged in");
        }
        return user;
    }

    private static JsonObject profile(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("phone", u.phone);
        o.addProperty("token", token);
        return o;
    }

    private JsonObject register(JsonObject b) {
        String email = s(need(b), "email");
        if (blank(email) || !email.contains("@") || blank(s(b, "password"))) {
            return fail(1, "Enter a valid e-mail and a password");
        }
        if (i(b, "personal_agree") != 1) {
            return fail(1, "Consent to the processing of personal data is required");
        }
        if (users.containsKey(key(email))) {
            return fail(10, "An account with the e-mail " + email + " already exists");
        }
        User u = new User();
        u.email = email.trim();
        u.firstName = s(b, "firstName");
        u.lastName = s(b, "lastName");
        u.phone = s(b, "phone");
        u.password = s(b, "password");
        users.put(key(email), u);
        return ok();
    }

    private JsonObject login(JsonObject b) {
        String email = s(need(b), "email");
        User u = blank(email) ? null : users.get(key(email));
        if (u == null || !u.password.equals(s(b, "password"))) {
            return fail(9, "Wrong e-mail or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return profile(u, token);
    }

    private JsonObject update(User u, JsonObject b) {
        String email = s(need(b), "email");
        if (blank(email) || !email.contains("@")) {
            return fail(11, "Enter a valid e-mail");
        }
        User other = users.get(key(email));
        if (other != null && other != u) {
            return fail(11, "The e-mail " + email + " is used by another account");
        }
        users.remove(key(u.email));
        u.email = email.trim();
        users.put(key(email), u);
        u.firstName = s(b, "firstName");
        u.lastName = s(b, "lastName");
        u.phone = s(b, "phone");
        return ok();
    }

    private static JsonObject password(User u, JsonObject b) {
        if (!u.password.equals(s(need(b), "passwordOld"))) {
            return fail(12, "The current password is wrong");
        }
        if (blank(s(b, "password"))) {
            return fail(1, "Enter a new password");
        }
        u.password = s(b, "password");
        return ok();
    }

    private JsonObject forgot(JsonObject b) {
        String email = s(need(b), "email");
        if (blank(email) || !users.containsKey(key(email))) {
            return fail(11, "No account is registered with the e-mail " + email);
        }
        System.out.println("password reset mail sent to " + email);
        return ok();
    }

    private JsonObject logout(String token) {
        auth(token);
        tokens.remove(token);
        return ok();
    }

    /**
     * Token and body: (stored + carID) - deleteID, kept for the account. Token only: the stored ids.
     * No token: the same sum without storing it. Only ids of existing cars are kept and answered.
     */
    private JsonObject carPark(String token, JsonObject b) {
        Set<String> ids = token == null ? new LinkedHashSet<>() : auth(token).carPark;
        if (b != null) {
            if (b.has("carID")) {
                b.getAsJsonArray("carID").forEach(e -> ids.add(e.getAsString()));
            }
            if (b.has("deleteID")) {
                b.getAsJsonArray("deleteID").forEach(e -> ids.remove(e.getAsString()));
            }
        }
        ids.removeIf(id -> cat.car(id) == null);
        JsonArray results = new JsonArray();
        ids.forEach(results::add);
        return wrap("results", results);
    }

    /** The messages newest first, paged by skip/take; newMessage when created after timeStamp. */
    private JsonObject messages(JsonObject b) {
        LocalDateTime since;
        try {
            since = LocalDateTime.parse(String.valueOf(s(need(b), "timeStamp")), STAMP);
        } catch (DateTimeParseException e) {
            throw new DealerServer.ApiError(400, 1, "timeStamp must look like 2024-01-31T12:00:00.000Z");
        }
        List<JsonObject> all = new ArrayList<>();
        cat.messages.forEach(e -> all.add(e.getAsJsonObject()));
        all.sort((x, y) -> s(y, "created").compareTo(s(x, "created")));
        JsonArray list = new JsonArray();
        int take = i(b, "take") > 0 ? i(b, "take") : all.size();
        all.stream().skip(Math.max(0, i(b, "skip"))).limit(take).forEach(e -> {
            JsonObject msg = new JsonObject();
            msg.add("title", e.get("title"));
            msg.add("description", e.get("description"));
            msg.addProperty("newMessage", LocalDateTime.parse(s(e, "created"), STAMP).isAfter(since));
            list.add(msg);
        });
        return wrap("messages", list);
    }
}
