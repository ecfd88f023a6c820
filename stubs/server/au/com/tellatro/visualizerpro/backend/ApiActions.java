package au.com.tellatro.visualizerpro.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (see BackendServer): the actions of VisualizerAPI/api.php, replacing
 * the app's own backend and its database with state held in memory. Each reply carries the keys of
 * the app's models (package model) and the message ids its screens switch on.
 */
final class ApiActions {

    static final String FREE = "Give it a Go (FREE)";
    static final List<String> LEVELS = Arrays.asList(FREE, "Change My Life", "Total Success");
    /** Goals (and actions, counted over all goals) a user may hold, by level. */
    private static final int[] LIMITS = {1, 3, Integer.MAX_VALUE};
    private static final String OWN_COLOUR = "#607D8B";
    private static final String OWN_IMAGE = "category_own.png";
    private static final String DATE_TIME = "yyyy/MM/dd HH:mm:ss";

    private static final class User { int id; String fullName, email, password, phone, level, avatar = ""; }

    /** ownerId 0: a seed category. */
    private static final class Category {
        final String id, name, desc, colour, image;
        final int ownerId;

        Category(String id, String name, String desc, String colour, String image, int ownerId) {
            this.id = id; this.name = name; this.desc = desc; this.colour = colour; this.image = image; this.ownerId = ownerId;
        }
    }

    private static final class Goal { int id, userId; String categoryId, title, token, date, time, record, music; }

    private static final class Action { int id, goalId; String title; List<String> dates; boolean done; }

    private static final class Motivation { int goalId; String text; List<String> dates; }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> confirmTokens = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final Map<Integer, Goal> goals = new LinkedHashMap<>();
    private final Map<Integer, Action> actions = new LinkedHashMap<>();
    private final List<Motivation> motivations = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    private int userSeq, goalSeq, actionSeq, fileSeq, categorySeq = 100;

