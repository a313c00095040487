// Stands in for the ride service's REST backend, which can't be had here. It runs in the app's own
// process (tests and the start command call BackendServer.start(port); the app's API host setting
// is localhost:8089), serves /api/v1/<path>[/<segment>] on the JDK's HttpServer, keeps drivers,
// OTPs, tokens, duty sessions, bookings, ratings, payments and referrals in memory, and, like the
// real backend, writes the Firebase nodes the app listens to (driverUpdateLocation/<driver>/
// requestQueue/<booking> and booking_dev/<booking>, with the travelled path it records from the
// vehicle_location the app writes) through the Firebase stand-in of the process.
package backend;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    static final String API = "/api/v1/";
    static final int PAGE_SIZE = 10;
    static final long OTP_LIFETIME_MS = 10 * 60_000L;
    // Tariff (KWD): base + per km + per minute, at least the minimum fare, plus a booking charge;
    // the driver keeps 80%. Before drop-off the trip time is estimated at 30 km/h.
    static final String CURRENCY = "KWD", REFERRAL_AMOUNT = "0.100 KWD";
    static final double BASE = 0.500, PER_KM = 0.250, PER_MIN = 0.050, MIN_FARE = 1.000,
            BOOKING_CHARGE = 0.200, DRIVER_SHARE = 0.80, ESTIMATE_KMH = 30.0;
    static final String[][] CANCEL_REASONS = {{"r1", "Customer not at pickup location"},
            {"r2", "Customer asked to cancel"}, {"r3", "Vehicle problem"}, {"r4", "Other"}};
    static final byte[] AVATAR_PNG = Base64.getDecoder().decode(   // 1x1 grey placeholder picture
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A refusal: HTTP code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class Drv {
        String id, referralCode, countryCode, phone, iso, countryName, firstName, lastName, otp, referredBy,
                email = "", status = "inactive";
        long otpAt, createdAt, updatedAt;
        boolean verified;
        Session session, lastSession;
        int referrals;
    }

    static final class Tok { String driverId; boolean verified; }

    static final class Session { String id, driverId; long start, end; }

    static final class Booking {
        String id, type, offeredTo, driverId, status = "pending", custId, custFirst, custLast, custPhone,
                custImage, oAddr, dAddr, cancelledBy, cancelReason, paymentStatus = "unpaid";
        double oLat, oLng, dLat, dLng, vLat, vLng, pLat, pLng, xLat, xLng, rating = -1, km = -1;
        long createdAt, updatedAt, pickupAt, dropAt, cancelledAt;
    }

    interface Work<T> { T run() throws JSONException; }

    private static final Object LOCK = new Object();
    private static final SecureRandom RND = new SecureRandom();
    private static final Map<String, Drv> drivers = new LinkedHashMap<>();
    private static final Map<String, Tok> tokens = new HashMap<>();
    private static final Map<String, Booking> bookings = new LinkedHashMap<>();
    private static final Map<String, String> customerIds = new HashMap<>();
    private static final List<Session> sessions = new ArrayList<>();
    private static final List<Runnable> writes = new ArrayList<>();   // Firebase writes of the current work
    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;

    private BackendServer() {}

    // ---------------------------------------------------------------- life cycle

    /** Serves on localhost:port (0 picks a free port) and returns the port. Calling it again for the
     *  running port does nothing; stop() ends the server and forgets all state. */
    public static synchronized int start(int wanted) {
        if (server != null) {
            if (wanted == 0 || wanted == port) return port;
            stop();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on port " + wanted + ": " + e, e);
        }
        server.setExecutor(executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", BackendServer::handle);
        server.start();
        return port = server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        synchronized (LOCK) {
            drivers.clear(); tokens.clear(); bookings.clear(); customerIds.clear(); sessions.clear(); writes.clear();
        }
    }

    public static void main(String[] args) {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend listening on http://localhost:" + p + API);
    }

    /** Runs work on the state under the lock, then (lock released) the Firebase writes it queued. */
    private static <T> T locked(Work<T> work) {
        T result;
        List<Runnable> todo;
        synchronized (LOCK) {
            writes.clear();
            try {
                result = work.run();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            todo = new ArrayList<>(writes);
            writes.clear();
        }
        for (Runnable w : todo) {
            try {
                w.run();
            } catch (RuntimeException | LinkageError e) {
                System.err.println("backend: Firebase write failed: " + e);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- customer side

    /** Places a customer's ride request, offered to driverId, and returns the booking id. request =
     *  {customer{first_name, last_name, phone_number[, id, image_url]}, origin{latitude, longitude,
     *  address}, destination{latitude, longitude, address}[, type ("booking" or "kiosk")]}. */
    public static String placeRideRequest(String driverId, JSONObject request) {
        return locked(() -> {
            if (!drivers.containsKey(driverId)) throw new IllegalArgumentException("Unknown driver " + driverId);
            JSONObject c = request.optJSONObject("customer"), o = request.optJSONObject("origin"),
                    d = request.optJSONObject("destination");
            if (c == null || o == null || d == null)
                throw new IllegalArgumentException("request needs customer, origin and destination");
            Booking b = new Booking();
            b.id = newId();
            b.type = request.optString("type", request.optString("ride_type", "booking"));
            b.offeredTo = driverId;
            b.custFirst = c.optString("first_name", ""); b.custLast = c.optString("last_name", "");
            b.custPhone = c.optString("phone_number", "");
            b.custId = c.has("id") ? c.optString("id") : customerIds.computeIfAbsent(b.custPhone, k -> newId());
            b.custImage = c.optString("image_url", avatarUrl());
            b.oLat = coord(o, "latitude"); b.oLng = coord(o, "longitude"); b.oAddr = o.optString("address", "");
            b.dLat = coord(d, "latitude"); b.dLng = coord(d, "longitude"); b.dAddr = d.optString("address", "");
            b.createdAt = b.updatedAt = now();
            bookings.put(b.id, b);
            Map<String, Object> entry = Map.of("status", "pending", "createdAt", b.createdAt,
                    "origin_address", b.oAddr, "type", b.type, "firstname", b.custFirst, "lastname", b.custLast);
            writes.add(() -> ref(queuePath(b)).setValue(entry));
            return b.id;
        });
    }

    /** The customer cancels a booking that is pending, accepted or arrived. */
    public static void cancelByCustomer(String bookingId) {
        locked(() -> {
            Booking b = bookings.get(bookingId);
            if (b == null) throw new IllegalArgumentException("Unknown booking " + bookingId);
            if (!is(b.status, "pending", "accepted", "arrived"))
                throw new IllegalStateException("Booking " + bookingId + " can't be cancelled: " + b.status);
            if (b.status.equals("pending")) writes.add(() -> ref(queuePath(b)).removeValue());
            cancel(b, "customer", "Cancelled by customer");
            return null;
        });
    }

    /** The customer changes the destination of a booking under way; destination = {latitude,
     *  longitude, address}. */
    public static void changeDestination(String bookingId, JSONObject destination) {
        locked(() -> {
            Booking b = bookings.get(bookingId);
            if (b == null) throw new IllegalArgumentException("Unknown booking " + bookingId);
            if (!is(b.status, "accepted", "arrived", "pickedUp"))
                throw new IllegalStateException("Booking " + bookingId + "'s destination can't change: " + b.status);
            b.dLat = coord(destination, "latitude"); b.dLng = coord(destination, "longitude");
            b.dAddr = destination.optString("address", "");
            b.updatedAt = now();
            nodeWrite(b, false);
            return null;
        });
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/terms") || path.equals("/support")) {
                type = "text/html; charset=utf-8";
                out = htmlPage(path.equals("/terms")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                type = "image/png";
                out = AVATAR_PNG;
            } else {
                if (!path.startsWith(API)) throw new Fail(404, "Not found: " + path);
                String route = path.substring(API.length()).replaceAll("/+$", "");
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject in;
                try {
                    in = raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
                } catch (JSONException e) {
                    throw new Fail(400, "Body is not a JSON object");
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                out = locked(() -> route(ex.getRequestMethod(), route, in, auth)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.code, f.getMessage());
        } catch (Exception e) {
            code = 500;
            out = error(500, "Server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Dispatches "METHOD path"; all but driver/login need the Bearer token, all but the OTP
     *  routes a verified one. */
    private static JSONObject route(String m, String r, JSONObject in, String auth) throws JSONException {
        String call = m.toUpperCase(Locale.US) + " " + r;
        if (call.equals("POST driver/login")) return login(in);
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Tok t = tokens.get(token);
        if (t == null) throw new Fail(401, "Unauthorized: missing or invalid token");
        Drv d = drivers.get(t.driverId);
        if (call.equals("POST driver/resend-otp")) { samePhone(d, in); return ok("OTP sent again", issueOtp(d)); }
        if (call.equals("POST driver/verify-otp")) return verifyOtp(d, t, in);
        if (!t.verified) throw new Fail(401, "Unauthorized: phone number not verified");
        switch (call) {
            case "GET driver/me": return ok("Driver", new JSONObject().put("user", driverJson(d)));
            case "POST driver/status": return dutyStatus(d, in);
            case "GET driver/logout": tokens.remove(token); endSession(d); d.status = "inactive"; return ok("Logged out", new JSONObject());
            case "POST booking/request": return acceptOrReject(d, in);
            case "POST booking/status": return moveBooking(d, in);
            case "POST booking/cancel": return cancelByDriver(d, in);
            case "POST booking/rate": return rate(d, in);
            case "POST booking/payment": return payment(d, in);
            case "POST driver/statistics": return statistics(d, in);
            case "GET driver/referrals":
                return ok("Referrals", new JSONObject().put("referralCounts", d.referrals).put("referral_code", d.referralCode));
            default:
        }
        String[] seg = r.split("/");
        if (seg.length == 3 && call.startsWith("GET booking/history/")) return ok("Booking history", page(mine(d, null), pageNo(seg[2])));
        if (seg.length == 3 && call.startsWith("POST driver/report/")) return report(d, in, pageNo(seg[2]));
        if (seg.length == 2 && call.startsWith("GET booking/")) {
            Booking b = booking(seg[1]);
            if (!d.id.equals(b.driverId) && !d.id.equals(b.offeredTo)) throw new Fail(403, "This booking is not yours");
            return ok("Booking", rideJson(b));
        }
        throw new Fail(404, "Unknown endpoint: " + call);
    }

    // ---------------------------------------------------------------- driver routes

    private static JSONObject login(JSONObject in) throws JSONException {
        String cc = countryCode(req(in, "country_code")), phone = req(in, "phone_number").replaceAll("\\s", "");
        if (!phone.matches("\\d{4,15}")) throw new Fail(400, "Invalid phone number");
        Drv d = null;
        for (Drv x : drivers.values()) if (x.countryCode.equals(cc) && x.phone.equals(phone)) d = x;
        if (d == null) {
            d = new Drv();
            d.id = newId(); d.countryCode = cc; d.phone = phone;
            d.firstName = in.optString("first_name", "Driver");
            d.lastName = in.optString("last_name", phone);
            d.referralCode = "DRV" + Long.toString(Math.abs(RND.nextLong() % 2176782336L), 36).toUpperCase(Locale.US);
            d.createdAt = d.updatedAt = now();
            for (Drv x : drivers.values())
                if (x.referralCode.equalsIgnoreCase(in.optString("referral_code", ""))) { d.referredBy = x.id; x.referrals++; }
            drivers.put(d.id, d);
        }
        d.iso = in.optString("country_iso_code", d.iso);
        d.countryName = in.optString("country_name", d.countryName);
        return ok("OTP sent", issueOtp(d));
    }

    private static JSONObject verifyOtp(Drv d, Tok t, JSONObject in) throws JSONException {
        samePhone(d, in);
        if (d.otp == null || !d.otp.equals(req(in, "otp").trim())) throw new Fail(400, "Invalid OTP");
        if (now() - d.otpAt > OTP_LIFETIME_MS) throw new Fail(400, "OTP expired, ask for a new one");
        d.otp = null;
        d.verified = t.verified = true;
        d.updatedAt = now();
        return ok("OTP verified", new JSONObject().put("user", driverJson(d)));
    }

    private static JSONObject dutyStatus(Drv d, JSONObject in) throws JSONException {
        String s = oneOf(in, "status", "active", "inactive");
        if (s.equals("active") && d.session == null) {
            Session ss = d.session = new Session();
            ss.id = newId(); ss.driverId = d.id; ss.start = now();
            sessions.add(ss);
        } else if (s.equals("inactive")) {
            endSession(d);
        }
        d.status = s;
        d.updatedAt = now();
        Session cur = d.session != null ? d.session : d.lastSession;
        return ok("Status is " + s, new JSONObject().put("online_session_id", cur == null ? "" : cur.id));
    }

    /** Counts the bookings offered to the driver and created in the range, and the duty time in it. */
    private static JSONObject statistics(Drv d, JSONObject in) throws JSONException {
        long[] range = range(in.optString("fromDate", null), in.optString("toDate", null));
        int all = 0, done = 0, byDriver = 0, notAccepted = 0;
        for (Booking b : bookings.values()) {
            if (!d.id.equals(b.offeredTo) || !inRange(b.createdAt, range)) continue;
            all++;
            boolean accepted = d.id.equals(b.driverId);
            if (accepted && b.status.equals("dropedOff")) done++;
            if (accepted && b.status.equals("cancelled") && "driver".equals(b.cancelledBy)) byDriver++;
            if (!accepted && !b.status.equals("pending")) notAccepted++;
        }
        long ms = 0;
        for (Session s : sessions) {
            if (!s.driverId.equals(d.id)) continue;
            long from = Math.max(s.start, range[0]), to = Math.min(s.end == 0 ? now() : s.end, range[1]);
            if (to > from) ms += to - from;
        }
        long minutes = ms / 60_000;
        return ok("Statistics", new JSONObject()
                .put("activeHours", String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60))
                .put("totalBookingCompletedCount", done).put("cancelledBydriverCount", byDriver)
                .put("totalNotAccepted", notAccepted).put("bookingCount", all));
    }

    private static JSONObject report(Drv d, JSONObject in, int page) throws JSONException {
        String by = oneOf(in, "filter_by", "all", "one_day", "date_between");
        String status = oneOf(in, "status", "all", "cancelled", "dropedOff");
        long[] range = by.equals("all") ? range(null, null) : by.equals("one_day") ? range(req(in, "date_from"), null)
                : range(req(in, "date_from"), req(in, "date_to"));
        List<Booking> list = new ArrayList<>();
        double earning = 0;
        for (Booking b : mine(d, status.equals("all") ? null : status)) {
            if (!inRange(b.createdAt, range)) continue;
            list.add(b);
            if (b.status.equals("dropedOff")) earning += fare(b)[7];
        }
        return ok("Report", page(list, page).put("total_earning", money(earning)));
    }

    // ---------------------------------------------------------------- booking routes

    private static JSONObject acceptOrReject(Drv d, JSONObject in) throws JSONException {
        Booking b = booking(req(in, "booking_id"));
        boolean accept = oneOf(in, "status", "accepted", "rejected").equals("accepted");
        if (!d.id.equals(b.offeredTo)) throw new Fail(403, "This booking was not offered to you");
        if (!b.status.equals("pending")) throw new Fail(409, "Booking is no longer pending (" + b.status + ")");
        if (accept && activeBooking(d) != null) throw new Fail(409, "You already have an active booking");
        b.updatedAt = now();
        if (accept) {
            b.driverId = d.id;
            b.status = "accepted";
            b.vLat = in.optDouble("latitude", 0);
            b.vLng = in.optDouble("longitude", 0);
            nodeWrite(b, true);
            writes.add(() -> ref("booking_dev/" + b.id + "/vehicle_location").addValueEventListener(new PathRecorder(b)));
        } else {
            b.status = "denied";
        }
        writes.add(() -> ref(queuePath(b)).removeValue());
        return ok(accept ? "Booking accepted" : "Booking rejected", rideJson(b));
    }

    /** accepted -> arrived -> pickedUp -> dropedOff, nothing else. */
    private static JSONObject moveBooking(Drv d, JSONObject in) throws JSONException {
        Booking b = ownBooking(d, req(in, "booking_id"));
        String s = oneOf(in, "status", "arrived", "pickedUp", "dropedOff");
        String from = s.equals("arrived") ? "accepted" : s.equals("pickedUp") ? "arrived" : "pickedUp";
        if (!b.status.equals(from)) throw new Fail(409, "Booking is " + b.status + ", it can't become " + s);
        double lat = in.optDouble("latitude", 0), lng = in.optDouble("longitude", 0);
        b.updatedAt = now();
        if (s.equals("pickedUp")) {
            b.pickupAt = b.updatedAt; b.pLat = lat; b.pLng = lng;
        } else if (s.equals("dropedOff")) {
            b.dropAt = b.updatedAt; b.xLat = lat; b.xLng = lng;
            // the trip's length from the path the app sends: its own record, else the one kept in Firebase
            String path = in.optString("travelled_path", "");
            if (path.isEmpty()) path = in.optString("travelled_path_fb", "");
            if (!path.isEmpty()) b.km = SphericalUtil.computeLength(PolyUtil.decode(path)) / 1000;
        }
        b.status = s;
        nodeWrite(b, false);
        return ok("Booking is " + s, rideJson(b));
    }

    private static JSONObject cancelByDriver(Drv d, JSONObject in) throws JSONException {
        Booking b = ownBooking(d, req(in, "booking_id"));
        if (!is(b.status, "accepted", "arrived")) throw new Fail(409, "Booking is " + b.status + ", it can't be cancelled");
        cancel(b, "driver", in.optString("reason", ""));
        return ok("Booking cancelled", rideJson(b));
    }

    private static JSONObject rate(Drv d, JSONObject in) throws JSONException {
        Booking b = ownBooking(d, req(in, "booking_id"));
        if (!b.custId.equals(req(in, "customer_id"))) throw new Fail(400, "customer_id is not this booking's customer");
        double r = in.optDouble("rate", Double.NaN);
        if (!(r > 0 && r <= 5)) throw new Fail(400, "rate must be a number above 0, at most 5");
        if (!b.status.equals("dropedOff")) throw new Fail(409, "Only a completed booking can be rated");
        b.rating = r;
        return ok("Thanks for rating", new JSONObject().put("booking_id", b.id).put("rate", r));
    }

    private static JSONObject payment(Drv d, JSONObject in) throws JSONException {
        Booking b = ownBooking(d, req(in, "booking_id"));
        String s = oneOf(in, "payment_status", "paid", "unpaid");
        if (!b.status.equals("dropedOff")) throw new Fail(409, "Payment is taken after drop-off");
        b.paymentStatus = s;
        b.updatedAt = now();
        nodeWrite(b, false);
        return ok("Payment saved", new JSONObject().put("booking_id", b.id).put("payment_status", s));
    }

    // ---------------------------------------------------------------- JSON shapes

    static JSONObject driverJson(Drv d) throws JSONException {
        double earned = 0;
        for (Booking b : mine(d, "dropedOff")) earned += fare(b)[7];
        JSONObject j = new JSONObject()
                .put("_id", d.id).put("reference_id", d.id).put("referral_code", d.referralCode)
                .put("referralAmount", REFERRAL_AMOUNT).put("status", d.status).put("account_status", "active")
                .put("lang", "en").put("email", d.email).put("totalEarning", money(earned))
                .put("created_at", iso(d.createdAt)).put("updated_at", iso(d.updatedAt))
                .put("full_name", new JSONObject().put("first_name", d.firstName).put("last_name", d.lastName))
                .put("mobile_number", new JSONObject().put("country_code", d.countryCode)
                        .put("phone_number", d.phone).put("full_mobile_number", d.countryCode + d.phone))
                .put("country", new JSONObject().put("iso_code", d.iso).put("title", d.countryName))
                .put("image", new JSONObject().put("original", new JSONObject().put("title", "profile").put("url", avatarUrl())))
                .put("user_action_status", new JSONObject().put("is_terms_accepted", true)
                        .put("is_otp_verified", d.verified).put("is_email_verified", false)
                        .put("is_user_name_exist", true).put("Is_referred", d.referredBy != null))
                .put("cancellation_reasons", reasons());
        if (d.session != null) j.put("active_session_id", d.session.id);
        Booking cur = activeBooking(d);
        if (cur != null) j.put("currentRide", rideJson(cur));
        return j;
    }

    static JSONObject rideJson(Booking b) throws JSONException {
        double[] f = fare(b);
        JSONObject j = new JSONObject()
                .put("_id", b.id).put("ride_type", b.type).put("bookingType", "booking").put("status", b.status)
                .put("created_at", iso(b.createdAt)).put("updated_at", iso(b.updatedAt))
                .put("customer", person(b.custId, b.custFirst, b.custLast, b.custImage, b.custPhone, customerRating(b.custId)))
                .put("customerName", b.custFirst + " " + b.custLast).put("phoneNumber", b.custPhone)
                .put("origin", place(b.oLat, b.oLng, b.oAddr)).put("destination", place(b.dLat, b.dLng, b.dAddr))
                .put("payment_mode", "cash")
                .put("estimated_total_amount", money(fare(km(b.oLat, b.oLng, b.dLat, b.dLng), -1)[6]))
                .put("totalAmount", money(f[6])).put("driver_amount", money(f[7]))
                .put("transaction", new JSONObject().put("_id", "tx" + b.id).put("currency", CURRENCY)
                        .put("status", b.paymentStatus)
                        .put("fare_breakup", new JSONObject()
                                .put("booking_charges", line("Booking charges", f[0]))
                                .put("minimum_fare", line("Minimum fare", f[1]))
                                .put("ride_fare", line("Ride fare", f[2]))
                                .put("discount", line("Discount", 0))
                                .put("wallet_deduction", line("Wallet deduction", 0))
                                .put("round_off", line("Round off", 0))
                                .put("total_bill", line("Total bill", f[6])))
                        .put("trip_info", new JSONObject().put("amount", money(f[6]))
                                .put("trip_time", new JSONObject().put("unit", "min").put("value", String.valueOf((long) f[4])))
                                .put("distance", new JSONObject().put("unit", "km")
                                        .put("value", String.format(Locale.US, "%.2f", f[3])))));
        if (b.driverId != null) {
            Drv d = drivers.get(b.driverId);
            j.put("driver", person(d.id, d.firstName, d.lastName, avatarUrl(), d.countryCode + d.phone, "0"));
            j.put("vehicle_location", new JSONObject().put("latitude", b.vLat).put("longitude", b.vLng));
        }
        if (b.pickupAt > 0) j.put("pickup", new JSONObject().put("time", iso(b.pickupAt)).put("latitude", b.pLat).put("longitude", b.pLng));
        if (b.dropAt > 0) j.put("dropoff", new JSONObject().put("time", iso(b.dropAt)).put("latitude", b.xLat).put("longitude", b.xLng));
        if (b.rating >= 0) j.put("rating", String.valueOf(b.rating));
        if (b.cancelledBy != null) j.put("cancellation", new JSONObject().put("cancelled_by", b.cancelledBy)
                .put("cancellation_reason", b.cancelReason).put("cancelled_at", iso(b.cancelledAt)).put("reasons", reasons()));
        return j;
    }

    private static JSONArray reasons() throws JSONException {
        JSONArray a = new JSONArray();
        for (String[] r : CANCEL_REASONS) a.put(new JSONObject().put("_id", r[0]).put("reason", r[1]));
        return a;
    }

    private static JSONObject person(String id, String first, String last, String image, String phone, String rating)
            throws JSONException {
        return new JSONObject().put("id", id).put("first_name", first).put("last_name", last)
                .put("image_url", image).put("phone_number", phone).put("rating", rating);
    }

    private static JSONObject place(double lat, double lng, String address) throws JSONException {
        return new JSONObject().put("latitude", lat).put("longitude", lng).put("address", address);
    }

    private static JSONObject line(String text, double value) throws JSONException {
        return new JSONObject().put("display_text", text).put("value", money(value));
    }

    private static JSONObject page(List<Booking> list, int page) throws JSONException {
        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) arr.put(rideJson(list.get(i)));
        return new JSONObject().put("bookingHistoryList", arr).put("nextPage", page < pages ? page + 1 : -1)
                .put("pages", pages).put("total", list.size());
    }

    private static JSONObject ok(String message, JSONObject data) throws JSONException {
        return new JSONObject().put("error", JSONObject.NULL).put("status", "200").put("message", message).put("data", data);
    }

    private static byte[] error(int code, String message) {
        try {
            return new JSONObject().put("error", message).put("status", String.valueOf(code)).put("message", message)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String htmlPage(boolean terms) {
        String title = terms ? "Terms and Conditions" : "Support", text = terms
                ? "Drivers accept ride requests at their own discretion, carry customers safely to the destination "
                  + "and collect the fare shown by the app at drop-off."
                : "For help with a booking or your account, contact the operations desk through the app's support line.";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- fares

    /** {booking charges, minimum fare, ride fare, km, minutes, 0, total, driver amount}; the km and
     *  minutes are the trip's own once dropped off (the km from the path driven, when the app sent
     *  one), else the straight line between the booked places and the estimate. */
    private static double[] fare(Booking b) {
        long minutes = b.dropAt > 0 ? (long) Math.ceil((b.dropAt - b.pickupAt) / 60_000.0) : -1;
        return fare(b.km >= 0 ? b.km : km(b.oLat, b.oLng, b.dLat, b.dLng), minutes);
    }

    /** Straight-line distance in km, measured as the path driven is. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        return SphericalUtil.computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat2, lng2)) / 1000;
    }

    private static double[] fare(double km, long minutes) {
        if (minutes < 0) minutes = Math.round(km / ESTIMATE_KMH * 60);
        double ride = round3(BASE + PER_KM * km + PER_MIN * minutes);
        double total = round3(Math.max(ride, MIN_FARE) + BOOKING_CHARGE);
        return new double[]{BOOKING_CHARGE, MIN_FARE, ride, km, minutes, 0, total, round3(total * DRIVER_SHARE)};
    }

    private static double round3(double v) { return Math.round(v * 1000) / 1000.0; }
    private static String money(double v) { return String.format(Locale.US, "%.3f", v); }

    // ---------------------------------------------------------------- state helpers

    /** A fresh 4-digit OTP for the driver and a new token (earlier tokens stay valid until logout). */
    private static JSONObject issueOtp(Drv d) throws JSONException {
        d.otp = String.format(Locale.US, "%04d", RND.nextInt(10000));
        d.otpAt = now();
        byte[] raw = new byte[24];
        RND.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        Tok t = new Tok();
        t.driverId = d.id;
        tokens.put(token, t);
        return new JSONObject().put("token", token).put("otp", d.otp);
    }

    private static void samePhone(Drv d, JSONObject in) {
        if (!d.countryCode.equals(countryCode(req(in, "country_code")))
                || !d.phone.equals(req(in, "phone_number").replaceAll("\\s", "")))
            throw new Fail(403, "This phone number does not belong to this session");
    }

    private static void endSession(Drv d) {
        if (d.session != null) { d.session.end = now(); d.lastSession = d.session; d.session = null; }
    }

    private static Booking booking(String id) {
        return Optional.ofNullable(bookings.get(id)).orElseThrow(() -> new Fail(404, "No booking " + id));
    }

    private static Booking ownBooking(Drv d, String id) {
        Booking b = booking(id);
        if (!d.id.equals(b.driverId)) throw new Fail(403, "This booking is not yours");
        return b;
    }

    private static Booking activeBooking(Drv d) {
        for (Booking b : bookings.values())
            if (d.id.equals(b.driverId) && is(b.status, "accepted", "arrived", "pickedUp")) return b;
        return null;
    }

    /** The driver's bookings (the ones they accepted), newest first, optionally of one status. */
    private static List<Booking> mine(Drv d, String status) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values())
            if (d.id.equals(b.driverId) && (status == null || b.status.equals(status))) list.add(b);
        Collections.reverse(list);
        return list;
    }

    /** Average of the drivers' ratings of this customer, "0" before the first. */
    private static String customerRating(String custId) {
        double sum = 0;
        int n = 0;
        for (Booking b : bookings.values()) if (b.custId.equals(custId) && b.rating >= 0) { sum += b.rating; n++; }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    private static void cancel(Booking b, String by, String reason) throws JSONException {
        b.status = "cancelled";
        b.cancelledBy = by;
        b.cancelReason = reason;
        b.cancelledAt = b.updatedAt = now();
        nodeWrite(b, false);
    }

    /** booking_dev/<id> gets the ride's fields (bookingId for _id, cancelled_by when cancelled);
     *  vehicle_location only on accept, as the app keeps it up to date afterwards. */
    private static void nodeWrite(Booking b, boolean accepted) throws JSONException {
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) fbValue(rideJson(b));
        m.remove("_id");
        m.put("bookingId", b.id);
        if (!accepted) m.remove("vehicle_location");
        if (b.cancelledBy != null) m.put("cancelled_by", b.cancelledBy);
        writes.add(() -> ref("booking_dev/" + b.id).updateChildren(m));
    }

    /** Like the real backend, keeps the vehicle's path from the positions the app writes under
     *  vehicle_location: travelled_path_till_pickup until pickup, then travelled_path. */
    static final class PathRecorder implements ValueEventListener {
        private final Booking booking;
        private int tillPickup, travelled;

        PathRecorder(Booking booking) { this.booking = booking; }

        @Override
        public void onDataChange(DataSnapshot position) {
            String status;
            synchronized (LOCK) { status = booking.status; }
            if (!status.equals("accepted") && !status.equals("arrived") && !status.equals("pickedUp")) {
                ref("booking_dev/" + booking.id + "/vehicle_location").removeEventListener(this);
                return;
            }
            String at = position.hasChild("next_latitude") ? "next_" : "";
            if (!position.hasChild(at + "latitude")) return;
            Map<String, Object> point = new HashMap<>();
            point.put("latitude", Double.valueOf(position.child(at + "latitude").getValue().toString()));
            point.put("longitude", Double.valueOf(position.child(at + "longitude").getValue().toString()));
            String path = status.equals("pickedUp") ? "travelled_path/" + travelled++ : "travelled_path_till_pickup/" + tillPickup++;
            ref("booking_dev/" + booking.id + "/" + path).setValue(point);
        }

        @Override
        public void onCancelled(DatabaseError error) { }
    }

    private static String queuePath(Booking b) { return "driverUpdateLocation/" + b.offeredTo + "/requestQueue/" + b.id; }
    private static DatabaseReference ref(String path) { return FirebaseDatabase.getInstance().getReference(path); }

    /** JSON to Firebase values: Map, String, Long, Double, Boolean (arrays become index-keyed maps). */
    private static Object fbValue(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                Object x = fbValue(((JSONObject) v).opt(k));
                if (x != null) m.put(k, x);
            }
            return m;
        }
        if (v instanceof JSONArray) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) m.put(String.valueOf(i), fbValue(((JSONArray) v).opt(i)));
            return m;
        }
        if (v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        return v == JSONObject.NULL ? null : v;
    }

    // ---------------------------------------------------------------- small helpers

    private static String req(JSONObject in, String key) {
        Object v = in.opt(key);
        if (v == null || v == JSONObject.NULL || String.valueOf(v).trim().isEmpty()) throw new Fail(400, key + " is required");
        return String.valueOf(v);
    }

    private static String oneOf(JSONObject in, String key, String... allowed) {
        String v = req(in, key);
        if (!is(v, allowed)) throw new Fail(400, key + " must be one of " + String.join(", ", allowed));
        return v;
    }

    private static boolean is(String v, String... any) { return Arrays.asList(any).contains(v); }

    private static int pageNo(String s) {
        try {
            int p = Integer.parseInt(s);
            if (p >= 1) return p;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Fail(400, "Page must be a number from 1");
    }

    private static double coord(JSONObject o, String key) {
        double v = o.optDouble(key, Double.NaN);
        if (Double.isNaN(v)) throw new IllegalArgumentException(key + " is required");
        return v;
    }

    private static String countryCode(String cc) {
        cc = cc.replaceAll("\\s", "");
        return cc.startsWith("+") ? cc : "+" + cc;
    }

    /** [from, to) in epoch ms for yyyy-MM-dd days in the device's time zone; a missing end is open,
     *  a missing "to" means the "from" day alone. */
    private static long[] range(String from, String to) {
        try {
            ZoneId z = ZoneId.systemDefault();
            String last = to != null ? to : from;
            return new long[]{from == null ? Long.MIN_VALUE : LocalDate.parse(from).atStartOfDay(z).toInstant().toEpochMilli(),
                    last == null ? Long.MAX_VALUE : LocalDate.parse(last).plusDays(1).atStartOfDay(z).toInstant().toEpochMilli()};
        } catch (RuntimeException e) {
            throw new Fail(400, "Dates must be yyyy-MM-dd");
        }
    }

    private static boolean inRange(long t, long[] r) { return t >= r[0] && t < r[1]; }
    private static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }
    private static long now() { return System.currentTimeMillis(); }
    private static String newId() { return String.format("%08x%016x", (int) (now() / 1000), RND.nextLong()); }
    private static String avatarUrl() { return "http://localhost:" + port + "/images/avatar.png"; }
}
