// Stand-in for the lookups the app calls: ShallowDB's VAT-number and company searches and its receipt/invoice
// analysis (http://localhost:8080), the VAT rates of api.vatsense.com, the card-number lookups of
// lookup.binlist.net and api.bincodes.com, and the bank of an IBAN at api.deeppay.swiss (outside names that the
// app's JVM sends through its proxy settings to this program). All answer from the seed's companies, VAT rates,
// card ranges and banks; the analysis reads what it can from the posted document's text.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Lookups {
    private final JsonObject seed;

    public Lookups(JsonObject seed) {
        this.seed = seed;
    }

    public Lookups register(Http http) {
        http.route("localhost:8080", "/api/search/shallowdb/v1/", this::shallowDb);
        http.route("localhost:8080", "/api/abaclik/v1/", this::analyse);
        http.route("api.vatsense.com:443", "/1.0/rates", this::vatRates);
        http.route("lookup.binlist.net:443", "/", this::binList);
        http.route("api.bincodes.com:443", "/", this::binCodes);
        http.route("api.deeppay.swiss:443", "/ebanking/v1/discovery/institutes/", this::bank);
        return this;
    }

    private Response shallowDb(Request request) {
        JsonArray companies = seed.getAsJsonArray("companies");
        if (request.rest.equals("vat")) {
            for (JsonElement company : companies) {
                JsonObject vatInfo = company.getAsJsonObject().getAsJsonObject("vatInfo");
                if (vatInfo != null && alphanumeric(OpenId.string(vatInfo, "vatNumber")).equals(alphanumeric(request.param("number")))) {
                    return Response.json(vatInfo);
                }
            }
            return Response.status(404);
        }
        if (!request.rest.equals("companies")) return null;
        JsonArray found = new JsonArray();
        // A search that asks for nothing finds no company.
        if (Stream.of("placesId", "name", "city", "zip", "address").allMatch(name -> request.param(name) == null)) return Response.json(found);
        for (JsonElement element : companies) {
            JsonObject company = element.getAsJsonObject();
            if (has(company, "placeId", request.param("placesId"), true) && has(company, "title", request.param("name"), false)
                    && has(company, "city", request.param("city"), false) && has(company, "zipCode", request.param("zip"), true)
                    && has(company, "street", request.param("address"), false)) {
                found.add(company);
            }
        }
        return Response.json(found);
    }

    /** Whether the company's field equals (or, unless exact, holds) the asked value; no value asked is a match. */
    private static boolean has(JsonObject company, String field, String asked, boolean exact) {
        if (asked == null) return true;
        String value = OpenId.string(company, field);
        if (value == null) return false;
        return exact ? value.equalsIgnoreCase(asked) : value.toLowerCase(Locale.ROOT).contains(asked.toLowerCase(Locale.ROOT));
    }

    private static final Pattern AMOUNT = Pattern.compile("(\\d{1,6})[.,](\\d{2})(?!\\d)");
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4}|\\d{2})(?!\\d)");
    private static final Pattern VAT = Pattern.compile("CHE[-\\s]?\\d{3}[.\\s]?\\d{3}[.\\s]?\\d{3}");
    private static final Pattern CURRENCY = Pattern.compile("\\b(CHF|EUR|USD|GBP)\\b");

    /** analyse-receipt / analyse-invoice: the document's type, and what its text shows of amount, date, currency and vendor. */
    private Response analyse(Request request) {
        String type;
        if (request.rest.equals("analyse-receipt")) type = "receipt";
        else if (request.rest.equals("analyse-invoice")) type = "invoice";
        else return null;
        StringBuilder text = new StringBuilder();
        try {
            collectText(request.json(), text);
        } catch (RuntimeException e) {
            text.append(request.text());
        }
        JsonObject document = new JsonObject();
        document.addProperty("id", UUID.randomUUID().toString());
        document.addProperty("type", type);
        // The amount of a line that says "total", else the largest amount of the text.
        double largest = -1;
        double total = -1;
        for (String line : text.toString().split("\n")) {
            Matcher amount = AMOUNT.matcher(line);
            while (amount.find()) {
                double value = Double.parseDouble(amount.group(1) + "." + amount.group(2));
                largest = Math.max(largest, value);
                if (line.toLowerCase(Locale.ROOT).contains("total")) total = value;
            }
        }
        double found = total >= 0 ? total : largest;
        if (found >= 0) document.addProperty("amountInvoiced", String.format(Locale.ROOT, "%.2f", found));
        // The first valid date of the text (day.month.year).
        Matcher date = DATE.matcher(text);
        while (date.find()) {
            String year = date.group(3).length() == 2 ? "20" + date.group(3) : date.group(3);
            try {
                LocalDate day = LocalDate.of(Integer.parseInt(year), Integer.parseInt(date.group(2)), Integer.parseInt(date.group(1)));
                document.addProperty("invoiceDate", day + "T00:00:00Z");
                break;
            } catch (DateTimeException e) {
                // not a date: the next one
            }
        }
        Matcher currency = CURRENCY.matcher(text);
        if (currency.find()) document.addProperty("invoiceCurrency", currency.group(1));
        Matcher vat = VAT.matcher(text);
        if (vat.find()) {
            JsonObject vendor = new JsonObject();
            JsonObject vatInfo = new JsonObject();
            vatInfo.addProperty("vatNumber", vat.group());
            for (JsonElement element : seed.getAsJsonArray("companies")) {
                JsonObject company = element.getAsJsonObject();
                JsonObject info = company.getAsJsonObject("vatInfo");
                if (info == null || !alphanumeric(OpenId.string(info, "vatNumber")).equals(alphanumeric(vat.group()))) continue;
                vatInfo = info.deepCopy();
                vendor.addProperty("name", OpenId.string(company, "title"));
                vendor.addProperty("placeID", OpenId.string(company, "placeId"));
                vendor.addProperty("phoneNumber", OpenId.string(company, "phone"));
                vendor.addProperty("mcc", OpenId.string(company, "mcc"));
                JsonObject address = new JsonObject();
                address.addProperty("street", OpenId.string(company, "street"));
                address.addProperty("houseNumber", OpenId.string(company, "houseNumber"));
                address.addProperty("zipCode", OpenId.string(company, "zipCode"));
                address.addProperty("city", OpenId.string(company, "city"));
                address.addProperty("country", OpenId.string(company, "country"));
                vendor.add("address", address);
            }
            vendor.add("vatInfo", vatInfo);
            document.add("vendor", vendor);
        }
        return Response.json(document);
    }

    /** The posted document's text: each line of each scanned page's structure (its words joined by spaces), in order. */
    private static void collectText(JsonElement element, StringBuilder text) {
        if (element == null || element.isJsonNull() || element.isJsonPrimitive()) return;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collectText(child, text);
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("words") && object.has("lines") && object.get("lines").isJsonArray()) {
            for (JsonElement line : object.getAsJsonArray("lines")) {
                StringJoiner words = new StringJoiner(" ");
                for (JsonElement word : line.getAsJsonObject().getAsJsonArray("words")) words.add(OpenId.string(word.getAsJsonObject(), "text"));
                text.append(words).append('\n');
            }
            return;
        }
        for (Map.Entry<String, JsonElement> child : object.entrySet()) collectText(child.getValue(), text);
    }

    /** VAT rates by country ({"data": [...]}): every seeded country, or the one of country_code. */
    private Response vatRates(Request request) {
        // Any Authorization header is accepted, whatever its value, unlike the real vatsense API,
        // which checks the credentials it carries and refuses unknown ones.
        if (request.header("Authorization") == null) return Response.status(401);
        JsonObject rates = seed.getAsJsonObject("vatRates");
        String country = request.param("country_code");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> rate : rates.entrySet()) {
            if (country == null || rate.getKey().equalsIgnoreCase(country)) data.add(rate.getValue());
        }
        if (data.size() == 0) return Response.error(404, "not_found", "no rates for " + country);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Response.json(answer);
    }

    /** The seed's card range with the longest prefix of the number, or null. */
    private JsonObject card(String number) {
        JsonObject best = null;
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        for (JsonElement element : seed.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            String prefix = OpenId.string(card, "bin");
            if (digits.startsWith(prefix) && (best == null || prefix.length() > OpenId.string(best, "bin").length())) best = card;
        }
        return best;
    }

    /** binlist: the card range of the first digits, in its own shape. */
    private Response binList(Request request) {
        String digits = request.rest;
        JsonObject card = card(digits);
        if (card == null) return Response.status(404);
        JsonObject answer = card.deepCopy();
        answer.remove("bin");
        JsonObject number = new JsonObject();
        // Every range answers with a length of 16 and a Luhn flag of true, whatever its scheme,
        // while binlist itself reports these per range.
        number.addProperty("length", 16);
        number.addProperty("luhn", true);
        answer.add("number", number);
        return Response.json(answer);
    }

    /** bincodes: bin/?bin= (the range) and cc/?cc= (the range, and whether the number passes the Luhn check). */
    private Response binCodes(Request request) {
        // Any api_key value is accepted here, not only a registered one, unlike the real bincodes
        // service, which checks the key.
        if (request.param("api_key") == null) return Response.error(401, "unauthorized", "api_key missing");
        String number = request.rest.equals("bin/") ? request.param("bin") : request.rest.equals("cc/") ? request.param("cc") : null;
        if (number == null) return null;
        JsonObject card = card(number);
        JsonObject answer = new JsonObject();
        answer.addProperty("bin", number.replaceAll("[^0-9]", "").substring(0, Math.min(6, number.replaceAll("[^0-9]", "").length())));
        if (card != null) {
            answer.addProperty("bank", OpenId.string(card.getAsJsonObject("bank"), "name"));
            answer.addProperty("card", OpenId.string(card, "scheme").toUpperCase(Locale.ROOT));
            answer.addProperty("type", OpenId.string(card, "type").toUpperCase(Locale.ROOT));
            answer.addProperty("level", OpenId.string(card, "brand"));
            answer.addProperty("countrycode", OpenId.string(card.getAsJsonObject("country"), "alpha2"));
            answer.addProperty("country", OpenId.string(card.getAsJsonObject("country"), "name"));
            answer.addProperty("phone", OpenId.string(card.getAsJsonObject("bank"), "phone"));
            answer.addProperty("website", OpenId.string(card.getAsJsonObject("bank"), "url"));
        }
        answer.addProperty("valid", String.valueOf(card != null && (request.rest.equals("bin/") || luhn(number))));
        return Response.json(answer);
    }

    private static boolean luhn(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return digits.length() >= 12 && sum % 10 == 0;
    }

    /** deeppay: the bank of a Swiss or Liechtenstein IBAN, by the clearing number in it. */
    private Response bank(Request request) {
        String iban = alphanumeric(request.rest);
        if (iban.length() < 9) return Response.status(404);
        String clearing = iban.substring(4, 9).replaceFirst("^0+", "");
        for (JsonElement element : seed.getAsJsonArray("banks")) {
            JsonObject bank = element.getAsJsonObject();
            if (clearing.equals(OpenId.string(bank, "bankID"))) {
                JsonObject answer = bank.deepCopy();
                answer.addProperty("iban", iban);
                return Response.json(answer);
            }
        }
        return Response.status(404);
    }

    private static String alphanumeric(String text) {
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }
}
