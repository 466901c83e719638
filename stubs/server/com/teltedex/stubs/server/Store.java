// Stand-in for the app's API server, which can't be had: the in-memory state and its rules.
// Seeded from seed.json; run sheets, tasks, orders and parcels are kept once by id and rendered into
// the JSON shape of the app's models (sdk/core/model) on each answer. Task and order statuses are
// derived from the parcels.
package com.teltedex.stubs.server;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Store {

    /** An error answer: HTTP status plus the body {code, message, detail} the client reads. */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiException(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final int RUN_SHEET_NOT_FOUND = 10001, ENTITY_NOT_FOUND = 10000, INVALID_ARGUMENT = 30000,
            INVALID_CREDENTIAL = 40001, SESSION_EXPIRED = 40002, CONCURRENT_LOGIN = 40003;

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Seed dates relative to the day the server loads them: "@today 09:00", "@today-1 18:30". */
    private static final Pattern RELATIVE_DATE = Pattern.compile("@today([+-]\\d+)? (\\d{2}):(\\d{2})");
    private static final SecureRandom RANDOM = new SecureRandom();

    String email, password;
    Map<String, Object> driver, company;
    final Map<String, Map<String, Object>> warehouses = new LinkedHashMap<>(), runSheets = new LinkedHashMap<>(),
            tasks = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), parcels = new LinkedHashMap<>();
    /** token -> "live", "ended" (logged out) or "superseded" (a later login of the same driver). */
    final Map<String, String> sessions = new LinkedHashMap<>();
    final List<String> pushTokens = new ArrayList<>();
    final List<double[]> locations = new ArrayList<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();

    Store(String seedText) {
        Map<String, Object> seed = (Map<String, Object>) relativeDates(Json.parse(seedText));
        Map<String, Object> account = (Map<String, Object>) seed.get("account");
        email = (String) account.get("email");
        password = (String) account.get("password");
        driver = (Map<String, Object>) seed.get("driver");
        company = (Map<String, Object>) seed.get("company");
        putAll(warehouses, seed.get("warehouses"));
        putAll(orders, seed.get("orders"));
        putAll(parcels, seed.get("parcels"));
        for (Map<String, Object> runSheet : (List<Map<String, Object>>) seed.get("runSheets")) {
            List<String> taskIds = new ArrayList<>();
            for (Map<String, Object> task : (List<Map<String, Object>>) runSheet.get("tasks")) {
                task.put("runsheetId", runSheet.get("id"));
                task.put("orderExtId", orders.get(task.get("orderId")).get("orderExternalId"));
                tasks.put((String) task.get("id"), task);
                taskIds.add((String) task.get("id"));
            }
            runSheet.put("tasks", taskIds);
            runSheets.put((String) runSheet.get("id"), runSheet);
        }
        tasks.values().forEach(task -> refreshTask(task, null));
        orders.values().forEach(this::refreshOrder);
    }

    private static void putAll(Map<String, Map<String, Object>> into, Object list) {
        for (Map<String, Object> item : (List<Map<String, Object>>) list) into.put((String) item.get("id"), item);
    }

    private static Object relativeDates(Object value) {
        if (value instanceof Map) ((Map<String, Object>) value).replaceAll((k, v) -> relativeDates(v));
        if (value instanceof List) ((List<Object>) value).replaceAll(Store::relativeDates);
        if (value instanceof String) {
            Matcher m = RELATIVE_DATE.matcher((String) value);
            if (m.matches()) {
                LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
                return ISO.format(day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                        .atZone(ZoneId.systemDefault()).toInstant());
            }
        }
        return value;
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    // ---- sessions and driver ----

    synchronized Map<String, Object> login(Object body) {
        Map<String, Object> in = object(body);
        String mail = text(in, "email", true), pass = text(in, "password", true);
        if (!mail.trim().equalsIgnoreCase(email) || !pass.equals(password)) {
            throw new ApiException(401, INVALID_CREDENTIAL, "Invalid email or password");
        }
        boolean concurrent = sessions.containsValue("live");
        sessions.replaceAll((token, state) -> state.equals("live") ? "superseded" : state);
        String token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        sessions.put(token, "live");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("accessToken", token);
        out.put("driver", Json.copy(driver));
        out.put("isConcurrent", concurrent);
        return out;
    }

    synchronized void checkToken(String token) {
        String state = token == null ? null : sessions.get(token);
        if ("superseded".equals(state)) throw new ApiException(401, CONCURRENT_LOGIN, "Logged in on another device");
        if (!"live".equals(state)) throw new ApiException(401, SESSION_EXPIRED, "Session expired");
    }

    synchronized void logout(String token) {
        sessions.put(token, "ended");
    }

    synchronized void changePassword(Object body) {
        Map<String, Object> in = object(body);
        String oldPassword = text(in, "oldPassword", true), newPassword = text(in, "newPassword", true);
        if (!oldPassword.equals(password)) throw new ApiException(400, INVALID_CREDENTIAL, "Old password does not match");
        if (newPassword.length() < 6) throw new ApiException(400, INVALID_ARGUMENT, "New password is too short");
        password = newPassword;
    }

    synchronized void register(Object body) {
        String token = text(object(body), "deviceToken", true);
        pushTokens.remove(token);
        pushTokens.add(token);
    }

    synchronized void location(Object body) {
        Object latLng = object(body).get("latLng");
        if (!(latLng instanceof Map) || !(((Map<?, ?>) latLng).get("lat") instanceof Number)
                || !(((Map<?, ?>) latLng).get("lng") instanceof Number)) {
            throw new ApiException(400, INVALID_ARGUMENT, "latLng {lat, lng} is required");
        }
        Map<String, Object> at = (Map<String, Object>) latLng;
        locations.add(new double[] {((Number) at.get("lat")).doubleValue(), ((Number) at.get("lng")).doubleValue()});
    }

    synchronized Map<String, Object> driver() {
        return Json.copy(driver);
    }

    synchronized Map<String, Object> updateDriver(Object body) {
        Map<String, Object> in = object(body);
        String name = text(in, "name", false), phone = text(in, "phone", false), status = text(in, "status", false);
        if (status != null && !status.equals("Active") && !status.equals("Inactive")) {
            throw new ApiException(400, INVALID_ARGUMENT, "status must be Active or Inactive");
        }
        if (name != null) driver.put("name", name);
        if (phone != null) driver.put("phone", phone);
        if (status != null) driver.put("status", status);
        driver.put("updatedAt", now());
        return Json.copy(driver);
    }

    synchronized Map<String, Object> company() {
        return Json.copy(company);
    }

    synchronized void setCompanyMeta(String key, Object value) {
        ((Map<String, Object>) company.get("meta")).put(key, Json.copy(value));
    }

    // ---- run sheets, orders, tasks ----

    /** Run sheets departing on a day from the first date up to, not including, the second (to=tomorrow for today's). */
    synchronized List<Object> runSheets(String from, String to) {
        LocalDate first = day(from), last = day(to);
        return runSheets.values().stream()
                .filter(rs -> {
                    LocalDate d = Instant.parse((String) rs.get("departureTime")).atZone(ZoneId.systemDefault()).toLocalDate();
                    return (first == null || !d.isBefore(first)) && (last == null || d.isBefore(last));
                })
                .sorted(Comparator.comparing(rs -> (String) rs.get("departureTime")))
                .map(this::renderRunSheet).collect(Collectors.toList());
    }

    synchronized Map<String, Object> runSheet(String id) {
        return renderRunSheet(findRunSheet(id));
    }

    /** The run sheet's tasks with the given ids, in the order asked; unknown ids are left out. */
    synchronized List<Object> runSheetTasks(String runSheetId, List<String> ids) {
        List<String> taskIds = (List<String>) findRunSheet(runSheetId).get("tasks");
        return (ids == null ? List.<String>of() : ids).stream().filter(taskIds::contains)
                .map(id -> renderTask(tasks.get(id))).collect(Collectors.toList());
    }

    /** Stores a new task order: the listed tasks take the places they held, in the given order; the others keep theirs. */
    synchronized Map<String, Object> reorder(Object body) {
        Map<String, Object> in = object(body);
        Map<String, Object> runSheet = findRunSheet(text(in, "runSheetId", true));
        List<String> current = (List<String>) runSheet.get("tasks");
        Object ids = in.get("taskIds");
        if (!(ids instanceof List)) throw new ApiException(400, INVALID_ARGUMENT, "taskIds is required");
        Set<String> listed = new LinkedHashSet<>();
        for (Object id : (List<Object>) ids) {
            if (!current.contains(id) || !listed.add((String) id)) {
                throw new ApiException(400, INVALID_ARGUMENT, "Unknown or repeated task id " + id);
            }
        }
        List<String> order = new ArrayList<>(current);
        Iterator<String> next = listed.iterator();
        order.replaceAll(id -> listed.contains(id) ? next.next() : id);
        runSheet.put("tasks", order);
        bump(runSheet, now());
        return renderRunSheet(runSheet);
    }

    synchronized Map<String, Object> order(String id) {
        Map<String, Object> order = orders.get(id);
        if (order == null) throw new ApiException(404, ENTITY_NOT_FOUND, "Order not found: " + id);
        return renderOrder(order);
    }

    /** Applies {taskId: ResolutionPayload} all or nothing and answers the orders of the tasks, in the same order. */
    synchronized List<Object> resolve(Object body) {
        Map<String, Object> payloads = object(body);
        for (Map.Entry<String, Object> e : payloads.entrySet()) check(e.getKey(), e.getValue());
        String now = now();
        Set<String> touchedRunSheets = new LinkedHashSet<>();
        List<Object> answer = new ArrayList<>();
        for (Map.Entry<String, Object> e : payloads.entrySet()) {
            Map<String, Object> task = tasks.get(e.getKey()), payload = (Map<String, Object>) e.getValue();
            boolean pickup = "Pickup".equals(task.get("taskType"));
            Map<String, Object> resolutions = (Map<String, Object>) payload.getOrDefault("resolutions", Map.of());
            if (resolutions == null) resolutions = Map.of();
            resolutions.forEach((parcelId, r) -> apply(parcels.get(parcelId), pickup, (Map<String, Object>) r, now));
            if (payload.get("pod") != null) task.put("pod", Json.copy(payload.get("pod")));
            task.put("updatedAt", now);
            Map<String, Object> order = orders.get(task.get("orderId"));
            tasksOf(order).forEach(t -> {
                refreshTask(t, now);
                touchedRunSheets.add((String) t.get("runsheetId"));
            });
            refreshOrder(order);
            order.put("updatedAt", now);
            answer.add(order);
        }
        touchedRunSheets.forEach(id -> bump(runSheets.get(id), now));
        answer.replaceAll(order -> renderOrder((Map<String, Object>) order));
        return answer;
    }

    private void check(String taskId, Object payloadValue) {
        Map<String, Object> task = tasks.get(taskId);
        if (task == null) throw new ApiException(404, ENTITY_NOT_FOUND, "Task not found: " + taskId);
        if (!(payloadValue instanceof Map)) throw new ApiException(400, INVALID_ARGUMENT, "Resolution payload expected for " + taskId);
        Object resolutions = ((Map<String, Object>) payloadValue).get("resolutions");
        Object pod = ((Map<String, Object>) payloadValue).get("pod");
        if (resolutions != null && !(resolutions instanceof Map) || pod != null && !(pod instanceof Map)) {
            throw new ApiException(400, INVALID_ARGUMENT, "resolutions and pod must be objects");
        }
        boolean pickup = "Pickup".equals(task.get("taskType"));
        List<String> allowed = pickup ? List.of("OutForDelivery", "Cancelled", "AwaitingPickup")
                : List.of("Completed", "Cancelled", "OutForDelivery");
        List<Map<String, Object>> own = parcelsOf(task);
        if (resolutions == null) return;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) resolutions).entrySet()) {
            Map<String, Object> parcel = parcels.get(e.getKey());
            if (parcel == null || !own.contains(parcel)) {
                throw new ApiException(400, INVALID_ARGUMENT, "Parcel " + e.getKey() + " is not in task " + taskId);
            }
            Map<String, Object> r = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Map.of();
            if (!(r.get("type") instanceof String) || !allowed.contains(r.get("type"))) {
                throw new ApiException(400, INVALID_ARGUMENT, "Resolution type " + r.get("type") + " not allowed for " + task.get("taskType"));
            }
            if ("Cancelled".equals(r.get("type")) && !(r.get("cancelCode") instanceof String)) {
                throw new ApiException(400, INVALID_ARGUMENT, "cancelCode is required to cancel parcel " + e.getKey());
            }
            if (pickup && "Completed".equals(parcel.get("pickupStatus")) && !"Pending".equals(parcel.get("deliverStatus"))) {
                throw new ApiException(400, INVALID_ARGUMENT, "Parcel " + e.getKey() + " is already delivered or cancelled");
            }
            if (!pickup && !"Completed".equals(parcel.get("pickupStatus"))) {
                throw new ApiException(400, INVALID_ARGUMENT, "Parcel " + e.getKey() + " has not been picked up");
            }
        }
    }

    private static void apply(Map<String, Object> parcel, boolean pickup, Map<String, Object> resolution, String now) {
        String type = (String) resolution.get("type");
        boolean cancelled = type.equals("Cancelled");
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("type", type);
        status.put("cancelCode", cancelled ? resolution.get("cancelCode") : null);
        status.put("cancelReason", cancelled ? resolution.get("cancelReason") : null);
        parcel.put("parcelStatus", status);
        if (pickup) {
            parcel.put("pickupStatus", type.equals("OutForDelivery") ? "Completed" : cancelled ? "Cancelled" : "Pending");
            parcel.put("deliverStatus", cancelled ? "Cancelled" : "Pending");
        } else {
            parcel.put("deliverStatus", type.equals("Completed") ? "Completed" : cancelled ? "Cancelled" : "Pending");
        }
        parcel.put("updatedAt", now);
    }

    /** Task status from its parcels: AwaitingPickup, OutForDelivery (deliveries), Completed or Cancelled. */
    private void refreshTask(Map<String, Object> task, String now) {
        List<Map<String, Object>> own = parcelsOf(task);
        boolean pickup = "Pickup".equals(task.get("taskType"));
        String status;
        if (own.stream().anyMatch(p -> "Pending".equals(p.get("pickupStatus")))) {
            status = "AwaitingPickup";
        } else if (!pickup && own.stream().anyMatch(p -> "Pending".equals(p.get("deliverStatus")))) {
            status = "OutForDelivery";
        } else if (own.stream().allMatch(p -> "Cancelled".equals(p.get(pickup ? "pickupStatus" : "deliverStatus")))) {
            status = "Cancelled";
        } else {
            status = "Completed";
        }
        task.put("taskStatus", status);
        boolean done = status.equals("Completed") || status.equals("Cancelled");
        if (!done) task.put("completedAt", null);
        else if (task.get("completedAt") == null) task.put("completedAt", now != null ? now : task.get("updatedAt"));
    }

    /** Order status from all its parcels. */
    private void refreshOrder(Map<String, Object> order) {
        List<String> types = tasksOf(order).stream().filter(t -> "Pickup".equals(t.get("taskType")))
                .flatMap(t -> parcelsOf(t).stream()).map(Store::typeOf).collect(Collectors.toList());
        String status;
        if (types.stream().allMatch("Cancelled"::equals)) status = "Cancelled";
        else if (types.stream().allMatch(t -> t.equals("Completed") || t.equals("Cancelled"))) status = "Completed";
        else if (types.contains("AwaitingPickup")) status = "AwaitingPickup";
        else status = "OutForDelivery";
        order.put("status", status);
    }

    private static String typeOf(Map<String, Object> parcel) {
        return (String) ((Map<String, Object>) parcel.get("parcelStatus")).get("type");
    }

    private static void bump(Map<String, Object> runSheet, String now) {
        runSheet.put("version", ((Number) runSheet.get("version")).longValue() + 1);
        runSheet.put("updatedAt", now);
    }

    List<Map<String, Object>> parcelsOf(Map<String, Object> task) {
        String key = "Pickup".equals(task.get("taskType")) ? "pickupTaskId" : "deliverTaskId";
        return parcels.values().stream().filter(p -> task.get("id").equals(p.get(key))).collect(Collectors.toList());
    }

    private List<Map<String, Object>> tasksOf(Map<String, Object> order) {
        return tasks.values().stream().filter(t -> order.get("id").equals(t.get("orderId"))).collect(Collectors.toList());
    }

    Map<String, Object> findRunSheet(String id) {
        Map<String, Object> runSheet = runSheets.get(id);
        if (runSheet == null) throw new ApiException(400, RUN_SHEET_NOT_FOUND, "Run sheet not found: " + id);
        return runSheet;
    }

    // ---- rendering in the models' JSON shape ----

    Map<String, Object> renderTask(Map<String, Object> task) {
        Map<String, Object> out = Json.copy(task);
        out.remove("pod");
        out.put("parcels", Json.copy(parcelsOf(task)));
        return out;
    }

    Map<String, Object> renderRunSheet(Map<String, Object> runSheet) {
        Map<String, Object> out = Json.copy(runSheet);
        out.put("warehouse", Json.copy(warehouses.get(runSheet.get("warehouse"))));
        out.put("tasks", ((List<String>) runSheet.get("tasks")).stream().map(id -> renderTask(tasks.get(id))).collect(Collectors.toList()));
        return out;
    }

    Map<String, Object> renderOrder(Map<String, Object> order) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : List.of("id", "orderExternalId", "status")) out.put(key, order.get(key));
        out.put("tasks", tasksOf(order).stream().map(this::renderTask).collect(Collectors.toList()));
        out.put("createdAt", order.get("createdAt"));
        out.put("updatedAt", order.get("updatedAt"));
        return out;
    }

    // ---- URL shortener (same base URL) ----

    synchronized Map<String, Object> shorten(Object body, String baseUrl) {
        String longUrl = text(object(body), "longUrl", true);
        String code = shortUrls.entrySet().stream().filter(e -> e.getValue().equals(longUrl)).map(Map.Entry::getKey)
                .findFirst().orElseGet(() -> {
                    String c = Long.toString(shortUrls.size() + 1000, 36) + Integer.toString(RANDOM.nextInt(36 * 36), 36);
                    shortUrls.put(c, longUrl);
                    return c;
                });
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("kind", "urlshortener#url");
        out.put("id", baseUrl + "/s/" + code);
        out.put("longUrl", longUrl);
        return out;
    }

    synchronized String expand(String code) {
        String longUrl = shortUrls.get(code);
        if (longUrl == null) throw new ApiException(404, ENTITY_NOT_FOUND, "Unknown short URL");
        return longUrl;
    }

    // ---- input helpers ----

    private static Map<String, Object> object(Object body) {
        if (!(body instanceof Map)) throw new ApiException(400, INVALID_ARGUMENT, "A JSON object is expected");
        return (Map<String, Object>) body;
    }

    private static String text(Map<String, Object> in, String key, boolean required) {
        Object v = in.get(key);
        if (v == null && !required) return null;
        if (!(v instanceof String) || required && ((String) v).isEmpty()) {
            throw new ApiException(400, INVALID_ARGUMENT, key + (required ? " is required" : " must be text"));
        }
        return (String) v;
    }

    private static LocalDate day(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, INVALID_ARGUMENT, "Dates are yyyy-MM-dd: " + text);
        }
    }
}
