// Stands in for the company's API server (map house search part): answers from the cities, districts,
// business circles, communities, subway lines and houses of stubs/data/standin-data.json.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * House filters, as the app sends them: price "low,high" (15000 = no upper limit), rentType "2" 整租 /
 * "1" 合租, doorModel = rooms, toward = orientation code, houseType = house kind; each list is comma
 * separated and "" means any.
 */
class MapSearch {

    /**
     * Indexed by a house's numeric toward code, so code 2 reads 南 and code 5 reads 南北; code 0
     * gives the empty string.
     */
    private static final String[] ORIENT = {"", "东", "南", "西", "北", "南北"};

    /**
     * The parsed data file; list() reads its arrays afresh on every lookup, and cities() hands out
     * a deep copy, so changes a caller makes to that result leave this object unchanged.
     */
    private final JsonObject data;
    /**
     * Request parameters by name, read only through param(), which turns a missing value or the
     * text "null" into "".
     */
    private final Map<String, String> q;

    MapSearch(JsonObject data, Map<String, String> query) {
        this.data = data;
        this.q = query;
    }

    JsonArray cities() {
        return data.getAsJsonArray("cities").deepCopy();
    }

    /**
     * Areas: district -> business circles (children keyed by district id); subway: line -> stations
     * (children keyed by line name).
     */
    JsonObject area() {
        // Districts and subway lines of other cities are skipped; with an empty cityCode an entry
        // matches only if its own cityCode is also missing or empty, since str() gives "" for
        // both.
        String cityCode = param("cityCode");
        JsonObject area = new JsonObject();
        JsonArray ft = new JsonArray();
        JsonObject ch = new JsonObject();
        for (JsonObject d : list("districts")) {
            if (!cityCode.equals(str(d, "cityCode"))) continue;
            ft.add(idName(d));
            JsonArray children = new JsonArray();
            // Each circle is filed under the district whose id equals the circle's district field;
            // a district without circles still gets an empty array.
            for (JsonObject c : list("circles")) {
                if (str(d, "id").equals(str(c, "district"))) children.add(place(c));
            }
            ch.add(str(d, "id"), children);
        }
        area.add("ftData", ft);
        area.add("chData", ch);

        JsonObject subWay = new JsonObject();
        JsonArray lines = new JsonArray();
        JsonObject stations = new JsonObject();
        for (JsonObject line : list("lines")) {
            if (!cityCode.equals(str(line, "cityCode"))) continue;
            lines.add(idName(line));
            JsonArray children = new JsonArray();
            // Stations come from the line's own nested stations array rather than a top-level
            // list, and are filed under the line's name, not its id.
            for (JsonElement s : line.getAsJsonArray("stations")) children.add(place(s.getAsJsonObject()));
            stations.add(str(line, "name"), children);
        }
        subWay.add("ftData", lines);
        subWay.add("chData", stations);

        JsonObject result = new JsonObject();
        result.add("area", area);
        result.add("subWay", subWay);
        return result;
    }

