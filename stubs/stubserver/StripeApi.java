// Stand-in for the app's backend and the Stripe API (local test server); see StubServer.
package stubserver;

import static stubserver.StubServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer.Reply;

/**
 * Stand-in for the Stripe billing API under /v1/: card tokens, customers with their cards, and
 * charges, which StubServer.chargeHandler decides (by default a declined card, HTTP 402).
 * Parameters are read from the query string or a form body; any Authorization is accepted.
 */
final class StripeApi {

    /** Never reset, so ids stay unique within the JVM. */
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private static final Map<String, Map<String, Object>> customers = new HashMap<>();

    private StripeApi() {
    }

    static void reset() {
        tokens.clear();
        customers.clear();
    }

    static Reply error(int status, String type, String code, String message) {
        return StubServer.json(status, obj("error", obj("type", type, "code", code, "message", message)));
    }

    static Reply handle(String method, String path, Map<String, String> p) {
        String[] s = path.split("/");
        boolean post = method.equals("POST");
        if (post && path.equals("tokens")) return StubServer.json(200, token(p));
        if (post && path.equals("charges")) {
            // Only a charge on a known customer reaches the handler; a charge given just a source
            // gets a 404 here, unlike Stripe, which accepts it.
            if (!customers.containsKey(p.get("customer"))) return missing("customer", p.get("customer"));
            return StubServer.chargeHandler.charge(p);
        }
        if (!s[0].equals("customers")) return null;
        if (s.length == 1) {
            if (!post) return null;
            Map<String, Object> card = card(p.get("source"));
            if (card == null) return missing("token", p.get("source"));
            String id = "cus_" + sequence.incrementAndGet();
            List<Object> cards = new ArrayList<>();
            cards.add(card);
            Map<String, Object> customer = obj("id", id, "object", "customer", "email", p.get("email"),
                    "default_source", card.get("id"),
                    "sources", obj("object", "list", "data", cards, "url", "/v1/customers/" + id + "/sources"));
            customers.put(id, customer);
            return StubServer.json(200, customer);
        }
        Map<String, Object> customer = customers.get(s[1]);
        if (customer == null) return missing("customer", s[1]);
        @SuppressWarnings("unchecked")
        Map<String, Object> sources = (Map<String, Object>) customer.get("sources");
        @SuppressWarnings("unchecked")
        List<Object> cards = (List<Object>) sources.get("data");
        if (s.length == 2) {
            if (post && p.containsKey("default_source")) {
                String cardID = p.get("default_source");
                boolean known = false;
                for (Object card : cards) known |= cardID.equals(((Map<?, ?>) card).get("id"));
                if (!known) return missing("source", cardID);
                customer.put("default_source", cardID);
            }
            if (post && p.containsKey("email")) customer.put("email", p.get("email"));
            return StubServer.json(200, customer);
        }
        if (s.length == 3 && s[2].equals("sources")) {
            if (!post) return StubServer.json(200, sources);
            Map<String, Object> card = card(p.get("source"));
            if (card == null) return missing("token", p.get("source"));
            cards.add(card);
            return StubServer.json(200, card);
        }
        return null;
    }

    private static Reply missing(String what, String id) {
        return error(404, "invalid_request_error", "resource_missing", "No such " + what + ": '" + id + "'");
    }

    /** POST /v1/tokens with card[number], card[exp_month], card[exp_year] and card[cvc]. */
    private static Map<String, Object> token(Map<String, String> p) {
        String number = p.getOrDefault("card[number]", "").replaceAll("\\D", "");
        int year = Integer.parseInt(p.getOrDefault("card[exp_year]", "0").trim());
        // Country and funding are always US credit here, unlike Stripe, which reports them for the
        // card's issuer; the number is not checked either, whereas Stripe rejects an invalid card.
        Map<String, Object> card = obj("id", "card_" + sequence.incrementAndGet(), "object", "card",
                "brand", brand(number), "country", "US", "funding", "credit",
                "exp_month", Integer.parseInt(p.getOrDefault("card[exp_month]", "0").trim()),
                "exp_year", year < 100 ? 2000 + year : year,
                "last4", number.length() < 4 ? number : number.substring(number.length() - 4));
        Map<String, Object> token = obj("id", "tok_" + sequence.incrementAndGet(), "object", "token",
                "type", "card", "livemode", false, "used", false, "card", card);
        tokens.put((String) token.get("id"), token);
        return token;
    }

    private static Map<String, Object> card(String tokenID) {
        // A token stays usable after it is attached here, unlike Stripe, where a token can be used
        // only once.
        Map<String, Object> token = tokens.get(tokenID);
        @SuppressWarnings("unchecked")
        Map<String, Object> card = token == null ? null : (Map<String, Object>) token.get("card");
        return card;
    }

    /** The brand names the app's StripeCard knows. */
    private static String brand(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("3[47].*")) return "American Express";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("(6011|65|64[4-9]).*")) return "Discover";
        if (number.startsWith("35")) return "JCB";
        if (number.matches("3[0689].*")) return "Diners Club";
        return "Unknown";
    }
}
