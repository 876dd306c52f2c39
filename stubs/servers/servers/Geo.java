// Stand-in for the geocoding services the app calls: Nominatim's reverse lookup and search (the outside names
// api.geo.example and nominatim.geo.example), and Google's place and directions APIs, both behind the app's
// proxy on http://localhost:8080/proxy and at maps.googleapis.com. All of them answer from the seed's places:
// the nearest place to a point, the places whose name or address holds every word asked for, and a straight
// route between two points with its distance.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Geo implements Http.Handler {
    private final JsonArray places;

    public Geo(JsonObject seed) {
        this.places = seed.getAsJsonArray("places");
    }

    public Geo register(Http http) {
        http.route("api.geo.example:443", "/reverse/v1/", this::reverse);
        http.route("nominatim.geo.example:443", "/search", this::search);
        http.route("localhost:8080", "/proxy/maps/api/place/", this);
        http.route("maps.googleapis.com:443", "/maps/api/place/", this);
        http.route("localhost:8080", "/proxy/maps/api/directions/", this::directions);
        return this;
    }

    /** Nominatim: the seed's place nearest to {lat}/{lon}. */
    private Response reverse(Request request) {
        String[] point = request.rest.split("/");
        double lat = Double.parseDouble(point[0]);
        double lon = Double.parseDouble(point[1]);
        JsonObject nearest = byDistance(lat, lon).get(0);
        return Response.json(nominatim(nearest));
    }

    /** Nominatim: the places that match the query q, at most limit. */
    private Response search(Request request) {
        JsonArray found = new JsonArray();
        int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
        for (JsonObject place : matching(request.param("q"))) if (found.size() < limit) found.add(nominatim(place));
        return Response.json(found);
    }

    /** Google places: autocomplete, details, nearbysearch and findplacefromtext. */
    @Override
    public Response handle(Request request) {
        JsonObject answer = new JsonObject();
        switch (request.rest) {
            case "autocomplete/json": {
                JsonArray predictions = new JsonArray();
                List<JsonObject> found = matching(request.param("input"));
                String location = request.param("location");
                if (location != null) found.sort(Comparator.comparingDouble(place -> distance(place, location)));
                for (JsonObject place : found) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("place_id", string(place, "place_id"));
                    prediction.addProperty("description", string(place, "name") + ", " + address(place));
                    JsonObject format = new JsonObject();
                    format.addProperty("main_text", string(place, "name"));
                    format.addProperty("secondary_text", address(place));
                    prediction.add("structured_formatting", format);
                    predictions.add(prediction);
                }
                answer.add("predictions", predictions);
                break;
            }
            case "details/json": {
                String id = request.param("place_id") != null ? request.param("place_id") : request.param("placeid");
                JsonObject place = byId(id);
                if (place == null) {
                    answer.addProperty("status", "NOT_FOUND");
                    return Response.json(answer);
                }
                answer.add("result", google(place));
                answer.add("html_attributions", new JsonArray());
                break;
            }
            case "nearbysearch/json": {
                JsonArray results = new JsonArray();
                String[] point = request.param("location").split(",");
                String type = request.param("type");
                // Any radius or rankby parameter is ignored here: every seeded place comes back,
                // nearest first and filtered only by type, whereas Google's nearbysearch keeps to
                // the given radius and pages its results.
                for (JsonObject place : byDistance(Double.parseDouble(point[0]), Double.parseDouble(point[1]))) {
                    if (type != null && !place.getAsJsonArray("types").contains(new com.google.gson.JsonPrimitive(type))) continue;
                    JsonObject result = google(place);
                    result.addProperty("vicinity", address(place));
                    results.add(result);
                }
                answer.add("results", results);
                break;
            }
            case "findplacefromtext/json": {
                JsonArray candidates = new JsonArray();
                String input = request.param("input");
                for (JsonElement element : places) {
                    JsonObject place = element.getAsJsonObject();
                    boolean hit = "phonenumber".equals(request.param("inputtype"))
                            ? digits(string(place, "phone")).equals(digits(input)) : matches(place, input);
                    if (!hit) continue;
                    JsonObject candidate = new JsonObject();
                    candidate.addProperty("place_id", string(place, "place_id"));
                    candidates.add(candidate);
                }
                answer.add("candidates", candidates);
                answer.addProperty("status", candidates.size() == 0 ? "ZERO_RESULTS" : "OK");
                return Response.json(answer);
            }
            default:
                return null;
        }
        // Every case that breaks out of the switch ends with status OK, so an autocomplete or
        // nearbysearch that finds nothing still answers OK with an empty list, where Google's
        // places API answers ZERO_RESULTS.
        answer.addProperty("status", "OK");
        return Response.json(answer);
    }

    /** Google directions: one straight route from origin to destination ("lat,lng" or a place's name). */
    private Response directions(Request request) {
        double[] from = point(request.param("origin"));
        double[] to = point(request.param("destination"));
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        if (from != null && to != null) {
            // The route is one great-circle line measured by haversine. For example, two points
            // 0.01° of latitude apart give 1112 m and "1.1 km". Google's directions follow roads
            // and give many steps.
            int meters = (int) Math.round(distance(from[0], from[1], to[0], to[1]));
            JsonObject distance = new JsonObject();
            distance.addProperty("value", meters);
            distance.addProperty("text", String.format(Locale.ROOT, "%.1f km", meters / 1000.0));
            JsonObject step = new JsonObject();
            step.add("start_location", latLng(from));
            step.add("end_location", latLng(to));
            step.add("distance", distance);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", distance);
            leg.add("start_location", latLng(from));
            leg.add("end_location", latLng(to));
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", polyline(from, to));
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            routes.add(route);
        }
        answer.add("routes", routes);
        answer.addProperty("status", routes.size() == 0 ? "NOT_FOUND" : "OK");
        return Response.json(answer);
    }

    private double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            if (parts.length == 2) return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            // a name, not a point
        }
        List<JsonObject> found = matching(text);
        return found.isEmpty() ? null : new double[] {found.get(0).get("lat").getAsDouble(), found.get(0).get("lng").getAsDouble()};
    }

    private List<JsonObject> byDistance(double lat, double lon) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement place : places) sorted.add(place.getAsJsonObject());
        sorted.sort(Comparator.comparingDouble(place -> distance(lat, lon, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
        return sorted;
    }

    private List<JsonObject> matching(String query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement place : places) if (matches(place.getAsJsonObject(), query)) found.add(place.getAsJsonObject());
        return found;
    }

    private static boolean matches(JsonObject place, String query) {
        if (query == null || query.isBlank()) return false;
        String text = (string(place, "name") + " " + address(place)).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+")) if (!word.isEmpty() && !text.contains(word)) return false;
        return true;
    }

    private JsonObject byId(String id) {
        for (JsonElement place : places) if (place.getAsJsonObject().get("place_id").getAsString().equals(id)) return place.getAsJsonObject();
        return null;
    }

    private static String address(JsonObject place) {
        return string(place, "road") + " " + string(place, "number") + ", " + string(place, "postcode") + " " + string(place, "city");
    }

    private static JsonObject nominatim(JsonObject place) {
        JsonObject address = new JsonObject();
        address.addProperty("road", string(place, "road"));
        address.addProperty("house_number", string(place, "number"));
        address.addProperty("postcode", string(place, "postcode"));
        address.addProperty("city", string(place, "city"));
        address.addProperty("country", string(place, "country_name"));
        address.addProperty("country_code", string(place, "country").toLowerCase(Locale.ROOT));
        JsonObject result = new JsonObject();
        result.addProperty("place_id", string(place, "place_id"));
        result.addProperty("osm_type", "node");
        result.addProperty("name", string(place, "name"));
        result.addProperty("display_name", string(place, "name") + ", " + address(place) + ", " + string(place, "country_name"));
        result.add("address", address);
        // Nominatim's JSON output gives lat and lon as strings, but here they keep whatever JSON
        // type the seed holds.
        result.add("lat", place.get("lat"));
        result.add("lon", place.get("lng"));
        return result;
    }

    private static JsonObject google(JsonObject place) {
        JsonArray components = new JsonArray();
        component(components, string(place, "number"), string(place, "number"), "street_number");
        component(components, string(place, "road"), string(place, "road"), "route");
        component(components, string(place, "city"), string(place, "city"), "locality");
        component(components, string(place, "postcode"), string(place, "postcode"), "postal_code");
        component(components, string(place, "country_name"), string(place, "country"), "country");
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("place_id", string(place, "place_id"));
        result.addProperty("name", string(place, "name"));
        result.add("address_components", components);
        result.add("geometry", geometry);
        result.add("types", place.get("types"));
        result.addProperty("international_phone_number", string(place, "phone"));
        return result;
    }

    private static void component(JsonArray components, String longName, String shortName, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", OpenId.array(type));
        components.add(component);
    }

    private static JsonObject latLng(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static double distance(JsonObject place, String location) {
        String[] point = location.split(",");
        return distance(Double.parseDouble(point[0]), Double.parseDouble(point[1]), place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The points in Google's encoded polyline format (the format the directions answer carries). */
    private static String polyline(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, encoded);
            encode(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static String string(JsonObject object, String name) {
        String value = OpenId.string(object, name);
        return value == null ? "" : value;
    }
}
