/*
 * Stand-in for the carsharing backend: the REST API that the SDK reaches through RetrofitCalls and
 * the services in com.lordedex.api.data.network.services (core API "/api/v2|v3/...", gateway
 * "{MICROSERVICE_BASE_URL}/api/v3/..." and "/api-gateway/v3/..."). Both hosts are served here on
 * one 127.0.0.1 port, so ENDPOINT_URL and MICROSERVICE_BASE_URL both point at baseUrl().
 *
 * State lives in memory, seeded from stubs/backend/backend-data.json (customers, markets,
 * services, stations, vehicles, rentals, cards, trips), and every answer is computed from the
 * request and that state. JSON field names follow the SDK's Gson models. Errors carry the API's
 * body {"detail": "..."}; a missing or unknown "Authorization: JWT <token>" gets 401.
 * Test-only: compiled from a test source root, never part of the app.
 */
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CarsharingBackend implements AutoCloseable {

    /** Where the seed data lives, relative to the project directory (Maven's working directory). */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "backend", "backend-data.json");

    /** Starts on a free port of 127.0.0.1 with the default seed data. */
    public static CarsharingBackend start() throws IOException {
        return start(DEFAULT_DATA);
    }

    public static CarsharingBackend start(Path dataFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        CarsharingBackend backend = new CarsharingBackend(seed);
        backend.server.start();
        return backend;
    }

    /** "http://127.0.0.1:<port>", the value for ENDPOINT_URL and MICROSERVICE_BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last verification or MFA code "sent by SMS" to this phone number, or null. */
    public synchronized String lastCodeSentTo(String phoneNumber) {
        return smsOutbox.get(phoneNumber);
    }

    /** Changes a setting that the next settings request answers with (a test's configuration of the tenant). */
    public synchronized void setting(String key, Object value) {
        settings.add(key, JSON.toJsonTree(value));
    }

    /** A customer's record as the backend keeps it, or null. */
    public synchronized JsonObject customer(String email) {
        JsonObject c = find(customers, "email", email);
        return c == null ? null : c.deepCopy();
    }

    /** True once an uploaded analytics log entry holds this text (an event name or a value). */
    public synchronized boolean analyticsLogged(String text) {
        for (JsonElement log : analyticsLogs) if (log.toString().contains(text)) return true;
        return false;
    }

    /** The last four digits of the card this customer pays with, or null. */
    public synchronized String lastFourInUse(long customerId) {
        JsonObject card = cardInUse(byId(customers, String.valueOf(customerId)));
        return card == null ? null : str(card, "last_four_digits");
    }

    /** The scheduled rentals of the customer with [customerId], as the backend holds them. */
    public synchronized List<JsonObject> scheduledRentalsOf(long customerId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject sr : scheduledRentals) if (sr.get("customer_id").getAsLong() == customerId) own.add(sr.deepCopy());
        return own;
    }

    /**
     * The pickup of reservation scheduledRentalId: its customer takes vehicleId (of the reserved type)
     * and the reservation goes on as their live rental, tied to it, to be returned by its end.
     */
    public synchronized void pickUp(String scheduledRentalId, long vehicleId) {
        JsonObject sr = byId(scheduledRentals, scheduledRentalId);
        JsonObject c = byId(customers, str(sr, "customer_id"));
        JsonObject vehicle = byId(vehicles, String.valueOf(vehicleId));
        if (!str(vehicle, "vehicle_type_id").equals(str(sr.getAsJsonObject("vehicle_type"), "id"))) {
            throw new IllegalArgumentException("The vehicle is not of the reserved type.");
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        sr.addProperty("status", "IN_PROGRESS");
        JsonObject rental = new JsonObject();
        rental.addProperty("id", nextId++);
        rental.add("customer", c.get("id"));
        rental.add("service_id", sr.get("service_id"));
        rental.addProperty("row_created_at", now);
        rental.addProperty("booked_at", now);
        rental.addProperty("start_datetime", now);
        rental.addProperty("in_progress", true);
        rental.add("end_datetime", JsonNull.INSTANCE);
        rental.add("cancelled_at", JsonNull.INSTANCE);
        rental.addProperty("reservation_code", "ACK");
        rental.addProperty("scheduled_rental_request_id", Long.parseLong(scheduledRentalId));
        rental.add("scheduled_rental_request", sr.deepCopy());
        rental.add("vehicle", vehicle);
        rentals.add(rental);
        vehicle.addProperty("is_available", false);
        vehicle.addProperty("reservation_status", "IN_USE");
        c.add("current_rental", rental.get("id"));
        publish("/vehicles/" + vehicle.get("id").getAsLong(), vehicle);
        publish("/customers/" + c.get("id").getAsLong() + "/rental", rental);
    }

    /**
     * The vehicle's telematics report that its doors moved under the car key bleEventId (a rental's
     * ble_event_id): the first unlock of a reservation starts that rental.
     */
    public synchronized void doorsMoved(String bleEventId, boolean locked) {
        for (JsonObject rental : rentals) {
            if (locked || !bleEventId.equals(str(rental, "ble_event_id")) || !flag(rental, "in_progress")
                    || !rental.get("booked_at").isJsonNull()) continue;
            String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            rental.addProperty("booked_at", now);
            rental.addProperty("start_datetime", now);
            JsonObject vehicle = rental.getAsJsonObject("vehicle");
            vehicle.addProperty("reservation_status", "IN_USE");
            publish("/vehicles/" + vehicle.get("id").getAsLong(), vehicle);
            publish("/customers/" + rental.get("customer").getAsLong() + "/rental", rental);
        }
    }

    /**
     * Makes the next request whose path starts with pathPrefix fail with this status and the API's
     * error body, as the real backend does when one of its services is down.
     */
    public synchronized void failNext(String pathPrefix, int status, String detail) {
        pendingFailures.add(new Failure(pathPrefix, status, detail));
    }

    /**
     * Hands the server's realtime-database writes to writer (path under the database root of the
     * settings' firebase_url, value as plain maps and lists, null to remove): every vehicle and the
     * vehicle ids of every service at once, then each rental of a customer as it changes.
     */
    public synchronized void publishRealtime(java.util.function.BiConsumer<String, Object> writer) {
        realtime = writer;
        for (JsonObject v : vehicles) publish("/vehicles/" + v.get("id").getAsLong(), v);
        for (JsonObject service : services) {
            JsonArray ids = new JsonArray();
            for (JsonObject v : vehicles) {
                for (JsonElement vs : v.getAsJsonArray("services")) {
                    if (sameId(vs.getAsJsonObject().get("id"), service.get("id"))) ids.add(v.get("id"));
                }
            }
            publish("/services/" + service.get("id").getAsLong() + "/vehicle_ids", ids);
        }
    }

    /** Adds a vehicle (given as backend-data.json lists one), written to the realtime database with its services' vehicle ids. */
    public synchronized void addVehicle(String json) {
        vehicles.add(JsonParser.parseString(json).getAsJsonObject());
        if (realtime != null) publishRealtime(realtime);
    }

    private void publish(String path, JsonElement value) {
        if (realtime == null) return;
        String root = java.net.URI.create(str(settings, "firebase_url")).getPath();
        realtime.accept(root + path, value == null || value.isJsonNull() ? null : JSON.fromJson(value, Object.class));
    }

    /**
     * Hands the backend the keyless tokens of the keyless box (vehicles whose hardware vendor is
     * SELRALIN): each rental of such a vehicle gets the next one as its ble_event_id.
     */
    public synchronized void issueKeylessTokens(java.util.function.Supplier<String> issuer) {
        keylessTokens = issuer;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ state

    private static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final Random random = new Random();
    private final JsonObject settings;
    private final List<JsonObject> customers = new ArrayList<>();
    private final List<JsonObject> markets = new ArrayList<>();
    private final List<JsonObject> services = new ArrayList<>();
    private final List<JsonObject> stations = new ArrayList<>();
    private final List<JsonObject> vehicleTypes = new ArrayList<>();
    private final List<JsonObject> vehicles = new ArrayList<>();
    private final List<JsonObject> rentals = new ArrayList<>();
    private final List<JsonObject> geofences = new ArrayList<>();
    private final List<JsonObject> appReleases = new ArrayList<>();
    private final List<JsonObject> cards = new ArrayList<>();
    private final List<JsonObject> trips = new ArrayList<>();
    private final List<JsonObject> promoCodes = new ArrayList<>();
    private final List<JsonObject> credits = new ArrayList<>();
    private final List<JsonObject> scheduledRentals = new ArrayList<>();
    private final List<JsonObject> addOns = new ArrayList<>();
    private final List<JsonObject> serviceRegions = new ArrayList<>();
    private final List<JsonObject> policyDocuments = new ArrayList<>();
    private final List<JsonObject> consentOptions = new ArrayList<>();
    private final List<JsonObject> facilities = new ArrayList<>();
    private final List<JsonObject> documentSpecifications = new ArrayList<>();
    private final List<JsonObject> vehicleMarkerTypes = new ArrayList<>();
    private final JsonObject referralConfiguration;
    private final JsonArray locationFeedbackStrings;
    private final JsonArray ratingReasons;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> mfaNonces = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    private final List<JsonElement> analyticsLogs = new ArrayList<>();
    private final List<Failure> pendingFailures = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private long nextId = 100000;
    private java.util.function.BiConsumer<String, Object> realtime;
    private java.util.function.Supplier<String> keylessTokens;

    private CarsharingBackend(JsonObject seed) throws IOException {
        settings = seed.getAsJsonObject("settings");
        fill(customers, seed, "customers");
        fill(markets, seed, "markets");
        fill(services, seed, "services");
        fill(stations, seed, "stations");
        fill(vehicleTypes, seed, "vehicle_types");
        fill(vehicles, seed, "vehicles");
        fill(rentals, seed, "rentals");
        fill(geofences, seed, "geofences");
        fill(appReleases, seed, "app_releases");
        fill(cards, seed, "cards");
        fill(trips, seed, "trips");
        fill(promoCodes, seed, "promo_codes");
        fill(serviceRegions, seed, "service_regions");
        fill(policyDocuments, seed, "policy_documents");
        fill(consentOptions, seed, "consent_options");
        fill(facilities, seed, "facilities");
        fill(addOns, seed, "add_ons");
        fill(documentSpecifications, seed, "document_specifications");
        fill(vehicleMarkerTypes, seed, "vehicle_marker_types");
        referralConfiguration = seed.getAsJsonObject("referral_configuration");
        locationFeedbackStrings = seed.has("location_feedback_strings")
                ? seed.getAsJsonArray("location_feedback_strings") : new JsonArray();
        ratingReasons = seed.has("rating_reasons") ? seed.getAsJsonArray("rating_reasons") : new JsonArray();
        rentalSheetSeed = seed;
        // First, so that the station rental paths win over the broader scheduled-rental id paths.
        defineScheduledRoutes();
        defineRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Publishes an app release, as the backend's release list would hold it: clients older than
     * [version] are told to update ("F" forces, "S" suggests).
     */
    public synchronized void addAppRelease(String version, String updateType, String message, String url) {
        JsonObject release = new JsonObject();
        release.addProperty("id", nextId++);
        release.addProperty("app_name", "rider");
        release.addProperty("client_type", "Android");
        release.addProperty("app_version", version);
        release.addProperty("update_type", updateType);
        release.addProperty("message", message);
        release.addProperty("app_url", url);
        release.addProperty("release_date", Instant.now().minus(1, ChronoUnit.DAYS).toString());
        appReleases.add(release);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private static void fill(List<JsonObject> list, JsonObject seed, String key) {
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
        }
    }

    // ------------------------------------------------------------------ routes

    private void defineRoutes() {
        defineRentalSheetRoutes();
        // Reachability page probed by NetworkAdapter
        route("GET", "/external/success.html", r -> Reply.text(200, "<html><body>Success</body></html>"));

        route("GET", "/api/v2/settings/?", r -> Reply.ok(settings));
        route("GET", "/api/v2/appreleases/?", r -> Reply.ok(toArray(appReleases)));
        route("GET", "/api/v2/geofences/?", r -> { r.customer(); return Reply.ok(toArray(geofences)); });

        // Authentication
        route("POST", "/api/v2/authenticate/?", this::login);
        route("POST", "/api/v3/accounts/actions/token_renew/?", this::renewToken);
        route("POST", "/api/v3/customers/mfa/verify/?", this::verifyMfa);
        route("POST", "/api/v3/customers/mfa/resend/?", this::resendMfa);
        route("POST", "/(api|api-gateway)/v3/accounts/actions/reset_password/?", this::resetPassword);
        route("POST", "/api/v3/send_customer_device_context/?", r -> { r.customer(); return new Reply(304, null, "application/json"); });

        // Customer
        route("GET", "/api/v3/customers/?", r -> Reply.ok(customerJson(r.customer())));
        route("POST", "/api/v3/customers/?", this::signUp);
        route("GET", "/api/v3/customers/is_registration_allowed/?", this::registrationAllowed);
        route("PATCH", "/api/v3/customers/(\\d+)/?", this::updateProfile);
        route("PATCH", "/api/v2/carsharingcustomers/(\\d+)/?", this::updateProfile);
        route("POST", "/api/v3/customers/(\\d+)/mailing_address/?", this::updateMailingAddress);
        route("POST", "/api/v2/carsharingcustomers/(\\d+)/mailing_address/?", this::updateMailingAddress);
        route("DELETE", "/api/v3/customers/(\\d+)/mailing_address/?", r -> {
            JsonObject c = r.ownCustomer(1);
            c.add("mailing_address_display", JsonNull.INSTANCE);
            return Reply.noContent();
        });
        route("POST", "/api/v3/customers/(\\d+)/driver_license/?", r -> {
            JsonObject c = r.ownCustomer(1);
            c.add("license", r.json());
            return Reply.ok(customerJson(c));
        });
        route("POST", "/api/v3/customers/(\\d+)/order_rfid_card/?", r -> {
            JsonObject c = r.ownCustomer(1);
            JsonObject body = r.json();
            if (body.has("mailing_address")) c.add("mailing_address_display", body.get("mailing_address"));
            c.addProperty("rfid_card_ordered", true);
            return Reply.ok(customerJson(c));
        });
        route("PATCH", "/api/v3/customers/(\\d+)/actions/link_business_profile/?", this::linkBusinessProfile);
        route("POST", "/api/v3/customers/(\\d+)/actions/verify_phone_number/?", this::verifyPhoneNumber);
        route("POST", "/api/v3/customers/(\\d+)/actions/resend_verification_code/?", r -> {
            sendCode(r.ownCustomer(1));
            return Reply.noContent();
        });
        route("POST", "/api/v3/customers/(\\d+)/actions/resend_pin/?", r -> {
            sendCode(r.ownCustomer(1));
            return Reply.noContent();
        });
        route("POST", "/api-gateway/v3/customers/(\\d+)/actions/update_phone_number_send_sms/?", r -> {
            JsonObject c = r.ownCustomer(1);
            String phone = r.field("phone_number");
            if (phone == null || phone.isBlank()) return Reply.error(400, "A phone number is required.");
            c.addProperty("phone_number", phone);
            c.addProperty("verified", false);
            sendCode(c);
            return Reply.noContent();
        });
        route("GET", "/api/v3/customers/(\\d+)/registration_steps/?", this::registrationSteps);
        accountRoutes();
        signUpRoutes();
        route("GET", "/api/v3/referrals/configurations/?", r -> {
            JsonObject c = r.customer();
            JsonObject o = new JsonObject();
            o.addProperty("enabled", settings.has("enable_referrals") && settings.get("enable_referrals").getAsBoolean());
            o.addProperty("referral_code", (str(c, "first_name") + c.get("id").getAsLong()).toUpperCase());
            for (String key : referralConfiguration.keySet()) o.add(key, referralConfiguration.get(key));
            return Reply.ok(o);
        });

        // Markets, services, stations, vehicles
        route("GET", "/api/v3/markets/?", r -> Reply.ok(page(r, markets)));
        route("GET", "/api/v3/carsharing_services/?", this::servicesForMarket);
        route("GET", "/api/v3/carsharing_services/(\\d+)/?", r -> {
            JsonObject s = byId(services, r.group(1));
            return s == null ? Reply.error(404, "Not found.") : Reply.ok(s);
        });
        route("GET", "/api/v3/vehicle_types/?", r -> Reply.ok(page(r, filter(vehicleTypes, "service_id", r.query("service_id")))));
        route("GET", "/api/v3/vehicle_markers/types/?", r -> Reply.ok(page(r, filter(vehicleMarkerTypes, "resolution", r.query("resolution")))));
        route("GET", "/api/v3/carsharing_vehicles/(\\d+)/?", r -> {
            JsonObject v = byId(vehicles, r.group(1));
            return v == null ? Reply.error(404, "Not found.") : Reply.ok(v);
        });
        route("GET", "/api/v3/services/stations/?", r -> Reply.ok(page(r, filter(stations, "market_id", r.query("market_id")))));
        route("GET", "/api/v3/services/stations/([^/]+)/?", r -> {
            JsonObject s = byId(stations, r.group(1));
            return s == null ? Reply.error(404, "Not found.") : Reply.ok(s);
        });
        route("GET", "/api/v3/support_phone_numbers/?", r -> {
            // The number of the market holding the point; none outside every market.
            JsonObject market = marketAt(Double.parseDouble(r.query("lat")), Double.parseDouble(r.query("lng")));
            JsonArray list = new JsonArray();
            if (market != null) {
                JsonObject number = new JsonObject();
                number.add("phone_number", market.get("support_phone_number"));
                list.add(number);
            }
            JsonObject o = new JsonObject();
            o.add("support_phone_numbers", list);
            return Reply.ok(o);
        });

        // Rentals
        route("POST", "/api/v2/rentals/?", this::createRental);
        route("PUT", "/api/v2/rentals/(\\d+)/?", this::cancelRental);
        route("PATCH", "/api/v2/rentals/(\\d+)/?", this::endRental);
        route("GET", "/api/v3/rentals/(\\d+)/?", r -> Reply.ok(ownRental(r, r.group(1))));
        route("POST", "/api/v3/rentals/(\\d+)/actions/send_receipt/?", r -> {
            JsonObject rental = ownRental(r, r.group(1));
            if (rental.get("end_datetime").isJsonNull()) return Reply.error(400, "The rental has not ended yet.");
            return Reply.noContent();
        });
        route("GET", "/api/v3/rentals/rating_reasons/?", r -> Reply.ok(ratingReasons));
        route("POST", "/api/v3/continental_accm/devices/([^/]+)/session_token/?", this::continentalSessionToken);
        route("POST", "/api/v3/continental_accm/devices/([^/]+)/disable_token/?", r -> { r.customer(); return Reply.noContent(); });
        route("POST", "/api/v3/rentals/(\\d+)/ratings/?", r -> {
            JsonObject rental = ownRental(r, r.group(1));
            rental.add("rating", r.json());
            return Reply.created(r.json());
        });
        route("GET", "/api/v3/activities/?", this::activities);

        // Payment cards, promo codes, credit
        route("GET", "/api/v3/customers/(\\d+)/cards/?", r -> {
            JsonObject c = r.ownCustomer(1);
            JsonArray list = new JsonArray();
            for (JsonObject card : cards) if (sameId(card.get("customer_id"), c.get("id"))) list.add(card);
            return Reply.ok(list);
        });
        route("POST", "/api/v2/carsharingcustomers/(\\d+)/cards/?", this::addCard);
        route("DELETE", "/api/v2/carsharingcustomers/(\\d+)/delete_card/?", this::deleteCard);
        route("POST", "/api/v2/carsharingcustomers/(\\d+)/mark_card_in_use/?", this::markCardInUse);
        route("GET", "/api/v2/users/cc_auth_token/?", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("client_token", "cc-" + r.customer().get("id").getAsLong() + "-" + UUID.randomUUID());
            return Reply.ok(o);
        });
        route("POST", "/api/v3/customers/promo_code/([^/]+)/actions/activate/?", this::activatePromoCode);
        route("GET", "/api/v2/creditbalances/getforuser/?", r -> Reply.ok(creditBalance(r.customer())));

        // Scheduled (station) rentals
        route("GET", "/api/v3/scheduled_rentals/pricing_info/?", r -> {
            JsonObject service = byId(services, r.query("service_id"));
            if (service == null) return Reply.error(404, "Service not found.");
            return Reply.ok(price(service, parseInstant(r.query("start_date_time")), parseInstant(r.query("end_date_time"))));
        });
        route("POST", "/api/v3/scheduled_rental_requests/?", this::createScheduledRental);
        route("GET", "/api/v3/scheduled_rentals/([^/]+)/?", r -> Reply.ok(ownScheduledRental(r, r.group(1))));
        route("POST", "/api/v3/scheduled_rentals/([^/]+)/actions/cancel_rental/?", this::cancelScheduledRental);
        route("GET", "/api/v3/scheduled_rental_requests/([^/]+)/cancellation_fees/?", r -> {
            JsonObject o = new JsonObject();
            double fee = cancellationFee(ownScheduledRental(r, r.group(1)));
            o.addProperty("cancellation_fee", fee);
            o.addProperty("cancellation_display_price", money(fee));
            return Reply.ok(o);
        });
        route("GET", "/api/v3/service_regions/?", r -> Reply.ok(page(r, filter(serviceRegions, "service_id", r.query("service_id")))));
        route("GET", "/api/v3/facilities/?", r -> Reply.ok(page(r, filter(facilities, "type", r.query("type")))));
        route("GET", "/api/v3/vehicles/location_feedback_strings/?", r -> Reply.ok(locationFeedbackStrings));
        route("POST", "/api/v3/vehicles/(\\d+)/location_feedback/?", r -> {
            r.customer();
            JsonObject vehicle = byId(vehicles, r.group(1));
            if (vehicle == null) return Reply.error(404, "Vehicle not found.");
            vehicle.addProperty("location_feedback", r.field("location_feedback"));
            return Reply.noContent();
        });

        // User agreements: policy documents, consent options and the customer's answers
        route("GET", "/user-agreements/api/v3/policy_documents/?", r -> Reply.ok(page(r, policyDocuments)));
        route("GET", "/user-agreements/api/v3/consent_options/?", r -> Reply.ok(page(r, consentOptions)));
        route("GET", "/user-agreements/api/v3/policy_document_agreements/?", r -> {
            JsonObject c = agreementsCustomer(r);
            List<JsonObject> agreed = new ArrayList<>();
            for (JsonObject doc : policyDocuments) if (contains(c, "agreed_documents", str(doc, "id"))) agreed.add(doc);
            return Reply.ok(page(r, agreed));
        });
        route("POST", "/user-agreements/api/v3/policy_document_agreements/?", r -> {
            JsonObject c = agreementsCustomer(r);
            for (JsonElement e : r.jsonElement().getAsJsonArray()) {
                String id = idOf(e);
                if (byId(policyDocuments, id) == null) return Reply.error(400, "Unknown policy document " + id + ".");
                addTo(c, "agreed_documents", id);
            }
            return Reply.created(new JsonObject());
        });
        route("POST", "/user-agreements/api/v3/consent_decisions/?", r -> {
            JsonObject c = agreementsCustomer(r);
            JsonObject decisions = c.has("consent_decisions") ? c.getAsJsonObject("consent_decisions") : new JsonObject();
            for (JsonElement e : r.jsonElement().getAsJsonArray()) {
                JsonObject decision = e.getAsJsonObject();
                String id = idOf(decision);
                if (byId(consentOptions, id) == null) return Reply.error(400, "Unknown consent option " + id + ".");
                decisions.add(id, decision);
            }
            c.add("consent_decisions", decisions);
            return Reply.created(new JsonObject());
        });
        route("GET", "/user-agreements/api/v3/actions_required/?", r -> {
            JsonObject c = agreementsCustomer(r);
            JsonArray documents = new JsonArray();
            for (JsonObject doc : policyDocuments) {
                if (flag(doc, "required") && !contains(c, "agreed_documents", str(doc, "id"))) documents.add(doc);
            }
            JsonArray options = new JsonArray();
            for (JsonObject option : consentOptions) {
                if (!c.has("consent_decisions") || !c.getAsJsonObject("consent_decisions").has(str(option, "id"))) options.add(option);
            }
            JsonObject o = new JsonObject();
            o.add("policy_documents", documents);
            o.add("consent_options", options);
            return Reply.ok(o);
        });

        // Analytics upload
        route("POST", "/api/v3/analytics/consumer_logs/?", r -> {
            JsonElement body = r.jsonElement();
            if (body.isJsonArray()) body.getAsJsonArray().forEach(analyticsLogs::add);
            else analyticsLogs.add(body);
            return Reply.created(new JsonObject());
        });
    }

    // ------------------------------------------------------------------ handlers

    private Reply login(Request r) {
        String email = r.field("username");
        String password = r.field("password");
        JsonObject c = find(customers, "email", email);
        if (c == null || !str(c, "password").equals(password)) {
            return Reply.error(400, "Unable to log in with provided credentials.");
        }
        JsonObject o = new JsonObject();
        if (c.has("mfa") && c.get("mfa").getAsBoolean() && flag(settings, "mfa_enabled")) {
            String nonce = UUID.randomUUID().toString();
            mfaNonces.put(nonce, c.get("id").getAsLong());
            sendCode(c);
            o.addProperty("nonce", nonce);
            return Reply.ok(o);
        }
        return Reply.ok(authentication(c));
    }

    private Reply renewToken(Request r) {
        Long id = tokens.get(r.field("token"));
        if (id == null) return Reply.error(401, "Invalid token.");
        return Reply.ok(authentication(byId(customers, String.valueOf(id))));
    }

    private Reply verifyMfa(Request r) {
        JsonObject body = r.json();
        Long id = mfaNonces.get(str(body, "nonce"));
        if (id == null) return Reply.error(400, "The verification session has expired.");
        JsonObject c = byId(customers, String.valueOf(id));
        String code = body.has("code") ? str(body, "code") : str(body, "verification_code");
        if (!code.equals(smsOutbox.get(str(c, "phone_number")))) return Reply.error(400, "The code is not valid.");
        mfaNonces.remove(str(body, "nonce"));
        return Reply.ok(authentication(c));
    }

    private Reply resendMfa(Request r) {
        Long id = mfaNonces.get(str(r.json(), "nonce"));
        if (id == null) return Reply.error(400, "The verification session has expired.");
        sendCode(byId(customers, String.valueOf(id)));
        return Reply.noContent();
    }

    private Reply resetPassword(Request r) {
        String email = r.field("email");
        String phone = r.field("phone_number");
        JsonObject c = email != null ? find(customers, "email", email) : find(customers, "phone_number", phone);
        if (c == null) return Reply.error(400, "No account matches these details.");
        JsonArray message = new JsonArray();
        message.add(email != null
                ? "A password reset link was sent to " + email + "."
                : "A password reset link was sent by SMS to " + phone + ".");
        JsonObject o = new JsonObject();
        o.add("message", message);
        return Reply.ok(o);
    }

    private Reply signUp(Request r) {
        JsonObject body = r.json();
        String email = str(body, "email");
        if (email.isBlank() || str(body, "password").isBlank()) {
            return Reply.error(400, "E-mail and password are required.");
        }
        if (find(customers, "email", email) != null) {
            return Reply.error(400, "A customer with this e-mail already exists.");
        }
        if (marketAt(num(body, "registration_lat"), num(body, "registration_lng")) == null) {
            return Reply.error(400, "Registration is not available at this location.");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        for (String key : new String[]{"email", "password", "first_name", "last_name", "phone_number",
                "external_membership_number"}) {
            if (body.has(key)) c.add(key, body.get(key));
        }
        c.addProperty("uuid", "cust-" + c.get("id").getAsLong());
        c.addProperty("verified", false);
        keepAgreements(c, body);
        c.addProperty("credits", 0.0);
        customers.add(c);
        sendCode(c);
        return Reply.created(customerJson(c));
    }

    private Reply registrationAllowed(Request r) {
        JsonObject market = marketAt(Double.parseDouble(r.query("lat")), Double.parseDouble(r.query("lng")));
        JsonObject o = new JsonObject();
        o.addProperty("is_allowed", market != null);
        o.addProperty("message", market != null ? "Registration is open in " + str(market, "name") + "."
                : "Registration is not available at this location.");
        return Reply.ok(o);
    }

    private Reply updateProfile(Request r) {
        JsonObject c = r.ownCustomer(1);
        JsonObject body = r.json();
        for (String key : new String[]{"first_name", "last_name", "email", "external_membership_number"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) c.add(key, body.get(key));
        }
        if (body.has("email") && !body.get("email").isJsonNull()) {
            JsonObject other = find(customers, "email", str(body, "email"));
            if (other != null && other != c) return Reply.error(400, "A customer with this e-mail already exists.");
        }
        if (body.has("phone_number") && !body.get("phone_number").isJsonNull()
                && !str(body, "phone_number").equals(str(c, "phone_number"))) {
            c.add("phone_number", body.get("phone_number"));
            c.addProperty("verified", false);
            sendCode(c);
        }
        return Reply.ok(customerJson(c));
    }

    private Reply updateMailingAddress(Request r) {
        JsonObject c = r.ownCustomer(1);
        String address = r.field("mailing_address_display") != null ? r.field("mailing_address_display")
                : r.field("display_name") != null ? r.field("display_name") : r.field("mailing_address");
        if (address == null || address.isBlank()) return Reply.error(400, "A mailing address is required.");
        c.addProperty("mailing_address_display", address);
        return Reply.ok(customerJson(c));
    }

    private Reply linkBusinessProfile(Request r) {
        JsonObject c = r.ownCustomer(1);
        String code = str(r.json(), "business_profile_activation_code");
        if (!code.matches("[A-Z0-9]{6,}")) return Reply.error(400, "The activation code is not valid.");
        JsonObject entity = new JsonObject();
        entity.addProperty("activation_code", code);
        c.add("business_entity", entity);
        return Reply.noContent();
    }

    private Reply verifyPhoneNumber(Request r) {
        JsonObject c = r.ownCustomer(1);
        JsonObject body = r.json();
        String code = body.has("code") ? str(body, "code") : str(body, "verification_code");
        if (!code.equals(smsOutbox.get(str(c, "phone_number")))) return Reply.error(400, "The code is not valid.");
        c.addProperty("verified", true);
        return Reply.noContent();
    }

    /** The account screens' calls: the registration fee and the identity-document steps. */
    private void accountRoutes() {
        route("GET", "/api/v3/customers/(\\d+)/actions/registration_info/?", r -> {
            r.ownCustomer(1);
            double fee = settings.has("registration_fee") ? settings.get("registration_fee").getAsDouble() : 0.0;
            JsonObject details = new JsonObject();
            details.addProperty("fee", fee);
            details.addProperty("display_fee", fee > 0 ? String.format("%s%.2f", str(settings, "currency_prefix"), fee) : "");
            JsonObject o = new JsonObject();
            o.add("registration_fee_details", details);
            return Reply.ok(o);
        });
    }

    /**
     * The sign-up's agreements (policy documents agreed to, consent decisions) as the sign-up sends
     * them, and the identity verification by document photos: the documents asked for in order, a
     * photo per document (a JPEG in the multipart part document_image) and the hand-in, which needs
     * every required document and leaves the verification processing.
     */
    private void signUpRoutes() {
        route("GET", "/api/v3/identity_verification/document_specifications/?", r -> {
            r.customer();
            return Reply.ok(page(r, documentSpecifications));
        });
        route("POST", "/api/v3/customers/(\\d+)/identity_verification/documents/([^/]+)/?", r -> {
            JsonObject c = r.ownCustomer(1);
            if (byId(documentSpecifications, r.group(2)) == null) return Reply.error(404, "Unknown document.");
            byte[] jpeg = r.part("document_image");
            if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8
                    || (jpeg[jpeg.length - 2] & 0xff) != 0xff || (jpeg[jpeg.length - 1] & 0xff) != 0xd9) {
                return Reply.error(400, "The document photo must be a JPEG image.");
            }
            JsonObject documents = c.has("identity_documents") ? c.getAsJsonObject("identity_documents") : new JsonObject();
            documents.addProperty(r.group(2), jpeg.length);
            c.add("identity_documents", documents);
            return Reply.noContent();
        });
        route("POST", "/api/v3/customers/(\\d+)/identity_verification/complete/?", r -> {
            JsonObject c = r.ownCustomer(1);
            if (!flag(r.json(), "submission_complete")) return Reply.error(400, "Nothing to complete.");
            for (JsonObject spec : documentSpecifications) {
                if (flag(spec, "required") && !(c.has("identity_documents") && c.getAsJsonObject("identity_documents").has(str(spec, "id")))) {
                    return Reply.error(400, "The photo of " + str(spec, "display_name") + " (" + str(spec, "photo_type") + ") is missing.");
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("status", "processing");
            c.add("identity_verification", status);
            return Reply.noContent();
        });
    }

    private void keepAgreements(JsonObject c, JsonObject body) {
        if (body.has("policy_document_agreements") && body.get("policy_document_agreements").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("policy_document_agreements")) addTo(c, "agreed_documents", idOf(e));
        }
        if (body.has("consent_decisions") && body.get("consent_decisions").isJsonArray()) {
            JsonObject decisions = new JsonObject();
            for (JsonElement e : body.getAsJsonArray("consent_decisions")) decisions.add(idOf(e), e);
            c.add("consent_decisions", decisions);
        }
    }

    private Reply registrationSteps(Request r) {
        JsonObject c = r.ownCustomer(1);
        boolean hasCard = false;
        for (JsonObject card : cards) hasCard |= sameId(card.get("customer_id"), c.get("id"));
        JsonObject steps = new JsonObject();
        steps.addProperty("user_info", true);
        steps.addProperty("phone_verification", flag(c, "verified"));
        steps.addProperty("drivers_license", c.has("license"));
        steps.addProperty("mailing_address", c.has("mailing_address_display") && !c.get("mailing_address_display").isJsonNull());
        steps.addProperty("payment", hasCard);
        return Reply.ok(steps);
    }

    private Reply servicesForMarket(Request r) {
        String marketId = r.query("market_id");
        JsonObject market = marketId == null ? null : byId(markets, marketId);
        if (marketId != null && market == null) return Reply.error(404, "Market not found.");
        return Reply.ok(page(r, filter(services, "market_id", marketId)));
    }

    private Reply createRental(Request r) {
        JsonObject c = r.customer();
        JsonObject body = r.json();
        if (!sameId(body.get("customer"), c.get("id"))) return Reply.error(403, "You cannot rent for another customer.");
        if (currentRental(c) != null) return Reply.error(400, "You already have an active rental.");
        JsonObject vehicle = byId(vehicles, body.has("vehicle") ? body.get("vehicle").getAsString() : "");
        if (vehicle == null) return Reply.error(404, "Vehicle not found.");
        if (!flag(vehicle, "is_available")) return Reply.error(400, "The vehicle is not available.");
        if (cardInUse(c) == null) return Reply.error(400, "Add a payment card before renting.");
        JsonObject service = byId(services, vehicle.getAsJsonArray("services").get(0).getAsJsonObject().get("id").getAsString());
        // An instant rental is a reservation too, which the SDK unlocks at once.
        JsonObject rental = newReservation(c, vehicle, service, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        rental.add("rental_mode", body.get("rental_mode"));
        // The car key of the rental: a virtual key id for the Continental key, a keyless token for
        // the keyless box.
        String vendor = vehicle.has("carsharing_hardware_vendor") ? str(vehicle, "carsharing_hardware_vendor") : "";
        if (vendor.equals("CONTINENTAL_ACCM")) rental.addProperty("ble_event_id", "vk-" + rental.get("id").getAsLong());
        if (vendor.equals("SELRALIN") && keylessTokens != null) rental.addProperty("ble_event_id", keylessTokens.get());
        hold(c, vehicle, rental);
        return Reply.created(rental);
    }

    /**
     * A reservation of vehicle, as the SDK's Rental reads it: in progress with reservation code ACK
     * and no booked_at until the rental starts at the vehicle's first unlock (doorsMoved).
     */
    private JsonObject newReservation(JsonObject c, JsonObject vehicle, JsonObject service, Instant now) {
        JsonObject rental = new JsonObject();
        rental.addProperty("id", nextId++);
        rental.add("customer", c.get("id"));
        rental.add("service_id", service.get("id"));
        rental.add("service_name", service.get("name"));
        rental.addProperty("row_created_at", now.toString());
        rental.add("booked_at", JsonNull.INSTANCE);
        rental.addProperty("valid_until", now.plus(15, ChronoUnit.MINUTES).toString());
        rental.addProperty("in_progress", true);
        rental.add("start_datetime", JsonNull.INSTANCE);
        rental.add("end_datetime", JsonNull.INSTANCE);
        rental.add("cancelled_at", JsonNull.INSTANCE);
        rental.addProperty("reservation_code", "ACK");
        rental.add("vehicle", vehicle);
        return rental;
    }

    /** Keeps rental as customer c's current one, its vehicle reserved, and writes both to the realtime database. */
    private void hold(JsonObject c, JsonObject vehicle, JsonObject rental) {
        rentals.add(rental);
        vehicle.addProperty("is_available", false);
        vehicle.addProperty("reservation_status", "RESERVED");
        c.add("current_rental", rental.get("id"));
        publish("/vehicles/" + vehicle.get("id").getAsLong(), vehicle);
        publish("/customers/" + c.get("id").getAsLong() + "/rental", rental);
    }

    private Reply cancelRental(Request r) {
        JsonObject c = r.customer();
        JsonObject rental = ownRental(r, r.group(1));
        if (rental != currentRental(c)) return Reply.error(400, "The rental is not active.");
        if (!rental.get("booked_at").isJsonNull()) return Reply.error(400, "A started rental cannot be cancelled; end it instead.");
        String at = r.field("cancelled_at");
        rental.addProperty("cancelled_at", at == null ? Instant.now().truncatedTo(ChronoUnit.SECONDS).toString() : at);
        rental.addProperty("in_progress", false);
        if (rental.has("scheduled_rental_request")) rental.getAsJsonObject("scheduled_rental_request").addProperty("status", "CANCELLED");
        release(c, rental);
        return Reply.noContent();
    }

    private Reply endRental(Request r) {
        JsonObject c = r.customer();
        JsonObject rental = ownRental(r, r.group(1));
        if (rental != currentRental(c)) return Reply.error(400, "The rental is not active.");
        String endField = r.field("end_datetime");
        Instant end = endField == null ? Instant.now().truncatedTo(ChronoUnit.SECONDS) : parseInstant(endField);
        Instant start = rental.get("start_datetime").isJsonNull()
                ? Instant.parse(str(rental, "row_created_at")) : Instant.parse(str(rental, "start_datetime"));
        if (rental.get("start_datetime").isJsonNull()) rental.addProperty("start_datetime", start.toString());
        rental.addProperty("end_datetime", end.toString());
        rental.addProperty("in_progress", false);
        long minutes = Math.max(1, (Duration.between(start, end).getSeconds() + 59) / 60);
        JsonObject service = byId(services, rental.get("service_id").getAsString());
        double amount = Math.round(minutes * service.get("price_per_minute").getAsDouble() * 100) / 100.0;
        rental.addProperty("amount", amount);
        JsonObject vehicle = rental.getAsJsonObject("vehicle");
        JsonObject trip = new JsonObject();
        trip.addProperty("id", nextId++);
        trip.add("customer_id", c.get("id"));
        trip.addProperty("type", "RENTAL");
        trip.add("resource_id", rental.get("id"));
        trip.add("service_id", service.get("id"));
        trip.add("service_name", service.get("name"));
        trip.add("vehicle_name", vehicle.get("vehicle_name"));
        trip.add("vehicle_license_plate", vehicle.get("license_plate_number"));
        trip.addProperty("start_date_time", start.toString());
        trip.addProperty("end_date_time", end.toString());
        trip.addProperty("past", true);
        trip.addProperty("amount", amount);
        trips.add(trip);
        release(c, rental);
        return Reply.noContent();
    }

    private Reply activities(Request r) {
        JsonObject c = r.customer();
        boolean past = "true".equals(r.query("past"));
        List<JsonObject> list = new ArrayList<>();
        if (!past) {
            JsonObject current = currentRental(c);
            if (current != null) {
                JsonObject vehicle = current.getAsJsonObject("vehicle");
                JsonObject a = new JsonObject();
                a.add("id", current.get("id"));
                a.addProperty("type", "RENTAL");
                a.add("resource_id", current.get("id"));
                a.add("service_id", current.get("service_id"));
                a.add("service_name", current.get("service_name"));
                a.add("vehicle_name", vehicle.get("vehicle_name"));
                a.add("vehicle_license_plate", vehicle.get("license_plate_number"));
                a.add("start_date_time", current.get("start_datetime").isJsonNull()
                        ? current.get("row_created_at") : current.get("start_datetime"));
                list.add(a);
            }
        }
        for (JsonObject t : trips) {
            if (sameId(t.get("customer_id"), c.get("id")) && flag(t, "past") == past) list.add(t);
        }
        // Newest first for past trips, soonest first for upcoming ones
        list.sort((a, b) -> past
                ? str(b, "start_date_time").compareTo(str(a, "start_date_time"))
                : str(a, "start_date_time").compareTo(str(b, "start_date_time")));
        return Reply.ok(page(r, list));
    }

    private Reply addCard(Request r) {
        JsonObject c = r.ownCustomer(1);
        JsonObject body = r.json();
        String token = str(body, "stripe_token");
        if (!token.startsWith("tok_")) return Reply.error(400, "Your card was declined.");
        boolean inUse = flag(body, "in_use") || cardInUse(c) == null;
        if (inUse) for (JsonObject card : cards) if (sameId(card.get("customer_id"), c.get("id"))) card.addProperty("in_use", false);
        JsonObject card = new JsonObject();
        card.addProperty("id", nextId++);
        card.add("customer_id", c.get("id"));
        String digits = token.replaceAll("\\D", "");
        card.addProperty("last_four_digits", digits.length() >= 4 ? digits.substring(digits.length() - 4) : "0000");
        card.addProperty("card_type", token.substring(4).split("_")[0]);
        card.addProperty("in_use", inUse);
        card.add("card_tag", body.has("card_tag") ? body.get("card_tag") : new com.google.gson.JsonPrimitive("PERSONAL"));
        cards.add(card);
        return Reply.created(card);
    }

    private Reply deleteCard(Request r) {
        JsonObject c = r.ownCustomer(1);
        JsonObject card = ownCard(c, str(r.json(), "card_id"));
        if (card == null) return Reply.error(404, "Card not found.");
        if (currentRental(c) != null && flag(card, "in_use")) {
            return Reply.error(400, "The card in use cannot be deleted during a rental.");
        }
        cards.remove(card);
        if (flag(card, "in_use")) {
            for (JsonObject other : cards) {
                if (sameId(other.get("customer_id"), c.get("id"))) { other.addProperty("in_use", true); break; }
            }
        }
        return Reply.noContent();
    }

    private Reply markCardInUse(Request r) {
        JsonObject c = r.ownCustomer(1);
        JsonObject card = ownCard(c, str(r.json(), "card_id"));
        if (card == null) return Reply.error(404, "Card not found.");
        for (JsonObject other : cards) if (sameId(other.get("customer_id"), c.get("id"))) other.addProperty("in_use", other == card);
        return Reply.noContent();
    }

    private Reply activatePromoCode(Request r) {
        JsonObject c = r.customer();
        String code = r.group(1).toUpperCase();
        JsonObject promo = find(promoCodes, "code", code);
        if (promo == null) return Reply.error(400, "This promo code is not valid.");
        JsonArray used = c.has("used_promo_codes") ? c.getAsJsonArray("used_promo_codes") : new JsonArray();
        for (JsonElement e : used) if (e.getAsString().equals(code)) return Reply.error(400, "This promo code was already used.");
        used.add(code);
        c.add("used_promo_codes", used);
        double credits = num(c, "credits") + promo.get("amount").getAsDouble();
        c.addProperty("credits", credits);
        grantCredit(c, promo);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("amount", promo.get("amount"));
        o.add("description", promo.get("description"));
        o.addProperty("credits", credits);
        return Reply.ok(o);
    }

    private Reply createScheduledRental(Request r) {
        JsonObject c = r.customer();
        JsonObject body = r.json();
        if (body.has("rental_hours")) return createMultiDayRental(c, body);
        if (body.has("customer_id") && !sameId(body.get("customer_id"), c.get("id"))) {
            return Reply.error(403, "You cannot book for another customer.");
        }
        JsonObject service = byId(services, str(body, "service_id"));
        if (service == null) return Reply.error(404, "Service not found.");
        JsonObject station = byId(stations, str(body, "start_station_id"));
        if (station == null || !sameId(station.get("service_id"), service.get("id"))) {
            return Reply.error(400, "The station does not belong to this service.");
        }
        JsonObject vehicleType = byId(vehicleTypes, str(body, "vehicle_type_id"));
        if (vehicleType == null) return Reply.error(404, "Vehicle type not found.");
        Instant start = parseInstant(str(body, "start_date_time"));
        Instant end = parseInstant(str(body, "end_date_time"));
        if (!end.isAfter(start)) return Reply.error(400, "The end must be after the start.");
        if (start.isBefore(Instant.now().minus(5, ChronoUnit.MINUTES))) return Reply.error(400, "The start is in the past.");
        if (cardInUse(c) == null) return Reply.error(400, "Add a payment card before renting.");
        for (JsonObject other : scheduledRentals) {
            if (!"RESERVED".equals(str(other, "status"))) continue;
            if (!str(other, "start_station_id").equals(str(station, "id"))) continue;
            if (!str(other.getAsJsonObject("vehicle_type"), "id").equals(str(vehicleType, "id"))) continue;
            Instant otherStart = parseInstant(str(other, "start_date_time")), otherEnd = parseInstant(str(other, "end_date_time"));
            if (start.isBefore(otherEnd) && otherStart.isBefore(end)) {
                return Reply.error(400, "No vehicle of this type is available at this station for these times.");
            }
        }
        JsonObject sr = new JsonObject();
        sr.addProperty("id", String.valueOf(nextId++));
        sr.addProperty("status", "RESERVED");
        sr.add("customer_id", c.get("id"));
        sr.add("service_id", service.get("id"));
        sr.add("start_station_id", station.get("id"));
        sr.add("start_station", station);
        sr.add("vehicle_type", vehicleType);
        sr.addProperty("start_date_time", start.toString());
        sr.addProperty("end_date_time", end.toString());
        sr.add("rental_reason", body.get("rental_reason"));
        sr.add("price", price(service, start, end));
        sr.add("addons", chosenAddOns(body, service, start, end));
        sr.add("start_location", station.get("location"));
        sr.add("cancellation_fee", JsonNull.INSTANCE);
        sr.add("cancelled_date_time", JsonNull.INSTANCE);
        sr.addProperty("customer_display_name", str(c, "first_name") + " " + str(c, "last_name"));
        scheduledRentals.add(sr);
        JsonObject trip = new JsonObject();
        trip.addProperty("id", nextId++);
        trip.add("customer_id", c.get("id"));
        trip.addProperty("type", "SCHEDULED_RENTAL_REQUEST");
        trip.addProperty("resource_id", Long.parseLong(str(sr, "id")));
        trip.add("service_id", service.get("id"));
        trip.add("service_name", service.get("name"));
        trip.add("vehicle_name", vehicleType.get("name"));
        JsonObject tripStation = new JsonObject();
        tripStation.add("id", station.get("id"));
        tripStation.add("name", station.get("name"));
        tripStation.add("location", station.get("location"));
        tripStation.add("description_url", station.get("description_url"));
        trip.add("start_station", tripStation);
        trip.addProperty("start_date_time", start.toString());
        trip.addProperty("end_date_time", end.toString());
        trip.addProperty("past", false);
        trip.add("amount", sr.getAsJsonObject("price").get("amount"));
        trips.add(trip);
        return Reply.created(sr);
    }

    private Reply cancelScheduledRental(Request r) {
        JsonObject sr = ownScheduledRental(r, r.group(1));
        if (!"RESERVED".equals(str(sr, "status"))) return Reply.error(400, "The reservation is not active.");
        sr.addProperty("status", "CANCELLED");
        sr.addProperty("cancellation_fee", cancellationFee(sr));
        sr.addProperty("cancelled_date_time", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        trips.removeIf(t -> "SCHEDULED_RENTAL_REQUEST".equals(str(t, "type")) && str(t, "resource_id").equals(str(sr, "id")));
        return Reply.noContent();
    }

    // ------------------------------------------------------------------ stations and places

    /**
     * Station rentals, the places host (Google Places' autocomplete and details) over stations and
     * markets, and the directions host (Google's directions) over any two points.
     */
    private void defineScheduledRoutes() {
        route("GET", "/maps/api/place/autocomplete/json", this::placePredictions);
        route("GET", "/maps/api/place/details/json", this::placeDetails);
        route("GET", "/maps/api/directions/json", this::directions);
        route("GET", "/api/v3/scheduled_rentals/time_blocks/?", r -> Reply.ok(timeBlocks()));
        route("GET", "/api/v3/scheduled_rentals/station_available_vehicle_types/?", this::stationsWithVehicleTypes);
        route("GET", "/api/v3/scheduled_rentals/available_addons/?", this::availableAddOns);
        route("GET", "/api/v3/services/stations/([^/]+)/vehicle_type_timeline/?", this::vehicleTypeTimeline);
        route("GET", "/api/v3/scheduled_rentals/([^/]+)/max_extension_time_details/?", this::maxExtension);
        route("POST", "/api/v3/scheduled_rentals/([^/]+)/price_check/?", this::priceCheck);
        route("PATCH", "/api/v3/scheduled_rentals/([^/]+)/?", this::updateScheduledRental);
    }

    private static final int BLOCK_MINUTES = 30;

    /** Bookings start on the next half hour, up to two weeks ahead, and last one hour to two days. */
    private JsonObject timeBlocks() {
        long block = BLOCK_MINUTES * 60L;
        Instant first = Instant.ofEpochSecond((Instant.now().getEpochSecond() / block + 1) * block);
        JsonObject o = new JsonObject();
        o.addProperty("start_block_time", first.toString());
        o.addProperty("maximum_start_datetime", first.plus(14, ChronoUnit.DAYS).toString());
        o.addProperty("block_size_in_minutes", BLOCK_MINUTES);
        o.addProperty("max_number_blocks_allowed", 96);
        o.addProperty("min_rental_duration", 60);
        return o;
    }

    /** A station's vehicle type is taken when a reservation of it there overlaps the times (leaving out [except]). */
    private boolean taken(String stationId, String vehicleTypeId, Instant start, Instant end, JsonObject except) {
        for (JsonObject other : scheduledRentals) {
            if (other == except || !"RESERVED".equals(str(other, "status")) && !"IN_PROGRESS".equals(str(other, "status"))) continue;
            if (!str(other, "start_station_id").equals(stationId)) continue;
            if (!str(other.getAsJsonObject("vehicle_type"), "id").equals(vehicleTypeId)) continue;
            if (start.isBefore(parseInstant(str(other, "end_date_time"))) && parseInstant(str(other, "start_date_time")).isBefore(end)) return true;
        }
        return false;
    }

    /** The market's stations (or the one asked for), nearest first, with their vehicle types and whether each is free. */
    private Reply stationsWithVehicleTypes(Request r) {
        double lat = Double.parseDouble(r.query("lat")), lng = Double.parseDouble(r.query("lng"));
        Instant start = parseInstant(r.query("start_date_time")), end = parseInstant(r.query("end_date_time"));
        boolean includeTaken = "true".equals(r.query("include_empty_vehicle_type"));
        String stationId = r.query("station_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : stations) {
            if (stationId != null && !stationId.isEmpty() ? !str(station, "id").equals(stationId) : !str(station, "market_id").equals(r.query("market_id"))) continue;
            JsonArray types = new JsonArray();
            for (JsonObject type : vehicleTypes) {
                if (!str(type, "service_id").equals(str(station, "service_id"))) continue;
                boolean free = !taken(str(station, "id"), str(type, "id"), start, end, null);
                if (!free && !includeTaken) continue;
                JsonObject t = type.deepCopy();
                t.addProperty("is_available", free);
                types.add(t);
            }
            JsonObject o = station.deepCopy();
            o.addProperty("distance", String.valueOf(Math.round(meters(lat, lng, num(station, "lat"), num(station, "lng")))));
            o.add("available_vehicle_types", types);
            found.add(o);
        }
        found.sort((a, b) -> Double.compare(Double.parseDouble(str(a, "distance")), Double.parseDouble(str(b, "distance"))));
        return Reply.ok(page(r, found));
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The service's add-ons, each priced by the started day over the times asked for. */
    private Reply availableAddOns(Request r) {
        JsonObject service = byId(services, r.query("service_id"));
        if (service == null) return Reply.error(404, "Service not found.");
        Instant start = parseInstant(r.query("start_date_time")), end = parseInstant(r.query("end_date_time"));
        List<JsonObject> offered = new ArrayList<>();
        for (JsonObject addOn : filter(addOns, "service_id", str(service, "id"))) offered.add(addOnJson(addOn, service, start, end));
        return Reply.ok(page(r, offered));
    }

    private JsonObject addOnJson(JsonObject addOn, JsonObject service, Instant start, Instant end) {
        long days = Math.max(1, (Duration.between(start, end).toMinutes() + 1439) / 1440);
        double addOnAmount = Math.round(days * num(addOn, "per_day") * 100) / 100.0;
        JsonObject rental = price(service, start, end);
        double rentalAmount = rental.get("amount").getAsDouble();
        JsonObject price = new JsonObject();
        price.addProperty("amount", rentalAmount + addOnAmount);
        price.addProperty("amount_display", money(rentalAmount + addOnAmount));
        price.addProperty("addon_price_display", money(addOnAmount));
        price.addProperty("rental_estimate_without_addons_display", money(rentalAmount));
        price.addProperty("type", "estimate");
        JsonObject o = addOn.deepCopy();
        o.remove("service_id");
        o.remove("per_day");
        o.add("price", price);
        return o;
    }

    /** The reservations of the vehicle type at the station within the times asked for. */
    private Reply vehicleTypeTimeline(Request r) {
        JsonObject station = byId(stations, r.group(1));
        JsonObject type = byId(vehicleTypes, r.query("vehicle_type_id"));
        if (station == null || type == null) return Reply.error(404, "Not found.");
        Instant from = parseInstant(r.query("start_date_time")), to = parseInstant(r.query("end_date_time"));
        JsonArray blocks = new JsonArray();
        for (JsonObject other : scheduledRentals) {
            if (!"RESERVED".equals(str(other, "status")) && !"IN_PROGRESS".equals(str(other, "status"))) continue;
            if (!str(other, "start_station_id").equals(str(station, "id")) || !str(other.getAsJsonObject("vehicle_type"), "id").equals(str(type, "id"))) continue;
            Instant s = parseInstant(str(other, "start_date_time")), e = parseInstant(str(other, "end_date_time"));
            if (!(s.isBefore(to) && from.isBefore(e))) continue;
            JsonObject block = new JsonObject();
            block.addProperty("start_date_time", s.toString());
            block.addProperty("end_date_time", e.toString());
            blocks.add(block);
        }
        JsonObject st = new JsonObject();
        st.add("station_id", station.get("id"));
        st.add("station_name", station.get("name"));
        JsonObject vt = new JsonObject();
        vt.add("vehicle_type_id", type.get("id"));
        vt.add("vehicle_type_name", type.get("name"));
        JsonObject o = new JsonObject();
        o.add("station", st);
        o.add("vehicle_type", vt);
        o.addProperty("start_date_time", from.toString());
        o.addProperty("end_date_time", to.toString());
        o.add("block_list", blocks);
        return Reply.ok(o);
    }

    /** A reservation can run on until the next reservation of its vehicle type there, at most a day more. */
    private Reply maxExtension(Request r) {
        JsonObject sr = ownScheduledRental(r, r.group(1));
        Instant end = parseInstant(str(sr, "end_date_time"));
        Instant max = end.plus(1, ChronoUnit.DAYS);
        for (JsonObject other : scheduledRentals) {
            if (other == sr || !"RESERVED".equals(str(other, "status"))) continue;
            if (!str(other, "start_station_id").equals(str(sr, "start_station_id"))) continue;
            if (!str(other.getAsJsonObject("vehicle_type"), "id").equals(str(sr.getAsJsonObject("vehicle_type"), "id"))) continue;
            Instant otherStart = parseInstant(str(other, "start_date_time"));
            if (!otherStart.isBefore(end) && otherStart.isBefore(max)) max = otherStart;
        }
        JsonObject o = new JsonObject();
        o.addProperty("max_end_date_time", max.toString());
        return Reply.ok(o);
    }

    /** The price of the reservation with the end asked for, and how much it adds. */
    private Reply priceCheck(Request r) {
        JsonObject sr = ownScheduledRental(r, r.group(1));
        Instant start = parseInstant(str(sr, "start_date_time"));
        Instant end = parseInstant(str(r.json(), "end_date_time"));
        if (!end.isAfter(start)) return Reply.error(400, "The end must be after the start.");
        JsonObject service = byId(services, str(sr, "service_id"));
        JsonObject newPrice = price(service, start, end);
        double difference = newPrice.get("amount").getAsDouble() - sr.getAsJsonObject("price").get("amount").getAsDouble();
        JsonObject diff = new JsonObject();
        diff.addProperty("amount_display", money(difference));
        diff.addProperty("rental_estimate_display", money(difference));
        diff.addProperty("addon_price_display", money(0));
        JsonObject o = new JsonObject();
        o.add("new_rental_price", newPrice);
        o.add("difference_price", diff);
        return Reply.ok(o);
    }

    /** Moves the reservation's end (when its vehicle type is free until then) or replaces its add-ons. */
    private Reply updateScheduledRental(Request r) {
        JsonObject sr = ownScheduledRental(r, r.group(1));
        JsonObject body = r.json();
        if (!"RESERVED".equals(str(sr, "status")) && !"IN_PROGRESS".equals(str(sr, "status"))) return Reply.error(400, "The reservation is not active.");
        JsonObject service = byId(services, str(sr, "service_id"));
        Instant start = parseInstant(str(sr, "start_date_time"));
        if (body.has("end_date_time") && !body.get("end_date_time").isJsonNull()) {
            Instant end = parseInstant(str(body, "end_date_time"));
            if (!end.isAfter(start)) return Reply.error(400, "The end must be after the start.");
            if (taken(str(sr, "start_station_id"), str(sr.getAsJsonObject("vehicle_type"), "id"), start, end, sr)) {
                return Reply.error(400, "The vehicle is booked by then.");
            }
            sr.addProperty("end_date_time", end.toString());
            sr.add("price", price(service, start, end));
            for (JsonObject trip : trips) {
                if ("SCHEDULED_RENTAL_REQUEST".equals(str(trip, "type")) && str(trip, "resource_id").equals(str(sr, "id"))) {
                    trip.addProperty("end_date_time", end.toString());
                }
            }
        }
        if (body.has("addon_data")) sr.add("addons", chosenAddOns(body, service, start, parseInstant(str(sr, "end_date_time"))));
        return Reply.ok(sr);
    }

    /** The add-ons a request's addon_data names, priced for the reservation. */
    private JsonArray chosenAddOns(JsonObject body, JsonObject service, Instant start, Instant end) {
        JsonArray chosen = new JsonArray();
        if (body.has("addon_data") && body.get("addon_data").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("addon_data")) {
                JsonObject addOn = byId(addOns, str(e.getAsJsonObject(), "addon_id"));
                if (addOn == null) throw new Reply(400, "Unknown add-on.");
                if (flag(addOn, "is_terms_conditions_mandatory") && !flag(e.getAsJsonObject(), "is_terms_accepted")) {
                    throw new Reply(400, "The add-on's terms must be accepted.");
                }
                chosen.add(addOnJson(addOn, service, start, end));
            }
        }
        return chosen;
    }

    /** Stations and markets whose name contains the input, ignoring case. */
    private Reply placePredictions(Request r) {
        // Unlike the Places autocomplete service, which searches real places and refuses a request
        // without an API key, this matches only station and market names, ignores the key and
        // every parameter but input, and with an empty or missing input lists every station and
        // then every market.
        String input = r.query("input") == null ? "" : r.query("input").toLowerCase();
        JsonArray predictions = new JsonArray();
        for (JsonObject station : stations) {
            if (!str(station, "name").toLowerCase().contains(input)) continue;
            JsonObject market = byId(markets, str(station, "market_id"));
            predictions.add(prediction("station:" + str(station, "id"), str(station, "name"), market == null ? "" : str(market, "name")));
        }
        for (JsonObject market : markets) {
            if (str(market, "name").toLowerCase().contains(input)) predictions.add(prediction("market:" + str(market, "id"), str(market, "name"), ""));
        }
        JsonObject o = new JsonObject();
        // The status stays OK even when predictions is empty, where the Places service answers
        // ZERO_RESULTS.
        o.addProperty("status", "OK");
        o.add("predictions", predictions);
        return Reply.ok(o);
    }

    private static JsonObject prediction(String placeId, String main, String secondary) {
        JsonObject text = new JsonObject();
        text.addProperty("main_text", main);
        text.addProperty("secondary_text", secondary);
        JsonObject o = new JsonObject();
        o.addProperty("place_id", placeId);
        o.add("structured_formatting", text);
        return o;
    }

    private Reply placeDetails(Request r) {
        // Only the place ids that placePredictions hands out are known here ("station:" or
        // "market:" and an id). The result carries just name and geometry.location, whatever
        // fields the request asks for. The Places details service answers with more fields than
        // these.
        String[] id = String.valueOf(r.query("place_id")).split(":", 2);
        JsonObject place = id.length < 2 ? null : byId("station".equals(id[0]) ? stations : markets, id[1]);
        JsonObject o = new JsonObject();
        if (place == null) {
            o.addProperty("status", "NOT_FOUND");
            return Reply.ok(o);
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("name", place.get("name"));
        result.add("geometry", geometry);
        o.addProperty("status", "OK");
        o.add("result", result);
        return Reply.ok(o);
    }

    /** One route from origin to destination ("lat,lng"): the great circle between them, as its encoded overview polyline. */
    private Reply directions(Request r) {
        // Unlike the Directions service, the route here ignores roads, travel mode and the API
        // key. The answer holds no status, legs or bounds, only routes[0].overview_polyline. An
        // origin or destination given as an address or place id, which the service accepts, fails
        // the number parse and gets a 400.
        String[] from = r.query("origin").split(","), to = r.query("destination").split(",");
        LatLng origin = new LatLng(Double.parseDouble(from[0]), Double.parseDouble(from[1]));
        LatLng destination = new LatLng(Double.parseDouble(to[0]), Double.parseDouble(to[1]));
        List<LatLng> line = new ArrayList<>();
        for (int i = 0; i <= 16; i++) line.add(SphericalUtil.interpolate(origin, destination, i / 16.0));
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolyUtil.encode(line));
        JsonObject found = new JsonObject();
        found.add("overview_polyline", polyline);
        JsonArray list = new JsonArray();
        list.add(found);
        JsonObject o = new JsonObject();
        o.add("routes", list);
        return Reply.ok(o);
    }

    // ------------------------------------------------------------------ helpers over state

    private JsonObject ownScheduledRental(Request r, String id) {
        JsonObject c = r.customer();
        JsonObject sr = byId(scheduledRentals, id);
        if (sr == null || !sameId(sr.get("customer_id"), c.get("id"))) throw new Reply(404, "Reservation not found.");
        return sr;
    }

    /** The service's per-minute price over the booked time. */
    private JsonObject price(JsonObject service, Instant start, Instant end) {
        long minutes = Math.max(0, Duration.between(start, end).getSeconds() / 60);
        JsonObject o = new JsonObject();
        double amount = Math.round(minutes * service.get("price_per_minute").getAsDouble() * 100) / 100.0;
        o.addProperty("amount", amount);
        o.add("currency", settings.get("currency_code"));
        o.addProperty("amount_display", money(amount));
        o.addProperty("type", "estimate");
        o.addProperty("is_addons_available", !filter(addOns, "service_id", str(service, "id")).isEmpty());
        return o;
    }

    /** A tenth of the price when cancelled less than 24 hours before the start, nothing before that. */
    private double cancellationFee(JsonObject sr) {
        Instant start = parseInstant(str(sr, "start_date_time"));
        double amount = sr.getAsJsonObject("price").get("amount").getAsDouble();
        return Instant.now().plus(24, ChronoUnit.HOURS).isAfter(start) ? Math.round(amount * 10) / 100.0 : 0.0;
    }

    /** The logged-in customer, who must be the user_id of the query (id or uuid). */
    private JsonObject agreementsCustomer(Request r) {
        JsonObject c = r.customer();
        String userId = r.query("user_id");
        if (userId != null && !userId.equals(str(c, "uuid")) && !userId.equals(str(c, "id"))) {
            throw new Reply(403, "You do not have permission to perform this action.");
        }
        return c;
    }

    private static String idOf(JsonElement e) {
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        for (String key : new String[]{"id", "policy_document", "policy_document_id", "consent_option", "consent_option_id"}) {
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
        }
        return "";
    }

    private static boolean contains(JsonObject o, String key, String value) {
        if (!o.has(key)) return false;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static void addTo(JsonObject o, String key, String value) {
        if (contains(o, key, value)) return;
        JsonArray list = o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
        list.add(value);
        o.add(key, list);
    }

    private JsonObject authentication(JsonObject c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, c.get("id").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("firebase_token", firebaseToken(c.get("id").getAsLong(), token));
        o.add("nonce", JsonNull.INSTANCE);
        return o;
    }

    /**
     * The Continental car key's access device token for a session request: a JWT (unsigned, like
     * the Firebase token) whose payload grants the virtual key of the customer's current rental,
     * when that rental's vehicle has the Continental key.
     */
    private Reply continentalSessionToken(Request r) {
        JsonObject c = r.customer();
        JsonObject body = r.json();
        if (!body.has("session_request_token")) return Reply.error(400, "session_request_token is required.");
        JsonArray keys = new JsonArray();
        JsonObject rental = currentRental(c);
        if (rental != null && rental.has("ble_event_id")
                && "CONTINENTAL_ACCM".equals(str(rental.getAsJsonObject("vehicle"), "carsharing_hardware_vendor"))) {
            keys.add(rental.get("ble_event_id"));
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("device_id", r.group(1));
        payload.add("session_request_token", body.get("session_request_token"));
        payload.add("virtual_keys", keys);
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        JsonObject o = new JsonObject();
        o.addProperty("access_token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".");
        return Reply.ok(o);
    }

    /** A custom token of the shape Firebase Auth takes: base64url header.payload.signature, for an hour. */
    private static String firebaseToken(long customerId, String signature) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        // Firebase Auth custom tokens are signed with RS256 and carry iss, sub, aud and iat as
        // well as uid. This header names alg none, and the payload holds only uid and exp. The
        // third part is the API token from authentication, not a signature, so Firebase's own
        // verification would not accept it.
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"uid\":\"" + customerId + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return b64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + signature;
    }

    /** The customer as the API returns it: everything but the password. */
    private JsonObject customerJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("password");
        o.remove("mfa");
        o.remove("used_promo_codes");
        o.remove("agreed_documents");
        o.remove("consent_decisions");
        boolean hasCard = false;
        for (JsonObject card : cards) hasCard |= sameId(card.get("customer_id"), c.get("id"));
        o.addProperty("has_valid_cc", hasCard);
        if (c.has("license")) {
            String expiry = str(c.getAsJsonObject("license"), "driver_license_expiry_date");
            o.addProperty("license_has_expired", !expiry.isEmpty() && java.time.LocalDate.parse(expiry).isBefore(java.time.LocalDate.now()));
        }
        return o;
    }

    private void sendCode(JsonObject c) {
        smsOutbox.put(str(c, "phone_number"), String.format("%06d", random.nextInt(1000000)));
    }

    private JsonObject currentRental(JsonObject c) {
        if (!c.has("current_rental") || c.get("current_rental").isJsonNull()) return null;
        return byId(rentals, c.get("current_rental").getAsString());
    }

    private void release(JsonObject c, JsonObject rental) {
        JsonObject vehicle = byId(vehicles, rental.getAsJsonObject("vehicle").get("id").getAsString());
        vehicle.addProperty("is_available", true);
        vehicle.add("reservation_status", JsonNull.INSTANCE);
        rental.add("vehicle", vehicle.deepCopy());
        c.add("current_rental", JsonNull.INSTANCE);
        publish("/vehicles/" + vehicle.get("id").getAsLong(), vehicle);
        publish("/customers/" + c.get("id").getAsLong() + "/rental", rental);
    }

    private JsonObject ownRental(Request r, String id) {
        JsonObject c = r.customer();
        JsonObject rental = byId(rentals, id);
        if (rental == null || !sameId(rental.get("customer"), c.get("id"))) throw new Reply(404, "Rental not found.");
        return rental;
    }

    private JsonObject cardInUse(JsonObject c) {
        for (JsonObject card : cards) if (sameId(card.get("customer_id"), c.get("id")) && flag(card, "in_use")) return card;
        return null;
    }

    private JsonObject ownCard(JsonObject c, String cardId) {
        JsonObject card = byId(cards, cardId);
        return card != null && sameId(card.get("customer_id"), c.get("id")) ? card : null;
    }

    /** A promo code's credit, kept for the customer until it expires after the code's valid days. */
    private void grantCredit(JsonObject c, JsonObject promo) {
        JsonObject credit = new JsonObject();
        credit.add("customer_id", c.get("id"));
        credit.addProperty("amount_string", money(promo.get("amount").getAsDouble()));
        credit.add("description", promo.get("description"));
        credit.addProperty("expires_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(promo.get("valid_days").getAsLong(), ChronoUnit.DAYS).toString());
        credits.add(credit);
    }

    /** The customer's credits and their total as display text. */
    private JsonObject creditBalance(JsonObject c) {
        JsonArray list = new JsonArray();
        for (JsonObject credit : credits) if (sameId(credit.get("customer_id"), c.get("id"))) list.add(credit);
        JsonObject o = new JsonObject();
        o.add("credits", list);
        o.addProperty("usable_balance_amount_string", money(num(c, "credits")));
        return o;
    }

    /** The market whose polygon holds this point (GeoJSON order: longitude, latitude). */
    private JsonObject marketAt(double lat, double lng) {
        for (JsonObject m : markets) {
            for (JsonElement polygon : m.getAsJsonObject("geometry").getAsJsonArray("coordinates")) {
                JsonArray ring = polygon.getAsJsonArray().get(0).getAsJsonArray();
                boolean inside = false;
                for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                    double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
                    double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
                    if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
                }
                if (inside) return m;
            }
        }
        return null;
    }

    /** The API's page: {"count", "next", "previous", "results"}, from the page and page_size query. */
    private JsonObject page(Request r, List<JsonObject> all) {
        int page = r.query("page") == null ? 1 : Integer.parseInt(r.query("page"));
        int size = r.query("page_size") == null ? 100 : Integer.parseInt(r.query("page_size"));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        JsonArray results = new JsonArray();
        for (JsonObject o : all.subList(from, to)) results.add(o);
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.addProperty("next", to < all.size() ? baseUrl() + r.pathWithQuery("page", page + 1) : null);
        o.addProperty("previous", page > 1 ? baseUrl() + r.pathWithQuery("page", page - 1) : null);
        o.add("results", results);
        return o;
    }

    private static List<JsonObject> filter(List<JsonObject> list, String key, String value) {
        if (value == null) return list;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (o.has(key) && o.get(key).getAsString().equals(value)) out.add(o);
        return out;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        return find(list, "id", id);
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    private static boolean sameId(JsonElement a, JsonElement b) {
        return a != null && b != null && !a.isJsonNull() && !b.isJsonNull() && a.getAsString().equals(b.getAsString());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0.0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static Instant parseInstant(String value) {
        try {
            return java.time.OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException e) {
            return java.time.LocalDateTime.parse(value).toInstant(java.time.ZoneOffset.UTC);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Handler {
        Reply handle(Request r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static final class Failure {
        final String pathPrefix;
        final int status;
        final String detail;

        Failure(String pathPrefix, int status, String detail) {
            this.pathPrefix = pathPrefix;
            this.status = status;
            this.detail = detail;
        }
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = dispatch(new Request(exchange));
            }
        } catch (Reply error) {
            reply = error;
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Malformed request: " + e.getMessage());
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(Request r) {
        for (Failure f : pendingFailures) {
            if (r.path.startsWith(f.pathPrefix)) {
                pendingFailures.remove(f);
                return Reply.error(f.status, f.detail);
            }
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.matcher = m;
            return route.handler.handle(r);
        }
        return pathKnown ? Reply.error(405, "Method \"" + r.method + "\" not allowed.") : Reply.error(404, "Not found.");
    }

    /** One answer; thrown to end a handler early with an error. */
    private static final class Reply extends RuntimeException {
        final int status;
        final String body;
        final String contentType;

        Reply(int status, String detail) {
            this(status, errorBody(detail), "application/json");
        }

        Reply(int status, String body, String contentType) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static String errorBody(String detail) {
            JsonObject o = new JsonObject();
            o.addProperty("detail", detail);
            return o.toString();
        }

        static Reply ok(JsonElement json) {
            return new Reply(200, JSON.toJson(json), "application/json");
        }

        static Reply created(JsonElement json) {
            return new Reply(201, JSON.toJson(json), "application/json");
        }

        /** An empty 200: Retrofit 2.9 fails a suspend call declared to return Unit on a 204. */
        static Reply noContent() {
            return new Reply(200, null, "application/json");
        }

        static Reply text(int status, String text) {
            return new Reply(status, text, "text/html");
        }

        static Reply error(int status, String detail) {
            return new Reply(status, detail);
        }
    }

    private final class Request {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final String authorization;
        final String contentType;
        final byte[] body;
        Matcher matcher;
        private Map<String, String> fields;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) query.putAll(decodeForm(rawQuery));
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            body = exchange.getRequestBody().readAllBytes();
        }

        String group(int i) {
            return URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8);
        }

        String query(String key) {
            return query.get(key);
        }

        String pathWithQuery(String key, Object value) {
            Map<String, String> q = new LinkedHashMap<>(query);
            q.put(key, String.valueOf(value));
            StringBuilder sb = new StringBuilder(path);
            char sep = '?';
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = '&';
            }
            return sb.toString();
        }

        /** The logged-in customer named by "Authorization: JWT <token>"; 401 otherwise. */
        JsonObject customer() {
            if (authorization == null || !authorization.startsWith("JWT ")) {
                throw new Reply(401, "Authentication credentials were not provided.");
            }
            Long id = tokens.get(authorization.substring(4).trim());
            if (id == null) throw new Reply(401, "Invalid token.");
            return byId(customers, String.valueOf(id));
        }

        /** The logged-in customer, who must be the one in path group i; 403 otherwise. */
        JsonObject ownCustomer(int i) {
            JsonObject c = customer();
            if (!c.get("id").getAsString().equals(group(i))) {
                throw new Reply(403, "You do not have permission to perform this action.");
            }
            return c;
        }

        JsonElement jsonElement() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }

        JsonObject json() {
            if (!contentType.startsWith("application/json")) {
                JsonObject o = new JsonObject();
                fields().forEach(o::addProperty);
                return o;
            }
            return jsonElement().getAsJsonObject();
        }

        /** A field of a JSON, url-encoded form or multipart body. */
        String field(String name) {
            if (contentType.startsWith("application/json")) {
                JsonObject o = json();
                return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
            }
            return fields().get(name);
        }

        private Map<String, String> fields() {
            if (fields != null) return fields;
            String text = new String(body, StandardCharsets.UTF_8);
            if (contentType.startsWith("multipart/")) {
                fields = new LinkedHashMap<>();
                String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                for (String part : text.split(Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    if (split < 0) continue;
                    Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part.substring(0, split));
                    if (!name.find()) continue;
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                    fields.put(name.group(1), unquote(value));
                }
            } else {
                fields = decodeForm(text);
            }
            return fields;
        }

        /** The bytes of the multipart body's part [name], or null. */
        byte[] part(String name) {
            if (!contentType.startsWith("multipart/")) return null;
            // ISO-8859-1 keeps one char per byte, so the part's bytes come back unchanged.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                return value.getBytes(StandardCharsets.ISO_8859_1);
            }
            return null;
        }

        /** A part written by a JSON converter arrives as a JSON string literal. */
        private String unquote(String value) {
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                return JSON.fromJson(value, String.class);
            }
            return value;
        }
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }
    // ------------------------------------------------------------------ home screen's rental sheets

    private JsonObject rentalSheetSeed;
    private final List<JsonObject> vehicleConditions = new ArrayList<>();

    /** Pricing of a vehicle, the damage report, multi-day packages and parking facility access. */
    private void defineRentalSheetRoutes() {
        route("GET", "/api/v3/scheduled_rentals/available_vehicle_types/?", r -> {
            JsonObject service = byId(services, r.query("service_id"));
            if (service == null || r.query("rental_hours") == null) return Reply.error(400, "A service and a package are needed.");
            JsonObject detail = new JsonObject();
            detail.add("vehicle_type", byId(vehicleTypes, r.query("vehicle_type_id")));
            detail.add("price", multiDayPrice(service, Double.parseDouble(r.query("rental_hours"))));
            return Reply.ok(page(r, List.of(detail)));
        });
        route("GET", "/api/v3/rentals/pricing_info/?", this::vehiclePricing);
        route("GET", "/api/v3/vehicles/(\\d+)/vehicle_conditions_info/?", r -> {
            r.customer();
            JsonObject vehicle = byId(vehicles, r.group(1));
            if (vehicle == null) return Reply.error(404, "Vehicle not found.");
            JsonObject o = new JsonObject();
            o.add("vehicle_conditions_choices", rentalSheetSeed.getAsJsonObject("vehicle_condition_info").deepCopy());
            JsonArray existing = new JsonArray();
            for (JsonObject condition : vehicleConditions) if (sameId(condition.get("vehicle_id"), vehicle.get("id"))) existing.add(condition);
            o.add("vehicle_conditions", existing);
            return Reply.ok(o);
        });
        route("POST", "/api/v3/vehicle_conditions/incidents/?", this::reportIncidents);
        route("GET", "/api/v3/services/pricing_packages/?", r -> {
            JsonObject service = byId(services, r.query("service_id"));
            if (service == null) return Reply.error(404, "Service not found.");
            JsonArray list = new JsonArray();
            if (service.has("multi_day_price_per_day")) {
                double perDay = service.get("multi_day_price_per_day").getAsDouble();
                for (int days : new int[]{1, 3, 7}) {
                    JsonObject p = new JsonObject();
                    p.addProperty("days", days);
                    p.addProperty("price_display", money(days * perDay * (days >= 7 ? 0.8 : 1.0)));
                    list.add(p);
                }
            }
            return Reply.ok(list);
        });
        route("POST", "/api/v3/facilities/access_event/?", r -> {
            JsonObject c = r.customer();
            JsonObject rental = currentRental(c);
            if (rental == null || !String.valueOf(rental.get("id").getAsLong()).equals(r.field("rental_id"))
                    || !str(rental.getAsJsonObject("vehicle"), "vin_number").equals(r.field("vin"))) {
                return Reply.error(400, "No active rental of this vehicle.");
            }
            JsonObject o = new JsonObject();
            o.addProperty("access_pin", String.format("%06d", Math.abs((r.field("vin") + rental.get("id")).hashCode()) % 1000000));
            o.addProperty("qr_code", "FACILITY-" + r.field("vin") + "-" + rental.get("id").getAsLong());
            rental.addProperty("facility_access", o.get("qr_code").getAsString());
            return Reply.created(o);
        });
        route("POST", "/api/v3/facilities/feedback/?", r -> {
            r.customer();
            if (byId(facilities, r.field("facility")) == null) return Reply.error(404, "Facility not found.");
            JsonObject f = new JsonObject();
            f.addProperty("id", nextId++);
            f.addProperty("facility", r.field("facility"));
            f.addProperty("rating", r.field("rating"));
            f.addProperty("comment", r.field("comment"));
            return Reply.created(f);
        });
        route("DELETE", "/api/v3/facilities/access_codes/?", r -> {
            JsonObject c = r.customer();
            String vin = r.jsonElement().getAsString();
            for (JsonObject rental : rentals) {
                if (sameId(rental.get("customer"), c.get("id")) && vin.equals(str(rental.getAsJsonObject("vehicle"), "vin_number"))) {
                    rental.remove("facility_access");
                }
            }
            return Reply.noContent();
        });
    }

    /** A multi-day package's price: [days] at the service's day rate, a week and longer a fifth off. */
    private JsonObject multiDayPrice(JsonObject service, double days) {
        double amount = Math.round(days * service.get("multi_day_price_per_day").getAsDouble() * (days >= 7 ? 0.8 : 1.0) * 100) / 100.0;
        JsonObject price = new JsonObject();
        price.addProperty("amount", amount);
        price.addProperty("amount_display", money(amount));
        return price;
    }

    /**
     * A multi-day rental of one vehicle from now on for the package's days: a reservation of the
     * vehicle whose rental carries the scheduled rental (without its request id, as the SDK tells
     * multi-day rentals apart).
     */
    private Reply createMultiDayRental(JsonObject c, JsonObject body) {
        if (!sameId(body.get("customer_id"), c.get("id"))) return Reply.error(403, "You cannot rent for another customer.");
        if (currentRental(c) != null) return Reply.error(400, "You already have an active rental.");
        JsonObject vehicle = byId(vehicles, str(body, "vehicle_id"));
        JsonObject service = byId(services, str(body, "service_id"));
        if (vehicle == null || service == null || !service.has("multi_day_price_per_day")) return Reply.error(400, "No multi-day rental of this vehicle.");
        if (!flag(vehicle, "is_available")) return Reply.error(400, "The vehicle is not available.");
        if (cardInUse(c) == null) return Reply.error(400, "Add a payment card before renting.");
        double days = body.get("rental_hours").getAsDouble(); // the package's days, as the SDK sends them
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject sr = new JsonObject();
        sr.addProperty("id", String.valueOf(nextId++));
        sr.addProperty("status", "RESERVED");
        sr.add("customer_id", c.get("id"));
        sr.add("service_id", service.get("id"));
        sr.add("vehicle_type", byId(vehicleTypes, str(vehicle, "vehicle_type_id")));
        sr.addProperty("start_date_time", now.toString());
        sr.addProperty("end_date_time", now.plusSeconds((long) (days * 86400)).toString());
        sr.add("price", multiDayPrice(service, days));
        scheduledRentals.add(sr);
        JsonObject rental = newReservation(c, vehicle, service, now);
        rental.add("scheduled_rental_request", sr);
        sr.add("rental_id", rental.get("id"));
        hold(c, vehicle, rental);
        return Reply.created(sr);
    }

    /** The vehicle's per-minute rate, under a pricing id that names the vehicle and the rental mode. */
    private Reply vehiclePricing(Request r) {
        JsonObject vehicle = byId(vehicles, r.query("vehicle"));
        if (vehicle == null) return Reply.error(404, "Vehicle not found.");
        JsonObject service = byId(services, vehicle.getAsJsonArray("services").get(0).getAsJsonObject().get("id").getAsString());
        double perMinute = service.get("price_per_minute").getAsDouble();
        JsonObject item = new JsonObject();
        item.addProperty("amount", perMinute);
        item.addProperty("amount_display_text", money(perMinute) + "/min");
        item.addProperty("label_display_text", "Driving and parking");
        item.addProperty("type", "drive");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("pricing_id", "pricing-" + vehicle.get("id").getAsLong() + "-" + r.query("rental_mode"));
        snapshot.add("currency", settings.get("currency_code"));
        snapshot.addProperty("preferred_pricing_type", "TIME_DISTANCE_BASED_PRICING");
        snapshot.add("payment_items", items);
        snapshot.add("additional_fees", new JsonArray());
        JsonObject byVehicle = new JsonObject();
        byVehicle.add(String.valueOf(vehicle.get("id").getAsLong()), snapshot);
        JsonObject pricing = new JsonObject();
        pricing.add("vehicles", byVehicle);
        JsonObject o = new JsonObject();
        o.add("pricing", pricing);
        return Reply.ok(o);
    }

    /** Each reported damage becomes one of the vehicle's conditions, as the next report lists them. */
    private Reply reportIncidents(Request r) {
        r.customer();
        JsonObject body = r.json();
        JsonObject info = rentalSheetSeed.getAsJsonObject("vehicle_condition_info");
        for (JsonElement e : body.getAsJsonArray("vehicle_conditions")) {
            JsonObject request = e.getAsJsonObject();
            JsonObject vehicle = byId(vehicles, str(request, "vehicle"));
            if (vehicle == null) return Reply.error(404, "Vehicle not found.");
            JsonObject location = find(list(info, "locations"), "id", str(request, "vehicle_condition_location"));
            if (location == null) return Reply.error(400, "Unknown damage location.");
            JsonObject condition = new JsonObject();
            condition.addProperty("id", String.valueOf(nextId++));
            condition.add("vehicle_id", vehicle.get("id"));
            condition.add("location", location);
            condition.add("sublocation", find(list(location, "sublocations"), "id", str(request, "vehicle_condition_sublocation")));
            condition.add("type", find(list(location, "condition_types"), "id", str(request, "vehicle_condition_type")));
            condition.add("size", find(list(info, "sizes"), "id", str(request, "vehicle_condition_size")));
            condition.add("description", request.get("description"));
            condition.addProperty("is_resolved", false);
            vehicleConditions.add(condition);
        }
        JsonObject o = new JsonObject();
        o.add("rental", body.get("rental_id"));
        o.add("app_reported_date_time", body.get("app_reported_date_time"));
        return Reply.created(o);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    /** The vehicles' damage reports as the backend holds them. */
    public synchronized List<JsonObject> vehicleConditions() {
        return new ArrayList<>(vehicleConditions);
    }

    /** The rentals as the backend holds them (ended, cancelled, rated). */
    public synchronized List<JsonObject> rentals() {
        return new ArrayList<>(rentals);
    }

    /** The vehicle as the backend holds it (its parking feedback, its availability). */
    public synchronized JsonObject vehicle(long id) {
        return byId(vehicles, String.valueOf(id));
    }

    private String money(double amount) {
        return str(settings, "currency_prefix") + String.format(java.util.Locale.US, "%.2f", amount) + str(settings, "currency_suffix");
    }

}
