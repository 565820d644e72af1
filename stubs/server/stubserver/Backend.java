/*
 * Stand-in for the app's PHP backend (the webservices2/*.php endpoints), its GCM push sender and
 * its file store (webservices/<relative path>). Part of the local stub server, see StubServer.
 * Everything lives in memory: users, confirmation codes, contacts, groups, chat media, unread
 * counts, call state, call history, locations, device tokens and languages.
 * Privacy values are read as the app's toggles send them: "0" = toggle on = shared, "1" = off =
 * not shared; a new user starts as the app's own preferences do (nearby, location and profile
 * "1", online status "0", which ConfirmationActivity sets).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {

	static final String SHARED = "0";
	static final double NEARBY_KM = 50.0;
	static final long ONLINE_WINDOW_MS = 90 * 1000L;
	static final long RING_TIMEOUT_MS = 60 * 1000L;

	static class User {
		String id, phone, name, imei, country, dialCode, encryptCode, appInstallBy, token;
		String defaultLangs = "", paidLangs = "";
		String dob = "", gender = "", place = "", status = "", image = "";
		String lat = "", lng = "";
		String nearbyPrivacy = "1", locationPrivacy = "1", profilePrivacy = "1", statusPrivacy = "0";
		boolean confirmed;
		String onlineStatus = "";
		long lastSeen, onlineStatusTime;
		Set<String> contacts = new LinkedHashSet<String>();
	}

	static class Group {
		String id, name, admin, image = "";
		List<String> members = new ArrayList<String>();
	}

	static class Call {
		String caller, callee, type; // type "translated" | "direct"
		long time;
		boolean calleeReady, answered, ended;
		String endType = "", endBy = "";
	}

	static class History {
		String id, from, to, callType;
		long start, end;
		Set<String> deletedFor = new HashSet<String>();
	}

	static class Unread {
		String reader, chatId, counterpart;
	}

	static class StoredFile {
		byte[] data;
		String contentType;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final List<Call> calls = new ArrayList<Call>();
	private final List<History> history = new ArrayList<History>();
	private final List<Unread> unread = new ArrayList<Unread>();
	private final Map<String, String> chatScreen = new HashMap<String, String>(); // userid|chatid -> on_chat_screen
	private final Map<String, List<String>> pushQueue = new HashMap<String, List<String>>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private int nextUser = 1, nextGroup = 1, nextHistory = 1, nextFile = 1;

	/** Tells whether a user has a web socket open; set by the relay. */
	interface Presence {
		boolean isConnected(String userId);
	}

	Presence presence;

	// ------------------------------------------------------------------ replies

	static JsonObject reply(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("statusMsg", msg);
		return o;
	}

	static JsonObject reply(String status, String msg, JsonElement data) {
		JsonObject o = reply(status, msg);
		o.add("data", data);
		return o;
	}

	static String p(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	// ------------------------------------------------------------------ dispatch

	synchronized JsonObject handle(String name, Map<String, String> params, Map<String, Multipart.Part> parts,
			String rawBody, String baseUrl) {
		touch(params);
		if (name.equals("registration.php")) {
			return params.containsKey("confirm_code") ? confirm(params) : register(params);
		} else if (name.equals("actiontolang.php")) {
			return actionToLang(params);
		} else if (name.equals("storecontacts.php")) {
			return storeContacts(params, rawBody);
		} else if (name.equals("contactlist.php")) {
			return contactList(params);
		} else if (name.equals("devicetoken.php")) {
			return deviceToken(params);
		} else if (name.equals("updateprofile.php")) {
			return updateProfile(params, parts);
		} else if (name.equals("updateprivacy.php")) {
			return updatePrivacy(params);
		} else if (name.equals("updatelocation.php")) {
			return updateLocation(params);
		} else if (name.equals("updatelasttime.php")) {
			return updateLastTime(params);
		} else if (name.equals("bidonearby.php")) {
			return nearby(params);
		} else if (name.equals("bidocalling.php")) {
			return calling(params);
		} else if (name.equals("bidocalldisconnect.php")) {
			return callDisconnect(params);
		} else if (name.equals("directcallstatus.php")) {
			return directCallStatus(params);
		} else if (name.equals("savecallhistory.php")) {
			return saveCallHistory(params);
		} else if (name.equals("bidocallhistory.php")) {
			return callHistory(params);
		} else if (name.equals("delcallhistory.php")) {
			return delCallHistory(params);
		} else if (name.equals("creategroup.php")) {
			return createGroup(params, parts);
		} else if (name.equals("delgroupuser.php")) {
			return delGroupUser(params);
		} else if (name.equals("readnotifications.php")) {
			return readNotifications(params);
		} else if (name.equals("updatechatstatus.php")) {
			return updateChatStatus(params);
		} else if (name.equals("savechatcontent.php")) {
			return saveChatContent(params, parts, baseUrl);
		} else if (name.equals("translate.php")) {
			JsonObject o = new JsonObject();
			o.addProperty("translated", WordTable.translate(params.get("text"), p(params, "from"), p(params, "to")));
			return o;
		}
		return null;
	}

	private void touch(Map<String, String> params) {
		for (String key : new String[] { "userid", "caller", "from" }) {
			User u = users.get(p(params, key));
			if (u != null) {
				u.lastSeen = System.currentTimeMillis();
			}
		}
	}

	// ------------------------------------------------------------------ registration, languages

	private JsonObject register(Map<String, String> params) {
		String phone = p(params, "phone").replaceAll("[^0-9]", "");
		if (phone.length() == 0 || p(params, "name").length() == 0) {
			return reply("0", "Phone and name are required.");
		}
		User u = null;
		for (User x : users.values()) {
			if (x.phone.equals(phone)) {
				u = x;
			}
		}
		String msg = "User updated successfully.";
		if (u == null) {
			u = new User();
			u.id = String.valueOf(nextUser++);
			u.phone = phone;
			users.put(u.id, u);
			msg = "User registered successfully.";
		}
		u.name = p(params, "name");
		u.imei = p(params, "imei");
		u.country = p(params, "country");
		u.dialCode = p(params, "country_iso_code").replaceAll("[^0-9]", "");
		u.defaultLangs = p(params, "language");
		u.encryptCode = p(params, "encrypt_code");
		u.appInstallBy = p(params, "app_install_by");
		u.confirmed = false;
		u.lastSeen = System.currentTimeMillis();
		JsonObject data = new JsonObject();
		data.addProperty("userid", u.id);
		data.addProperty("phone", u.phone);
		return reply("1", msg, data);
	}

	/**
	 * The app sends encrypt_code = SimpleCrypto.encrypt(phone, code) at registration (the phone is
	 * the seed, as in EncryptDecrypt). The typed code is encrypted the same way, with the app's own
	 * SimpleCrypto, and the two encrypted forms are compared; nothing is decrypted.
	 */
	private JsonObject confirm(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		if (u == null) {
			return reply("0", "User not found.");
		}
		String typed = p(params, "confirm_code");
		String encrypted = encryptLikeApp(u.phone, typed);
		if (typed.length() > 0 && encrypted != null && encrypted.equals(u.encryptCode)) {
			u.confirmed = true;
			return reply("1", "Your number is confirmed.");
		}
		return reply("0", "Incorrect confirmation code.");
	}

	static String encryptLikeApp(String seed, String text) {
		try {
			Class<?> c = Class.forName("com.dallario.encrypt.SimpleCrypto");
			Method m = c.getMethod("encrypt", String.class, String.class);
			Object target = Modifier.isStatic(m.getModifiers()) ? null : c.getDeclaredConstructor().newInstance();
			return (String) m.invoke(target, seed, text);
		} catch (Exception e) {
			System.out.println("[stub] confirmation check: com.dallario.encrypt.SimpleCrypto not usable: " + e);
			return null;
		}
	}

	private JsonObject actionToLang(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		if (u == null) {
			return reply("0", "User not found.");
		}
		String action = p(params, "action");
		if (action.equals("set")) {
			for (String lang : p(params, "language").split(",")) {
				lang = lang.trim();
				if (lang.length() > 0 && !csvHas(u.defaultLangs, lang) && !csvHas(u.paidLangs, lang)) {
					u.paidLangs = u.paidLangs.length() == 0 ? lang : u.paidLangs + "," + lang;
				}
			}
		} else if (!action.equals("get")) {
			return reply("0", "Unknown action.");
		}
		JsonObject data = new JsonObject();
		data.addProperty("default_languages", u.defaultLangs);
		data.addProperty("paid_languages", u.paidLangs);
		return reply("1", action.equals("set") ? "Languages updated." : "Languages found.", data);
	}

	static boolean csvHas(String csv, String item) {
		for (String s : csv.split(",")) {
			if (s.trim().equals(item)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ contacts, profile, presence

	private JsonObject storeContacts(Map<String, String> params, String rawBody) {
		String userId = p(params, "userid");
		JsonElement list = null;
		if (params.containsKey("contacts")) {
			list = JsonParser.parseString(params.get("contacts"));
		} else if (rawBody != null && rawBody.trim().length() > 0) {
			list = JsonParser.parseString(rawBody);
			if (list.isJsonObject()) {
				JsonObject o = list.getAsJsonObject();
				if (o.has("userid")) {
					userId = o.get("userid").getAsString();
				}
				list = o.get("contacts");
			}
		}
		User u = users.get(userId);
		if (u == null) {
			return reply("0", "User not found.");
		}
		if (list == null || !list.isJsonArray()) {
			return reply("0", "No contacts sent.");
		}
		for (JsonElement e : list.getAsJsonArray()) {
			String phone = null;
			if (e.isJsonPrimitive()) {
				phone = e.getAsString();
			} else if (e.isJsonObject()) {
				for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
					if (f.getKey().toLowerCase().contains("phone") && f.getValue().isJsonPrimitive()) {
						phone = f.getValue().getAsString();
					}
				}
			}
			if (phone != null && phone.replaceAll("[^0-9]", "").length() > 0) {
				u.contacts.add(phone.replaceAll("[^0-9]", ""));
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("total_contacts", u.contacts.size());
		return reply("1", "Contacts stored.", data);
	}

	/** A stored contact number names a user when it is the user's number, with or without the dial code or a trunk 0. */
	private static boolean contactNames(String contact, User u) {
		String c = contact.replaceFirst("^0+", "");
		return c.equals(u.phone) || c.equals(u.dialCode + u.phone);
	}

	private JsonObject contactList(Map<String, String> params) {
		User me = users.get(p(params, "userid"));
		if (me == null) {
			return reply("0", "User not found.");
		}
		JsonArray data = new JsonArray();
		for (User u : users.values()) {
			if (u == me) {
				continue;
			}
			boolean known = false;
			for (String c : me.contacts) {
				known |= contactNames(c, u);
			}
			if (!known) {
				continue;
			}
			JsonObject o = userRow(u);
			o.addProperty("up_location_privacy", u.locationPrivacy);
			o.addProperty("up_profile_privacy", u.profilePrivacy);
			o.addProperty("type", "user");
			o.addProperty("group_members", "");
			o.addProperty("unread_msgs", String.valueOf(unreadCount(me.id, u.id)));
			data.add(o);
		}
		for (Group g : groups.values()) {
			if (!g.members.contains(me.id)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("up_id", g.id);
			o.addProperty("up_name", g.name);
			o.addProperty("up_image", g.image);
			o.addProperty("up_phone", "");
			o.addProperty("up_latitude", "");
			o.addProperty("up_longitude", "");
			o.addProperty("up_status", "");
			o.addProperty("up_language", "");
			o.addProperty("up_location_privacy", "");
			o.addProperty("up_profile_privacy", "");
			o.addProperty("type", "group");
			o.addProperty("group_members", join(g.members));
			o.addProperty("unread_msgs", String.valueOf(unreadCount(me.id, g.id)));
			data.add(o);
		}
		return reply(data.size() > 0 ? "1" : "0", data.size() > 0 ? "Contacts found." : "No contacts found.", data);
	}

	/** The fields a user row shares in contactlist and bidonearby, with profile and location privacy applied. */
	private static JsonObject userRow(User u) {
		boolean profile = SHARED.equals(u.profilePrivacy);
		boolean location = SHARED.equals(u.locationPrivacy);
		JsonObject o = new JsonObject();
		o.addProperty("up_id", u.id);
		o.addProperty("up_name", u.name);
		o.addProperty("up_image", profile ? u.image : "");
		o.addProperty("up_phone", u.phone);
		o.addProperty("up_latitude", location ? u.lat : "");
		o.addProperty("up_longitude", location ? u.lng : "");
		o.addProperty("up_status", profile ? u.status : "");
		o.addProperty("up_language", languages(u));
		return o;
	}

	static String languages(User u) {
		if (u.paidLangs.length() == 0) {
			return u.defaultLangs;
		}
		return u.defaultLangs.length() == 0 ? u.paidLangs : u.defaultLangs + "," + u.paidLangs;
	}

	static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(s);
		}
		return sb.toString();
	}

	private JsonObject deviceToken(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		String token = p(params, "token_id");
		if (u == null || token.length() == 0) {
			return reply("0", "Token not stored.");
		}
		for (User x : users.values()) {
			if (token.equals(x.token)) {
				x.token = null;
			}
		}
		u.token = token;
		u.appInstallBy = p(params, "app_install_by");
		return reply("1", "Token stored.");
	}

	private JsonObject updateProfile(Map<String, String> params, Map<String, Multipart.Part> parts) {
		User u = users.get(p(params, "userid"));
		if (u == null) {
			return reply("0", "User not found.");
		}
		if (params.containsKey("name") && p(params, "name").length() > 0) {
			u.name = p(params, "name");
		}
		u.dob = p(params, "dob");
		u.gender = p(params, "gender");
		u.place = p(params, "place");
		u.status = p(params, "status");
		Multipart.Part photo = parts.get("photo");
		if (photo != null && photo.data.length > 0) {
			u.image = store("uploads/profile/" + u.id + "_" + (nextFile++) + extension(photo.fileName, ".jpg"), photo);
		}
		JsonObject data = new JsonObject();
		data.addProperty("userid", u.id);
		data.addProperty("up_name", u.name);
		data.addProperty("up_image", u.image);
		return reply("1", "Profile updated.", data);
	}

	private JsonObject updatePrivacy(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		if (u == null) {
			return reply("0", "User not found.");
		}
		u.nearbyPrivacy = params.containsKey("nearby_privacy") ? p(params, "nearby_privacy") : u.nearbyPrivacy;
		u.locationPrivacy = params.containsKey("location_privacy") ? p(params, "location_privacy") : u.locationPrivacy;
		u.profilePrivacy = params.containsKey("profile_privacy") ? p(params, "profile_privacy") : u.profilePrivacy;
		u.statusPrivacy = params.containsKey("status_privacy") ? p(params, "status_privacy") : u.statusPrivacy;
		return reply("1", "Privacy updated.");
	}

	private JsonObject updateLocation(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		if (u == null || parse(p(params, "latitude")) == null || parse(p(params, "longitude")) == null) {
			return reply("0", "Location not updated.");
		}
		u.lat = p(params, "latitude");
		u.lng = p(params, "longitude");
		return reply("1", "Location updated.");
	}

	private JsonObject updateLastTime(Map<String, String> params) {
		User u = users.get(p(params, "userid"));
		if (u == null) {
			return reply("0", "User not found.");
		}
		u.onlineStatus = p(params, "online_status");
		u.onlineStatusTime = System.currentTimeMillis();
		Call c = activeCallOf(u.id);
		String peerStatus = "";
		if (c != null) {
			peerStatus = isOnline(users.get(c.caller.equals(u.id) ? c.callee : c.caller), c) ? "1" : "0";
		}
		JsonObject data = new JsonObject();
		data.addProperty("peer_online_status", peerStatus);
		return reply("1", "Last time updated.", data);
	}

	/**
	 * A peer is offline in a call when it has no socket open and either has not been heard from for
	 * ONLINE_WINDOW_MS or has reported, since the call began, that the app is no longer in front
	 * (online_status "false", as ConstantsBido.isNamedProcessRunning sends it).
	 */
	private boolean isOnline(User u, Call c) {
		if (u == null) {
			return false;
		}
		return (presence != null && presence.isConnected(u.id))
				|| (System.currentTimeMillis() - u.lastSeen <= ONLINE_WINDOW_MS
						&& !(u.onlineStatus.equals("false") && u.onlineStatusTime >= c.time));
	}

	private JsonObject nearby(Map<String, String> params) {
		User me = users.get(p(params, "userid"));
		Double lat = parse(p(params, "latitude")), lng = parse(p(params, "longitude"));
		if (me == null || lat == null || lng == null) {
			return reply("0", "Location not known.", new JsonArray());
		}
		me.lat = p(params, "latitude");
		me.lng = p(params, "longitude");
		List<Object[]> found = new ArrayList<Object[]>();
		for (User u : users.values()) {
			Double ulat = parse(u.lat), ulng = parse(u.lng);
			if (u == me || ulat == null || ulng == null || !SHARED.equals(u.nearbyPrivacy)) {
				continue;
			}
			double km = haversineKm(lat, lng, ulat, ulng);
			if (km <= NEARBY_KM) {
				found.add(new Object[] { km, u });
			}
		}
		Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JsonArray data = new JsonArray();
		for (Object[] f : found) {
			JsonObject o = userRow((User) f[1]);
			o.addProperty("distance", String.format(java.util.Locale.US, "%.2f km", (Double) f[0]));
			data.add(o);
		}
		return reply(data.size() > 0 ? "1" : "0", data.size() > 0 ? "Users found." : "No user nearby.", data);
	}

	static Double parse(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception e) {
			return null;
		}
	}

	static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------ calls

	/** A call counts until it is ended; one that rang unanswered for a minute has lapsed. */
	private boolean live(Call c) {
		return !c.ended && (c.answered || c.calleeReady || System.currentTimeMillis() - c.time <= RING_TIMEOUT_MS);
	}

	private Call activeCallOf(String userId) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			Call c = calls.get(i);
			if (live(c) && (c.caller.equals(userId) || c.callee.equals(userId))) {
				return c;
			}
		}
		return null;
	}

	private Call callBetween(String a, String b) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			Call c = calls.get(i);
			if ((c.caller.equals(a) && c.callee.equals(b)) || (c.caller.equals(b) && c.callee.equals(a))) {
				return c;
			}
		}
		return null;
	}

	private JsonObject calling(Map<String, String> params) {
		User caller = users.get(p(params, "caller"));
		User callee = users.get(p(params, "callee"));
		if (caller == null || callee == null || caller == callee) {
			return reply("0", "User not found.");
		}
		// A caller who dials again leaves the earlier call he placed.
		for (Call old : calls) {
			if (old.caller.equals(caller.id) && live(old)) {
				old.ended = true;
				old.endType = "CANCEL";
				old.endBy = caller.id;
			}
		}
		Call busy = activeCallOf(callee.id);
		if (busy != null) {
			return reply("0", callee.name + " is busy on another call.");
		}
		if (callee.token == null) {
			return reply("0", callee.name + " is not reachable right now.");
		}
		Call c = new Call();
		c.caller = caller.id;
		c.callee = callee.id;
		c.time = System.currentTimeMillis();
		boolean direct = p(params, "callerlang").equals("direct_call");
		c.type = direct ? "direct" : "translated";
		calls.add(c);

		JsonObject data = new JsonObject();
		if (!direct) {
			data.addProperty("callid", caller.id + "_" + callee.id);
		}
		data.addProperty("caller", caller.id);
		data.addProperty("callee", callee.id);
		data.addProperty("callername", caller.name);
		if (!direct) {
			data.addProperty("message", caller.name + " is calling you");
			data.addProperty("callerlang", p(params, "callerlang"));
			data.addProperty("calleelang", p(params, "calleelang"));
		}
		data.addProperty("callerimage", SHARED.equals(caller.profilePrivacy) ? caller.image : "");
		data.addProperty("callerphone", caller.phone);
		JsonObject msg = new JsonObject();
		msg.addProperty("status", direct ? "21" : "1");
		msg.add("data", data);
		queue(callee.token, msg.toString());
		return reply("1", "Calling " + callee.name + ".");
	}

	private JsonObject callDisconnect(Map<String, String> params) {
		User from = users.get(p(params, "from"));
		User to = users.get(p(params, "to"));
		String type = p(params, "disconnect_type");
		if (from == null || to == null || type.length() == 0) {
			return reply("0", "User not found.");
		}
		Call c = callBetween(from.id, to.id);
		String text;
		if (type.equals("RECEIVED")) {
			text = "Call received.";
			if (c != null && !c.ended) {
				c.answered = true;
			}
		} else if (type.equals("ENGAGE")) {
			text = "Ringing.";
		} else if (type.equals("IGNORE")) {
			text = from.name + " is busy right now.";
		} else if (type.equals("CANCEL")) {
			text = "Call cancelled.";
		} else {
			text = "Call ended by " + from.name + ".";
		}
		if (c != null && !c.ended && (type.equals("END_OF_CALL") || type.equals("IGNORE") || type.equals("CANCEL"))) {
			c.ended = true;
			c.endType = type;
			c.endBy = from.id;
		}
		JsonObject data = new JsonObject();
		data.addProperty("fromid", from.id);
		data.addProperty("message", text);
		data.addProperty("disconnect_type", type);
		JsonObject msg = new JsonObject();
		msg.addProperty("status", "2");
		msg.add("data", data);
		if (to.token != null) {
			queue(to.token, msg.toString());
		}
		return reply("1", "Disconnect sent.");
	}

	private JsonObject directCallStatus(Map<String, String> params) {
		String me = p(params, "userid"), other = p(params, "other_user");
		boolean callee = p(params, "usertype").equals("callee");
		Call c = null;
		for (int i = calls.size() - 1; i >= 0 && c == null; i--) {
			Call x = calls.get(i);
			if ("direct".equals(x.type) && x.caller.equals(callee ? other : me) && x.callee.equals(callee ? me : other)) {
				c = x;
			}
		}
		if (c == null) {
			return reply("0", "No call found.");
		}
		if (c.ended) {
			User by = users.get(c.endBy);
			return reply("0", c.endType.equals("IGNORE") && by != null ? by.name + " is busy right now." : "Call ended.");
		}
		if (callee) {
			c.calleeReady = true;
			return reply("1", "Callee is ready.");
		}
		if (c.calleeReady) {
			return reply("1", "Callee is ready.");
		}
		if (!live(c)) {
			return reply("0", "User not responding.");
		}
		User u = users.get(other);
		return reply("2", "Waiting for " + (u == null ? "user" : u.name) + ".");
	}

	private JsonObject saveCallHistory(Map<String, String> params) {
		User from = users.get(p(params, "from"));
		User to = users.get(p(params, "to"));
		Double start = parse(p(params, "start_time")), end = parse(p(params, "end_time"));
		if (from == null || to == null || start == null || end == null) {
			return reply("0", "Call history not saved.");
		}
		History h = new History();
		h.id = String.valueOf(nextHistory++);
		h.from = from.id;
		h.to = to.id;
		h.start = start.longValue();
		h.end = end.longValue();
		h.callType = p(params, "calltype");
		history.add(h);
		return reply("1", "Call history saved.");
	}

	private JsonObject callHistory(Map<String, String> params) {
		String me = p(params, "userid"), type = p(params, "type");
		if (!users.containsKey(me)) {
			return reply("0", "User not found.", new JsonArray());
		}
		JsonArray data = new JsonArray();
		for (int i = history.size() - 1; i >= 0; i--) {
			History h = history.get(i);
			boolean out = h.from.equals(me), in = h.to.equals(me);
			if (h.deletedFor.contains(me) || !(out || in) || (type.equals("outgoing") && !out)
					|| (type.equals("incoming") && !in)) {
				continue;
			}
			User other = users.get(out ? h.to : h.from);
			JsonObject o = new JsonObject();
			o.addProperty("up_id", other.id);
			o.addProperty("type", out ? "outgoing" : "incoming");
			o.addProperty("call_history_id", h.id);
			o.addProperty("up_name", other.name);
			o.addProperty("up_image", SHARED.equals(other.profilePrivacy) ? other.image : "");
			o.addProperty("up_phone", other.phone);
			long secs = Math.max(0, (h.end - h.start) / 1000);
			o.addProperty("duration", String.format("%02d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60));
			o.addProperty("time_ago", timeAgo(System.currentTimeMillis() - h.end));
			data.add(o);
		}
		return reply(data.size() > 0 ? "1" : "0", data.size() > 0 ? "Call history found." : "No call history.", data);
	}

	static String timeAgo(long ms) {
		long s = Math.max(0, ms / 1000);
		if (s < 60) {
			return "just now";
		}
		long[] spans = { 86400 * 365, 86400 * 30, 86400, 3600, 60 };
		String[] names = { "year", "month", "day", "hour", "minute" };
		for (int i = 0; i < spans.length; i++) {
			if (s >= spans[i]) {
				long n = s / spans[i];
				return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
			}
		}
		return "just now";
	}

	private JsonObject delCallHistory(Map<String, String> params) {
		String me = p(params, "userid"), id = p(params, "call_history_id");
		for (History h : history) {
			if (h.id.equals(id) && (h.from.equals(me) || h.to.equals(me)) && !h.deletedFor.contains(me)) {
				h.deletedFor.add(me);
				return reply("1", "Call history deleted.");
			}
		}
		return reply("0", "Call history not found.");
	}

	// ------------------------------------------------------------------ groups, chat

	private JsonObject createGroup(Map<String, String> params, Map<String, Multipart.Part> parts) {
		String action = p(params, "group_action");
		String name = p(params, "group_name");
		List<String> members = new ArrayList<String>();
		for (String m : p(params, "group_members").split(",")) {
			if (users.containsKey(m.trim()) && !members.contains(m.trim())) {
				members.add(m.trim());
			}
		}
		Group g;
		if (action.equals("create")) {
			User admin = users.get(p(params, "group_admin"));
			if (admin == null || name.length() == 0 || members.size() < 2) {
				return reply("0", "Group not created: a name and at least one member are needed.");
			}
			if (!members.contains(admin.id)) {
				members.add(0, admin.id);
			}
			g = new Group();
			g.id = "g" + (nextGroup++) + "_" + admin.id;
			g.admin = admin.id;
			groups.put(g.id, g);
		} else if (action.equals("edit")) {
			g = groups.get(p(params, "groupid"));
			if (g == null || name.length() == 0 || members.isEmpty()) {
				return reply("0", "Group not updated.");
			}
		} else {
			return reply("0", "Unknown group action.");
		}
		g.name = name;
		g.members = members;
		Multipart.Part image = parts.get("image");
		if (image != null && image.data.length > 0) {
			g.image = store("uploads/group/" + g.id + "_" + (nextFile++) + extension(image.fileName, ".jpg"), image);
		}
		JsonObject data = new JsonObject();
		data.addProperty("groupid", g.id);
		data.addProperty("group_members", join(g.members));
		data.addProperty("group_image", g.image);
		return reply("1", action.equals("create") ? "Group created successfully." : "Group updated successfully.", data);
	}

	private JsonObject delGroupUser(Map<String, String> params) {
		Group g = groups.get(p(params, "groupid"));
		String me = p(params, "userid");
		if (g == null || !g.members.remove(me)) {
			return reply("0", "Group not found.");
		}
		if (g.members.isEmpty()) {
			groups.remove(g.id);
		}
		return reply("1", "You left the group " + g.name + ".");
	}

	private int unreadCount(String reader, String counterpart) {
		int n = 0;
		for (Unread u : unread) {
			if (u.reader.equals(reader) && u.counterpart.equals(counterpart)) {
				n++;
			}
		}
		return n;
	}

	private JsonObject readNotifications(Map<String, String> params) {
		String reader = p(params, "readerid"), chatId = p(params, "chatid"), sender = p(params, "notif_senderid");
		boolean group = p(params, "type").equals("group");
		int n = 0;
		for (int i = unread.size() - 1; i >= 0; i--) {
			Unread u = unread.get(i);
			if (u.reader.equals(reader) && (u.chatId.equals(chatId) || u.counterpart.equals(chatId)
					|| (!group && u.counterpart.equals(sender)))) {
				unread.remove(i);
				n++;
			}
		}
		return reply("1", n + " notifications read.");
	}

	private JsonObject updateChatStatus(Map<String, String> params) {
		if (!users.containsKey(p(params, "userid"))) {
			return reply("0", "User not found.");
		}
		chatScreen.put(p(params, "userid") + "|" + p(params, "chatid"), p(params, "on_chat_screen"));
		return reply("1", "Chat status updated.");
	}

	private JsonObject saveChatContent(Map<String, String> params, Map<String, Multipart.Part> parts, String baseUrl) {
		Multipart.Part media = parts.get("mediapath");
		if (!users.containsKey(p(params, "senderid")) || media == null || media.data.length == 0) {
			return reply("0", "Content not saved.");
		}
		String path = store("uploads/chat/" + p(params, "chatid").replaceAll("[^A-Za-z0-9_]", "") + "_" + (nextFile++)
				+ extension(media.fileName, ""), media);
		JsonObject data = new JsonObject();
		data.addProperty("url", baseUrl + "/webservices/" + path);
		data.addProperty("path", path);
		return reply("1", "Content saved.", data);
	}

	/**
	 * A chat message ("broadcast" frame) for a receiver with no socket on the chat, or one that left
	 * the chat screen (updatechatstatus on_chat_screen "0"): what the real backend sends by GCM as
	 * status 11, queued on each absent receiver's token.
	 */
	synchronized void chatMessage(JsonObject frame, Set<String> connectedOnChat) {
		String chatId = str(frame, "chatid"), senderId = str(frame, "userid"), receiverId = str(frame, "RECEIVER_ID");
		User sender = users.get(senderId);
		if (sender == null) {
			return;
		}
		Group g = groups.get(receiverId);
		List<String> receivers = new ArrayList<String>();
		if (g != null) {
			receivers.addAll(g.members);
		} else if (users.containsKey(receiverId)) {
			receivers.add(receiverId);
		}
		receivers.remove(senderId);
		JsonObject data = new JsonObject();
		data.addProperty("chatid", chatId);
		data.addProperty("message", str(frame, "message"));
		data.addProperty("senderimage", SHARED.equals(sender.profilePrivacy) ? sender.image : "");
		data.addProperty("sendername", sender.name);
		data.addProperty("sender", sender.id);
		data.addProperty("receiver", receiverId);
		data.addProperty("type", g != null ? "group" : "user");
		data.addProperty("CHAT_TYPE", frame.has("CHAT_TYPE") ? str(frame, "CHAT_TYPE") : "TEXT_CHAT");
		data.addProperty("up_status", SHARED.equals(sender.profilePrivacy) ? sender.status : "");
		if (g != null) {
			data.addProperty("groupimage", g.image);
			data.addProperty("groupname", g.name);
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("status", "11");
		msg.add("data", data);
		for (String r : receivers) {
			if (connectedOnChat.contains(r) && !"0".equals(chatScreen.get(r + "|" + chatId))) {
				continue;
			}
			Unread u = new Unread();
			u.reader = r;
			u.chatId = chatId;
			u.counterpart = g != null ? g.id : sender.id;
			unread.add(u);
			User ru = users.get(r);
			if (ru.token != null) {
				queue(ru.token, msg.toString());
			}
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ------------------------------------------------------------------ push queue, files

	private void queue(String token, String message) {
		List<String> q = pushQueue.get(token);
		if (q == null) {
			q = new ArrayList<String>();
			pushQueue.put(token, q);
		}
		q.add(message);
		System.out.println("[stub] push queued for token " + token + ": " + message);
	}

	/** Returns and clears the push messages waiting for a device token. */
	synchronized List<String> pollPushes(String token) {
		List<String> q = pushQueue.remove(token);
		return q == null ? new ArrayList<String>() : q;
	}

	private String store(String path, Multipart.Part part) {
		StoredFile f = new StoredFile();
		f.data = part.data;
		f.contentType = part.contentType;
		files.put(path, f);
		return path;
	}

	synchronized StoredFile file(String path) {
		return files.get(path);
	}

	static String extension(String fileName, String fallback) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
				return fileName.substring(dot).toLowerCase();
			}
		}
		return fallback;
	}
}
