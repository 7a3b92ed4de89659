// Backend stand-in for tests and local runs, not the real service: the in-memory state and the handlers
// behind BackendStub's routing table. Organisation content comes from seed.json, member data from requests.
package stubs.backend;

import stubs.backend.BackendStub.ApiError;
import stubs.backend.BackendStub.Req;
import stubs.backend.BackendStub.Res;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubs.backend.BackendStub.formatDate;
import static stubs.backend.BackendStub.parseDate;

final class Backend {

    private static final Pattern RELATIVE_DATE = Pattern.compile("@now(?:([+-]\\d+)([dhm]))?");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(arg|member):([A-Za-z0-9_.]+)}");
    private static final String V = "VALIDATION";
    private static final Object SKIP = new Object();

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> orgs;
    private final List<Map<String, Object>> events;
    private final Map<String, Object> viewTypes;

    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> usernames = new HashMap<>();
    private final Map<String, String> socialLogins = new HashMap<>();
    private final Map<String, Map<String, Object>> assets = new HashMap<>();
    private final Map<String, Map<String, String>> commStatus = new HashMap<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, Set<String>> alertsShown = new HashMap<>();
    private final Map<String, Map<String, Object>> eventFavorites = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> screenAnswers = new HashMap<>();
    private final List<Map<String, Object>> checkIns = new ArrayList<>();
    private final List<Map<String, Object>> ticketRequests = new ArrayList<>();
    private long nextId = 1000;

    @SuppressWarnings("unchecked")
    Backend(Map<String, Object> seedJson) {
        seed = (Map<String, Object>) resolveDates(seedJson, new Date());
        orgs = list(seed, "organizations");
        events = list(seed, "events");
        viewTypes = map(seed, "viewTypes");
        for (Map<String, Object> asset : list(seed, "assets")) {
            assets.put(str(asset, "id"), obj("id", asset.get("id"), "contentType", asset.get("contentType"),
                    "bytes", Base64.getDecoder().decode(str(asset, "base64"))));
        }
    }

    void routes(BackendStub s) {
        // accounts, sessions, profile
        s.route("POST", "edge/organizations/{orgId}/members", this::createMember);
        s.route("POST", "edge/organizations/{orgId}/sessions", this::authenticateMember);
        s.route("POST", "edge/organizations/{orgId}/sessions/connections", this::authenticateConnection);
        s.route("POST", "edge/organizations/{orgId}/password-reset-requests", this::createPasswordReset);
        s.route("DELETE", "edge/customers/session", this::deleteSession);
        s.route("PUT", "edge/customers/{customerId}/password", this::updatePassword);
        s.route("GET", "edge/customers/{customerId}", r -> copy(owner(r)));
        s.route("PUT", "edge/customers/{customerId}", this::updateAccount);
        s.route("POST", "edge/customers/{customerId}/connections", this::addConnection);
        s.route("DELETE", "edge/customers/{customerId}/connections/{itemId}", r -> removeItem(r, "connections"));
        s.route("POST", "edge/customers/{customerId}/assets", r -> addItem(r, "assets"));
        s.route("PUT", "edge/customers/{customerId}/assets/{itemId}", r -> updateItem(r, "assets"));
        s.route("POST", "edge/customers/{customerId}/emails", this::addEmail);
        s.route("POST", "edge/customers/{customerId}/phones", r -> addItem(r, "phones"));
        s.route("PUT", "edge/customers/{customerId}/phones/{itemId}", r -> updateItem(r, "phones"));
        s.route("DELETE", "edge/customers/{customerId}/phones/{itemId}", r -> removeItem(r, "phones"));
        s.route("POST", "edge/customers/{customerId}/addresses", r -> addItem(r, "addresses"));
        s.route("PUT", "edge/customers/{customerId}/addresses/{itemId}", r -> updateItem(r, "addresses"));
        s.route("POST", "edge/customers/{customerId}/usernames", this::addUsername);
        s.route("POST", "edge/customers/{customerId}/verification-email", this::resendVerification);
        s.route("GET", "verify-email/{customerId}", this::verifyEmail);
        s.route("GET", "edge/customers/{customerId}/notifications", r -> notifications(owner(r), true));
        s.route("GET", "edge/customers/{customerId}/notifications/unread-count", this::unreadCount);
        s.route("GET", "edge/organizations/{orgId}/customers/{customerId}/profile", r -> expand(map(org(r), "profilePage"), context(r, owner(r))));
        // assets and fan-cam
        s.route("POST", "api/asset", this::createAsset);
        s.route("GET", "api/asset/{assetId}/binary", this::assetBinary);
        s.route("GET", "edge/organizations/{orgId}/fancam-overlays", r -> list(org(r), "fancamOverlays"));
        s.route("DELETE", "edge/customers/{customerId}/fancam-images/{photoId}", this::deleteFancamImage);
        // check-ins, loyalty cards, favourite events
        s.route("POST", "edge/customers/{customerId}/checkins", this::createCheckIn);
        s.route("GET", "edge/customers/{customerId}/journals/{journalId}", this::journalPage);
        s.route("POST", "edge/customers/{customerId}/loyalty-cards", this::createLoyaltyCard);
        s.route("GET", "edge/customers/{customerId}/loyalty-cards", r -> list(owner(r), "customerLoyaltyCards"));
        s.route("DELETE", "edge/customers/{customerId}/loyalty-cards/{itemId}", r -> removeItem(r, "customerLoyaltyCards"));
        s.route("POST", "edge/customers/{customerId}/favorite-events", this::addFavoriteEvent);
        s.route("DELETE", "edge/customers/{customerId}/favorite-events/{eventId}", this::deleteFavoriteEvent);
        // organisation config, pages, screens
        s.route("GET", "edge/organizations/{orgId}", r -> pick(org(r), "id", "mnemonic", "name", "logo", "location"));
        s.route("GET", "edge/organizations/{orgId}/navigation", r -> map(org(r), "navigation"));
        s.route("GET", "edge/organizations/{orgId}/configs/login", r -> obj("config", map(org(r), "loginConfig")));
        s.route("GET", "edge/organizations/{orgId}/configs/sub-orgs", r -> listOf(obj("config", obj("relatedOrgs",
                relatedOrgs(org(r)).stream().map(o -> obj("orgId", o.get("id"), "name", o.get("name"))).collect(Collectors.toList())))));
        s.route("GET", "edge/organizations/{orgId}/configs", r -> expand(filter(list(org(r), "configs"),
                c -> r.query.get("type") == null || r.query.get("type").equals(key(c, "typeCd"))), context(r, null)));
        s.route("GET", "edge/organizations/{orgId}/configs/auto-checkin", r -> obj("config", map(org(r), "autoCheckIn")));
        s.route("GET", "edge/organizations/{orgId}/pages/{pageType}", this::page);
        s.route("GET", "edge/customers/{customerId}/screens/{screenId}", this::screen);
        s.route("PUT", "edge/customers/{customerId}/screens/{screenId}", this::updateScreen);
        s.route("GET", "edge/organizations/{orgId}/light-up", r -> map(org(r), "lightUp"));
        // events and schedules
        s.route("GET", "edge/organizations/{orgId}/events/{eventId}", r -> eventModel(orgEvent(r)));
        s.route("GET", "edge/organizations/{orgId}/events/{eventId}/details", this::eventDetails);
        s.route("GET", "edge/organizations/{orgId}/schedule", this::schedule);
        s.route("GET", "edge/organizations/{orgId}/filtered-schedule/filters", this::scheduleFilters);
        s.route("GET", "edge/organizations/{orgId}/filtered-schedule", this::filteredSchedule);
        s.route("GET", "edge/stat-events/{statEventId}", r -> statEvent(find(events, "statEventId", r.param("statEventId"), "stat event")));
        s.route("GET", "edge/venues/{venueId}", r -> venue(r.param("venueId")));
        s.route("GET", "edge/venues/{venueId}/map.kml", this::venueKml);
        // leagues and stats
        s.route("GET", "edge/leagues/{leagueId}", r -> leagueFull(find(list(seed, "leagues"), "id", r.param("leagueId"), "league")));
        s.route("GET", "edge/conferences/{conferenceId}", r -> conferenceFull(find(list(seed, "conferences"), "id", r.param("conferenceId"), "conference")));
        s.route("GET", "edge/leagues/{leagueId}/team-stats", this::teamStats);
        s.route("GET", "edge/players/{playerId}/stats-summary", this::playerStats);
        s.route("GET", "edge/organizations/{orgId}/teams/{teamId}/events/{eventId}/lineup", this::lineupPage);
        s.route("GET", "edge/organizations/{orgId}/events/{eventId}/headToHead", this::headToHeadPage);
        s.route("GET", "edge/organizations/{orgId}/teams/{teamId}/player-stats", this::teamPlayerStatsPage);
        s.route("GET", "edge/organizations/{orgId}/standings", this::standingsPage);
        // communications
        // the message detail of any communication: the app's communication screen opens polls and surveys by id too
        s.route("GET", "edge/customers/{customerId}/communications/info-messages/{commId}", r -> commView(comm(r, null), owner(r)));
        s.route("GET", "edge/customers/{customerId}/communications/poll-question/{commId}", r -> commView(comm(r, "poll"), owner(r)));
        s.route("GET", "edge/customers/{customerId}/communications/survey-question/{commId}", r -> commView(comm(r, "survey"), owner(r)));
        s.route("POST", "edge/customers/{customerId}/communications/poll-question/{commId}/answer", r -> answer(r, "poll"));
        s.route("POST", "edge/customers/{customerId}/communications/survey-question/{commId}/answer", r -> answer(r, "survey"));
        s.route("POST", "edge/customers/{customerId}/communications/{commId}/like", r -> like(r, true));
        s.route("POST", "edge/customers/{customerId}/communications/{commId}/unlike", r -> like(r, false));
        s.route("PUT", "fan-communications/accounts/{customerId}/communications/{commId}/status", this::updateStatus);
        s.route("POST", "organizations/{orgId}/customers/{customerId}/ticket-requests", this::createTicketRequest);
        // related organisations
        s.route("GET", "edge/organizations/{orgId}/related-orgs", r -> obj("relatedOrgs", relatedOrgs(org(r)).stream().map(this::relatedOrg)
                .collect(Collectors.toList()), "orgListHeader", org(r).get("relatedOrgsHeader"), "hasChildren", !list(org(r), "relatedOrgGroups").isEmpty()));
        s.route("GET", "edge/organizations/{orgId}/related-orgs/customers/list", this::relatedOrgGroups);
        s.route("GET", "edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites", r -> favorites(org(r), owner(r)));
        s.route("PUT", "edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites", this::updateFavorites);
        s.route("GET", "edge/organizations/{orgId}/related-orgs/customers/{customerId}/favorites/groups", r -> myTeams(org(r), id(owner(r))));
        s.route("PUT", "edge/customers/{customerId}/follow-org", this::followOrg);
        // media
        s.route("GET", "edge/organizations/{orgId}/episodes/{episodeId}", r -> episode(org(r), r.param("episodeId")));
        s.route("GET", "edge/organizations/{orgId}/stories/{itemId}", r -> find(list(org(r), "stories"), "id", r.param("itemId"), "story"));
        s.route("GET", "edge/organizations/{orgId}/videos/{itemId}", r -> find(list(org(r), "videos"), "id", r.param("itemId"), "video"));
        s.route("GET", "media/playlists/{file}", this::playlist);
        // push
        s.route("POST", "edge/push-registrations", this::registerDevice);
        s.route("POST", "edge/push-messages/{pushId}/ping-pong", this::pingPong);
        // not called by the app: lets tests see what the stand-in keeps for a device
        s.route("GET", "edge/push-registrations/{registrationId}", this::device);
        s.route("GET", "edge/organizations/{orgId}/push-topics", r -> list(org(r), "pushTopics"));
        s.route("GET", "edge/organizations/{orgId}/push-registrations/{registrationId}/topics", this::subscribedTopics);
        s.route("POST", "edge/organizations/{orgId}/push-registrations/{registrationId}/topics/subscribe", r -> subscribe(r, true));
        s.route("POST", "edge/organizations/{orgId}/push-registrations/{registrationId}/topics/unsubscribe", r -> subscribe(r, false));
        s.route("DELETE", "edge/organizations/{orgId}/push-registrations/{registrationId}", this::deleteDevice);
        s.route("GET", "push/messages/{messageId}", r -> find(list(seed, "pushMessages"), "id", r.param("messageId"), "message"));
    }

    // ---- accounts and sessions ----

    private Object createMember(Req r) {
        Map<String, Object> body = r.jsonObject();
        Map<String, Object> user = map(body, "user");
        String secret = str(user, "secret");
        String username = str(first(list(user, "usernames")), "userName");
        failIf(username == null || !username.contains("@"), 400, V, "A valid e-mail address is required");
        failIf(secret == null || secret.length() < 6, 400, V, "The password must have at least 6 characters");
        if (usernames.containsKey(username.toLowerCase())) {
            throw new ApiError(409, "CONSTRAINT_VIOLATION", "An account already exists for " + username)
                    .field("CONSTRAINT_VIOLATION", "username", "An account already exists for this e-mail address");
        }
        user.remove("secret");
        Map<String, Object> account = newAccount(org(r), body);
        values(account, "emails").add(obj("id", newId("email"), "email", username, "preferred", true, "verified", false, "type", obj("key", "PERSONAL")));
        passwords.put(id(account), secret);
        usernames.put(username.toLowerCase(), id(account));
        return obj("id", id(account), "sessionToken", newSession(id(account)));
    }

    private Map<String, Object> newAccount(Map<String, Object> org, Map<String, Object> body) {
        Map<String, Object> account = copy(body);
        account.put("id", newId("member"));
        account.put("orgId", org.get("id"));
        account.put("registrationDateTime", formatDate(new Date()));
        account.remove("sessionToken");
        for (String key : new String[]{"emails", "phones", "addresses", "connections", "assets", "customerLoyaltyCards", "optIns"}) {
            values(account, key);
        }
        members.put(id(account), account);
        return account;
    }

    private Object authenticateMember(Req r) {
        org(r);
        Map<String, Object> body = r.jsonObject();
        String memberId = str(body, "username") == null ? null : usernames.get(str(body, "username").toLowerCase());
        failIf(memberId == null || !passwords.get(memberId).equals(str(body, "secret")), 401, V, "The e-mail address or password is wrong");
        return signedIn(memberId);
    }

    private Object authenticateConnection(Req r) {
        Map<String, Object> body = r.jsonObject();
        String login = socialLogin(body);
        if (!socialLogins.containsKey(login)) {
            Map<String, Object> account = newAccount(org(r), obj("optedIn", false, "user", obj("usernames", new ArrayList<>())));
            linkConnection(account, login);
        }
        return signedIn(socialLogins.get(login));
    }

    /** "PROVIDER:token" for a social sign-in request; Twitter tokens also need their secret. */
    private static String socialLogin(Map<String, Object> body) {
        String provider = key(body, "tokenProvider");
        String token = str(body, "token");
        failIf(provider == null || token == null || token.isEmpty(), 400, V, "A token and a token provider are required");
        failIf("TWITTER".equals(provider) && (str(body, "secret") == null || str(body, "secret").isEmpty()), 409, "INVALID_TWITTER_TOKEN",
                "The Twitter token needs its secret");
        return provider + ":" + token;
    }

    private void linkConnection(Map<String, Object> account, String login) {
        socialLogins.put(login, id(account));
        String provider = login.substring(0, login.indexOf(':'));
        values(account, "connections").add(obj("id", newId("connection"), "tokenProvider", obj("key", provider),
                "sourceUserName", provider.toLowerCase() + "-user-" + Integer.toHexString(login.hashCode())));
    }

    private Map<String, Object> signedIn(String memberId) {
        Map<String, Object> account = copy(members.get(memberId));
        account.put("sessionToken", newSession(memberId));
        return account;
    }

    private Object deleteSession(Req r) {
        member(r);
        sessions.remove(r.token);
        return obj();
    }

    private String newSession(String memberId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, memberId);
        return token;
    }

    private Object createPasswordReset(Req r) {
        org(r);
        String username = str(r.jsonObject(), "username");
        failIf(username == null || !usernames.containsKey(username.toLowerCase()), 404, V, "No account for " + username);
        return obj("id", newId("reset"), "to", username, "kind", "PASSWORD_RESET");
    }

    private Object updatePassword(Req r) {
        String id = id(owner(r));
        Map<String, Object> body = r.jsonObject();
        failIf(!String.valueOf(passwords.get(id)).equals(str(body, "oldPassword")), 401, V, "The current password is wrong");
        failIf(str(body, "newPassword") == null || str(body, "newPassword").length() < 6, 400, V, "The new password must have at least 6 characters");
        passwords.put(id, str(body, "newPassword"));
        return obj();
    }

    /** Stores the body as the profile; credentials, connections, e-mails and cards change only through their own calls. */
    private Object updateAccount(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> body = r.jsonObject();
        for (String kept : new String[]{"id", "orgId", "registrationDateTime", "user", "connections", "emails", "customerLoyaltyCards"}) {
            body.put(kept, account.get(kept));
        }
        body.remove("sessionToken");
        account.clear();
        account.putAll(body);
        return copy(account);
    }

    private Object addConnection(Req r) {
        Map<String, Object> account = owner(r);
        String login = socialLogin(r.jsonObject());
        String linked = socialLogins.get(login);
        if (linked != null && !linked.equals(id(account))) {
            throw new ApiError(409, "CONSTRAINT_VIOLATION", "This login belongs to another account")
                    .field("CONSTRAINT_VIOLATION", "token", "This login belongs to another account");
        }
        if (linked == null) {
            linkConnection(account, login);
        }
        return copy(account);
    }

    private Object addEmail(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> body = r.jsonObject();
        failIf(str(body, "email") == null || !str(body, "email").contains("@"), 400, V, "A valid e-mail address is required");
        if (Boolean.TRUE.equals(body.get("preferred"))) {
            list(account, "emails").forEach(other -> other.put("preferred", false));
        }
        body.put("id", newId("email"));
        body.put("verified", false);
        values(account, "emails").add(body);
        return body;
    }

    /** A new user name replaces the account's user names of the same type; it is what signing in takes from then on.
     *  An e-mail user name also becomes the preferred contact e-mail. */
    private Object addUsername(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> body = r.jsonObject();
        String name = str(body, "userName");
        failIf(name == null || name.isEmpty(), 400, V, "A user name is required");
        failIf(!usernames.getOrDefault(name.toLowerCase(), id(account)).equals(id(account)), 409, "CONSTRAINT_VIOLATION", name + " is already in use");
        Map<String, Object> user = map(account, "user");
        List<Map<String, Object>> names = list(user, "usernames");
        for (Map<String, Object> old : new ArrayList<>(names)) {
            if (key(body, "type") == null || key(body, "type").equals(key(old, "type"))) {
                names.remove(old);
                usernames.remove(str(old, "userName").toLowerCase());
            }
        }
        names.add(body);
        user.put("usernames", names);
        account.put("user", user);
        usernames.put(name.toLowerCase(), id(account));
        if ("EMAIL".equals(key(body, "type"))) {
            list(account, "emails").forEach(e -> e.put("preferred", name.equalsIgnoreCase(str(e, "email"))));
            if (list(account, "emails").stream().noneMatch(e -> Boolean.TRUE.equals(e.get("preferred")))) {
                values(account, "emails").add(obj("id", newId("email"), "email", name, "preferred", true, "verified", false, "type", obj("key", "PERSONAL")));
            }
        }
        return copy(account);
    }

    private Object resendVerification(Req r) {
        Map<String, Object> email = first(filter(list(owner(r), "emails"), e -> Boolean.TRUE.equals(e.get("preferred"))));
        failIf(email == null, 404, V, "The account has no preferred e-mail address");
        return obj("id", newId("mail"), "to", email.get("email"), "kind", "VERIFICATION", "link", "{baseUrl}verify-email/" + id(owner(r)));
    }

    /** The link of a verification mail, opened by the member outside the app: the preferred e-mail address counts as verified. */
    private Object verifyEmail(Req r) {
        Map<String, Object> member = members.get(r.param("customerId"));
        Map<String, Object> email = member == null ? null : first(filter(list(member, "emails"), e -> Boolean.TRUE.equals(e.get("preferred"))));
        failIf(email == null, 404, V, "No e-mail to verify for " + r.param("customerId"));
        email.put("verified", true);
        return email;
    }

    /** The member's rewards account: connected once the preferred e-mail is verified, waiting for that before. */
    private Map<String, Object> skidataLoyalty(Map<String, Object> member) {
        Map<String, Object> email = first(filter(list(member, "emails"), e -> Boolean.TRUE.equals(e.get("preferred"))));
        Map<String, Object> loyalty = obj("type", "SKIDATA_LOYALTY", "id", "rewards-" + id(member));
        if (email == null || !Boolean.TRUE.equals(email.get("verified"))) {
            loyalty.putAll(obj("state", "VERIFY_EMAIL", "unverifiedCard", obj("title", "Verify your e-mail",
                    "description", "Confirm your e-mail address to open your rewards account.", "hexTextColor", "FFFFFF", "hexBackgroundColor", "1B3A5C")));
            return loyalty;
        }
        String number = "RW" + Math.abs(id(member).hashCode());
        loyalty.putAll(obj("state", "CONNECTED", "hexBackgroundColor", "1B3A5C", "hexTextColor", "FFFFFF", "hexAccentTextColor", "F0AA1E",
                "loyaltyTier", obj("name", "Silver", "hexBackgroundColor", "C0C0C0", "hexTextColor", "1B3A5C"),
                "barcode", obj("type", "CODE_128", "value", number), "walletBarcode", obj("type", "CODE_128", "value", number), "addToWalletEnabled", true,
                "fields", listOf(obj("label", "MEMBER_NAME", "value", member.get("givenName") + " " + member.get("surname")), obj("label", "CARD_NUMBER", "value", number),
                        obj("label", "REWARD_BALANCE_LABEL", "value", "Points"), obj("label", "REWARD_BALANCE", "value", "120"), obj("label", "PASS_ID", "value", number),
                        obj("label", "USER_NAME_LABEL", "value", "E-mail"), obj("label", "USER_NAME", "value", email.get("email")))));
        return loyalty;
    }

    /** Adds the body to one of the account's lists (assets, phones, addresses), giving it an id when it has none. */
    private Object addItem(Req r, String key) {
        Map<String, Object> account = owner(r);
        Map<String, Object> body = r.jsonObject();
        body.put("id", str(body, "id") == null || str(body, "id").isEmpty() ? newId(key) : body.get("id"));
        values(account, key).add(body);
        return body;
    }

    private Object updateItem(Req r, String key) {
        List<Map<String, Object>> items = list(owner(r), key);
        Map<String, Object> body = r.jsonObject();
        int at = items.indexOf(find(items, "id", r.param("itemId"), key));
        body.put("id", r.param("itemId"));
        items.set(at, body);
        return body;
    }

    private Object removeItem(Req r, String key) {
        Map<String, Object> account = owner(r);
        Map<String, Object> item = find(list(account, key), "id", r.param("itemId"), key);
        list(account, key).remove(item);
        if ("connections".equals(key)) {
            socialLogins.entrySet().removeIf(e -> e.getValue().equals(id(account)) && e.getKey().startsWith(key(item, "tokenProvider") + ":"));
        }
        return obj();
    }

    // ---- assets ----

    private Object createAsset(Req r) {
        failIf(r.body.length == 0, 400, V, "The asset body is empty");
        String id = newId("asset");
        assets.put(id, obj("id", id, "contentType", r.contentType == null ? "application/octet-stream" : r.contentType, "bytes", r.body,
                "ownerId", r.token == null ? null : sessions.get(r.token)));
        return obj("id", id);
    }

    private Object assetBinary(Req r) {
        Map<String, Object> asset = assets.get(r.param("assetId"));
        failIf(asset == null, 404, V, "No asset " + r.param("assetId"));
        return Res.bytes(str(asset, "contentType"), (byte[]) asset.get("bytes"));
    }

    private Object deleteFancamImage(Req r) {
        Map<String, Object> asset = assets.get(r.param("photoId"));
        failIf(asset == null || !id(owner(r)).equals(asset.get("ownerId")), 404, V, "No fan-cam image " + r.param("photoId"));
        assets.remove(r.param("photoId"));
        return obj();
    }

    // ---- check-ins, loyalty cards, favourite events ----

    private Object createCheckIn(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> body = r.jsonObject();
        Map<String, Object> event = find(events, "id", str(body, "eventId"), null);
        failIf(event == null, 400, V, "There is no event to check in to");
        Map<String, Object> venue = find(list(seed, "venues"), "id", str(event, "venueId"), "venue");
        failIf(!inVenue(map(body, "location"), map(venue, "location")), 400, V, "Check-in is only possible at " + venue.get("name"));
        Map<String, Object> earlier = first(filter(checkIns, c -> id(account).equals(c.get("customerId")) && event.get("id").equals(c.get("eventId"))));
        if (earlier != null) {
            throw new ApiError(409, "CONSTRAINT_VIOLATION", "You already checked in to this event")
                    .field("CONSTRAINT_VIOLATION", id(earlier), "Already checked in");
        }
        checkIns.add(obj("id", newId("checkin"), "customerId", id(account), "eventId", event.get("id"), "location", body.get("location"),
                "createdDateTime", formatDate(new Date())));
        // Whether the organisation offers auto check-in (the app then asks members who have not opted in).
        boolean auto = Boolean.TRUE.equals(map(orgOf(account), "autoCheckIn").get("hasAutoCheckIn"));
        return obj("id", id(checkIns.get(checkIns.size() - 1)), "hasAutoCheckIn", auto);
    }

    /** Whether the point lies within the venue location's radius, given in miles as the app reads it. */
    private static boolean inVenue(Map<String, Object> at, Map<String, Object> venue) {
        if (!(at.get("latitude") instanceof Number && at.get("longitude") instanceof Number)) {
            return false;
        }
        double lat1 = Math.toRadians(dbl(at, "latitude"));
        double lat2 = Math.toRadians(dbl(venue, "latitude"));
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(Math.toRadians(dbl(venue, "longitude") - dbl(at, "longitude")));
        return 6_371_000 * Math.acos(Math.min(1, cos)) <= dbl(venue, "radius") * 1609.344;
    }

    private Object journalPage(Req r) {
        String memberId = id(owner(r));
        Map<String, Object> checkIn = find(checkIns, "id", r.param("journalId"), "journal");
        failIf(!memberId.equals(checkIn.get("customerId")), 404, V, "No journal " + r.param("journalId"));
        Map<String, Object> event = find(events, "id", str(checkIn, "eventId"), "event");
        return obj("heroDescriptor", eventCard(event, memberId), "viewDescriptors", listOf(checkInStats(memberId), venueRow(event)));
    }

    private Map<String, Object> checkInStats(String memberId) {
        List<Map<String, Object>> seen = filter(checkIns, c -> memberId.equals(c.get("customerId"))).stream()
                .map(c -> find(events, "id", str(c, "eventId"), "event")).collect(Collectors.toList());
        long venues = seen.stream().map(e -> e.get("venueId")).distinct().count();
        long wins = seen.stream().filter(e -> "POST_GAME".equals(status(e)) && num(e, "homeScore") > num(e, "awayScore")).count();
        return obj("type", viewType("checkInStats"), "id", "checkin-stats-" + memberId, "checkInStats", listOf(
                obj("title", "Check-ins", "value", String.valueOf(seen.size())), obj("title", "Venues visited", "value", String.valueOf(venues)),
                obj("title", "Home wins seen", "value", String.valueOf(wins))));
    }

    private Object createLoyaltyCard(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> card = r.jsonObject();
        Map<String, Object> alias = first(filter(list(card, "aliases"), a -> "CARD_NUMBER".equals(key(a, "type"))));
        String number = str(map(card, "displays"), "cardNumber") != null ? str(map(card, "displays"), "cardNumber") : str(alias, "value");
        failIf(number == null || number.isEmpty(), 400, V, "A card number is required");
        Map<String, Object> saved = first(filter(list(account, "customerLoyaltyCards"), c -> number.equals(str(map(c, "displays"), "cardNumber"))));
        if (saved != null) {
            return saved;
        }
        Map<String, Object> displays = map(card, "displays");
        displays.put("cardNumber", number);
        displays.putIfAbsent("barcodeValue", number);
        card.putAll(obj("id", newId("card"), "customerId", id(account), "displays", displays));
        values(account, "customerLoyaltyCards").add(card);
        return card;
    }

    private Object addFavoriteEvent(Req r) {
        String memberId = id(owner(r));
        String eventId = id(find(events, "id", str(r.jsonObject(), "eventId"), "event"));
        return eventFavorites.computeIfAbsent(memberId + ":" + eventId, k -> obj("id", newId("favorite"), "eventId", eventId, "customerId", memberId));
    }

    private Object deleteFavoriteEvent(Req r) {
        failIf(eventFavorites.remove(id(owner(r)) + ":" + r.param("eventId")) == null, 404, V, "Event " + r.param("eventId") + " is not a favourite");
        return obj();
    }

    // ---- pages and screens ----

    private Object page(Req r) {
        Map<String, Object> page = map(map(org(r), "pages"), r.param("pageType"));
        failIf(page.isEmpty(), 404, V, "No page " + r.param("pageType"));
        return expand(page, context(r, null));
    }

    private Object screen(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> screen = copy(find(list(orgOf(account), "screens"), "id", r.param("screenId"), "screen"));
        List<Object> chosen = values(screenAnswers.get(id(account) + ":" + id(screen)), "keys");
        list(screen, "responses").forEach(response -> response.put("selected", chosen.contains(response.get("key"))));
        return expand(screen, context(r, account));
    }

    private Object updateScreen(Req r) {
        Map<String, Object> account = owner(r);
        Map<String, Object> screen = find(list(orgOf(account), "screens"), "id", r.param("screenId"), "screen");
        List<Object> keys = filter(list(r.jsonObject(), "responses"), o -> Boolean.TRUE.equals(o.get("selected"))).stream()
                .map(o -> o.get("key")).distinct().collect(Collectors.toList());
        Map<String, Object> saved = obj("screenId", id(screen), "keys", keys, "skipped", keys.isEmpty(), "updatedDateTime", formatDate(new Date()));
        screenAnswers.put(id(account) + ":" + id(screen), saved);
        return saved;
    }

    private static final class Ctx {
        Map<String, Object> org;
        Map<String, Object> member;
        Map<String, String> query;
    }

    /** What a template is expanded for: the path's organisation (else the member's), the signed-in member (if any), the query. */
    private Ctx context(Req r, Map<String, Object> member) {
        Ctx ctx = new Ctx();
        String memberId = r.token == null ? null : sessions.get(r.token);
        ctx.member = member != null ? member : memberId == null ? null : members.get(memberId);
        ctx.org = r.params.containsKey("orgId") ? org(r) : ctx.member == null ? null : orgOf(ctx.member);
        ctx.query = r.query;
        return ctx;
    }

    /** Copies a seed template, resolving "$ref" entries, "$when" (signedIn/signedOut) and {arg:..}/{member:..} placeholders. */
    @SuppressWarnings("unchecked")
    private Object expand(Object node, Ctx ctx) {
        if (node instanceof Map) {
            Map<String, Object> in = (Map<String, Object>) node;
            if (in.containsKey("$when") && "signedIn".equals(in.get("$when")) != (ctx.member != null)) {
                return SKIP;
            }
            if (in.containsKey("$ref")) {
                Object resolved = resolve((String) expand(str(in, "$ref"), ctx), ctx);
                return resolved == null ? SKIP : resolved;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            in.forEach((k, v) -> {
                Object value = expand(v, ctx);
                if (!k.startsWith("$") && value != SKIP) {
                    out.put(k, value);
                }
            });
            return out;
        }
        if (node instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) node) {
                Object value = expand(item, ctx);
                if (value instanceof List && item instanceof Map && ((Map<?, ?>) item).containsKey("$ref")) {
                    out.addAll((List<Object>) value);
                } else if (value != SKIP) {
                    out.add(value);
                }
            }
            return out;
        }
        if (node instanceof String) {
            Matcher m = PLACEHOLDER.matcher((String) node);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Object value = "arg".equals(m.group(1)) ? ctx.query.get(m.group(2)) : ctx.member == null ? null : ctx.member.get(m.group(2));
                m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
            }
            return m.appendTail(sb).toString();
        }
        return node;
    }

    /** A "$ref" of a page template; null drops the entry, a list is spliced into the enclosing list. */
    private Object resolve(String ref, Ctx ctx) {
        String[] parts = ref.split(":", 2);
        String memberId = ctx.member == null ? null : id(ctx.member);
        switch (parts[0]) {
            case "communication":
                Map<String, Object> comm = findComm(parts[1]);
                return comm == null || !live(comm) ? null : commView(comm, ctx.member);
            case "communications":
                return filter(list(seed, "communications"), c -> live(c) && (ctx.org == null || ctx.org.get("id").equals(c.get("orgId"))))
                        .stream().map(c -> commView(c, ctx.member)).collect(Collectors.toList());
            case "event":
                return eventCard(find(events, "id", parts[1], "event"), memberId);
            case "nextEvent":
                Map<String, Object> next = first(filter(sortedEvents(ctx.org), e -> !"POST_GAME".equals(status(e))));
                return next == null ? null : eventCard(next, memberId);
            case "episode":
                return episode(ctx.org, parts[1]);
            case "myTeams":
                return memberId == null ? null : myTeams(ctx.org, memberId);
            case "skidataLoyalty":
                return memberId == null ? null : skidataLoyalty(ctx.member);
            case "checkInStats":
                return memberId == null ? null : checkInStats(memberId);
            case "loyaltyCards":
                return memberId == null ? null : list(ctx.member, "customerLoyaltyCards").stream().map(card -> {
                    String number = str(map(card, "displays"), "cardNumber");
                    return obj("type", viewType("loyaltyCard"), "id", card.get("id"), "customerId", memberId, "name", obj("en", ctx.org.get("name") + " card"),
                            "hexBackgroundColor", "1B3A5C", "hexTextColor", "FFFFFF", "barcode", obj("type", "CODE_128", "value", number), "fields", listOf(
                                    obj("label", "Card number", "value", number),
                                    obj("label", "Member", "value", ctx.member.get("givenName") + " " + ctx.member.get("surname"))));
                }).collect(Collectors.toList());
            case "standings":
                return standingsRows(ctx.query.getOrDefault("leagueId", parts.length > 1 ? parts[1] : null), null, null, ctx.query.get("teamId"));
            default:
                throw new IllegalStateException("Unknown $ref " + ref);
        }
    }

    // ---- events and schedules ----

    private Map<String, Object> orgEvent(Req r) {
        Map<String, Object> event = find(events, "id", r.param("eventId"), "event");
        failIf(!org(r).get("id").equals(event.get("orgId")), 404, V, "No event " + r.param("eventId") + " in " + r.param("orgId"));
        return event;
    }

    private List<Map<String, Object>> sortedEvents(Map<String, Object> org) {
        List<Map<String, Object>> result = filter(events, e -> org == null || org.get("id").equals(e.get("orgId")));
        result.sort(Comparator.comparing(Backend::start));
        return result;
    }

    private static Date start(Map<String, Object> event) {
        return parseDate(str(event, "startDateTime"));
    }

    private static Date end(Map<String, Object> event) {
        return new Date(start(event).getTime() + (event.containsKey("durationMinutes") ? num(event, "durationMinutes") : 120) * 60_000L);
    }

    /** PRE_GAME before the start, IN_GAME until the end, then POST_GAME; CANCELLED and POSTPONED come from the seed. */
    private static String status(Map<String, Object> event) {
        Date now = new Date();
        return event.containsKey("status") ? str(event, "status") : now.before(start(event)) ? "PRE_GAME" : now.before(end(event)) ? "IN_GAME" : "POST_GAME";
    }

    private static boolean scored(Map<String, Object> event) {
        return ("IN_GAME".equals(status(event)) || "POST_GAME".equals(status(event))) && event.containsKey("homeScore");
    }

    private static Map<String, Object> dateWrapper(Date date) {
        return obj("startDateTime", formatDate(date), "startDate", formatDate(date));
    }

    /** A navigation target from the seed's "links" templates, "{id}" filled in. */
    private Map<String, Object> link(String kind, Object id) {
        Map<String, Object> template = map(map(seed, "links"), kind);
        return template.isEmpty() ? null : map(BackendStub.parse(BackendStub.toJson(obj("t", template)).replace("{id}", String.valueOf(id))), "t");
    }

    private Map<String, Object> team(String id) {
        return find(list(seed, "teams"), "id", id, "team");
    }

    private static String localized(Map<String, Object> item, String key) {
        return str(map(item, key), "en");
    }

    /** The fields a hero card and a schedule row share. */
    private Map<String, Object> eventBase(Map<String, Object> event) {
        Map<String, Object> base = obj("id", event.get("id"), "name", event.get("primaryName"), "date", dateWrapper(start(event)),
                "time", dateWrapper(start(event)), "status", status(event), "live", "IN_GAME".equals(status(event)), "link", link("event", event.get("id")));
        if (event.containsKey("homeTeamId")) {
            base.put("versus", versus(event));
        }
        return base;
    }

    private Map<String, Object> eventCard(Map<String, Object> event, String memberId) {
        Map<String, Object> card = eventBase(event);
        card.putAll(obj("type", viewType("eventCard"), "description", event.get("description"), "favoriteable", memberId != null,
                "favorited", memberId != null && eventFavorites.containsKey(memberId + ":" + event.get("id"))));
        return card;
    }

    private Map<String, Object> scheduleEntry(Map<String, Object> event, String memberId) {
        Map<String, Object> entry = eventBase(event);
        entry.putAll(obj("type", viewType("scheduleEntry"), "description", localized(event, "primaryName"), "eventDate", dateWrapper(start(event)),
                "eventTime", dateWrapper(start(event)), "eventType", event.containsKey("homeTeamId") ? "STAT_EVENT" : "NONSTAT_EVENT",
                "location", find(list(seed, "venues"), "id", str(event, "venueId"), "venue").get("name"),
                "favorited", memberId != null && eventFavorites.containsKey(memberId + ":" + event.get("id"))));
        map(entry, "eventDate").put("format", "DATE");
        map(entry, "eventTime").put("format", "TIME");
        entry.putAll(map(entry, "link"));
        if (event.containsKey("ticketUrl") && "PRE_GAME".equals(status(event))) {
            entry.put("ticketsLink", obj("name", obj("en", "Tickets"), "navigationType", "EXTERNAL_URL", "navigationValue", event.get("ticketUrl")));
        }
        return entry;
    }

    private Map<String, Object> versus(Map<String, Object> event) {
        boolean scored = scored(event);
        boolean over = scored && "POST_GAME".equals(status(event));
        long home = num(event, "homeScore");
        long away = num(event, "awayScore");
        Map<String, Object> upper = teamLine(str(event, "homeTeamId"), scored ? String.valueOf(home) : null, over && home > away);
        Map<String, Object> lower = teamLine(str(event, "awayTeamId"), scored ? String.valueOf(away) : null, over && away > home);
        return obj("type", viewType("versus"), "id", "versus-" + event.get("id"), "upperTeam", upper, "lowerTeam", lower, "homeTeam", upper, "awayTeam", lower);
    }

    private Map<String, Object> teamLine(String teamId, String score, boolean winner) {
        Map<String, Object> team = team(teamId);
        Map<String, Object> row = standingsRow(teamId);
        return obj("team", localized(team, "shortName"), "icon", obj("id", team.get("logoAssetId"), "externalLink", "{baseUrl}api/asset/"
                + team.get("logoAssetId") + "/binary"), "score", score, "record", row.get("wins") + "-" + row.get("draws") + "-" + row.get("losses"), "winner", winner);
    }

    private Object eventModel(Map<String, Object> event) {
        List<Object> aliases = listOf(obj("type", obj("key", "STAT_EVENT_ID"), "value", event.get("statEventId")),
                obj("type", obj("key", "TICKETING_URL"), "value", event.get("ticketUrl")));
        aliases.removeIf(alias -> ((Map<?, ?>) alias).get("value") == null);
        return obj("id", event.get("id"), "primaryName", event.get("primaryName"), "shortName", event.get("primaryName"), "description", event.get("description"),
                "startDateTime", formatDate(start(event)), "startDate", formatDate(start(event)), "endDateTime", formatDate(end(event)),
                "displayEndTime", formatDate(end(event)), "venueId", event.get("venueId"), "featured", Boolean.TRUE.equals(event.get("featured")),
                "ticketable", event.containsKey("ticketUrl"), "aliases", aliases, "statEvent", event.containsKey("statEventId") ? statEvent(event) : null);
    }

    private Map<String, Object> statEvent(Map<String, Object> event) {
        boolean scored = scored(event);
        return obj("id", event.get("statEventId"), "eventId", event.get("id"), "eventType", "SPORTING", "sport", event.get("sport"),
                "displayStartTime", formatDate(start(event)), "endTime", formatDate(end(event)), "status", status(event),
                "homeTeam", team(str(event, "homeTeamId")), "awayTeam", team(str(event, "awayTeamId")),
                "homeScore", scored ? event.get("homeScore") : null, "awayScore", scored ? event.get("awayScore") : null);
    }

    private Object eventDetails(Req r) {
        Map<String, Object> event = orgEvent(r);
        Ctx ctx = context(r, null);
        List<Object> rows = event.containsKey("homeTeamId") ? listOf(versus(event)) : listOf();
        rows.add(venueRow(event));
        if (event.containsKey("ticketUrl") && "PRE_GAME".equals(status(event))) {
            rows.add(obj("type", viewType("buttonBar"), "id", "buttons-" + event.get("id"), "buttons", listOf(obj("name", obj("en", "Buy tickets"),
                    "enabled", true, "navigationType", "EXTERNAL_URL", "navigationValue", event.get("ticketUrl")))));
        }
        return obj("heroDescriptor", eventCard(event, ctx.member == null ? null : id(ctx.member)), "viewDescriptors", rows, "link", link("calendar", event.get("id")));
    }

    private Map<String, Object> venueRow(Map<String, Object> event) {
        Map<String, Object> venue = venue(str(event, "venueId"));
        return dataRow("venue-" + event.get("id"), link("venue", venue.get("id")), venue.get("name"), venue.get("address"));
    }

    /** Paged by startId and pageDirection (TOP = earlier); a first page starts just before the next event not yet over.
     *  favoritesEnabled=true keeps the signed-in member's favourite events. */
    private Object schedule(Req r) {
        String memberId = r.token == null ? null : sessions.get(r.token);
        List<Map<String, Object>> all = filter(filterByQuery(sortedEvents(org(r)), r.query), e -> !Boolean.parseBoolean(r.query.get("favoritesEnabled"))
                || eventFavorites.containsKey(memberId + ":" + e.get("id")));
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "15"));
        String startId = r.query.get("startId");
        boolean first = startId == null || startId.isEmpty() || "null".equals(startId);
        boolean top = "TOP".equals(r.query.get("pageDirection"));
        int from;
        int to;
        int next = all.indexOf(first(filter(all, e -> !"POST_GAME".equals(status(e)))));
        next = next < 0 ? all.size() : next;
        if (first) {
            from = Math.max(0, Math.min(next - Math.min(2, limit - 1), all.size() - limit));
            to = Math.min(all.size(), from + limit);
        } else {
            int at = all.indexOf(find(all, "id", startId, "event"));
            from = top ? Math.max(0, at - limit) : at + 1;
            to = top ? at : Math.min(all.size(), at + 1 + limit);
        }
        boolean before = from > 0;
        boolean after = to < all.size();
        return obj("events", all.subList(from, to).stream().map(e -> scheduleEntry(e, memberId)).collect(Collectors.toList()),
                "ordinality", first ? next - from : 0, "link", link("calendar", org(r).get("id")),
                "pagingDirection", before && after ? "BOTH" : before ? "TOP" : after ? "BOTTOM" : "NONE");
    }

    /** Keeps the events whose field named by each filter key (compared without case or underscores) has the asked value. */
    private List<Map<String, Object>> filterByQuery(List<Map<String, Object>> events, Map<String, String> query) {
        return filter(events, event -> query.entrySet().stream().allMatch(q -> {
            String name = q.getKey().replace("_", "").toLowerCase();
            if (name.matches("limit|startid|pagedirection|favoritesenabled")) {
                return true;
            }
            if (name.startsWith("featured")) {
                return !Boolean.parseBoolean(q.getValue()) || Boolean.TRUE.equals(event.get("featured"));
            }
            return event.entrySet().stream().anyMatch(f -> f.getKey().toLowerCase().equals(name) && String.valueOf(f.getValue()).equalsIgnoreCase(q.getValue()));
        }));
    }

    private Object scheduleFilters(Req r) {
        List<Object> filters = listOf(obj("filterType", "ALL", "filterByDisplay", "All"));
        sortedEvents(org(r)).stream().flatMap(e -> java.util.stream.Stream.of(str(e, "homeTeamId"), str(e, "awayTeamId"))).filter(t -> t != null)
                .distinct().forEach(t -> filters.add(obj("filterType", "TEAM", "filterBy", t, "filterByDisplay", localized(team(t), "shortName"))));
        return obj("type", viewType("filteredSchedule"), "id", "filters-" + org(r).get("id"), "events", listOf(), "availableFilters", filters,
                "noEventsMessage", "No events scheduled");
    }

    /** One day of events from startsAfter, optionally for one team (filterType TEAM, filterBy team id), paged like schedule. */
    private Object filteredSchedule(Req r) {
        Date from = r.query.containsKey("startsAfter") ? parseDate(r.query.get("startsAfter")) : new Date(0);
        Date until = new Date(from.getTime() + 24 * 3600_000L);
        String team = "TEAM".equals(r.query.get("filterType")) ? r.query.get("filterBy") : null;
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "15"));
        List<Map<String, Object>> day = filter(sortedEvents(org(r)), e -> !start(e).before(from) && start(e).before(until)
                && (team == null || team.equals(e.get("homeTeamId")) || team.equals(e.get("awayTeamId"))));
        int start = 0;
        int end = Math.min(day.size(), limit);
        if (r.query.get("startId") != null) {
            int at = day.indexOf(find(day, "id", r.query.get("startId"), "event"));
            boolean top = "TOP".equals(r.query.get("pageDirection"));
            start = top ? Math.max(0, at - limit) : at + 1;
            end = top ? at : Math.min(day.size(), at + 1 + limit);
        }
        return obj("type", viewType("filteredSchedule"), "id", "schedule-" + formatDate(from), "availableFilters", listOf(),
                "events", day.subList(start, end).stream().map(e -> scheduleEntry(e, null)).collect(Collectors.toList()), "noEventsMessage", "No events on this day");
    }

    private Map<String, Object> venue(String id) {
        Map<String, Object> venue = copy(find(list(seed, "venues"), "id", id, "venue"));
        venue.remove("points");
        venue.put("kmlUrl", "{baseUrl}edge/venues/" + id + "/map.kml");
        return venue;
    }

    /** The venue's points of interest as KML, one folder per category; the venue's defaultView ("map" or the point list) as the document's data. */
    private Object venueKml(Req r) {
        Map<String, Object> venue = find(list(seed, "venues"), "id", r.param("venueId"), "venue");
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>")
                .append(xml(str(venue, "name"))).append("</name>\n<ExtendedData><Data name=\"defaultView\"><value>")
                .append(xml(str(venue, "defaultView"))).append("</value></Data></ExtendedData>\n");
        list(venue, "points").stream().collect(Collectors.groupingBy(p -> str(p, "category"), LinkedHashMap::new, Collectors.toList())).forEach((category, points) -> {
            kml.append("<Folder><name>").append(xml(category)).append("</name>\n");
            points.forEach(p -> kml.append("<Placemark><name>").append(xml(str(p, "name"))).append("</name><Point><coordinates>")
                    .append(p.get("longitude")).append(',').append(p.get("latitude")).append("</coordinates></Point></Placemark>\n"));
            kml.append("</Folder>\n");
        });
        return Res.text("application/vnd.google-earth.kml+xml", kml.append("</Document></kml>\n").toString());
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- leagues and stats ----

    private Map<String, Object> leagueFull(Map<String, Object> league) {
        return obj("league", pick(league, "id", "name"), "conferences", filter(list(seed, "conferences"), c -> league.get("id").equals(c.get("leagueId")))
                .stream().map(this::conferenceFull).collect(Collectors.toList()));
    }

    private Map<String, Object> conferenceFull(Map<String, Object> conference) {
        return obj("conference", pick(conference, "id", "name"), "divisions", filter(list(seed, "divisions"),
                d -> conference.get("id").equals(d.get("conferenceId"))).stream().map(d -> pick(d, "id", "name")).collect(Collectors.toList()));
    }

    /** Table rows computed from the finished, scored events: three points a win, one a draw; ties broken on goal difference. */
    private List<Map<String, Object>> standings(String leagueId, String conferenceId, String divisionId) {
        List<Map<String, Object>> rows = filter(list(seed, "teams"), t -> (leagueId == null || leagueId.equals(t.get("leagueId")))
                && (conferenceId == null || conferenceId.equals(t.get("conferenceId"))) && (divisionId == null || divisionId.equals(t.get("divisionId"))))
                .stream().map(t -> standingsRow(id(t))).collect(Collectors.toList());
        rows.sort(Comparator.comparing((Map<String, Object> row) -> -num(row, "points")).thenComparing(row -> num(row, "goalsAgainst") - num(row, "goalsFor")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
        }
        return rows;
    }

    private Map<String, Object> standingsRow(String teamId) {
        long played = 0, wins = 0, draws = 0, losses = 0, goalsFor = 0, goalsAgainst = 0;
        for (Map<String, Object> event : filter(events, e -> "POST_GAME".equals(status(e)) && e.containsKey("homeScore"))) {
            boolean home = teamId.equals(event.get("homeTeamId"));
            if (home || teamId.equals(event.get("awayTeamId"))) {
                long own = num(event, home ? "homeScore" : "awayScore");
                long other = num(event, home ? "awayScore" : "homeScore");
                played++;
                goalsFor += own;
                goalsAgainst += other;
                wins += own > other ? 1 : 0;
                draws += own == other ? 1 : 0;
                losses += own < other ? 1 : 0;
            }
        }
        return obj("teamId", teamId, "gamesPlayed", played, "wins", wins, "draws", draws, "ties", draws, "losses", losses,
                "goalsFor", goalsFor, "goalsAgainst", goalsAgainst, "points", wins * 3 + draws);
    }

    private Object teamStats(Req r) {
        find(list(seed, "leagues"), "id", r.param("leagueId"), "league");
        List<Map<String, Object>> rows = standings(r.param("leagueId"), r.query.get("conferenceId"), null);
        rows.forEach(row -> row.put("team", team(str(row, "teamId"))));
        return rows;
    }

    private Object playerStats(Req r) {
        Map<String, Object> player = find(list(seed, "players"), "id", r.param("playerId"), "player");
        String eventId = r.query.get("eventId") == null ? null : id(find(events, "id", r.query.get("eventId"), "event"));
        Map<String, Object> totals = playerTotals(id(player), eventId);
        totals.putAll(obj("player", player, "team", team(str(player, "teamId")), "eventId", eventId));
        return totals;
    }

    private Map<String, Object> playerTotals(String playerId, String eventId) {
        List<Map<String, Object>> lines = filter(events, e -> (eventId == null || eventId.equals(e.get("id"))) && scored(e)).stream()
                .flatMap(e -> list(e, "playerStats").stream()).filter(l -> playerId.equals(l.get("playerId"))).collect(Collectors.toList());
        return obj("gamesPlayed", lines.size(), "goals", lines.stream().mapToLong(l -> num(l, "goals")).sum(),
                "assists", lines.stream().mapToLong(l -> num(l, "assists")).sum(), "minutesPlayed", lines.stream().mapToLong(l -> num(l, "minutes")).sum());
    }

    private Map<String, Object> dataRow(String id, Map<String, Object> link, Object... values) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            cells.add(obj("value", values[i] == null ? "" : String.valueOf(values[i]), "span", i == 0 && values.length > 2 ? 1 : 2,
                    "bold", false, "align", i == 0 ? "LEFT" : "CENTER"));
        }
        return obj("type", viewType("dataRow"), "id", id, "cells", cells, "link", link);
    }

    private Map<String, Object> boldRow(Map<String, Object> row) {
        list(row, "cells").forEach(cell -> cell.put("bold", true));
        return row;
    }

    private Object lineupPage(Req r) {
        Map<String, Object> event = orgEvent(r);
        String teamId = r.param("teamId");
        failIf(!teamId.equals(event.get("homeTeamId")) && !teamId.equals(event.get("awayTeamId")), 404, V, "Team " + teamId + " does not play in " + event.get("id"));
        List<Object> rows = listOf(boldRow(dataRow("lineup-head", null, "#", "Player", "Position")));
        for (Object playerId : values(map(event, "lineups"), teamId)) {
            Map<String, Object> player = find(list(seed, "players"), "id", String.valueOf(playerId), "player");
            rows.add(dataRow("lineup-" + playerId, link("player", playerId), player.get("number"), player.get("firstName") + " " + player.get("lastName"),
                    localized(first(list(player, "positions")), "name")));
        }
        return obj("heroDescriptor", eventCard(event, null), "viewDescriptors", rows);
    }

    private Object headToHeadPage(Req r) {
        Map<String, Object> event = orgEvent(r);
        Set<Object> pair = new LinkedHashSet<>(listOf(event.get("homeTeamId"), event.get("awayTeamId")));
        List<Object> rows = listOf(boldRow(dataRow("h2h-head", null, "Date", "Home", "Score", "Away")));
        for (Map<String, Object> other : filter(sortedEvents(null), o -> pair.equals(new LinkedHashSet<>(listOf(o.get("homeTeamId"), o.get("awayTeamId"))))
                && "POST_GAME".equals(status(o)) && o.containsKey("homeScore"))) {
            rows.add(dataRow("h2h-" + other.get("id"), link("event", other.get("id")), formatDate(start(other)).substring(0, 10),
                    localized(team(str(other, "homeTeamId")), "abbreviation"), other.get("homeScore") + " - " + other.get("awayScore"),
                    localized(team(str(other, "awayTeamId")), "abbreviation")));
        }
        return obj("heroDescriptor", eventCard(event, null), "viewDescriptors", rows);
    }

    private Object teamPlayerStatsPage(Req r) {
        org(r);
        String teamId = id(team(r.param("teamId")));
        List<Object> rows = listOf(boldRow(dataRow("stats-head", null, "Player", "GP", "G", "A", "Min")));
        for (Map<String, Object> player : filter(list(seed, "players"), p -> teamId.equals(p.get("teamId")))) {
            Map<String, Object> t = playerTotals(id(player), r.query.get("eventId"));
            rows.add(dataRow("stats-" + player.get("id"), link("player", player.get("id")), player.get("lastName"), t.get("gamesPlayed"), t.get("goals"),
                    t.get("assists"), t.get("minutesPlayed")));
        }
        return obj("viewDescriptors", rows);
    }

    private Object standingsPage(Req r) {
        org(r);
        return obj("viewDescriptors", standingsRows(r.query.get("leagueId"), r.query.get("conferenceId"), r.query.get("divisionId"), r.query.get("teamId")));
    }

    private List<Object> standingsRows(String leagueId, String conferenceId, String divisionId, String teamId) {
        List<Object> rows = listOf(boldRow(dataRow("standings-head", null, "#", "Team", "P", "W", "D", "L", "Pts")));
        for (Map<String, Object> row : standings(leagueId, conferenceId, divisionId)) {
            Map<String, Object> line = dataRow("standings-" + row.get("teamId"), link("team", row.get("teamId")), row.get("rank"),
                    localized(team(str(row, "teamId")), "shortName"), row.get("gamesPlayed"), row.get("wins"), row.get("draws"), row.get("losses"), row.get("points"));
            rows.add(row.get("teamId").equals(teamId) ? boldRow(line) : line);
        }
        return rows;
    }

    // ---- communications ----

    /** Communications are addressed by either id or commId (the app uses both). */
    private Map<String, Object> findComm(String idOrCommId) {
        return first(filter(list(seed, "communications"), c -> idOrCommId.equals(c.get("id")) || idOrCommId.equals(c.get("commId"))));
    }

    private Map<String, Object> comm(Req r, String kind) {
        Map<String, Object> comm = findComm(r.param("commId"));
        failIf(comm == null || (kind != null && !kind.equals(comm.get("kind"))), 404, V, "No " + (kind == null ? "communication" : kind) + " " + r.param("commId"));
        return comm;
    }

    private static boolean expired(Map<String, Object> comm) {
        Date expiration = parseDate(str(comm, "expirationDate"));
        return expiration != null && expiration.before(new Date());
    }

    private static boolean live(Map<String, Object> comm) {
        Date start = parseDate(str(comm, "startDate"));
        return !expired(comm) && (start == null || !start.after(new Date()));
    }

    /** The communication as this member sees it: status, likes, answer counts and the member's own choice. */
    private Map<String, Object> commView(Map<String, Object> comm, Map<String, Object> member) {
        String memberId = member == null ? null : id(member);
        Map<String, Object> view = copy(comm);
        String status = commStatus.getOrDefault(memberId, Collections.emptyMap()).get(id(comm));
        Set<String> likers = likes.getOrDefault(id(comm), Collections.emptySet());
        // an unseen communication still has a status, without a key (the app reads status.key)
        view.putAll(obj("commId", comm.getOrDefault("commId", id(comm)), "status", obj("key", status), "needsUpdated", false,
                "likes", obj("total", likers.size(), "liked", likers.contains(memberId))));
        Date start = parseDate(str(comm, "startDate"));
        long hours = start == null ? 0 : (new Date().getTime() - start.getTime()) / 3600_000L;
        view.put("relativeStartDateStr", start == null ? null : hours < 1 ? "Just now" : hours < 24 ? hours + "h ago" : hours / 24 + "d ago");
        if (comm.containsKey("answers")) {
            Map<String, String> chosen = answers.getOrDefault(id(comm), Collections.emptyMap());
            for (Map<String, Object> answer : list(view, "answers")) {
                long count = chosen.values().stream().filter(a -> a.equals(answer.get("id"))).count();
                answer.put("metrics", obj("count", count, "displayPercentage", chosen.isEmpty() ? 0 : Math.round(100.0 * count / chosen.size())));
                answer.put("userSelected", answer.get("id").equals(chosen.get(memberId)));
            }
            view.put("anyCorrect", list(view, "answers").stream().anyMatch(a -> Boolean.TRUE.equals(a.get("correct"))));
            view.put("isClosed", expired(comm));
        }
        return view;
    }

    /** One answer per member and question, none after the expiration date; counts come back with the member's choice. */
    private Object answer(Req r, String kind) {
        Map<String, Object> member = owner(r);
        Map<String, Object> comm = comm(r, kind);
        String answerId = str(r.jsonObject(), "id");
        failIf(expired(comm), 400, "EXPIRED", "This " + kind + " has closed");
        Map<String, String> chosen = answers.computeIfAbsent(id(comm), k -> new LinkedHashMap<>());
        failIf(chosen.containsKey(id(member)), 409, "DUPLICATE_ANSWER", "You already answered this " + kind);
        failIf(find(list(comm, "answers"), "id", answerId, null) == null, 400, V, "No answer " + answerId + " in this " + kind);
        chosen.put(id(member), answerId);
        commStatus.computeIfAbsent(id(member), k -> new HashMap<>()).put(id(comm), "RESPONDED");
        return commView(comm, member);
    }

    private Object like(Req r, boolean like) {
        String memberId = id(owner(r));
        Set<String> likers = likes.computeIfAbsent(id(comm(r, null)), k -> new LinkedHashSet<>());
        if (like) {
            likers.add(memberId);
        } else {
            likers.remove(memberId);
        }
        return obj("total", likers.size(), "liked", like);
    }

    /** The body is a bare status name (READ, VIEWED, CLICKED, PLAYED...); a RESPONDED status stays, and VIEWED replaces no other status. */
    private Object updateStatus(Req r) {
        Map<String, String> statuses = commStatus.computeIfAbsent(id(owner(r)), k -> new HashMap<>());
        String id = id(comm(r, null));
        String status = r.json(String.class);
        if (!"RESPONDED".equals(statuses.get(id)) && !("VIEWED".equals(status) && statuses.containsKey(id))) {
            statuses.put(id, status);
        }
        return obj("commId", id, "status", obj("key", statuses.get(id)));
    }

    /** The live communications of the member's organisation; unread (no status or only VIEWED) ones carry an alert until a fetch of the list has shown it. */
    private List<Object> notifications(Map<String, Object> member, boolean fetched) {
        Map<String, String> statuses = commStatus.getOrDefault(id(member), Collections.emptyMap());
        Set<String> shown = alertsShown.computeIfAbsent(id(member), k -> new HashSet<>());
        List<Map<String, Object>> comms = filter(list(seed, "communications"), c -> live(c) && member.get("orgId").equals(c.get("orgId")));
        List<Object> rows = comms.stream().map(c -> {
            String status = statuses.get(id(c));
            return (Object) obj("id", c.get("id"), "commId", c.get("id"), "title", c.get("title"), "message", c.getOrDefault("info", c.get("title")),
                    "createdDateTime", c.get("startDate"), "status", status == null ? null : obj("key", status),
                    "alert", (status == null || "VIEWED".equals(status)) && !shown.contains(id(c)), "link", link("communication", c.get("id")));
        }).collect(Collectors.toList());
        if (fetched) {
            comms.forEach(c -> shown.add(id(c)));
        }
        return rows;
    }

    private Object unreadCount(Req r) {
        Map<String, Object> member = owner(r);
        long unread = notifications(member, false).stream().filter(n -> Boolean.TRUE.equals(((Map<?, ?>) n).get("alert"))).count();
        Map<String, Object> navigation = copy(map(orgOf(member), "navigation"));
        list(navigation, "tabs").forEach(tab -> tab.put("alert", "NOTIFICATIONS".equals(tab.get("navigationValue")) && unread > 0));
        return obj("tabs", navigation.get("tabs"), "defaultTab", navigation.get("defaultTab"), "unreadCount", unread);
    }

    private Object createTicketRequest(Req r) {
        Map<String, Object> org = org(r);
        String memberId = id(owner(r));
        Map<String, Object> body = r.jsonObject();
        // a season request names one of the organisation's event groups instead of an event
        String groupId = body.get("eventGroupId") == null ? null : id(find(list(org, "eventGroups"), "id", str(body, "eventGroupId"), "event group"));
        String eventId = groupId != null ? null : id(find(events, "id", str(body, "eventId"), "event"));
        failIf(ticketRequests.stream().anyMatch(t -> memberId.equals(t.get("customerId")) && Objects.equals(eventId, t.get("eventId"))
                && Objects.equals(groupId, t.get("eventGroupId"))), 403,
                "CONSTRAINT_VIOLATION", "You already requested tickets for this event");
        body.putAll(obj("id", newId("ticket-request"), "customerId", memberId, "orgId", org.get("id"), "status", "RECEIVED"));
        ticketRequests.add(body);
        return body;
    }

    // ---- related organisations and follows ----

    private List<Map<String, Object>> relatedOrgs(Map<String, Object> org) {
        return list(org, "relatedOrgGroups").stream().flatMap(g -> values(g, "orgIds").stream()).map(id -> org(String.valueOf(id))).collect(Collectors.toList());
    }

    private Map<String, Object> relatedOrg(Map<String, Object> org) {
        return pick(org, "id", "name", "logo");
    }

    private Object relatedOrgGroups(Req r) {
        return list(org(r), "relatedOrgGroups").stream().map(g -> obj("parentId", g.get("id"), "parentName", g.get("name"), "orgListHeader", g.get("header"),
                "children", values(g, "orgIds").stream().map(id -> relatedOrg(org(String.valueOf(id)))).collect(Collectors.toList()))).collect(Collectors.toList());
    }

    /** Levels (the groups' "level", else the org name) holding groups of related orgs, each flagged with the member's follow. */
    private Object favorites(Map<String, Object> org, Map<String, Object> member) {
        Set<String> followed = follows.getOrDefault(id(member), Collections.emptySet());
        Map<String, Map<String, Object>> levels = new LinkedHashMap<>();
        for (Map<String, Object> group : list(org, "relatedOrgGroups")) {
            List<Object> teams = values(group, "orgIds").stream().map(id -> org(String.valueOf(id))).map(o -> obj("id", o.get("id"), "name", o.get("name"),
                    "logo", o.get("logo"), "following", followed.contains(id(o)))).collect(Collectors.toList());
            String level = group.containsKey("level") ? str(group, "level") : str(org, "name");
            values(levels.computeIfAbsent(level, k -> obj("name", k, "groups", new ArrayList<>())), "groups").add(obj("groupTitle", group.get("name"), "teams", teams));
        }
        return obj("name", org.get("name"), "logo", org.get("logo"), "location", org.get("location"), "levels", new ArrayList<>(levels.values()));
    }

    private Object updateFavorites(Req r) {
        Map<String, Object> member = owner(r);
        Set<String> followed = follows.computeIfAbsent(id(member), k -> new LinkedHashSet<>());
        Set<String> allowed = relatedOrgs(org(r)).stream().map(Backend::id).collect(Collectors.toSet());
        for (Map<String, Object> level : list(r.jsonObject(), "levels")) {
            for (Map<String, Object> team : list(level, "groups").stream().flatMap(g -> list(g, "teams").stream()).collect(Collectors.toList())) {
                failIf(!allowed.contains(id(team)), 400, V, "Unknown team " + id(team));
                if (Boolean.TRUE.equals(team.get("following"))) {
                    followed.add(id(team));
                } else {
                    followed.remove(id(team));
                }
            }
        }
        return favorites(org(r), member);
    }

    private Object followOrg(Req r) {
        Set<String> followed = follows.computeIfAbsent(id(owner(r)), k -> new LinkedHashSet<>());
        Map<String, Object> body = r.jsonObject();
        String orgId = id(org(str(body, "orgId")));
        if (Boolean.FALSE.equals(body.get("following"))) {
            followed.remove(orgId);
        } else {
            followed.add(orgId);
        }
        return obj("orgId", orgId, "following", followed.contains(orgId));
    }

    private Map<String, Object> myTeams(Map<String, Object> org, String memberId) {
        Set<String> followed = follows.getOrDefault(memberId, Collections.emptySet());
        List<Object> teams = filter(relatedOrgs(org), o -> followed.contains(id(o))).stream().map(o -> {
            long followers = follows.values().stream().filter(set -> set.contains(id(o))).count();
            return (Object) obj("id", o.get("id"), "name", o.get("name"), "logo", o.get("logo"), "followed", true, "hasChildren", false,
                    "followsString", followers + (followers == 1 ? " follower" : " followers"), "teamCount", 0, "isEditable", true);
        }).collect(Collectors.toList());
        return obj("type", viewType("myTeams"), "id", "my-teams-" + memberId, "name", obj("en", "My teams"), "link", obj("name", obj("en", "Edit"),
                "navigationType", "INTERNAL_URL", "navigationValue", "elreno-internal://favorites?orgId=" + org.get("id")),
                "teams", teams, "editable", true, "emptyStateText", "Follow teams to see them here");
    }

    // ---- media ----

    private Map<String, Object> episode(Map<String, Object> org, String id) {
        Map<String, Object> episode = copy(find(list(org, "episodes"), "id", id, "episode"));
        episode.put("type", viewType("episode"));
        return episode;
    }

    /** A seed playlist as M3U or PLS text, by the file's extension. */
    private Object playlist(Req r) {
        String file = r.param("file");
        String ext = file.substring(file.lastIndexOf('.') + 1);
        failIf(!ext.equals("m3u") && !ext.equals("pls"), 404, V, "Playlists are served as .m3u or .pls");
        List<Map<String, Object>> entries = list(find(list(seed, "playlists"), "id", file.substring(0, file.lastIndexOf('.')), "playlist"), "entries");
        StringBuilder text = new StringBuilder(ext.equals("pls") ? "[playlist]\n" : "#EXTM3U\n");
        for (int i = 1; i <= entries.size(); i++) {
            Map<String, Object> entry = entries.get(i - 1);
            text.append(ext.equals("pls") ? "File" + i + "=" + entry.get("url") + "\nTitle" + i + "=" + entry.get("title") + "\nLength" + i + "=-1\n"
                    : "#EXTINF:-1," + entry.get("title") + "\n" + entry.get("url") + "\n");
        }
        return ext.equals("pls") ? Res.text("audio/x-scpls", text.append("NumberOfEntries=").append(entries.size()).append("\nVersion=2\n").toString())
                : Res.text("audio/x-mpegurl", text.toString());
    }

    // ---- push ----

    /** Registers newDeviceRegistrationId; the topics of oldDeviceRegistrationId move over to it. */
    private Object registerDevice(Req r) {
        Map<String, Object> body = r.jsonObject();
        String newId = str(body, "newDeviceRegistrationId");
        failIf(newId == null || newId.isEmpty(), 400, V, "newDeviceRegistrationId is required");
        Map<String, Object> old = devices.remove(String.valueOf(body.get("oldDeviceRegistrationId")));
        Map<String, Object> device = obj("registrationId", newId, "orgId", id(org(str(body, "orgId"))), "platformType", body.get("platformType"),
                "applicationKey", body.get("applicationKey"), "topics", old == null ? new ArrayList<>() : old.get("topics"),
                "customerId", r.token == null ? null : sessions.get(r.token));
        devices.put(newId, device);
        return device;
    }

    private Map<String, Object> device(Req r) {
        Map<String, Object> device = devices.get(r.param("registrationId"));
        failIf(device == null, 404, V, "No push registration " + r.param("registrationId"));
        return device;
    }

    /** A device's answer to a silent MOBILE_PING push: the push's id in the path, the device's registration id in the body. */
    private Object pingPong(Req r) {
        Map<String, Object> body = r.jsonObject();
        Map<String, Object> device = devices.get(str(body, "registrationId"));
        failIf(device == null, 404, V, "No push registration " + str(body, "registrationId"));
        device.putAll(obj("deviceInfo", body, "lastPing", obj("pushId", r.param("pushId"), "at", formatDate(new Date()))));
        return pick(device, "registrationId", "lastPing");
    }

    private Object deleteDevice(Req r) {
        org(r);
        devices.remove(str(device(r), "registrationId"));
        return obj();
    }

    private Object subscribedTopics(Req r) {
        List<Object> topics = values(devices.get(r.param("registrationId")), "topics");
        return filter(list(org(r), "pushTopics"), t -> topics.contains(key(t, "name")));
    }

    private Object subscribe(Req r, boolean subscribe) {
        Map<String, Object> org = org(r);
        List<Object> topics = values(device(r), "topics");
        for (Object item : r.json(List.class)) {
            String name = str(map(item, "name"), "key");
            failIf(name == null || list(org, "pushTopics").stream().noneMatch(t -> name.equals(key(t, "name"))), 400, V, "Unknown push topic " + name);
            topics.remove(name);
            if (subscribe) {
                topics.add(name);
            }
        }
        return subscribedTopics(r);
    }

    // ---- lookups ----

    private Map<String, Object> org(Req r) {
        return org(r.param("orgId"));
    }

    /** An organisation by id or (any case) mnemonic. */
    private Map<String, Object> org(String idOrMnemonic) {
        Map<String, Object> org = first(filter(orgs, o -> String.valueOf(o.get("id")).equals(idOrMnemonic)
                || String.valueOf(o.get("mnemonic")).equalsIgnoreCase(String.valueOf(idOrMnemonic))));
        failIf(org == null, 404, V, "No organization " + idOrMnemonic);
        return org;
    }

    private Map<String, Object> orgOf(Map<String, Object> member) {
        return org(str(member, "orgId"));
    }

    /** The signed-in member named by the X-Auth-Token header; 401 for a missing, unknown or signed-out token. */
    private Map<String, Object> member(Req r) {
        String memberId = r.token == null ? null : sessions.get(r.token);
        failIf(memberId == null, 401, V, "Sign in again: the session is missing or has ended");
        return members.get(memberId);
    }

    /** The signed-in member, who must be the one the path's customerId names. */
    private Map<String, Object> owner(Req r) {
        Map<String, Object> member = member(r);
        failIf(r.param("customerId") != null && !r.param("customerId").equals(member.get("id")), 403, V, "The session belongs to another member");
        return member;
    }

    /** The ViewType name seed.json gives a generated descriptor kind; null (no "type") for kinds that are not ViewTypes. */
    private String viewType(String kind) {
        return str(viewTypes, kind);
    }

    private String newId(String prefix) {
        return prefix + "-" + (++nextId);
    }

    // ---- schemaless helpers ----

    static void failIf(boolean condition, int status, String type, String message) {
        if (condition) {
            throw new ApiError(status, type, message);
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static List<Object> listOf(Object... items) {
        List<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, from.get(key));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object parent, String key) {
        Object value = parent instanceof Map ? ((Map<String, Object>) parent).get(key) : null;
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> parent, String key) {
        return (List<Map<String, Object>>) (List<?>) values(parent, key);
    }

    /** The list under key; a missing one is created in parent, so additions to it are kept. */
    @SuppressWarnings("unchecked")
    static List<Object> values(Map<String, Object> parent, String key) {
        Object value = parent == null ? null : parent.get(key);
        if (value instanceof List) {
            return (List<Object>) value;
        }
        List<Object> list = new ArrayList<>();
        if (parent != null && value == null) {
            parent.put(key, list);
        }
        return list;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> items, Predicate<Map<String, Object>> test) {
        return items.stream().filter(test).collect(Collectors.toList());
    }

    static Map<String, Object> first(List<Map<String, Object>> items) {
        return items.isEmpty() ? null : items.get(0);
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static String id(Map<String, Object> map) {
        return str(map, "id");
    }

    /** The "key" of a ReferenceTerm-shaped field. */
    static String key(Map<String, Object> map, String field) {
        return str(map(map, field), "key");
    }

    static long num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

    static double dbl(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    /** The item whose key equals value; with a thing name, a 404 when there is none, else null. */
    static Map<String, Object> find(List<Map<String, Object>> items, String key, String value, String thing) {
        Map<String, Object> found = value == null ? null : first(filter(items, item -> value.equals(str(item, key))));
        failIf(found == null && thing != null, 404, V, "No " + thing + " " + value);
        return found;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        return (T) BackendStub.copy(value);
    }

    /** Replaces "@now", "@now+3d", "@now-2h", "@now+30m" strings with dates relative to the load time. */
    @SuppressWarnings("unchecked")
    private static Object resolveDates(Object node, Date now) {
        if (node instanceof Map) {
            ((Map<String, Object>) node).replaceAll((k, v) -> resolveDates(v, now));
        } else if (node instanceof List) {
            ((List<Object>) node).replaceAll(v -> resolveDates(v, now));
        } else if (node instanceof String && RELATIVE_DATE.matcher((String) node).matches()) {
            Matcher m = RELATIVE_DATE.matcher((String) node);
            m.matches();
            long amount = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            long unit = m.group(2) == null ? 0 : "d".equals(m.group(2)) ? 86_400_000L : "h".equals(m.group(2)) ? 3_600_000L : 60_000L;
            return formatDate(new Date(now.getTime() / 60_000L * 60_000L + amount * unit));
        }
        return node;
    }
}
