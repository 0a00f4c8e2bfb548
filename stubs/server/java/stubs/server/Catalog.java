/*
 * Stand-in for the dealer's HTTPS API (part of the replacement server): the read-only data of
 * DATA_DIR (markets, texts, search lists, cars, shops, actions, segments) and what is computed from
 * it per market: car views, search filtering and sorting, lease payments.
 */
package stubs.server;

import static stubs.server.DealerServer.blank;
import static stubs.server.DealerServer.i;
import static stubs.server.DealerServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Loads the JSON files of a data folder once, then answers each request for a market from them.
 * Prices are converted with the market's factor, and stored cars become app-facing views whose
 * names are looked up in the search lists. Searches filter by list entry ids and sort in one of
 * seven orders, and lease instalments are an annuity at the market's yearly rate. Most failed
 * lookups give null or impose no constraint, while bad input throws DealerServer.ApiError with a
 * status code.
 */
final class Catalog {

    /** Where the app loads car, action and segment pictures from. */
    static final String IMG = "https://api.dealer.example/img/placeholder.png?";

    /** ApiSelectParams flags: 1 means the car must have this equipment. */
    private static final String[] FLAGS = {"drive4x4", "navigation", "airCondition", "autoAirCondition",
            "parkAssistant", "tempomat", "xenon", "heatedSeats", "leatherSeats", "hitch", "roofRack", "esp",
            "elSeats", "elWindows", "demo", "newcars"};

    final JsonArray markets;
    final JsonObject lang;
    final JsonObject params;
    final JsonObject features;
    final JsonArray cars;
    final JsonArray shops;
    final JsonObject contacts;
    final JsonArray actions;
    final JsonArray segments;
    final JsonObject repurchase;
    final JsonArray messages;

    Catalog(Path dir) throws IOException {
        markets = read(dir, "markets.json").getAsJsonArray();
        lang = read(dir, "lang.json").getAsJsonObject();
        params = read(dir, "search-params.json").getAsJsonObject();
        JsonObject stock = read(dir, "cars.json").getAsJsonObject();
        features = stock.getAsJsonObject("features");
        cars = stock.getAsJsonArray("cars");
        shops = read(dir, "shops.json").getAsJsonArray();
        contacts = read(dir, "contacts.json").getAsJsonObject();
        actions = read(dir, "actions.json").getAsJsonArray();
        segments = read(dir, "segments.json").getAsJsonArray();
        repurchase = read(dir, "repurchase.json").getAsJsonObject();
        messages = read(dir, "messages.json").getAsJsonArray();
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
    }

