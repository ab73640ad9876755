// Stand-in for the app's backend and the Stripe API (local test server); see StubServer.
package stubserver;

import static stubserver.StubServer.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Reply;

/**
 * Stand-in for the app's backend API under /api/mobile/: answers every call of the app's managers
 * from catalog.json plus per-user state (favourites, my courses, purchases, seen lessons,
 * subscription). Success is always 200; errors are 404 {"message": ...} with the texts the app's
 * ErrorWSUtils knows.
 */
final class MobileApi {

    static final String ERROR_LOGIN = "login ou mot de passe incorrect";
    static final String ERROR_EMAIL_USED = "Cette adresse email est déjà utilisée. Veuillez saisir une autre adresse email et réessayer";
    static final String ERROR_TOKEN = "User token invalid";
    static final String ERROR_INVALID_EMAIL = "invalid email";

    /** One account and what its requests changed. */
    private static final class User {
        String id;
        String firstname;
        String lastname;
        String email;
        String password;
        String social;
        String subscriptionId;
        Date subscriptionEnd;
        final Set<String> favorites = new LinkedHashSet<>();
        final Set<String> courses = new LinkedHashSet<>();
        final Set<String> purchases = new LinkedHashSet<>();
        final Set<String> seen = new HashSet<>();
    }

    private static Map<String, Object> catalog;
    private static final Map<String, Map<String, Object>> courses = new LinkedHashMap<>();
    private static final Map<String, String> lessonCourse = new HashMap<>();
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, User> tokens = new HashMap<>();

    private MobileApi() {
    }

    static void load(Map<String, Object> data) {
        catalog = data;
        courses.clear();
        lessonCourse.clear();
        users.clear();
        tokens.clear();
        for (Map<String, Object> course : list(data, "courses")) {
            courses.put(str(course, "identifier"), course);
            for (Map<String, Object> chapter : list(course, "chapters")) {
                for (Map<String, Object> lesson : list(chapter, "lessons")) {
                    lessonCourse.put(str(lesson, "identifier"), str(course, "identifier"));
                }
            }
        }
        for (Map<String, Object> u : list(data, "users")) {
            User user = new User();
            user.id = str(u, "identifier");
            user.firstname = str(u, "firstname");
            user.lastname = str(u, "lastname");
            user.email = str(u, "email");
            user.password = str(u, "password");
            users.add(user);
        }
    }

