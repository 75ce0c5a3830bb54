package com.belrilio.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in: a small working replacement of the app's remote REST API (the api. and web.propertyportal.example
 * hosts), of its geocoding call and of its price-breakup PDF download, for running and testing the app on a JVM.
 * It serves the data in stubs/backend/data.json, computes every reply from the request (filters, sorts, pages,
 * prices) and keeps users, OTPs, shortlists, contacts and calling-queue entries in memory. Tests and the start
 * runner call {@link #start(int)} and point the app at {@link #url()} through the JVM property backend.url.
 */
public class Backend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] KINDS = {"schools", "hospitals", "busStations", "shoppingMalls"};
    private static final Comparator<L> RELEVANCE = Comparator.comparingInt((L l) -> (l.paid ? 2 : 0) + (l.hba ? 1 : 0)).reversed();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final List<L> listings = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, String> otps = new LinkedHashMap<>();
    private final Set<String> missedCalls = new HashSet<>();
    private final Map<String, Set<String>> shortlists = new HashMap<>();
    private final List<JsonObject> contacts = new ArrayList<>();
    private final List<JsonObject> callingQueue = new ArrayList<>();
    private final Random random = new Random();

    /** One listing of the data file with the values the filters and sorts use, and its search card. */
    private static class L {
        JsonObject raw, card;
        int id;
        String sid, city, locality, builder, landmark;
        long pmin = Long.MAX_VALUE, pmax, fmin = Long.MAX_VALUE, fmax, amin = Long.MAX_VALUE, amax, possession;
        double lat, lng, rate = Double.MAX_VALUE;
        boolean hba, paid, hide;
        Set<String> types = new HashSet<>(), beds = new LinkedHashSet<>(), collections = new HashSet<>();
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private Backend(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8)).getAsJsonObject();
        reset();
        for (JsonElement e : data.getAsJsonArray("listings")) listings.add(listing(e.getAsJsonObject()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port, or at a free one when port is 0. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets what was posted: users as in the data file, and no keys, OTPs, shortlists, contacts or queue entries. */
    public synchronized void reset() {
        users.clear();
        for (JsonElement u : data.getAsJsonArray("users")) users.put(str(u, "userId"), u.getAsJsonObject().deepCopy());
        keys.clear();
        otps.clear();
        missedCalls.clear();
        shortlists.clear();
        contacts.clear();
        callingQueue.clear();
    }

    /** The OTP last issued by /v1/otp for this mobile number and not yet used, or null. */
    public synchronized String otp(String mobile) {
        String otp = null;
        for (Map.Entry<String, String> e : otps.entrySet()) if (e.getKey().endsWith(":" + mobile)) otp = e.getValue();
        return otp;
    }

    /** Registers the missed call of this mobile number, which lets /v1/register/missedcall succeed. */
    public synchronized void missedCall(String mobile) {
        missedCalls.add(mobile);
    }

    public synchronized List<JsonObject> users() {
        return copies(users.values());
    }

    /** Every lead posted to /v1/contact: the request body plus "listing" (listing id) and "user". */
    public synchronized List<JsonObject> contacts() {
        return copies(contacts);
    }

    /** Listing ids shortlisted by the user holding this Authorization value. */
    public synchronized List<String> shortlist(String authorization) {
        return new ArrayList<>(shortlists.getOrDefault(owner(null, authorization), Collections.emptySet()));
    }

    /** Every calling-queue entry: the request body plus its "id". */
    public synchronized List<JsonObject> callingQueue() {
        return copies(callingQueue);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8), path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            for (String part : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
            synchronized (this) {
                Object r = route(ex.getRequestMethod(), path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path, q,
                        body.isBlank() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject(), ex.getRequestHeaders().getFirst("Authorization"));
                reply = r instanceof Reply ? (Reply) r : json(200, (JsonElement) r);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Object route(String method, String path, Map<String, String> q, JsonObject b, String auth) {
        if (path.startsWith("/img/")) return new Reply(200, "image/png", png(path));
        if (path.matches("/pdf/brochure-\\d+\\.pdf")) return brochure(find(path.replaceAll("\\D", "")));
        if (path.matches("/v1/builders/[^/]+/projects")) return builderProjects(path.split("/")[3], q);
        if (path.startsWith("/collection/")) return collections(path.substring("/collection/".length()));
        switch (path) {
            case "/v1/metadata":
                return success(obj("liveCities", data.get("cities"), "propertyTypes", data.get("propertyTypes"), "amenities", data.get("amenities"),
                        "banks", data.get("banks"), "countryCodes", data.get("countryCodes"), "flags", data.get("flags"), "settings", data.get("settings"),
                        "emiValues", data.get("emiValues"), "possessionDateRanges", data.get("possessionDateRanges")));
            case "/v1/metadata/mobile_compatibility":
                return success(data.get("versions"));
            case "/v1/url_data/locality_ids":
                JsonArray ids = new JsonArray();
                data.getAsJsonArray("localities").forEach(e -> ids.add(obj("localityId", in(e, "localityId"), "name", str(e, "name"), "city", str(e, "city"))));
                return success(ids);
            case "/v1/dynamic_phone_number":
                JsonObject cities = new JsonObject();
                data.getAsJsonObject("phoneNumbers").entrySet().stream().filter(e -> q.getOrDefault("city", "all").matches("(?i)all|" + e.getKey()))
                        .forEach(e -> cities.add(e.getKey(), e.getValue()));
                return success(obj("cityMap", cities));
            case "/v1/otp":
                if (or(str(b, "userMobile"), "").isEmpty()) return error(400, "userMobile is required");
                String otp = String.valueOf(1000 + random.nextInt(9000));
                otps.put(digits(str(b, "countryCode")) + ":" + str(b, "userMobile"), otp);
                return success("OTP sent to +" + digits(str(b, "countryCode")) + " " + str(b, "userMobile"));
            case "/v1/auth_token":
                JsonObject known = user(str(b, "countryCode"), str(b, "userMobile"));
                return known == null ? obj("code", 400, "error", "This number is not registered with us. Please sign up.") : signIn(known);
            case "/v1/register/otp":
                String key = digits(str(b, "countryCode")) + ":" + str(b, "userMobile");
                if (!or(str(b, "otp"), "").trim().equals(otps.get(key))) return error(401, "Invalid OTP");
                otps.remove(key);
                return signIn(register(b));
            case "/v1/register/missedcall":
                return missedCalls.contains(str(b, "userMobile")) ? signIn(register(b)) : error(401, "Missed call not received yet");
            case "/v1/user":
                JsonObject u = users.get(keys.get(auth));
                if (u == null) return error(401, "Unknown key");
                return success(obj("emailId", or(str(u, "email"), ""), "mobileNumber", str(u, "mobile"), "name", or(str(u, "name"), "")));
            case "/v1/user/shortlist":
                return shortlist(method, q, auth);
            case "/v2/exact":
            case "/v1/collection":
            case "/v1/projects/searchById":
                return exact(q, auth);
            case "/v1/recommendations/listingreco":
                return listingReco(q);
            case "/v2/listing/detailed":
                L l = find(q.get("listingId"));
                return l == null ? error(404, "No listing " + q.get("listingId")) : success(detail(l));
            case "/finalprice/unit-details":
                L listing = find(q.get("listing"));
                return listing == null ? error(404, "No listing " + q.get("listing")) : obj("data", unitDetails(listing));
            case "/finalprice":
                return finalPrice(q, false);
            case "/finalprice/download":
                return finalPrice(q, true);
            case "/v1/builders/featured":
                return featuredBuilders(q);
            case "/v2/banners":
                return obj("message", obj("featuredProjects", banner("featuredProjects", q), "topPicksProjects", banner("topPicksProjects", q)));
            case "/v1/suggest":
                return suggest(q, false);
            case "/v1/suggest/top":
                return suggest(q, true);
            case "/v1/landmarks":
                return landmarks(q);
            case "/v1/contact":
                return contact(b, auth);
            case "/v2/calling_queue":
            case "/v3/calling_queue":
                return success(queue(b));
            case "/v2/calling_queue/get_user":
                return callingQueueUser(b);
            case "/user/data":
                return preference(q);
            case "/maps/api/geocode/json":
                return geocode(q.getOrDefault("address", ""));
            default:
                return error(404, "Not found: " + path);
        }
    }

    // ---- listings and search

    private L listing(JsonObject r) {
        L l = new L();
        l.raw = r;
        l.id = in(r, "id");
        l.sid = "L" + l.id;
        JsonObject loc = byId("localities", "localityId", in(r, "locality"));
        l.city = str(loc, "city");
        l.locality = str(loc, "name");
        l.builder = str(byId("builders", "id", in(r, "builder")), "name");
        l.landmark = "Near " + loc.getAsJsonArray("shoppingMalls").get(0).getAsString() + ", " + l.locality;
        l.lat = r.get("lat").getAsDouble();
        l.lng = r.get("lng").getAsDouble();
        l.possession = LocalDate.now().plusMonths(in(r, "months")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        l.hba = in(r, "hba") == 1;
        l.paid = !or(str(r, "package"), "0").matches("0+");
        l.hide = r.has("hidePrice") && r.get("hidePrice").getAsBoolean();
        if (r.has("collections")) r.getAsJsonArray("collections").forEach(c -> l.collections.add(c.getAsString()));
        boolean plots = units(l).stream().allMatch(u -> in(u, "type") == 6);
        long mmin = Long.MAX_VALUE, mmax = 0;
        JsonArray kinds = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject u : units(l)) {
            long base = base(u), fin = lowest(l, u).get("finalPrice").getAsLong(), sqft = in(u, "type") == 6 ? in(u, "land") * 9L : in(u, "area");
            l.pmin = Math.min(l.pmin, base);
            l.pmax = Math.max(l.pmax, base);
            l.fmin = Math.min(l.fmin, fin);
            l.fmax = Math.max(l.fmax, fin);
            l.amin = Math.min(l.amin, sqft);
            l.amax = Math.max(l.amax, sqft);
            l.rate = Math.min(l.rate, in(u, "rate"));
            mmin = Math.min(mmin, plots ? in(u, "land") : in(u, "area"));
            mmax = Math.max(mmax, plots ? in(u, "land") : in(u, "area"));
            l.types.add(str(u, "type"));
            if (u.has("bhk")) l.beds.add(str(u, "bhk"));
            if (seen.add(str(u, "type") + " " + str(u, "bhk"))) kinds.add(obj("propertyType", in(u, "type"), "noOfBedrooms", str(u, "bhk")));
        }
        List<Double> beds = l.beds.stream().map(Double::valueOf).sorted().collect(Collectors.toList());
        l.card = obj("listingId", l.sid, "listingIdInt", l.id, "listingName", str(r, "name"), "builderName", l.builder, "companyIdInt", in(r, "builder"),
                "city", l.city, "locality", l.locality, "landmark", l.landmark, "url", "/pdp/" + Integer.toString(l.id, 32), "possessionDate", l.possession,
                "propertyImageReference", "/img/listing-" + l.id + "-1.png", "noOfImages", 3, "packageDisplayName", l.paid ? str(r, "package") : "",
                "isVerified", l.paid ? 1 : 0, "isHbaActive", l.hba ? 1 : 0, "hidePrice", l.hide, "showPriceBreakUp", !l.hide,
                "propertyPriceMin", l.pmin, "propertyPriceMax", l.pmax, "minFinalPrice", l.fmin, "maxFinalPrice", l.fmax, "areaMin", l.amin, "areaMax", l.amax,
                "measuringUnit", plots ? "sq yd" : "sq ft", "areaMinInMeasuringUnit", mmin, "areaMaxInMeasuringUnit", mmax,
                "propertyLatLong", l.lat + "," + l.lng, "amenities", r.get("amenities"), "listings", kinds);
        if (!beds.isEmpty()) {
            l.card.addProperty("minBhk", bhk(beds.get(0)));
            l.card.addProperty("maxBhk", bhk(beds.get(beds.size() - 1)));
        }
        return l;
    }

    private JsonObject exact(Map<String, String> q, String auth) {
        String owner = owner(q.get("userId"), auth);
        if ("CONTACTED".equals(q.get("contacted"))) {
            List<L> found = new ArrayList<>();
            for (int i = contacts.size() - 1; i >= 0; i--) {
                L l = find(str(contacts.get(i), "listing"));
                if (owner.equals(str(contacts.get(i), "user")) && !found.contains(l)) found.add(l);
            }
            return page(found, q, 20);
        }
        List<L> found = filter(q);
        String sort = q.getOrDefault("sortparam", "sort_algo_dynamic");
        switch (sort) {
            case "none":
                break;
            case "price_low_to_high":
                found.sort(Comparator.comparingLong(l -> l.pmin));
                break;
            case "price_high_to_low":
                found.sort(Comparator.comparingLong((L l) -> l.pmax).reversed());
                break;
            case "price_per_sqft_low_to_high":
                found.sort(Comparator.comparingDouble(l -> l.rate));
                break;
            case "price_per_sqft_high_to_low":
                found.sort(Comparator.comparingDouble((L l) -> l.rate).reversed());
                break;
            case "possession_date":
                found.sort(Comparator.comparingLong(l -> l.possession));
                break;
            case "reco_algo":
                L project = find(q.get("id"));
                List<L> refs = !"project".equals(q.get("type")) ? interests(owner) : project == null ? List.of() : List.of(project);
                found.removeAll(refs);
                found.sort(Comparator.comparingDouble((L l) -> -refs.stream().mapToDouble(r -> score(r, l)).max().orElse(0)).thenComparing(RELEVANCE));
                break;
            default:
                found.sort(RELEVANCE);
        }
        return page(found, q, 20);
    }

    private List<L> filter(Map<String, String> q) {
        Set<String> localities = set(q.get("localities")), builders = set(q.get("builderName")), types = set(q.get("propertyTypes")),
                beds = set(q.get("bedrooms")), ids = set(q.get("listingId")), collections = set(q.get("collections"));
        String city = q.getOrDefault("city", "").trim();
        Double priceMin = num(q.get("priceMin")), priceMax = num(q.get("priceMax")), from = num(q.get("possessionStart")), to = num(q.get("possessionEnd"));
        double[] box = null;
        if (q.get("bBoxCordinates") != null) {
            String[] c = q.get("bBoxCordinates").trim().split("[ ,]+");
            box = new double[]{Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]), Double.parseDouble(c[3])};
        }
        List<L> out = new ArrayList<>();
        for (L l : listings) {
            if ((city.isEmpty() || l.city.equalsIgnoreCase(city)) && (localities.isEmpty() || localities.contains(l.locality.toLowerCase()))
                    && (builders.isEmpty() || builders.contains(l.builder.toLowerCase())) && (types.isEmpty() || !Collections.disjoint(types, l.types))
                    && (beds.isEmpty() || beds.stream().anyMatch(b -> l.beds.stream().anyMatch(x -> b.endsWith("+")
                    ? Double.parseDouble(x) >= Double.parseDouble(b.replace("+", "")) : Double.parseDouble(x) == Double.parseDouble(b))))
                    && (ids.isEmpty() || ids.contains(l.sid.toLowerCase()) || ids.contains(String.valueOf(l.id)))
                    && (collections.isEmpty() || collections.stream().anyMatch(l.collections::contains))
                    && (priceMin == null || l.pmax >= priceMin) && (priceMax == null || l.pmin <= priceMax)
                    && (from == null || l.possession >= from) && (to == null || l.possession <= to)
                    && (box == null || l.lat >= box[0] && l.lng >= box[1] && l.lat <= box[2] && l.lng <= box[3])
                    && (!"1".equals(q.get("isHbaActive")) || l.hba) && !String.valueOf(l.id).equals(q.get("id"))) out.add(l);
        }
        return out;
    }

    private JsonObject page(List<L> found, Map<String, String> q, int limit) {
        JsonArray result = new JsonArray();
        paged(found.stream(), q, limit).forEach(l -> result.add(l.card));
        return obj("message", obj("result", result), "numFound", found.size());
    }

    /** Similarity of b to a, from -1 (nothing shared) to 1 (same city, locality, price band, bedrooms and type). */
    private static double score(L a, L b) {
        double s = -1 + (a.city.equals(b.city) ? 0.4 : 0) + (a.locality.equals(b.locality) ? 0.4 : 0) + (a.pmin <= b.pmax && b.pmin <= a.pmax ? 0.4 : 0)
                + (Collections.disjoint(a.beds, b.beds) ? 0 : 0.4) + (Collections.disjoint(a.types, b.types) ? 0 : 0.4);
        return Math.round(s * 100) / 100.0;
    }

    private Object listingReco(Map<String, String> q) {
        L base = find(q.get("listingId"));
        if (base == null) return error(404, "No listing " + q.get("listingId"));
        List<L> found = listings.stream().filter(l -> l != base && l.city.equals(base.city))
                .sorted(Comparator.comparingDouble(l -> -score(base, l))).collect(Collectors.toList());
        JsonArray result = new JsonArray();
        paged(found.stream(), q, 8).forEach(l -> {
            JsonObject card = l.card.deepCopy();
            card.getAsJsonArray("listings").forEach(k -> k.getAsJsonObject().addProperty("sortAlgoScore", score(base, l)));
            result.add(card);
        });
        return obj("message", obj("result", result), "numFound", found.size());
    }

    private Object builderProjects(String builderId, Map<String, String> q) {
        List<L> found = listings.stream().filter(l -> String.valueOf(in(l.raw, "builder")).equals(builderId)).collect(Collectors.toList());
        if (found.isEmpty()) return error(404, "No live projects");
        JsonObject page = page(found, q, 20);
        page.addProperty("numFound", String.valueOf(found.size()));
        page.addProperty("status", "SUCCESS");
        return page;
    }

    private JsonObject featuredBuilders(Map<String, String> q) {
        String city = q.getOrDefault("city", "");
        JsonArray message = new JsonArray();
        List<String> ids = byCount(listings.stream().filter(l -> city.isEmpty() || l.city.equalsIgnoreCase(city))
                .map(l -> str(l.raw, "builder")).collect(Collectors.toList()));
        paged(ids.stream(), q, 8).forEach(id -> message.add(obj("builderName", str(byId("builders", "id", Integer.parseInt(id)), "name"),
                "builderLogo", "/img/builder-" + id + ".png", "companyIdInt", Integer.parseInt(id),
                "noOfActiveListings", listings.stream().filter(l -> str(l.raw, "builder").equals(id)).count())));
        return obj("message", message);
    }

    private JsonArray banner(String kind, Map<String, String> q) {
        JsonArray out = new JsonArray();
        String city = q.getOrDefault("city", "");
        paged(each(data.getAsJsonObject("banners").getAsJsonArray(kind)).map(id -> find(id.getAsString()))
                .filter(l -> city.isEmpty() || l.city.equalsIgnoreCase(city)), q, 50).forEach(l -> out.add(l.card));
        return out;
    }

    private JsonObject collections(String city) {
        JsonArray result = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("collections")) {
            if (listings.stream().anyMatch(l -> l.city.equalsIgnoreCase(city) && l.collections.contains(str(c, "slug")))) {
                result.add(obj("name", str(c, "name"), "slug", str(c, "slug"), "imageUrl", "/img/collection-" + str(c, "slug") + ".png"));
            }
        }
        return obj("data", obj("result", result));
    }

    private JsonObject suggest(Map<String, String> q, boolean top) {
        String prefix = q.getOrDefault("prefix", "").trim().toLowerCase(), city = q.getOrDefault("city", "").trim();
        List<L> inCity = listings.stream().filter(l -> city.isEmpty() || l.city.equalsIgnoreCase(city)).collect(Collectors.toList());
        java.util.function.Predicate<String> match = name -> top || name.toLowerCase().startsWith(prefix) || name.toLowerCase().contains(" " + prefix);
        JsonArray localities = new JsonArray(), builders = new JsonArray(), projects = new JsonArray(), cities = new JsonArray();
        List<String> names = top ? byCount(inCity.stream().map(l -> l.locality).collect(Collectors.toList()))
                : each(data.getAsJsonArray("localities")).filter(e -> city.isEmpty() || str(e, "city").equalsIgnoreCase(city))
                .map(e -> str(e, "name")).collect(Collectors.toList());
        names.stream().filter(match).limit(top ? 5 : 10).forEach(n -> {
            String c = str(each(data.getAsJsonArray("localities")).filter(e -> str(e, "name").equals(n)).findFirst().get(), "city");
            localities.add(obj("queryableName", n, "childLocalities", each(data.getAsJsonArray("localities"))
                    .filter(e -> str(e, "city").equals(c) && !str(e, "name").equals(n)).map(e -> str(e, "name")).collect(Collectors.joining(","))));
        });
        byCount(inCity.stream().map(l -> l.builder).collect(Collectors.toList())).stream().filter(match).limit(top ? 5 : 10).forEach(n -> builders.add(
                obj("queryableName", n, "companyIdInt", str(inCity.stream().filter(l -> l.builder.equals(n)).findFirst().get().raw, "builder"))));
        inCity.stream().sorted(top ? RELEVANCE : (a, c) -> 0).filter(l -> match.test(str(l.raw, "name"))).limit(top ? 5 : 10)
                .forEach(l -> projects.add(obj("queryableName", str(l.raw, "name"), "name", str(l.raw, "name"), "id", l.sid,
                        "listingIdInt", String.valueOf(l.id), "builderName", l.builder, "landMark", l.landmark,
                        "packageDisplayName", str(l.card, "packageDisplayName"))));
        each(data.getAsJsonArray("cities")).map(JsonElement::getAsString).filter(match).forEach(c -> cities.add(obj("queryableName", c)));
        return obj("message", obj("listings", projects, "builders", builders, "localities", localities, "cities", cities));
    }

    /** Distinct values, the most frequent first. */
    private static List<String> byCount(List<String> values) {
        return values.stream().collect(Collectors.groupingBy(v -> v, LinkedHashMap::new, Collectors.counting())).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    // ---- listing detail, units and prices

    private JsonObject detail(L l) {
        JsonObject r = l.raw;
        int builderId = in(r, "builder"), available = 0, maxFloors = 0;
        boolean ready = in(r, "months") <= 0, carpet = r.has("carpet") && r.get("carpet").getAsBoolean();
        double rateMax = 0, carpetRate = Double.MAX_VALUE;
        JsonArray summary = new JsonArray(), gallery = new JsonArray();
        JsonObject byType = new JsonObject();
        for (JsonObject u : units(l)) {
            boolean plot = in(u, "type") == 6;
            available += Math.max(1, in(u, "floors"));
            maxFloors = Math.max(maxFloors, in(u, "floors"));
            rateMax = Math.max(rateMax, in(u, "rate"));
            if (u.has("carpet")) carpetRate = Math.min(carpetRate, (double) base(u) / in(u, "carpet"));
            JsonObject s = obj("price", base(u), "finalPrice", lowest(l, u).get("finalPrice"), "propertyType", in(u, "type"), "bedroom", str(u, "bhk"),
                    "area", plot ? in(u, "land") : in(u, "area"), "carpetArea", str(u, "carpet"), "landArea", str(u, "land"),
                    "landAreaInMeasuringUnit", str(u, "land"),
                    "pricePerUnitArea", in(u, "rate"), "floorPlans", arr("/img/plan-" + in(u, "uid") + ".png"), "measuringUnit", plot ? "sq yd" : "sq ft",
                    "noOfUnits", String.valueOf(Math.max(1, in(u, "floors"))), "carpetAreaType", "Carpet area", "unitUid", in(u, "uid"));
            summary.add(s);
            String t = String.valueOf(in(u, "type"));
            JsonObject d = byType.has(t) ? byType.getAsJsonObject(t) : obj("minPrice", base(u), "maxPrice", base(u), "minArea", s.get("area"),
                    "maxArea", s.get("area"), "minPricePerSqft", in(u, "rate"), "maxPricePerSqft", in(u, "rate"));
            d.addProperty("minPrice", Math.min(d.get("minPrice").getAsLong(), base(u)));
            d.addProperty("maxPrice", Math.max(d.get("maxPrice").getAsLong(), base(u)));
            d.addProperty("minArea", Math.min(d.get("minArea").getAsInt(), s.get("area").getAsInt()));
            d.addProperty("maxArea", Math.max(d.get("maxArea").getAsInt(), s.get("area").getAsInt()));
            d.addProperty("minPricePerSqft", Math.min(d.get("minPricePerSqft").getAsInt(), in(u, "rate")));
            d.addProperty("maxPricePerSqft", Math.max(d.get("maxPricePerSqft").getAsInt(), in(u, "rate")));
            byType.add(t, d);
        }
        String[] captions = {"Elevation", "Living room", "Master plan"};
        for (int i = 0; i < captions.length; i++) gallery.add(obj("reference", "/img/listing-" + l.id + "-" + (i + 1) + ".png", "text", captions[i]));
        for (JsonObject u : units(l)) gallery.add(obj("reference", "/img/plan-" + in(u, "uid") + ".png", "text", "Floor plan"));
        String amenities = each(r.getAsJsonArray("amenities")).map(a -> str(byId("amenities", "amenityId", a.getAsInt()), "amenityName"))
                .collect(Collectors.joining(", "));
        String about = "<p>" + l.builder + " has " + listings.stream().filter(x -> in(x.raw, "builder") == builderId).count() + " live projects in "
                + listings.stream().filter(x -> in(x.raw, "builder") == builderId).map(x -> x.city).distinct().collect(Collectors.joining(", ")) + ".</p>";
        return obj("listingId", l.sid, "listingIdInt", String.valueOf(l.id), "listingName", str(r, "name"),
                "status", available >= 10 ? "active_many_left" : "active_few_left", "packageId", or(str(r, "package"), "0"),
                "galleryImages", gallery, "documents", new JsonArray(), "offer", or(str(r, "offer"), ""), "lat", l.lat, "lon", l.lng,
                "landmark", l.landmark, "hasCompletionCertificate", String.valueOf(ready), "hasOccupancyCertificate", String.valueOf(ready),
                "hasCommencementCertificate", "true", "approvedBy", l.city + " Municipal Corporation",
                "reraId", "RERA/" + l.city.substring(0, 3).toUpperCase() + "/" + l.id,
                "builderLogo", "/img/builder-" + builderId + ".png", "bankApprovals", r.get("banks"), "amenities", r.get("amenities"), "otherAmenities", "",
                "locality", l.locality, "city", l.city, "hidePrice", l.hide, "finalPriceTemplate", str(r, "template"), "minPrice", l.pmin, "maxPrice", l.pmax,
                "minFinalPrice", l.fmin, "maxFinalPrice", l.fmax, "brochure", arr("/pdf/brochure-" + l.id + ".pdf"), "posessionDate", l.possession,
                "projectConstructionStatus", ready ? "completed" : "under_construction",
                "description", "<p>" + str(r, "name") + " by " + l.builder + " offers " + String.join(", ", l.beds)
                        + (l.beds.isEmpty() ? "plots" : " BHK homes") + " in " + l.locality + ", " + l.city + ".</p>",
                "specification", "<p>Amenities: " + amenities + ".</p>", "builderDescription", about, "builderName", l.builder,
                "builderId", String.valueOf(builderId),
                "builderUrl", "", "promoterName", l.builder, "promoterLogo", "/img/builder-" + builderId + ".png", "promoterDescription", about,
                "addressLine1", l.landmark, "addressLine2", l.locality + ", " + l.city, "totalPhases", "1", "totalTowers", String.valueOf(units(l).size()),
                "maxFloors", String.valueOf(maxFloors), "maxFloorsClassification", "G+" + maxFloors, "noOfAvailableUnits", available,
                "isModelFlatReady", in(r, "months") <= 6,
                "showPriceSqft", !l.hide, "areaType", carpet ? "Carpet area" : "Super area",
                "minPricePerSqftCarpetArea", Math.round(carpetRate == Double.MAX_VALUE ? l.rate : carpetRate), "minPricePerUnit", (int) l.rate,
                "maxPricePerUnit", rateMax,
                "measuringUnit", l.card.get("measuringUnit"), "minAreaInMeasuringUnit", l.card.get("areaMinInMeasuringUnit"),
                "maxAreaInMeasuringUnit", l.card.get("areaMaxInMeasuringUnit"), "minArea", l.amin, "maxArea", l.amax, "isHbaActive", l.hba ? 1 : 0,
                "url", l.card.get("url"), "propertyTypes", byType, "summary", summary);
    }

    private JsonObject unitDetails(L l) {
        JsonObject r = l.raw;
        JsonArray rows = new JsonArray();
        for (JsonObject u : units(l)) {
            rows.add(obj("listingUnitSummaryArea", or(str(u, "area"), "None"), "listingUnitSummaryAreaCarpetArea", or(str(u, "carpet"), "None"),
                    "listingUnitSummaryLandArea", or(str(u, "land"), "None"), "listingUnitSummaryAreaUid", in(u, "uid"),
                    "listingUnitSummaryBedrooms", or(str(u, "bhk"), "None"),
                    "listingUnitSummaryPropertyTypeId", String.valueOf(in(u, "type")), "listingUnitSummaryLandAreaUnit", in(u, "type") == 6 ? "sq yd" : "sq ft",
                    "listingUnitSummaryPricePerSqft", in(u, "rate"), "floor", floors(u)));
        }
        return obj("listingInfo", obj("template", str(r, "template"), "listingName", str(r, "name"), "listingHidePrice", l.hide ? 1 : 0,
                "showAgreementValue", 1, "listingUid", String.valueOf(l.id), "listingStatusFinalPrice", 1, "finalPriceStatus", 1,
                "showAreaType", r.has("carpet") ? "CARPET_AREA" : "SUPER_AREA", "showPriceBreakUp", l.hide ? 0 : 1), "data", rows);
    }

    private static JsonArray floors(JsonObject u) {
        JsonArray floors = new JsonArray();
        for (int f = 1; f <= in(u, "floors"); f++) floors.add(obj("id", in(u, "uid") * 100 + f, "floor", f, "maxCarPark", in(u, "parks")));
        return floors;
    }

    /** The price of a unit on a floor with a number of car parks: area × rate, plus parking, floor rise and other charges, GST and registration. */
    private static JsonObject price(L l, JsonObject u, int floor, int parks, boolean full) {
        long base = base(u), parking = (long) parks * in(l.raw, "parking");
        long other = in(l.raw, "other") + (long) in(l.raw, "floorRise") * (in(u, "type") == 6 ? in(u, "land") : in(u, "area")) * Math.max(0, floor - 1);
        long gst = Math.round((base + parking + other) * 0.05), registration = Math.round((base + parking + other) * 0.06);
        if (!full) return obj("basePrice", base);
        return obj("basePrice", base, "priceBreakup", obj("parking", parking, "gst", gst, "registration", registration, "otherCharges", other),
                "finalPrice", base + parking + other + gst + registration);
    }

    private static JsonObject lowest(L l, JsonObject u) {
        return price(l, u, in(u, "floors") > 0 ? 1 : 0, in(u, "parks"), true);
    }

    private static long base(JsonObject u) {
        return (long) (in(u, "type") == 6 ? in(u, "land") : in(u, "area")) * in(u, "rate");
    }

    private Object finalPrice(Map<String, String> q, boolean pdf) {
        for (L l : listings) {
            for (JsonObject u : units(l)) {
                if (!String.valueOf(in(u, "uid")).equals(q.get("unit"))) continue;
                int floor = 0, parks = in(u, "parks");
                if (!or(q.get("floor"), "0").equals("0")) {
                    JsonObject f = each(floors(u)).map(JsonElement::getAsJsonObject).filter(x -> str(x, "id").equals(q.get("floor"))).findFirst().orElse(null);
                    if (f == null) return error(404, "No floor " + q.get("floor") + " in unit " + q.get("unit"));
                    floor = in(f, "floor");
                    parks = in(f, "maxCarPark");
                }
                JsonObject p = price(l, u, floor, parks, pdf || !"baseprice".equals(q.get("price_type")));
                if (!pdf) return p;
                JsonObject b = p.getAsJsonObject("priceBreakup");
                String type = str(byId("propertyTypes", "id", in(u, "type")), "name");
                return pdf(List.of("Price breakup - " + str(l.raw, "name") + ", " + l.locality + ", " + l.city,
                        "Unit: " + (u.has("bhk") ? str(u, "bhk") + " BHK " : "") + type + ", "
                                + (in(u, "type") == 6 ? in(u, "land") + " sq yd" : in(u, "area") + " sq ft"),
                        "Floor: " + (floor == 0 ? "-" : floor) + ", car parks: " + parks, "Base price: Rs. " + p.get("basePrice"),
                        "Car parking: Rs. " + b.get("parking"),
                        "Other charges: Rs. " + b.get("otherCharges"), "GST: Rs. " + b.get("gst"), "Registration: Rs. " + b.get("registration"),
                        "Final price: Rs. " + p.get("finalPrice"), "Prepared for user " + or(q.get("userId"), "-")));
            }
        }
        return error(404, "No unit " + q.get("unit"));
    }

    private Object brochure(L l) {
        if (l == null) return error(404, "No brochure");
        List<String> lines = new ArrayList<>(List.of(str(l.raw, "name") + " by " + l.builder, l.landmark + ", " + l.city,
                "Possession: " + LocalDate.now().plusMonths(in(l.raw, "months"))));
        for (JsonObject u : units(l)) {
            lines.add((u.has("bhk") ? str(u, "bhk") + " BHK " : "") + str(byId("propertyTypes", "id", in(u, "type")), "name") + ": Rs. " + base(u));
        }
        return pdf(lines);
    }

    // ---- landmarks and geocoding

    private JsonObject landmarks(Map<String, String> q) {
        L l = find(or(q.get("listingId"), q.get("listing_id")));
        String[] at = or(q.get("latlong"), l == null ? "" : l.lat + "," + l.lng).split(",");
        JsonObject message = new JsonObject();
        for (int k = 0; k < KINDS.length; k++) {
            JsonArray list = new JsonArray();
            for (JsonElement loc : data.getAsJsonArray("localities")) {
                JsonArray names = loc.getAsJsonObject().getAsJsonArray(KINDS[k]);
                for (int i = 0; i < names.size(); i++) {
                    double a = k * Math.PI / 2 + i * 0.6, lat = round(loc.getAsJsonObject().get("lat").getAsDouble() + 0.006 * Math.cos(a)),
                            lng = round(loc.getAsJsonObject().get("lng").getAsDouble() + 0.006 * Math.sin(a));
                    if (at.length == 2 && km(Double.parseDouble(at[0]), Double.parseDouble(at[1]), lat, lng) <= 5) {
                        list.add(obj("name", names.get(i).getAsString(), "landmarkLocation", lat + "," + lng));
                    }
                }
            }
            message.add(KINDS[k], list);
        }
        return obj("result", "SUCCESS!!", "message", message);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        return Math.hypot((lng2 - lng1) * Math.cos(Math.toRadians(lat1)) * 111.32, (lat2 - lat1) * 110.57);
    }

    /** The centre and viewport of "locality, city" or of a city, from the localities of the data file. */
    private JsonObject geocode(String address) {
        // Unlike Google's Geocoding API, which resolves free-form addresses and needs an API key,
        // this matches only locality or city names from the data file and ignores every other
        // parameter.
        String[] parts = address.split(",");
        String first = parts[0].trim(), last = parts[parts.length - 1].trim();
        List<JsonElement> hits = each(data.getAsJsonArray("localities"))
                .filter(e -> str(e, "name").equalsIgnoreCase(first) && (parts.length == 1 || str(e, "city").equalsIgnoreCase(last)))
                .collect(Collectors.toList());
        double span = hits.isEmpty() ? 0.05 : 0.02;
        if (hits.isEmpty()) hits = each(data.getAsJsonArray("localities")).filter(e -> str(e, "city").equalsIgnoreCase(last)).collect(Collectors.toList());
        if (hits.isEmpty()) return obj("results", new JsonArray(), "status", "ZERO_RESULTS");
        DoubleSummaryStatistics lat = hits.stream().mapToDouble(e -> e.getAsJsonObject().get("lat").getAsDouble()).summaryStatistics();
        DoubleSummaryStatistics lng = hits.stream().mapToDouble(e -> e.getAsJsonObject().get("lng").getAsDouble()).summaryStatistics();
        JsonObject geometry = obj("location", obj("lat", round(lat.getAverage()), "lng", round(lng.getAverage())),
                "viewport", obj("northeast", obj("lat", round(lat.getMax() + span), "lng", round(lng.getMax() + span)),
                        "southwest", obj("lat", round(lat.getMin() - span), "lng", round(lng.getMin() - span))));
        // The formatted_address echoes the request text unchanged, and there is at most one
        // result, whereas Google returns its own normalised address and may return several
        // results.
        return obj("results", arr(obj("formatted_address", address, "geometry", geometry)), "status", "OK");
    }

    private static double round(double degrees) {
        return Math.round(degrees * 1e4) / 1e4;
    }

    // ---- users, shortlists, contacts and the calling queue

    private JsonObject user(String countryCode, String mobile) {
        String code = digits(countryCode);
        return users.values().stream().filter(u -> str(u, "mobile").equals(mobile)
                && (code.isEmpty() || digits(str(u, "countryCode")).isEmpty() || code.equals(digits(str(u, "countryCode"))))).findFirst().orElse(null);
    }

    private JsonObject register(JsonObject b) {
        JsonObject u = user(str(b, "countryCode"), str(b, "userMobile"));
        if (u == null) {
            String id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(100) + 1);
            u = obj("userId", id, "name", "", "email", "", "countryCode", digits(str(b, "countryCode")), "mobile", str(b, "userMobile"));
            users.put(id, u);
        }
        if (!or(str(b, "userName"), "").isEmpty()) u.addProperty("name", str(b, "userName"));
        if (!or(str(b, "userEmail"), "").isEmpty()) u.addProperty("email", str(b, "userEmail"));
        return u;
    }

    /** A fresh API key for the user. */
    private JsonObject signIn(JsonObject u) {
        String key = "key-" + UUID.randomUUID();
        keys.put(key, str(u, "userId"));
        return obj("code", 200, "result", "SUCCESS!!",
                "response", obj("apiPublicKey", key, "userId", str(u, "userId"), "userEmail", str(u, "email"), "userName", str(u, "name")));
    }

    /** The user a request is made for: a known userId, else the user of the API key, else the key itself. */
    private String owner(String userId, String auth) {
        return userId != null && users.containsKey(userId) ? userId : keys.getOrDefault(auth, String.valueOf(auth));
    }

    /** Listings the user contacted or shortlisted. */
    private List<L> interests(String owner) {
        Set<L> seen = new LinkedHashSet<>();
        contacts.stream().filter(c -> owner.equals(str(c, "user"))).forEach(c -> seen.add(find(str(c, "listing"))));
        shortlists.getOrDefault(owner, Collections.emptySet()).forEach(id -> seen.add(find(id)));
        return new ArrayList<>(seen);
    }

    private Object shortlist(String method, Map<String, String> q, String auth) {
        Set<String> list = shortlists.computeIfAbsent(owner(null, auth), k -> new LinkedHashSet<>());
        if (method.equals("GET")) {
            JsonObject listings = page(list.stream().map(this::find).collect(Collectors.toList()), q, 20);
            listings.addProperty("numFound", String.valueOf(list.size()));
            return obj("result", "SUCCESS!!", "code", "200", "response", obj("listings", listings));
        }
        L l = find(q.get("listingId"));
        if (l == null) return new Reply(404, "application/json", "{\"response\":\"false\"}".getBytes(UTF_8));
        return obj("response", String.valueOf(method.equals("DELETE") ? list.remove(l.sid) : list.add(l.sid) || true));
    }

    private Object contact(JsonObject b, String auth) {
        JsonObject details = b.has("listingDetails") ? b.getAsJsonObject("listingDetails") : new JsonObject();
        L l = find(or(str(details, "listingId"), str(details, "id")));
        if (l == null) return error(404, "No listing");
        String owner = owner(str(b, "userId"), auth);
        JsonObject lead = b.deepCopy();
        lead.addProperty("listing", l.sid);
        lead.addProperty("user", owner);
        contacts.add(lead);
        JsonObject builder = byId("builders", "id", in(l.raw, "builder"));
        JsonObject user = users.get(owner);
        return success(obj("sellerDetails", obj("sellerEmail", str(builder, "email"), "sellerPassword", "", "sellerId", str(builder, "id"),
                "userEmail", user == null ? "" : str(user, "email"), "sellerName", str(builder, "seller"), "companyName", str(builder, "name"),
                "sellerMobile", str(builder, "mobile"))));
    }

    private int queue(JsonObject b) {
        JsonObject entry = b.deepCopy();
        entry.addProperty("id", callingQueue.size() + 1);
        callingQueue.add(entry);
        return callingQueue.size();
    }

    private JsonObject callingQueueUser(JsonObject b) {
        String mobile = or(str(b, "unencryptedMobile"), "");
        if (mobile.isEmpty()) return success("");
        for (int i = callingQueue.size() - 1; i >= 0; i--) {
            if (mobile.equals(str(callingQueue.get(i), "unencryptedMobile"))) return success(str(callingQueue.get(i), "id"));
        }
        return success(String.valueOf(queue(b)));
    }

    /** Preferences synthesised from the calling-queue entry's own requirement, else from the listings its user contacted or shortlisted. */
    private JsonObject preference(Map<String, String> q) {
        JsonObject e = callingQueue.stream().filter(c -> str(c, "id").equals(q.get("callingQueueUid"))).findFirst().orElse(null);
        if (e == null) return obj("data", new JsonObject());
        JsonObject u = user(str(e, "countryCode"), str(e, "unencryptedMobile"));
        List<L> seen = u == null ? List.of() : interests(str(u, "userId"));
        List<String> localities = e.has("locality") ? List.of(str(e, "locality").split(","))
                : seen.stream().map(l -> l.locality).distinct().collect(Collectors.toList());
        return obj("data", obj("result", obj("city", or(str(e, "city"), q.getOrDefault("city", "")),
                "minPrice", or(str(e, "minBudget"), seen.isEmpty() ? "" : String.valueOf(seen.stream().mapToLong(l -> l.pmin).min().getAsLong())),
                "maxPrice", or(str(e, "budget"), seen.isEmpty() ? "" : String.valueOf(seen.stream().mapToLong(l -> l.pmax).max().getAsLong())),
                "bhk", or(str(e, "bedrooms"), seen.stream().flatMap(l -> l.beds.stream()).distinct().sorted().collect(Collectors.joining(","))),
                "propertyTypes", or(str(e, "propertyTypes"), seen.stream().flatMap(l -> l.types.stream()).distinct().sorted().collect(Collectors.joining(","))),
                "locality", arr(localities.toArray()))));
    }

    // ---- generated files

    /** A 64×48 placeholder PNG in a colour derived from the path. */
    private static byte[] png(String path) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, (path.hashCode() & 0x7f7f7f) | 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the lines. */
    private static Reply pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
        for (String line : lines) text.append(" (").append(line.replaceAll("[^ -~]|[()\\\\]", "")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Reply(200, "application/pdf", pdf.toString().getBytes(ISO_8859_1));
    }

    // ---- helpers

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).replaceAll("\"(/(?:img|pdf|pdp)/)", "\"" + url() + "$1").getBytes(UTF_8));
    }

    private Reply error(int code, String message) {
        return json(code, obj("code", code, "error", message));
    }

    private static JsonObject success(Object response) {
        return obj("result", "SUCCESS!!", "response", response);
    }

    /** A JSON object from name, value pairs; values are converted by Gson. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private L find(String id) {
        String key = String.valueOf(id).trim();
        return listings.stream().filter(l -> l.sid.equalsIgnoreCase(key) || String.valueOf(l.id).equals(key)).findFirst().orElse(null);
    }

    private List<JsonObject> units(L l) {
        return each(l.raw.getAsJsonArray("units")).map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    private JsonObject byId(String table, String key, int id) {
        return each(data.getAsJsonArray(table)).map(JsonElement::getAsJsonObject).filter(e -> in(e, key) == id).findFirst().orElse(null);
    }

    /** A value as text (arrays joined with commas), or null when absent. */
    private static String str(JsonElement o, String key) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
        if (v == null || v.isJsonNull()) return null;
        return v.isJsonArray() ? each(v.getAsJsonArray()).map(JsonElement::getAsString).collect(Collectors.joining(",")) : v.getAsString();
    }

    private static int in(JsonElement o, String key) {
        return o.getAsJsonObject().has(key) ? o.getAsJsonObject().get(key).getAsInt() : 0;
    }

    private static <T> T or(T value, T fallback) {
        return value == null || "".equals(value) ? fallback : value;
    }

    private static Double num(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String bhk(double beds) {
        return beds == Math.floor(beds) ? String.valueOf((int) beds) : String.valueOf(beds);
    }

    private static Set<String> set(String csv) {
        Set<String> out = new HashSet<>();
        for (String s : String.valueOf(csv == null ? "" : csv).split(",")) if (!s.trim().isEmpty()) out.add(s.trim().toLowerCase());
        return out;
    }

    /** The part of a stream that the offset and limit parameters select. */
    private static <T> Stream<T> paged(Stream<T> all, Map<String, String> q, int limit) {
        return all.skip(Math.round(or(num(q.get("offset")), 0.0))).limit(Math.round(or(num(q.get("limit")), (double) limit)));
    }

    private static Stream<JsonElement> each(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false);
    }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(GSON.toJsonTree(v));
        return a;
    }

    private static List<JsonObject> copies(java.util.Collection<JsonObject> values) {
        return values.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }
}