    /** The bytes of DATA_DIR/img/NAME; a 404 for a missing file or a name that leaves the folder. */
    static byte[] image(Path imgDir, String name) {
        Path file = imgDir.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(file)) {
            throw new DealerServer.ApiError(404, 404, "No image " + name);
        }
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new DealerServer.ApiError(500, 500, "Cannot read image " + name);
        }
    }

    // --------------------------------------------------------------
    // MARKETS AND LISTS
    // --------------------------------------------------------------

    /** The market named by the Uservar-Country header; the first market when absent or unknown. */
    JsonObject market(String country) {
        for (JsonElement m : markets) {
            if (m.getAsJsonObject().get("countryID").getAsString().equalsIgnoreCase(country)) {
                return m.getAsJsonObject();
            }
        }
        return markets.get(0).getAsJsonObject();
    }

    /** A CZK amount in the market's currency. */
    static int money(JsonObject market, double czk) {
        return (int) Math.round(czk * market.get("factor").getAsDouble());
    }

    /** The yearly rate of the market's financing, in percent. */
    static double rate(JsonObject market) {
        return market.get("rate").getAsDouble();
    }

    /** The entry with this id in a list, matching string ids ignoring case; null if none. */
    static JsonObject entry(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject entry(String list, int id) {
        return entry(params.getAsJsonArray(list), String.valueOf(id));
    }

    /** The search lists, with the price titles written in the market's currency. */
    JsonObject searchParams(JsonObject market) {
        JsonObject copy = params.deepCopy();
        JsonArray prices = copy.getAsJsonArray("price");
        for (int k = 0; k < prices.size(); k++) {
            JsonObject p = prices.get(k).getAsJsonObject();
            String amount = String.format(Locale.ROOT, "%,d", money(market, p.get("value").getAsDouble()))
                    .replace(',', ' ');
            p.addProperty("title", amount + (k == prices.size() - 1 ? "+ " : " ")
                    + market.get("currencyName").getAsString());
        }
        return copy;
    }

    /** The texts, with the APR of the market's financing rate. */
    JsonObject lang(JsonObject market) {
        JsonObject copy = lang.deepCopy();
        double apr = (Math.pow(1 + rate(market) / 1200, 12) - 1) * 100;
        copy.addProperty("RPSN_TEXT_VALUE", String.format(Locale.ROOT, "from %.1f %%", apr));
        return copy;
    }

    // --------------------------------------------------------------
    // CARS
    // --------------------------------------------------------------

    JsonObject car(String carId) {
        for (JsonElement e : cars) {
            if (s(e.getAsJsonObject(), "carID").equals(carId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored car as the app's SearchResultParams, priced for the market. */
    JsonObject view(JsonObject c, JsonObject market) {
        String id = s(c, "carID");
        JsonObject brand = entry("brands", i(c, "brand"));
        JsonObject v = new JsonObject();
        v.addProperty("carID", id);
        v.addProperty("brand", s(brand, "title"));
        v.addProperty("model", s(entry(brand.getAsJsonArray("models"), s(c, "model")), "title"));
        v.addProperty("coachwork", s(entry(params.getAsJsonArray("coachwork"), s(c, "coachwork")), "name"));
        for (String key : new String[] {"minMonths", "maxMonths", "minAdvance", "maxAdvance", "year",
                "performance", "mileage"}) {
            v.add(key, c.get(key));
        }
        int price = money(market, i(c, "price"));
        int net = c.get("dph").getAsBoolean()
                ? (int) Math.round(price * 100.0 / (100 + i(market, "vat"))) : price;
        v.addProperty("price", price);
        v.addProperty("priceWithoutVAT", net);
        v.addProperty("priceVAT", net);
        v.addProperty("leasingPrice", money(market, i(c, "leasingPrice")));
        v.addProperty("engine", s(c, "engine"));
        v.addProperty("category", entry("category", i(c, "category")).get("used").getAsBoolean()
                ? "0" : s(c, "category"));
        v.addProperty("gearbox", s(entry(params.getAsJsonArray("gearbox"), s(c, "gearbox")), "name"));
        v.addProperty("fuel", s(entry("fuel", i(c, "fuel")), "name"));
        v.add("dph", c.get("dph"));
        v.addProperty("drive4x4", has(c, "drive4x4") ? 1 : 0);
        v.addProperty("color", s(entry("color", i(c, "color")), "name"));
        v.addProperty("stk", s(c, "stk"));
        v.addProperty("description", s(c, "description"));
        v.addProperty("thumbnail", IMG + "car=" + id + "&size=thumb");
        JsonArray images = new JsonArray();
        for (int n = 1; n <= i(c, "images"); n++) {
            images.add(IMG + "car=" + id + "&n=" + n);
        }
        v.add("image", images);
        v.addProperty("url", "https://www.dealer.example/car/" + id);
        List<String> names = new ArrayList<>();
        JsonArray compare = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("equipment")) {
            String name = s(features, e.getAsString());
            if (name != null) {
                names.add(name);
                JsonObject f = new JsonObject();
                f.addProperty("id", e.getAsString());
                f.addProperty("name", name);
                compare.add(f);
            }
        }
        v.addProperty("features", String.join(", ", names));
        v.add("regfee", c.get("regfee"));
        v.add("leasing", c.get("leasing"));
        v.add("featuresCompare", compare);
        return v;
    }

    private static boolean has(JsonObject car, String equipment) {
        for (JsonElement e : car.getAsJsonArray("equipment")) {
            if (e.getAsString().equals(equipment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The views of the cars matching ApiSelectParams (or SegmentParams) p, in data order. A
     * non-empty carID list selects exactly those cars that exist and ignores the other fields.
     */
    List<JsonObject> find(JsonObject p, JsonObject market) {
        Set<String> ids = new HashSet<>();
        if (p != null && p.has("carID") && p.get("carID").isJsonArray()) {
            p.getAsJsonArray("carID").forEach(e -> ids.add(e.getAsString()));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : cars) {
            JsonObject c = e.getAsJsonObject();
            if (ids.isEmpty() ? matches(c, p, market) : ids.contains(s(c, "carID"))) {
                found.add(view(c, market));
            }
        }
        return found;
    }

    private boolean matches(JsonObject c, JsonObject p, JsonObject market) {
        for (String key : new String[] {"brand", "model", "fuel", "color", "category"}) {
            if (i(p, key) != 0 && i(p, key) != i(c, key)) {
                return false;
            }
        }
        for (String key : new String[] {"coachwork", "gearbox"}) {
            if (!blank(s(p, key)) && !s(p, key).equalsIgnoreCase(s(c, key))) {
                return false;
            }
        }
        for (String flag : FLAGS) {
            if (i(p, flag) == 1 && !has(c, flag)) {
                return false;
            }
        }
        int price = money(market, i(c, "price"));
        return (i(p, "dph") == 0 || c.get("dph").getAsBoolean())
                && bound("year", i(p, "minYear"), i(c, "year"), false, 1)
                && bound("year", i(p, "maxYear"), i(c, "year"), true, 1)
                && bound("price", i(p, "minPrice"), price, false, market.get("factor").getAsDouble())
                && bound("price", i(p, "maxPrice"), price, true, market.get("factor").getAsDouble())
                && range("mileage", i(p, "mileage"), i(c, "mileage"))
                && range("displacement", i(p, "displacement"), i(c, "displacement"))
                && range("performance", i(p, "performance"), i(c, "performance"))
                && equal("seats", i(p, "seats"), i(c, "seats"))
                && equal("doors", i(p, "doors"), i(c, "doors"));
    }

    /** A year or price bound by entry id; the last entry as an upper bound means no bound. */
    private boolean bound(String list, int id, int value, boolean upper, double factor) {
        JsonObject e = entry(list, id);
        JsonArray all = params.getAsJsonArray(list);
        if (e == null || upper && e.equals(all.get(all.size() - 1))) {
            return true;
        }
        long limit = Math.round(e.get("value").getAsDouble() * factor);
        return upper ? value <= limit : value >= limit;
    }

    /** A mileage, displacement or performance entry: its optional "min" and "max", inclusive. */
    private boolean range(String list, int id, int value) {
        JsonObject e = entry(list, id);
        return e == null || (!e.has("min") || value >= i(e, "min")) && (!e.has("max") || value <= i(e, "max"));
    }

    private boolean equal(String list, int id, int value) {
        JsonObject e = entry(list, id);
        return e == null || i(e, "value") == value;
    }

    /** The order of sort id: 0 data order, 1..6 as the app's car-park sorts. */
    static Comparator<JsonObject> order(int sort) {
        Comparator<JsonObject> primary = Comparator.comparingInt(
                v -> Math.min(i(v, "price"), i(v, "leasingPrice")));
        return switch (sort) {
            case 0 -> (a, b) -> 0;
            case 1 -> primary.reversed();
            case 2 -> primary;
            case 3 -> Comparator.comparingInt((JsonObject v) -> i(v, "year")).reversed();
            case 4 -> Comparator.comparingInt(v -> i(v, "mileage"));
            case 5 -> Comparator.comparingInt((JsonObject v) -> i(v, "performance")).reversed();
            case 6 -> Comparator.comparingInt((JsonObject v) -> i(v, "price")).reversed();
            default -> throw new DealerServer.ApiError(400, 1, "Unknown sort " + sort);
        };
    }

    /**
     * The monthly instalment: the leasing price less the deposit, as an annuity at the market's
     * yearly rate over the given months.
     */
    static int payment(JsonObject c, JsonObject market, int deposit, int months) {
        if (deposit < i(c, "minAdvance") || deposit > i(c, "maxAdvance")) {
            throw new DealerServer.ApiError(400, 1, "The deposit must be between " + i(c, "minAdvance")
                    + " and " + i(c, "maxAdvance") + " %");
        }
        if (months < i(c, "minMonths") || months > i(c, "maxMonths")) {
            throw new DealerServer.ApiError(400, 1, "The number of payments must be between "
                    + i(c, "minMonths") + " and " + i(c, "maxMonths"));
        }
        double financed = money(market, i(c, "leasingPrice")) * (100 - deposit) / 100.0;
        double r = rate(market) / 1200;
        return (int) Math.round(r == 0 ? financed / months : financed * r / (1 - Math.pow(1 + r, -months)));
    }
}