    /**
     * Adds count copies of the first course, identifiers "copy-1", "copy-2"... and titles
     * "<title> (n)", each published a day earlier than the last, for lists longer than a page.
     */
    static void addCourseCopies(int count) {
        Map<String, Object> first = courses.values().iterator().next();
        Calendar day = Calendar.getInstance();
        day.set(2000, Calendar.JANUARY, 1, 9, 0, 0);
        for (int i = 1; i <= count; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(first);
            copy.put("identifier", "copy-" + i);
            copy.put("title", str(first, "title") + " (" + i + ")");
            day.add(Calendar.DAY_OF_MONTH, -1);
            copy.put("publication_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(day.getTime()));
            courses.put("copy-" + i, copy);
        }
    }

    static Reply handle(String method, String path, Map<String, String> p, String auth) {
        String[] s = path.split("/");
        String route = method + " " + s[0];
        switch (route) {
            case "POST login":
                for (User u : users) {
                    if (u.email != null && u.email.equalsIgnoreCase(p.get("email"))
                            && u.password != null && u.password.equals(p.get("password"))) {
                        return envelope(u, newToken(u));
                    }
                }
                return message(404, ERROR_LOGIN);
            case "POST signup":
                return signup(p);
            case "POST login_social":
                return loginSocial(p);
            default:
                break;
        }
        // A token stays in tokens until load runs again, so the 30-day expiry that envelope
        // reports is never enforced here.
        User user = auth == null ? null : tokens.get(auth);
        if (auth != null && user == null) return message(404, ERROR_TOKEN);
        String id = s.length > 1 ? s[1] : null;
        String sub = s.length > 2 ? s[2] : "";
        // Calls that anonymous users may make too.
        switch (route) {
            case "GET home":
                return StubServer.json(200, home(user));
            case "GET configuration":
                return StubServer.json(200, configuration());
            case "GET search":
                return StubServer.json(200, search(user, p));
            case "GET courses":
                if (id == null || !courses.containsKey(id)) return message(404, "Formation introuvable");
                if (sub.isEmpty()) return StubServer.json(200, course(courses.get(id), user, true));
                if (sub.equals("suggestions")) return StubServer.json(200, suggestions(id, user));
                if (sub.equals("reviews")) return StubServer.json(200, reviews(id));
                break;
            default:
                break;
        }
        if (user == null) return message(404, ERROR_TOKEN);
        switch (route) {
            case "POST refresh_token":
                return envelope(user, auth);
            case "GET users":
                if (!user.id.equals(id)) return message(404, "Utilisateur introuvable");
                return StubServer.json(200, user(user));
            case "GET myCourses":
                return StubServer.json(200, courseList(user.courses, user));
            case "GET myFavorites":
                return StubServer.json(200, courseList(user.favorites, user));
            case "GET myPurchase":
                return StubServer.json(200, courseList(user.purchases, user));
            case "POST myFavorites":
            case "DELETE myFavorites":
            case "DELETE myCourses":
                if (id == null || !courses.containsKey(id)) return message(404, "Formation introuvable");
                if (route.equals("POST myFavorites")) user.favorites.add(id);
                else if (route.equals("DELETE myFavorites")) user.favorites.remove(id);
                else user.courses.remove(id);
                return StubServer.json(200, obj());
            case "GET courses":
                if (sub.equals("purchase")) {
                    user.purchases.add(id);
                    return StubServer.json(200, obj());
                }
                if (sub.equals("certificate")) {
                    if (!completed(courses.get(id), user)) {
                        return message(404, "Vous devez terminer la formation pour obtenir votre attestation");
                    }
                    return StubServer.json(200, obj("url", StubServer.base() + "files/certificates/" + user.id
                            + "/" + id + ".pdf"));
                }
                break;
            case "GET subscriptions":
                return purchaseSubscription(user, id);
            case "GET updateProgression":
                String courseID = lessonCourse.get(id);
                if (courseID == null) return message(404, "Leçon introuvable");
                user.seen.add(id);
                user.courses.add(courseID);
                return StubServer.json(200, obj());
            default:
                break;
        }
        return null;
    }

    static Reply message(int status, String message) {
        return StubServer.json(status, obj("message", message));
    }

    /** The certificate of a completed course, or null. */
    static byte[] certificatePdf(String userID, String courseID) {
        Map<String, Object> course = courses.get(courseID);
        for (User u : users) {
            if (u.id.equals(userID) && course != null && completed(course, u)) {
                return StubServer.pdf("Attestation de réussite", "",
                        "Décernée à " + u.firstname + " " + u.lastname,
                        "pour avoir suivi la formation",
                        "« " + str(course, "title") + " »",
                        "", "Le " + date(new Date()));
            }
        }
        return null;
    }

    private static Reply signup(Map<String, String> p) {
        String email = p.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return message(404, ERROR_INVALID_EMAIL);
        if (findByEmail(email) != null) return message(404, ERROR_EMAIL_USED);
        User user = newUser(email, p.get("firstname"), p.get("lastname"));
        user.password = p.get("password");
        return envelope(user, newToken(user));
    }

    /**
     * Finds the account by e-mail, else by network and id (Google always sends the id
     * "firebase", so it is matched by e-mail only), else creates it.
     */
    private static Reply loginSocial(Map<String, String> p) {
        String type = p.get("social_network_type");
        String social = type + ":" + p.get("social_identifier");
        String email = p.get("social_email");
        User user = email == null || email.isEmpty() ? null : findByEmail(email);
        if (user == null && !"google".equals(type)) {
            for (User u : users) {
                if (social.equals(u.social)) user = u;
            }
        }
        if (user == null) {
            user = newUser(email, "", "");
            user.social = social;
        }
        return envelope(user, newToken(user));
    }

    private static Reply purchaseSubscription(User user, String id) {
        for (Map<String, Object> subscription : list(catalog, "subscriptions")) {
            if (str(subscription, "identifier").equals(id)) {
                Calendar end = Calendar.getInstance();
                if (user.subscriptionEnd != null && user.subscriptionEnd.after(end.getTime())) {
                    end.setTime(user.subscriptionEnd);
                }
                end.add("Annuel".equalsIgnoreCase(str(subscription, "periode")) ? Calendar.YEAR : Calendar.MONTH, 1);
                user.subscriptionId = id;
                user.subscriptionEnd = end.getTime();
                return StubServer.json(200, obj());
            }
        }
        return message(404, "Abonnement introuvable");
    }

    private static User findByEmail(String email) {
        for (User u : users) {
            if (email.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private static User newUser(String email, String firstname, String lastname) {
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.email = email;
        user.firstname = firstname == null ? "" : firstname;
        user.lastname = lastname == null ? "" : lastname;
        users.add(user);
        return user;
    }

    private static String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** The answer to login, signup, login_social and refresh_token; the token lasts 30 days. */
    private static Reply envelope(User user, String token) {
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.DAY_OF_MONTH, 30);
        return StubServer.json(200, obj("user", user(user), "user_token", token, "expires", date(expires.getTime())));
    }

    private static Map<String, Object> user(User u) {
        return obj("identifier", u.id, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "subscription_id", u.subscriptionId,
                "subscription_expiration", u.subscriptionEnd == null ? "" : date(u.subscriptionEnd));
    }

    private static Object configuration() {
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> c : list(catalog, "categories")) {
            categories.add(obj("identifier", c.get("identifier"), "title", c.get("title"),
                    "image_url", image(c.get("image_url")), "icon_url", image(c.get("icon_url"))));
        }
        return obj("subscriptions", catalog.get("subscriptions"), "categories", categories,
                "products", catalog.get("products"), "editors", catalog.get("editors"));
    }

    private static Object home(User user) {
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> section : list(catalog, "sections")) {
            List<Map<String, Object>> sorted = new ArrayList<>(courses.values());
            sorted.sort(order(str(section, "sort")));
            List<Object> elements = new ArrayList<>();
            for (Map<String, Object> c : sorted) elements.add(course(c, user, false));
            sections.add(obj("identifier", section.get("identifier"), "title", section.get("title"),
                    "order", section.get("order"), "elements", elements));
        }
        return sections;
    }

    private static Object search(User user, Map<String, String> p) {
        String text = p.getOrDefault("filter", "").toLowerCase(Locale.FRENCH);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : courses.values()) {
            String haystack = (str(c, "title") + " " + str(c, "subtitle") + " " + str(c, "author")).toLowerCase(Locale.FRENCH);
            if (haystack.contains(text) && matches(c, "category_id", p) && matches(c, "product_id", p)
                    && matches(c, "editor_id", p)) {
                found.add(c);
            }
        }
        found.sort(order(p.getOrDefault("sort", "recent")));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        List<Object> results = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + limit; i++) results.add(course(found.get(i), user, false));
        return obj("results", results, "results_count", found.size());
    }

    private static boolean matches(Map<String, Object> course, String key, Map<String, String> p) {
        String wanted = p.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals(str(course, key));
    }

    /** "popular": most views first, "rating": best rated first, else most recent first. */
    private static Comparator<Map<String, Object>> order(String sort) {
        if ("popular".equals(sort)) return Comparator.comparingDouble(c -> -num(c, "views"));
        if ("rating".equals(sort)) return Comparator.comparingDouble(c -> -num(c, "rating"));
        return (a, b) -> str(b, "publication_date").compareTo(str(a, "publication_date"));
    }

    /** The other courses, those of the same category first. */
    private static Object suggestions(String id, User user) {
        String category = str(courses.get(id), "category_id");
        List<Object> same = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Map<String, Object> c : courses.values()) {
            if (str(c, "identifier").equals(id)) continue;
            (category.equals(str(c, "category_id")) ? same : others).add(course(c, user, false));
        }
        same.addAll(others);
        return same;
    }

    private static Object reviews(String id) {
        List<Object> reviews = new ArrayList<>();
        for (Map<String, Object> r : list(catalog, "reviews")) {
            if (id.equals(str(r, "course_id"))) {
                Map<String, Object> review = new LinkedHashMap<>(r);
                review.remove("course_id");
                reviews.add(review);
            }
        }
        return reviews;
    }

    private static Object courseList(Set<String> ids, User user) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) list.add(course(courses.get(id), user, false));
        return list;
    }

    private static final String[] COURSE_KEYS = {"identifier", "title", "subtitle", "author", "description",
            "objectifs", "prerquis", "public_concerne", "publication_date", "views", "rating", "price", "currency"};

    /**
     * A course as the app reads it, with the user's liked, progress, completed and locked; with
     * details, also its chapters and lessons (with seen and absolute video URLs, one per quality).
     */
    private static Map<String, Object> course(Map<String, Object> c, User user, boolean details) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String key : COURSE_KEYS) o.put(key, c.get(key));
        String id = str(c, "identifier");
        o.put("image_url", image(c.get("image_url")));
        List<Object> chapters = new ArrayList<>();
        int total = 0;
        int seen = 0;
        int chapterOrder = 0;
        for (Map<String, Object> chapter : list(c, "chapters")) {
            List<Object> lessons = new ArrayList<>();
            int lessonOrder = 0;
            for (Map<String, Object> lesson : list(chapter, "lessons")) {
                String lessonID = str(lesson, "identifier");
                int duration = (int) num(lesson, "duration");
                boolean isSeen = user != null && user.seen.contains(lessonID);
                total += duration;
                seen += isSeen ? duration : 0;
                String video = StubServer.base() + "files/videos/" + lessonID + ".mp4";
                lessons.add(obj("identifier", lessonID, "order", ++lessonOrder, "title", lesson.get("title"),
                        "seen", isSeen, "duration", duration,
                        "video_sd_url", video + "?quality=sd", "video_md_url", video + "?quality=md",
                        "video_hd_url", video + "?quality=hd"));
            }
            chapters.add(obj("identifier", chapter.get("identifier"), "title", chapter.get("title"),
                    "order", ++chapterOrder, "lessons", lessons));
        }
        o.put("duration", total);
        o.put("liked", user != null && user.favorites.contains(id));
        // Same formula as the app's CourseManager.updateProgression.
        o.put("progress", total == 0 ? 0 : (int) (((float) seen / (float) total) * 100));
        o.put("completed", completed(c, user));
        boolean subscribed = user != null && user.subscriptionEnd != null && user.subscriptionEnd.after(new Date());
        o.put("locked", num(c, "price") > 0 && (user == null || !(subscribed || user.purchases.contains(id))));
        if (details) o.put("chapters", chapters);
        return o;
    }

    /** Every lesson of the course seen by the user. */
    private static boolean completed(Map<String, Object> course, User user) {
        if (user == null) return false;
        for (Map<String, Object> chapter : list(course, "chapters")) {
            for (Map<String, Object> lesson : list(chapter, "lessons")) {
                if (!user.seen.contains(str(lesson, "identifier"))) return false;
            }
        }
        return true;
    }

    private static String image(Object name) {
        return StubServer.base() + "files/images/" + name;
    }

    private static String date(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static double num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).doubleValue();
    }
}
