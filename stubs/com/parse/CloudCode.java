// Stand-in for the Normerio backend's Parse cloud code (not in the first commit): every cloud
// function the app calls, run inside the app's process on the server stand-in's store
// (ParseStore), written from what the app's callers send and read back. Pushes it sends go
// through ParsePush, so they reach this device only on a channel it subscribed.
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CloudCode {
	/** How many men one invitation code may bring in. */
	static final int MAX_INVITED_MEN = 5;
	static final String DIVIDER = "<divider>";
	static final String LONG_CHAT_POOL = "userLookingForLongChat";
	static final String CHAT_POOL = "userLookingForChat";
	/** Users who take chat invitations (their lookingForInvitation is 1). */
	static final String INVITATION_POOL = "userLookingForInvitation";
	/** Users now in a live chat. */
	static final String HAS_CHAT = "userHasChat";

	private CloudCode() {
	}

	static Object call(String name, Map<String, Object> p) throws ParseException {
		String me = str(p, "username");
		switch (name) {
		case "updateUserGeneral":
			return updateUserGeneral(me, p);
		case "getUserGeneralObject":
			ParseObject user = userGeneral(str(p, "remote_id"));
			if (user == null) {
				throw new ParseException("No userGeneral for " + p.get("remote_id"));
			}
			return user;
		case "addStatisticInfo":
			return addStatisticInfo(me, p);
		case "addNewFriend":
			return addNewFriend(me, str(p, "remote_id"));
		case "stopLookingForChat":
			ParseStore.delete(CHAT_POOL, "username", me);
			ParseStore.delete(LONG_CHAT_POOL, "username", me);
			return "success";
		case "deleteOwnUserLookingForInvitation":
			ParseStore.delete(INVITATION_POOL, "username", me);
			return "success";
		case "deleteOwnUserHasChat":
			ParseStore.delete(HAS_CHAT, "username", me);
			return "success";
		case "getUserLookingForLongChat":
			return lookForChat(LONG_CHAT_POOL, me, p);
		case "getUserLookingForChat":
			return lookForChat(CHAT_POOL, me, p);
		case "getUserLookingForInvitation":
			return inviteUsersLookingForInvitation(me, p);
		case "sendChatInvitation":
			if (hasChat(str(p, "remote_id_partner"))) {
				return "failed";
			}
			push(str(p, "remote_id_partner"), "com.example.CHAT_INVITATION", me, p);
			return "success";
		case "acceptChatInvitation":
			return acceptChatInvitation(str(p, "remote_id_searcher"), str(p, "remote_id_partner"), p);
		case "addInvitationCode":
			return addInvitationCode(me, str(p, "keystore_time_opened_app"));
		case "checkInvitationCode":
			return checkInvitationCode(str(p, "gender_invited"), str(p, "invitation_code"));
		case "getPartnerLikes":
			return getPartnerLikes(str(p, "remote_id_partner"));
		case "getQuizContent":
			return getQuizContent(str(p, "question"), str(p, "gender"), me, str(p, "remote_id_partner"));
		case "getProfilePicture":
			List<ParseObject> pictures = ParseStore.find("userPicture", "username", str(p, "remote_id_partner"));
			if (pictures.isEmpty()) {
				throw new ParseException("No picture for " + p.get("remote_id_partner"));
			}
			return pictures.get(pictures.size() - 1);
		default:
			throw new ParseException("Invalid function: " + name);
		}
	}

	private static String updateUserGeneral(String me, Map<String, Object> p) {
		if (me == null) {
			return "failed";
		}
		ParseObject user = userGeneral(me);
		if (user == null) {
			// a location alone makes no profile: log-in would then take a profile without age
			if (!p.containsKey("age")) {
				return "failed";
			}
			user = new ParseObject("userGeneral");
		}
		for (Map.Entry<String, Object> field : p.entrySet()) {
			String key = field.getKey().equals("looking_for_invitation") ? "lookingForInvitation" : field.getKey();
			user.put(key, field.getValue());
		}
		ParseStore.save(user);
		if (p.containsKey("looking_for_invitation")) {
			ParseStore.delete(INVITATION_POOL, "username", me);
			if (num(p, "looking_for_invitation") == 1) {
				ParseObject entry = new ParseObject(INVITATION_POOL);
				entry.put("username", me);
				ParseStore.save(entry);
			}
		}
		return "success";
	}

	private static String addStatisticInfo(String me, Map<String, Object> p) {
		if (me == null) {
			return "failed";
		}
		ParseObject statistic = ParseStore.first("userStatistic", "username", me);
		if (statistic == null) {
			statistic = new ParseObject("userStatistic");
		}
		statistic.fields.putAll(p);
		ParseStore.save(statistic);
		return "success";
	}

	private static String addNewFriend(String me, String friend) {
		ParseObject user = userGeneral(me);
		if (user == null || friend == null) {
			return "failed";
		}
		List<Object> friends = new ArrayList<Object>();
		if (user.get("friends") instanceof List) {
			friends.addAll((List<?>) user.get("friends"));
		}
		if (!friends.contains(friend)) {
			friends.add(friend);
		}
		user.put("friends", friends);
		ParseStore.save(user);
		return "success";
	}

	/** Pairs the searcher with the first matching user in the pool, else puts the searcher in it. */
	private static ParseObject lookForChat(String pool, String me, Map<String, Object> p) throws ParseException {
		if (me == null) {
			throw new ParseException("No username");
		}
		ParseStore.delete(pool, "username", me);
		for (ParseObject candidate : ParseStore.all(pool)) {
			if (matches(p, candidate.fields)) {
				String partner = candidate.getString("username");
				ParseStore.delete(pool, "username", partner);
				if (pool.equals(LONG_CHAT_POOL)) {
					push(partner, "com.example.NEW_CHAT_PARTNER", me, p);
				} else {
					setHasChat(me);
					setHasChat(partner);
				}
				ParseObject general = userGeneral(partner);
				return general != null ? general : candidate;
			}
		}
		ParseObject entry = new ParseObject(pool);
		entry.fields.putAll(p);
		ParseStore.save(entry);
		ParseObject nobody = new ParseObject("userGeneral");
		nobody.put("username", "defaultLookingForChatObject");
		return nobody;
	}

	private static String inviteUsersLookingForInvitation(String me, Map<String, Object> p) {
		int sent = 0;
		for (ParseObject entry : ParseStore.all(INVITATION_POOL)) {
			String other = entry.getString("username");
			ParseObject general = userGeneral(other);
			if (general != null && !hasChat(other) && matches(p, general.fields)) {
				push(other, "com.example.CHAT_INVITATION", me, p);
				sent++;
			}
		}
		return sent > 0 ? "success" : "failed";
	}

	private static String acceptChatInvitation(String inviter, String accepter, Map<String, Object> p) {
		if (inviter == null || hasChat(inviter)) {
			return "failed";
		}
		setHasChat(inviter);
		setHasChat(accepter);
		push(inviter, "com.example.PARTNER_ACCEPTED_INVITATION", accepter, p);
		return "success";
	}

	private static String addInvitationCode(String me, String timeOpenedApp) {
		if (me == null || timeOpenedApp == null) {
			return "failed";
		}
		ParseObject code = ParseStore.first("invitationCode", "username", me);
		if (code == null) {
			String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			SecureRandom random = new SecureRandom();
			String text;
			do {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < 7; i++) {
					builder.append(letters.charAt(random.nextInt(letters.length())));
				}
				text = builder.toString();
			} while (ParseStore.first("invitationCode", "code", text) != null);
			code = new ParseObject("invitationCode");
			code.put("username", me);
			code.put("code", text);
			code.put("men_invited", 0);
			code.put("women_invited", 0);
			ParseStore.save(code);
		}
		return code.getString("code") + timeOpenedApp;
	}

	private static String checkInvitationCode(String gender, String invitationCode) {
		if (invitationCode == null || invitationCode.length() < 7) {
			return "invalid_code";
		}
		ParseObject code = ParseStore.first("invitationCode", "code", invitationCode.substring(0, 7));
		if (code == null) {
			return "invalid_code";
		}
		if ("male".equals(gender)) {
			if (num(code.fields, "men_invited") >= MAX_INVITED_MEN) {
				return "failed";
			}
			code.put("men_invited", num(code.fields, "men_invited") + 1);
		} else {
			code.put("women_invited", num(code.fields, "women_invited") + 1);
		}
		ParseStore.save(code);
		return "success";
	}

	private static String getPartnerLikes(String partner) {
		ParseObject user = userGeneral(partner);
		if (user == null) {
			return "Could not get Partner Likes";
		}
		if ("show_likes".equals(user.get("show_likes"))) {
			return String.valueOf(num(user.fields, "likes"));
		}
		return "X";
	}

	/** Two other users' answers to that profile field, from users of the partner's gender. */
	private static String getQuizContent(String question, String gender, String me, String partner) {
		ParseObject partnerGeneral = userGeneral(partner);
		String partnerGender = partnerGeneral != null ? partnerGeneral.getString("gender") : null;
		List<String> answers = new ArrayList<String>();
		for (ParseObject user : ParseStore.all("userGeneral")) {
			String name = user.getString("username");
			String userGender = user.getString("gender");
			boolean fitting = partnerGender != null ? partnerGender.equals(userGender) : (userGender != null && !userGender.equals(gender));
			Object answer = question == null ? null : user.get(question);
			if (!name.equals(me) && !name.equals(partner) && fitting && answer instanceof String
					&& !answer.equals("no Response") && !answer.equals("")) {
				answers.add((String) answer);
			}
			if (answers.size() == 2) {
				return answers.get(0) + DIVIDER + answers.get(1);
			}
		}
		return "";
	}

	/** Gender and looking-for both ways, intentions, age ranges both ways, radius, no friends. */
	static boolean matches(Map<String, Object> searcher, Map<String, Object> candidate) {
		String me = str(searcher, "username");
		String other = str(candidate, "username");
		if (other == null || other.equals(me) || isFriend(searcher, other) || isFriend(candidate, me)) {
			return false;
		}
		if (!same(str(candidate, "gender"), str(searcher, "lookinggender"))
				|| !same(str(searcher, "gender"), str(candidate, "lookinggender"))) {
			return false;
		}
		String intentions = str(searcher, "intentions");
		String otherIntentions = str(candidate, "intentions");
		if (!"both".equals(intentions) && !"both".equals(otherIntentions) && !same(intentions, otherIntentions)) {
			return false;
		}
		return inAgeRange(num(candidate, "age"), searcher) && inAgeRange(num(searcher, "age"), candidate)
				&& inRadius(searcher, candidate) && inRadius(candidate, searcher);
	}

	private static boolean isFriend(Map<String, Object> user, String other) {
		Object friends = user.get("friends");
		if (friends instanceof String && Arrays.asList(((String) friends).split(DIVIDER)).contains(other)) {
			return true;
		}
		ParseObject general = userGeneral(str(user, "username"));
		return general != null && general.get("friends") instanceof List && ((List<?>) general.get("friends")).contains(other);
	}

	private static boolean inAgeRange(int age, Map<String, Object> user) {
		if (!user.containsKey("min_age") && !user.containsKey("max_age")) {
			return true;
		}
		return age >= num(user, "min_age") && age <= num(user, "max_age");
	}

	private static boolean inRadius(Map<String, Object> user, Map<String, Object> other) {
		if (!"true".equals(str(user, "applyradius")) || !(user.get("location") instanceof ParseGeoPoint)) {
			return true;
		}
		ParseGeoPoint location = (ParseGeoPoint) user.get("location");
		Object otherLocation = other.get("location");
		if (!(otherLocation instanceof ParseGeoPoint)) {
			ParseObject general = userGeneral(str(other, "username"));
			otherLocation = general != null ? general.get("location") : null;
		}
		return otherLocation instanceof ParseGeoPoint
				&& location.distanceInKilometersTo((ParseGeoPoint) otherLocation) <= num(user, "radius");
	}

	private static boolean hasChat(String username) {
		return ParseStore.first(HAS_CHAT, "username", username) != null;
	}

	private static void setHasChat(String username) {
		if (!hasChat(username)) {
			ParseObject entry = new ParseObject(HAS_CHAT);
			entry.put("username", username);
			ParseStore.save(entry);
		}
	}

	/** A push from the server to a user's channel: the sender's id, name and age. */
	private static void push(String channel, String action, String sender, Map<String, Object> p) {
		try {
			JSONObject data = new JSONObject();
			data.put("action", action);
			data.put("remote_id_partner", sender);
			data.put("private_name", str(p, "private_name"));
			data.put("age", str(p, "age"));
			ParsePush.deliver(channel, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static ParseObject userGeneral(String username) {
		return username == null ? null : ParseStore.first("userGeneral", "username", username);
	}

	private static boolean same(String a, String b) {
		return a != null && a.equals(b);
	}

	private static String str(Map<String, Object> p, String key) {
		Object value = p.get(key);
		return value == null ? null : String.valueOf(value);
	}

	private static int num(Map<String, Object> p, String key) {
		Object value = p.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