    ApiActions(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        InputStream in = ApiActions.class.getResourceAsStream("categories.txt");
        if (in == null) {
            throw new IOException("seed data categories.txt not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s*\\|\\s*");
                categories.add(new Category(f[0], f[1], f[2], f[3], f[4].trim(), 0));
            }
        }
    }

    /** The reply to one post, or null for an unknown action. */
    Map<String, Object> dispatch(Request r) {
        switch (r.get("action")) {
            case "loginProcessAndroid": return login(r);
            case "sendConfirmation": return sendConfirmation(r);
            case "checkConfirmation": return checkConfirmation(r);
            case "signUpProcessAndroids": return signUp(r);
            case "forgotPasswordAndroid": return forgotPassword(r);
            case "checkCategoryAndroid": return categoryList(r);
            case "addOwnCategoryAndroid": return addCategory(r);
            case "getGoalListbyUserIdAndroid": return goalList(r);
            case "addGoalAndroids": return addGoal(r);
            case "getDetailOfGoalAndroids": return goalDetail(r);
            case "DeleteGoalAndroid": return deleteGoal(r);
            case "actionListbyGoalIdAndroid": return actionList(r);
            case "addActionToGoalAndroid": return addAction(r);
            case "getAction": return getAction(r);
            case "editActionToGoalAndroid": return editAction(r);
            case "deleteActionAndroid": return deleteAction(r);
            case "setActionDoneAndroid": return actionDone(r);
            case "addMotivationToGoalAndroids": return addMotivation(r);
            case "editEmailAddressAndroid": return editEmail(r);
            case "editFullNameAndroid": return editName(r);
            case "UpgradeAccount": return upgrade(r);
            case "updateProfilePhotoAndroid": return profilePhoto(r);
            default: return null;
        }
    }

    // ---- users, confirmation and login ----

    private Map<String, Object> login(Request r) {
        User u = byEmail(r.get("email"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return reply("8947", "Invalid email or password");
        }
        return withUser(reply("2464", "Login successful"), u);
    }

    private Map<String, Object> sendConfirmation(Request r) {
        String email = r.get("email");
        String key = email.toLowerCase(Locale.ROOT);
        if (!isEmail(email)) {
            return status("0", "Please enter a valid email address");
        } else if (byEmail(email) != null) {
            return status("0", "An account with this email already exists");
        } else if (confirmed.contains(key)) {
            return status("2", "Your email is already confirmed");
        }
        if (!confirmTokens.containsKey(key)) {
            confirmTokens.put(key, token());
        }
        MailStandIn.send(email, "Confirm your email", link("confirm", email, confirmTokens.get(key)));
        return status("1", "A confirmation link has been sent to " + email);
    }

    private Map<String, Object> checkConfirmation(Request r) {
        return confirmed.contains(r.get("email").toLowerCase(Locale.ROOT))
                ? status("1", "Your email is confirmed") : status("0", "Your email is not confirmed yet");
    }

    /** The confirmation link (GET VisualizerAPI/confirm?email=...&token=...): an HTML answer. */
    String confirmPage(Request r) {
        String key = r.get("email").toLowerCase(Locale.ROOT);
        if (confirmTokens.get(key) == null || !confirmTokens.get(key).equals(r.get("token"))) {
            return page("This confirmation link is not valid.");
        }
        confirmed.add(key);
        return page("Thank you, your email " + r.get("email") + " is confirmed. You can return to the app.");
    }

    private Map<String, Object> signUp(Request r) {
        String email = r.get("email");
        String level = level(r.get("signupType"));
        if (r.get("fullName").isEmpty() || !isEmail(email) || r.get("password").length() < 6) {
            return reply("9801", "Please give your name, a valid email and a password of 6 or more characters");
        } else if (byEmail(email) != null) {
            return reply("9801", "An account with this email already exists");
        } else if (!confirmed.contains(email.toLowerCase(Locale.ROOT))) {
            return reply("9801", "Please confirm your email address first");
        } else if (level == null) {
            return reply("9801", "Unknown level " + r.get("signupType"));
        } else if (!level.equals(FREE) && r.get("txtTransactionID").isEmpty()) {
            return reply("9801", "The " + level + " level needs a payment");
        }
        User u = new User();
        u.id = ++userSeq;
        u.fullName = r.get("fullName");
        u.email = email;
        u.password = r.get("password");
        u.phone = r.get("phone");
        u.level = level;
        if (r.files.containsKey("image")) {
            u.avatar = saveFile(images, "avatar_" + u.id + "_" + (++fileSeq), r.files.get("image"), ".jpg");
        }
        users.put(u.id, u);
        return reply("2464", "Your account has been created");
    }

    private Map<String, Object> forgotPassword(Request r) {
        User u = byEmail(r.get("email"));
        if (u == null) {
            return reply(8947, "No account found for this email address");
        }
        String token = token();
        resetTokens.put(u.email.toLowerCase(Locale.ROOT), token);
        MailStandIn.send(u.email, "Reset your password", link("reset", u.email, token));
        return reply(2421, "A password reset link has been sent to " + u.email);
    }

    /** The reset link (VisualizerAPI/reset?email=...&token=...): a form, then the new password. */
    String resetPage(Request r) {
        String key = r.get("email").toLowerCase(Locale.ROOT);
        User u = byEmail(key);
        if (u == null || !r.get("token").equals(resetTokens.get(key))) {
            return page("This password reset link is not valid.");
        } else if (r.get("password").length() >= 6) {
            u.password = r.get("password");
            resetTokens.remove(key);
            return page("Your password has been changed. You can log in with it in the app.");
        }
        return "<!DOCTYPE html><html><body><form method=\"post\" action=\"reset\">"
                + "<input type=\"hidden\" name=\"email\" value=\"" + html(u.email) + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + html(r.get("token")) + "\">"
                + "New password (6 or more characters): <input type=\"password\" name=\"password\">"
                + "<button type=\"submit\">Change password</button></form></body></html>";
    }

    private Map<String, Object> editEmail(Request r) {
        User u = user(r);
        if (u == null) {
            return reply(8947, "Unknown user");
        }
        String email = r.get("email");
        Map<String, Object> m = reply(2421, "Your email");
        if (!email.isEmpty()) {
            User other = byEmail(email);
            if (!isEmail(email) || (other != null && other != u)) {
                m = reply(8947, isEmail(email) ? "This email is already in use" : "Please enter a valid email address");
            } else {
                u.email = email;
                m = reply(2421, "Your email has been updated");
            }
        }
        m.put("email", u.email);
        return m;
    }

    private Map<String, Object> editName(Request r) {
        User u = user(r);
        if (u == null) {
            return reply(8947, "Unknown user");
        }
        Map<String, Object> m = reply(2421, "Your name");
        if (!r.get("fullName").isEmpty()) {
            u.fullName = r.get("fullName");
            m = reply(2421, "Your name has been updated");
        }
        m.put("fullName", u.fullName);
        return m;
    }

    private Map<String, Object> upgrade(Request r) {
        User u = user(r);
        String to = level(r.get("userType"));
        if (u == null || to == null || LEVELS.indexOf(to) <= LEVELS.indexOf(u.level)) {
            return map("MessageID", 8947, "Message", u == null ? "Unknown user" : "You are already on this level or above",
                    "status", u == null ? "" : u.level);
        }
        u.level = to;
        return map("MessageID", 4353, "Message", "Your account has been upgraded to " + to, "status", to);
    }

    private Map<String, Object> profilePhoto(Request r) {
        User u = user(r);
        if (u == null || !r.files.containsKey("image")) {
            return reply("8947", u == null ? "Unknown user" : "Please choose a photo");
        }
        u.avatar = saveFile(images, "avatar_" + u.id + "_" + (++fileSeq), r.files.get("image"), ".jpg");
        return withUser(reply("2421", "Your profile photo has been updated"), u);
    }

    // ---- categories and goals ----

    private Map<String, Object> categoryList(Request r) {
        User u = user(r);
        List<Object> list = new ArrayList<>();
        for (Category c : visibleCategories(u)) {
            int count = 0;
            for (Goal g : goals.values()) {
                count += u != null && g.userId == u.id && g.categoryId.equals(c.id) ? 1 : 0;
            }
            list.add(map("catId", c.id, "categoryName", c.name, "categoryDesc", c.desc,
                    "categoryImg", c.image, "bgcolor", c.colour, "goalCount", String.valueOf(count)));
        }
        Map<String, Object> m = reply("2421", "Categories");
        m.put("categoryList", list);
        return m;
    }

    private Map<String, Object> addCategory(Request r) {
        User u = user(r);
        String title = r.get("category_title", "categoryTitle");
        if (u == null) {
            return reply(8947, "Unknown user");
        } else if (!u.level.equals("Total Success")) {
            return reply(8947, "Only Total Success members can add their own categories");
        } else if (title.isEmpty()) {
            return reply(8947, "Please give the category a name");
        }
        for (Category c : visibleCategories(u)) {
            if (c.name.equalsIgnoreCase(title)) {
                return reply(8947, "You already have a category with this name");
            }
        }
        categories.add(new Category(String.valueOf(++categorySeq), title,
                r.get("category_description", "categoryDesc"), OWN_COLOUR, OWN_IMAGE, u.id));
        return reply(2421, "Your category has been added");
    }

    private Map<String, Object> goalList(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("8947", "Unknown user");
        }
        List<Object> data = new ArrayList<>();
        for (Goal g : goalsOf(u.id)) {
            if (g.categoryId.equals(r.get("categoryId"))) {
                data.add(map("goalId", String.valueOf(g.id), "categoryId", g.categoryId,
                        "userId", String.valueOf(g.userId), "goalTitle", g.title, "goalDesc", g.title,
                        "token", g.token, "Date", g.date, "Time", g.time, "status", "1"));
            }
        }
        return map("messageId", "2421", "message", "Goals", "data", data, "goal_count", data.size(),
                "total_goal_count", goalsOf(u.id).size());
    }

    private Map<String, Object> addGoal(Request r) {
        User u = user(r);
        Category c = null;
        for (Category each : visibleCategories(u)) {
            c = each.id.equals(r.get("category_id", "categoryId")) ? each : c;
        }
        Request.Upload record = r.files.get("record");
        Request.Upload music = r.files.get("music");
        if (u == null || c == null) {
            return reply(8947, u == null ? "Unknown user" : "Unknown category");
        } else if (r.get("user_goal", "userGoal").isEmpty()) {
            return reply(8947, "Please write your goal");
        } else if (record == null || music == null) {
            return reply(8947, "Please record your goal and choose its music");
        } else if (goalsOf(u.id).size() >= limit(u)) {
            return reply(8947, "Your level allows " + limit(u) + " goal(s); upgrade to add more");
        }
        Goal g = new Goal();
        g.id = ++goalSeq;
        g.userId = u.id;
        g.categoryId = c.id;
        g.title = r.get("user_goal", "userGoal");
        g.token = token();
        Date now = new Date();
        g.date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now);
        g.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
        g.record = saveFile(media, "goal" + g.id + "_record", record, ".3gp");
        g.music = saveFile(media, "goal" + g.id + "_music", music, ".mp3");
        goals.put(g.id, g);
        return map("messageId", 2421, "message", "Your goal has been created", "token", g.token, "MusicLink", g.music);
    }

    private Map<String, Object> goalDetail(Request r) {
        Goal g = goals.get(id(r.get("goalId")));
        if (g == null || !g.token.equals(r.get("token"))) {
            return reply("8947", "Goal not found");
        }
        Map<String, Object> files = map("RecordLink", g.record, "MusicLink", g.music);
        return map("messageId", "2421", "message", "Goal detail",
                "main", Arrays.asList(map("categoryId", g.categoryId, "music", Arrays.asList(files))));
    }

    private Map<String, Object> deleteGoal(Request r) {
        User u = user(r);
        Goal g = goals.get(id(r.get("goalId")));
        if (u == null || g == null || g.userId != u.id) {
            return reply("8947", "Goal not found");
        } else if (!u.level.equals("Total Success")) {
            return reply("8947", "Only Total Success members can delete goals");
        }
        goals.remove(g.id);
        media.remove(g.record);
        media.remove(g.music);
        actions.values().removeIf(a -> a.goalId == g.id);
        motivations.removeIf(m -> m.goalId == g.id);
        return reply("2421", "Your goal has been deleted");
    }

    // ---- actions and motivations ----

    private Map<String, Object> actionList(Request r) {
        Goal g = goals.get(id(r.get("goalId")));
        if (g == null) {
            return reply("8947", "Goal not found");
        }
        List<Object> data = new ArrayList<>();
        for (Action a : actions.values()) {
            if (a.goalId == g.id) {
                String[] first = a.dates.get(0).split(" ");
                data.add(map("actionId", String.valueOf(a.id), "actionTitle", a.title, "actionDate", first[0],
                        "actionTime", first[1], "status", a.done ? "1" : "0"));
            }
        }
        return map("messageId", "2421", "message", "Actions", "data", data, "action_count", data.size(),
                "total_action_count", actionsOf(g.userId));
    }

    private Map<String, Object> addAction(Request r) {
        Goal g = goals.get(id(r.get("goalId")));
        List<String> dates = dates(r.get("actionDate"));
        if (g == null) {
            return reply(8947, "Goal not found");
        } else if (r.get("actionTitle").isEmpty() || dates == null) {
            return reply(8947, "Please give the action a title and its dates");
        } else if (actionsOf(g.userId) >= limit(users.get(g.userId))) {
            return reply(8947, "Your level allows " + limit(users.get(g.userId)) + " action(s); upgrade to add more");
        }
        Action a = new Action();
        a.id = ++actionSeq;
        a.goalId = g.id;
        a.title = r.get("actionTitle");
        a.dates = dates;
        actions.put(a.id, a);
        return map("messageId", 2421, "message", "Your action has been added", "actionId", a.id,
                "ActionTitle", a.title, "ActionDate", join(a.dates), "GoalId", String.valueOf(g.id));
    }

    private Map<String, Object> getAction(Request r) {
        Action a = actions.get(id(r.get("actionId")));
        if (a == null) {
            return reply(8947, "Action not found");
        }
        return map("messageId", 2421, "message", "Action", "actionTitle", a.title, "actionDate", a.dates);
    }

    private Map<String, Object> editAction(Request r) {
        Action a = actions.get(id(r.get("actionId")));
        List<String> dates = dates(r.get("actionDate"));
        if (a == null) {
            return reply(8947, "Action not found");
        } else if (r.get("actionTitle").isEmpty() || dates == null) {
            return reply(8947, "Please give the action a title and its dates");
        }
        a.title = r.get("actionTitle");
        a.dates = dates;
        return reply(2421, "Your action has been updated");
    }

    private Map<String, Object> deleteAction(Request r) {
        Action a = actions.get(id(r.get("actionId")));
        if (a == null) {
            return reply(8947, "Action not found");
        } else if (!users.get(goals.get(a.goalId).userId).level.equals("Total Success")) {
            return reply(8947, "Only Total Success members can delete actions");
        }
        actions.remove(a.id);
        return reply(2421, "Your action has been deleted");
    }

    private Map<String, Object> actionDone(Request r) {
        Action a = actions.get(id(r.get("actionId")));
        if (a == null) {
            return reply(8947, "Action not found");
        }
        a.done = true;
        return reply(5555, "Well done, your action is complete");
    }

    private Map<String, Object> addMotivation(Request r) {
        Goal g = goals.get(id(r.get("goalId")));
        List<String> dates = dates(r.get("actionDateTime"));
        if (g == null) {
            return reply(8947, "Goal not found");
        } else if (r.get("motivationDesc").isEmpty() || dates == null) {
            return reply(8947, "Please write your message and pick its dates");
        } else if (users.get(g.userId).level.equals(FREE)) {
            return reply(8947, "Upgrade to set motivational messages");
        }
        Motivation m = new Motivation();
        m.goalId = g.id;
        m.text = r.get("motivationDesc");
        m.dates = dates;
        motivations.add(m);
        return reply(2421, "Your motivational message has been saved");
    }

    // ---- files served by GET ----

    /** An uploaded image, or a placeholder PNG for a category image name; null if neither. */
    byte[] image(String name) {
        if (images.containsKey(name)) {
            return images.get(name);
        }
        for (Category c : categories) {
            if (c.image.equals(name)) {
                return BackendServer.placeholderPng(Integer.parseInt(c.colour.substring(1), 16));
            }
        }
        return null;
    }

    /** A snapshot of one user's record for tests, or null. */
    Map<String, String> userSnapshot(String email) {
        User u = byEmail(email);
        if (u == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : withUser(map("phone", u.phone), u).entrySet()) {
            m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return m;
    }

    // ---- helpers ----

    /** A JSON object of keys and values in turn. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(Object messageId, String message) {
        return map("messageId", messageId, "message", message);
    }

    private static Map<String, Object> status(String status, String message) {
        return map("status", status, "message", message);
    }

    private static Map<String, Object> withUser(Map<String, Object> m, User u) {
        m.putAll(map("user_id", String.valueOf(u.id), "full_name", u.fullName, "email", u.email,
                "user_type", u.level, "avatar", u.avatar));
        return m;
    }

    private List<Category> visibleCategories(User u) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories) {
            if (c.ownerId == 0 || (u != null && c.ownerId == u.id)) {
                list.add(c);
            }
        }
        return list;
    }

    private List<Goal> goalsOf(int userId) {
        List<Goal> list = new ArrayList<>();
        for (Goal g : goals.values()) {
            if (g.userId == userId) {
                list.add(g);
            }
        }
        return list;
    }

    private int actionsOf(int userId) {
        int count = 0;
        for (Action a : actions.values()) {
            count += goals.get(a.goalId).userId == userId ? 1 : 0;
        }
        return count;
    }

    private static int limit(User u) {
        return LIMITS[LEVELS.indexOf(u.level)];
    }

    private User user(Request r) {
        return users.get(id(r.get("userId", "user_id")));
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The level named (case ignored; "free" too), or null. */
    private static String level(String name) {
        for (String level : LEVELS) {
            if (level.equalsIgnoreCase(name)) {
                return level;
            }
        }
        return "free".equalsIgnoreCase(name) ? FREE : null;
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmail(String text) {
        return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** "[a, b]" or "a, b" in yyyy/MM/dd HH:mm:ss, each kept once; null if none or one is not a date. */
    private static List<String> dates(String text) {
        Set<String> dates = new LinkedHashSet<>();
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        format.setLenient(false);
        for (String each : text.replace("[", "").replace("]", "").split(",")) {
            if (!each.trim().isEmpty()) {
                try {
                    dates.add(format.format(format.parse(each.trim())));
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return dates.isEmpty() ? null : new ArrayList<>(dates);
    }

    private static String join(List<String> list) {
        StringBuilder text = new StringBuilder();
        for (String each : list) {
            text.append(text.length() == 0 ? "" : ", ").append(each);
        }
        return text.toString();
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String link(String page, String email, String token) {
        try {
            return baseUrl + "VisualizerAPI/" + page + "?email=" + URLEncoder.encode(email, "UTF-8") + "&token=" + token;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an upload under base + its own extension (or the default one); returns the name. */
    private static String saveFile(Map<String, byte[]> store, String base, Request.Upload upload, String defaultExt) {
        int dot = upload.fileName.lastIndexOf('.');
        String ext = dot >= 0 ? upload.fileName.substring(dot).toLowerCase(Locale.ROOT) : "";
        String name = base + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : defaultExt);
        store.put(name, upload.bytes);
        return name;
    }

    private static String page(String text) {
        return "<!DOCTYPE html><html><body><p>" + html(text) + "</p></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