    /**
     * House counts per district of the city (by cityCode, else by city name).
     */
    JsonArray districts() {
        String cityCode = param("cityCode");
        // When no cityCode is given, it is taken from the cities entry whose city name equals the
        // city parameter (the last match wins); if none matches it stays empty and every district
        // is counted.
        if (cityCode.isEmpty()) {
            for (JsonObject c : list("cities")) {
                if (str(c, "city").equals(param("city"))) cityCode = str(c, "cityCode");
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject d : list("districts")) {
            if (!cityCode.isEmpty() && !cityCode.equals(str(d, "cityCode"))) continue;
            // addCount skips districts without matching houses, so only districts with at least
            // one house appear.
            addCount(result, d, housesWhere("district", str(d, "id")));
        }
        return result;
    }

    /**
     * Business circles inside the box "swLat,swLng;neLat,neLng", or the one named buzCircle.
     */
    JsonArray circles() {
        JsonArray result = new JsonArray();
        for (JsonObject c : list("circles")) {
            // inScope tests the circle's own lat/lng against the box; its count then comes from
            // houses whose community belongs to this circle.
            if (inScope(c, str(c, "name"), str(c, "district"))) addCount(result, c, housesWhere("circle", str(c, "id")));
        }
        return result;
    }

    /**
     * Communities inside the box, or in the business circle named buzCircle.
     */
    JsonArray communities() {
        JsonArray result = new JsonArray();
        for (JsonObject m : list("communities")) {
            // The community's circle supplies the name and district used for scope; an unknown
            // circle id gives an empty object, so both read as "".
            JsonObject circle = find("circles", "id", str(m, "circle"));
            if (inScope(m, str(circle, "name"), str(circle, "district"))) {
                addCount(result, m, housesWhere("community", str(m, "name")));
            }
        }
        return result;
    }

    /**
     * One page (pageIndex from 1) of the community's houses that pass the filters.
     */
    JsonObject houses(String base) {
        // pageSize defaults to 20 and pageIndex to 1, both raised to at least 1; for example,
        // pageIndex 3 with pageSize 20 gives from 40 and items 40 to 59, and a page past the end
        // is empty.
        List<JsonObject> all = housesWhere("community", param("community"));
        int size = Math.max(1, intParam("pageSize", 20));
        int from = (Math.max(1, intParam("pageIndex", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject h = all.get(i);
            JsonObject out = new JsonObject();
            out.addProperty("id", str(h, "id"));
            out.addProperty("simpleDesc", str(h, "simpleDesc"));
            // For example, rooms 2 and halls 1 give "2室1厅".
            out.addProperty("houseType", h.get("rooms").getAsInt() + "室" + h.get("halls").getAsInt() + "厅");
            out.addProperty("acreage", str(h, "acreage"));
            out.addProperty("orient", ORIENT[h.get("toward").getAsInt()]);
            out.addProperty("price", str(h, "price"));
            out.addProperty("updateTime", str(h, "updateTime"));
            // The image URL is base plus "img/" plus the house id, for example base +
            // "img/17.jpg".
            out.addProperty("url", base + "img/" + str(h, "id") + ".jpg");
            out.add("source", h.get("source").deepCopy());
            out.addProperty("feature", str(h, "feature"));
            // Rent code 2 shows as 整租 and any other code as 合租.
            out.addProperty("rentType", h.get("rent").getAsInt() == 2 ? "整租" : "合租");
            page.add(out);
        }
        JsonObject result = new JsonObject();
        result.add("searchResultList", page);
        return result;
    }

    /**
     * Houses passing the filters whose community (or its circle, or that circle's district) is key.
     */
    private List<JsonObject> housesWhere(String level, String key) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject h : list("houses")) {
            // A house reaches its community by name, then its circle by id; a broken link gives
            // empty objects and "" keys, so such a house matches no circle or district key.
            JsonObject m = find("communities", "name", str(h, "community"));
            JsonObject c = find("circles", "id", str(m, "circle"));
            // level picks what is compared: "community" compares the community name, "circle" the
            // circle id, and any other level the circle's district id.
            String at = level.equals("community") ? str(m, "name") : level.equals("circle") ? str(c, "id") : str(c, "district");
            // The house must also pass the filters and lie in the requested city, judged through
            // its circle's district.
            if (key.equals(at) && passes(h) && cityOk(str(c, "district"))) result.add(h);
        }
        return result;
    }

    private boolean passes(JsonObject h) {
        // For example, "2000,15000" keeps every house priced 2000 or more, because a high of 15000
        // lifts the upper bound, while "2000,4000" keeps 2000 to 4000 inclusive.
        String price = param("price");
        if (!price.isEmpty()) {
            String[] range = price.split(",");
            int p = h.get("price").getAsInt();
            int high = Integer.parseInt(range[1].trim());
            if (p < Integer.parseInt(range[0].trim()) || (high < 15000 && p > high)) return false;
        }
        // All four list filters must pass, each matching the house field as text; for example,
        // rooms 2 passes doorModel "1,2".
        return oneOf("rentType", str(h, "rent")) && oneOf("doorModel", str(h, "rooms"))
                && oneOf("toward", str(h, "toward")) && oneOf("houseType", str(h, "kind"));
    }

    private boolean oneOf(String name, String value) {
        String wanted = param(name);
        // Spaces are removed before splitting, so "1, 2" reads as "1" and "2"; an empty parameter
        // accepts any value.
        return wanted.isEmpty() || Arrays.asList(wanted.replace(" ", "").split(",")).contains(value);
    }

    private boolean cityOk(String districtId) {
        String cityCode = param("cityCode");
        // An unknown district id gives an empty object whose cityCode is "", which fails any
        // non-empty cityCode.
        return cityCode.isEmpty() || cityCode.equals(str(find("districts", "id", districtId), "cityCode"));
    }

    private boolean inScope(JsonObject place, String circleName, String districtId) {
        // The city check comes first; when point is given, the box decides and buzCircle is
        // ignored.
        if (!cityOk(districtId)) return false;
        String point = param("point");
        if (!point.isEmpty()) {
            String[] corners = point.split(";");
            String[] sw = corners[0].split(",");
            String[] ne = corners[1].split(",");
            double lat = place.get("lat").getAsDouble();
            double lng = place.get("lng").getAsDouble();
            // Bounds are inclusive; "39.9,116.3;40.0,116.5" means south-west (39.9, 116.3) and
            // north-east (40.0, 116.5).
            return lat >= Double.parseDouble(sw[0]) && lat <= Double.parseDouble(ne[0])
                    && lng >= Double.parseDouble(sw[1]) && lng <= Double.parseDouble(ne[1]);
        }
        String buzCircle = param("buzCircle");
        // With neither a box nor buzCircle, every place in the city is in scope.
        return buzCircle.isEmpty() || buzCircle.equals(circleName);
    }

    /**
     * A marker entry {name, lat, lng, houseCount, price = average rent}, only where houses match.
     */
    private static void addCount(JsonArray result, JsonObject place, List<JsonObject> houses) {
        // With no matching houses the place gets no marker.
        if (houses.isEmpty()) return;
        long sum = 0;
        // The sum is kept as a long so that adding many int prices does not overflow.
        for (JsonObject h : houses) sum += h.get("price").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("name", str(place, "name"));
        out.add("lat", place.get("lat"));
        out.add("lng", place.get("lng"));
        out.addProperty("houseCount", houses.size());
        // The average is rounded to the nearest whole number; for example, prices 3000 and 3501
        // give 3250.5, which is sent as the string "3251".
        out.addProperty("price", String.valueOf(Math.round((double) sum / houses.size())));
        result.add(out);
    }

    private static JsonObject idName(JsonObject o) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(o, "id"));
        out.addProperty("name", str(o, "name"));
        return out;
    }

    /**
     * The result has the shape {id, name, location: {lat, lng}}, with lat and lng copied as the
     * same JSON elements.
     */
    private static JsonObject place(JsonObject o) {
        JsonObject out = idName(o);
        JsonObject location = new JsonObject();
        location.add("lat", o.get("lat"));
        location.add("lng", o.get("lng"));
        out.add("location", location);
        return out;
    }

    /**
     * Builds a new list on every call, so each find() rescans its array, and housesWhere runs two
     * finds per house.
     */
    private List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) result.add(e.getAsJsonObject());
        return result;
    }

    private JsonObject find(String name, String field, String value) {
        for (JsonObject o : list(name)) {
            if (str(o, field).equals(value)) return o;
        }
        // When nothing matches, an empty object is returned instead of null, so callers' str()
        // reads "".
        return new JsonObject();
    }

    private String param(String name) {
        String value = q.get(name);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    private int intParam(String name, int otherwise) {
        String value = param(name);
        // A non-numeric value throws NumberFormatException, while a missing value gives the
        // default.
        return value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        // A missing field or JSON null gives ""; any other value is read through getAsString, so
        // the number 3 comes back as "3".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
