// Stands in for the hospital app's server, whose contract is the app's own UserConf paths, request
// DTOs and models: the in-memory state seeded from stubs/seed.json and the work behind every
// /Api/<Module>/<action> call.
package hospital;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps all hospital data in memory and answers each API action with a Reply. Actions are
 * registered by name as functions from the request body to a Reply. An action reports a business
 * error by throwing Fail, and call() turns that into a status-1 reply. Both call() and
 * uploadImage() synchronize on this object, so one request at a time changes the maps, lists and
 * the shared base field.
 */
final class Hospital {

	/** One answer: status 0 with data, or status 1 with a message. */
	static final class Reply {
		final boolean ok;
		final String info;
		final JsonElement data;

		Reply(boolean ok, String info, JsonElement data) {
			this.ok = ok;
			this.info = info;
			this.data = data;
		}
	}

	/** A stored upload, served back by GET. */
	static final class Upload {
		/**
		 * The array passed in is stored as it is, not copied, and GET sends back exactly these
		 * bytes.
		 */
		final byte[] bytes;
		final String contentType;

		Upload(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	/** Thrown by an action to answer status 1 with the message. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			// Stack-trace capture is off because Fail is only a way back to call(), where it is
			// caught at once. Only its message is used, as the reply's info.
			super(message, null, false, false);
		}
	}

	// ---- seed shapes (field names = seed keys) ----

	static final class User {
		int userid;
		String username, password, realname, sex, address, photo, hx_username, hx_pwd;
		int age;
		/**
		 * The hospital card the user is bound to, as copied from the hospitalCards entry by
		 * bingPatientCard; a non-null cardNo makes userModel report bingCard 1.
		 */
		String cardType, cardNo;
		/**
		 * Null means the user has never changed the home cards, and cardsOf then falls back to
		 * every catalogue card in catalogue order.
		 */
		List<String> cards;
		/**
		 * Null means no saved choice, so commonDeparts falls back to hotDeparts; an empty list is
		 * a saved choice of none.
		 */
		List<String> commonDeparts;
		/**
		 * Read only from the seed: the constructor moves these into the patients map and then
		 * clears this field.
		 */
		List<Patient> patients;
		/**
		 * Gson builds User through its no-argument constructor, so a seed user with no alerts key
		 * keeps this empty list.
		 */
		List<Alert> alerts = new ArrayList<>();
		/**
		 * Gson skips transient fields, so these lists start empty on each run. Both keep the
		 * newest article first through addFirst.
		 */
		transient LinkedList<Integer> collects = new LinkedList<>();
		transient LinkedList<Integer> shares = new LinkedList<>();
	}

	static final class Patient {
		String visitId, realName, phone, idCard, photo;
		/**
		 * The owning user's id, set when the patient is seeded or created; needPatient compares it
		 * with the caller's id.
		 */
		transient int userid;
	}

	static final class Alert {
		String content, time;
		/**
		 * Set by getSmsalertsList; userModel counts the alerts where this is false as msg_num.
		 */
		boolean read;
	}

	static final class Article {
		int nid;
		String type_id, news_title, news_context, add_time, news_pic;
		/**
		 * add_time parsed once, with its offset; used for sorting and for the dates in update_time
		 * and the article page.
		 */
		transient OffsetDateTime added;
	}

	static final class Depart {
		String departId, name, seeSite, takePlace;
		/**
		 * index() replaces a null here with an empty list, so the recursive walks need no null
		 * check.
		 */
		List<Depart> childDepart;
	}

	static final class Doctor {
		/**
		 * appointTime is the weekly schedule read by works(): comma-separated days starting on
		 * Monday, each day listing its periods joined by '-'.
		 */
		String doctorId, departId, name, professionalTitle, appointType, cost, photo, appointTime, famous, intro;
		/**
		 * Null means the doctor takes slotCapacity bookings per period.
		 */
		Integer capacity;
	}

	static final class HospitalCard {
		String cardType, cardNo;
		/**
		 * Raw record objects; records() hands out deep copies, so replies never change them.
		 */
		JsonArray labReports, checkReports, visitRecords;
	}

	static final class Suspension {
		String departName, doctorName;
		/**
		 * Days counted from the date the server started; the constructor turns this into date.
		 */
		int dayOffset;
		transient LocalDate date;
	}

	static final class Appointment {
		String appointId;
		int userid;
		/**
		 * appointTime is a yyyy-MM-dd string and periodTime is "1" to "3", both compared as text
		 * when slots are counted.
		 */
		String visitId, doctorId, appointTime, periodTime;
		/**
		 * 0 means cancelled and does not count in booked(); new bookings start at 1.
		 */
		int status;
		/**
		 * A copy of the patient's details made at booking time, so the appointment still shows
		 * them after the patient is edited or deleted.
		 */
		String visitName, visitPhone, visitIdcard, visitPhoto;
	}

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Indexed directly by period number 1 to 3; the blank at 0 lets the number be used without
	 * shifting.
	 */
	private static final String[] PERIOD_NAMES = {"", "上午", "下午", "晚上"};
	private static final String OK_READ = "获取成功";

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Keyed by "Module/action", which is the name call() receives.
	 */
	private final Map<String, Function<JsonObject, Reply>> actions = new HashMap<>();

	/**
	 * The default bookings per doctor per period, used for any doctor whose capacity is null.
	 */
	private final int slotCapacity;
	private final String hospitalNo;
	private final String articleAuthor;
	/**
	 * Insertion order is seed order, then registration order, and byName scans in this order.
	 */
	private final Map<Integer, User> users = new LinkedHashMap<>();
	/**
	 * Every user's visiting patients, keyed by visitId; the owner is held in Patient.userid.
	 */
	private final Map<String, Patient> patients = new LinkedHashMap<>();
	private final List<Article> articles = new ArrayList<>();
	private final List<Depart> departs = new ArrayList<>();
	/**
	 * Holds departments of every depth, not only the top level.
	 */
	private final Map<String, Depart> departById = new LinkedHashMap<>();
	private final List<String> hotDeparts = new ArrayList<>();
	private final Map<String, Doctor> doctors = new LinkedHashMap<>();
	private final Map<String, JsonObject> cardCatalog = new LinkedHashMap<>();
	private final List<HospitalCard> hospitalCards = new ArrayList<>();
	/**
	 * Raw objects with userid, date, department and log, matched by getPatientInfo.
	 */
	private final List<JsonObject> patientVisits = new ArrayList<>();
	private final List<Suspension> suspensions = new ArrayList<>();
	/**
	 * Kept in booking order with the newest last; getMyDoctorList and getVisitAppointList depend
	 * on that order.
	 */
	private final List<Appointment> appointments = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	/**
	 * Phone number to the last code sent to it; a new sendCode replaces the old code.
	 */
	private final Map<String, String> codes = new HashMap<>();
	/**
	 * Phones that passed checkCode since their last code was sent. regUser and changePwdByName
	 * each use up the entry.
	 */
	private final Set<String> verified = new HashSet<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	/**
	 * The next free ids. The constructor raises them past the ids in the seed, so new records
	 * never reuse a seeded id.
	 */
	private int nextUserId = 1;
	private int nextVisitId = 1;
	private int nextAppointId = 1;
	private int nextUpload = 1;

	/** "https://<Host>" of the request being answered, for the absolute URLs the app needs. */
	private String base;

	/**
	 * Users and their patients are loaded before appointments, because copyPatient looks up each
	 * appointment's patient in the patients map. Actions are registered last.
	 */
	Hospital(JsonObject seed) {
		slotCapacity = seed.get("slotCapacity").getAsInt();
		hospitalNo = seed.get("hospitalNo").getAsString();
		articleAuthor = seed.get("articleAuthor").getAsString();
		// Taken once, so suspension dates stay fixed from startup, even when the server keeps
		// running past midnight.
		LocalDate today = LocalDate.now();

		for (JsonElement e : seed.getAsJsonArray("users")) {
			User u = gson.fromJson(e, User.class);
			users.put(u.userid, u);
			// Example: seed ids 1 and 5 leave nextUserId at 6.
			nextUserId = Math.max(nextUserId, u.userid + 1);
			if (u.patients != null) {
				for (Patient p : u.patients) {
					p.userid = u.userid;
					patients.put(p.visitId, p);
					// visitId must be a numeric string here; anything else throws
					// NumberFormatException and the Hospital is not built.
					nextVisitId = Math.max(nextVisitId, Integer.parseInt(p.visitId) + 1);
				}
				// After this the patients map is the only copy, so there is no second list that
				// could fall out of step with it.
				u.patients = null;
			}
		}
		for (JsonElement e : seed.getAsJsonArray("articles")) {
			Article a = gson.fromJson(e, Article.class);
			// add_time must be an ISO date-time with an offset; without one, parse throws and
			// construction fails.
			a.added = OffsetDateTime.parse(a.add_time);
			if (a.news_pic == null) {
				// A missing picture becomes an empty string, so articleModel always sends a
				// string.
				a.news_pic = "";
			}
			articles.add(a);
		}
		for (JsonElement e : seed.getAsJsonArray("departments")) {
			Depart d = gson.fromJson(e, Depart.class);
			departs.add(d);
			index(d);
		}
		for (JsonElement e : seed.getAsJsonArray("hotDeparts")) {
			hotDeparts.add(e.getAsString());
		}
		for (JsonElement e : seed.getAsJsonArray("doctors")) {
			Doctor d = gson.fromJson(e, Doctor.class);
			doctors.put(d.doctorId, d);
		}
		for (JsonElement e : seed.getAsJsonArray("cardCatalog")) {
			// Keyed by cardId; insertion order is the default card order for users who have no
			// list of their own.
			cardCatalog.put(e.getAsJsonObject().get("cardId").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("hospitalCards")) {
			hospitalCards.add(gson.fromJson(e, HospitalCard.class));
		}
		for (JsonElement e : seed.getAsJsonArray("patientVisits")) {
			patientVisits.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("suspensions")) {
			Suspension s = gson.fromJson(e, Suspension.class);
			// Example: dayOffset -2 gives a date two days before startup, which suspensionList
			// never shows; 3 gives three days after.
			s.date = today.plusDays(s.dayOffset);
			suspensions.add(s);
		}
		// Sorted once here, so suspensionList only has to filter to give soonest first.
		suspensions.sort(Comparator.comparing(s -> s.date));
		for (JsonElement e : seed.getAsJsonArray("appointments")) {
			Appointment a = gson.fromJson(e, Appointment.class);
			// Seed appointments are numbered 1, 2, 3, … in seed order; any id given in the seed is
			// overwritten.
			a.appointId = String.valueOf(nextAppointId++);
			copyPatient(a, patients.get(a.visitId));
			appointments.add(a);
		}
		registerActions();
	}

	/**
	 * Registers a department and all of its descendants by id. If an id is repeated, the later
	 * department replaces the earlier one in departById, but both stay in the tree.
	 */
	private void index(Depart d) {
		if (d.childDepart == null) {
			d.childDepart = new ArrayList<>();
		}
		departById.put(d.departId, d);
		for (Depart child : d.childDepart) {
			index(child);
		}
	}

	private void registerActions() {
		actions.put("Message/sendCode", this::sendCode);
		actions.put("Message/checkCode", this::checkCode);
		actions.put("Register/regUser", this::regUser);
		actions.put("Login/checkNamePwd", this::checkNamePwd);
		actions.put("Login/changePwdByName", this::changePwdByName);
		actions.put("Login/changePwd", this::changePwd);

		actions.put("User/getPatientInfo", this::getPatientInfo);
		actions.put("Message/setMsg", this::setMsg);
		actions.put("Message/getSmsalertsList", this::getSmsalertsList);
		actions.put("User/bingPatientCard", this::bingPatientCard);

		actions.put("Article/getList", this::getArticleList);
		// The boolean picks the user's collect list (true) or share list (false); the lambdas
		// below bind their flags and card ids the same way.
		actions.put("Article/getShareList", b -> userArticles(b, false));
		actions.put("Article/getCollectList", b -> userArticles(b, true));
		actions.put("Article/collect", this::collect);
		actions.put("Article/cancelCollect", this::cancelCollect);
		actions.put("Article/share", this::share);

		actions.put("Department/getDepartList", this::getDepartList);
		actions.put("Department/getDoctorOfDepart", this::getDoctorOfDepart);
		actions.put("Department/getDoctorInfo", this::getDoctorInfo);
		actions.put("Department/getMyDoctorList", this::getMyDoctorList);
		actions.put("Department/getDepartOfUser", this::getDepartOfUser);
		actions.put("Department/getCommonDepart", this::getCommonDepart);
		actions.put("Department/upDepartOfUser", this::upDepartOfUser);

		actions.put("Visit/getVisitList", this::getVisitList);
		actions.put("Visit/regVisit", b -> saveVisit(b, false));
		actions.put("Visit/upVisit", b -> saveVisit(b, true));
		actions.put("Visit/delVisit", this::delVisit);
		actions.put("Visit/regVisitAppoint", this::regVisitAppoint);
		actions.put("Visit/getVisitAppointList", this::getVisitAppointList);
		actions.put("Visit/getVisitAppointInfo", this::getVisitAppointInfo);
		actions.put("Visit/upVisitAppoint", this::upVisitAppoint);

		actions.put("Card/getCardListOfUser", this::getCardListOfUser);
		actions.put("Card/getCardList", this::getCardList);
		actions.put("Card/upCardOfUser", this::upCardOfUser);
		actions.put("Card/delCardOfUser", this::delCardOfUser);
		actions.put("Card/getUserCardInfo", b -> cardInfo(b, false));
		actions.put("Card/getCardInfoListOfUser", b -> cardInfo(b, true));
		// The arguments are the request key, the record key it is matched against, the card id
		// that picks the record list, and the message used when no record matches. Check reports
		// match the request's checkId against each record's checkReportId.
		actions.put("Card/getAmongReportInfoOfCard", b -> cardRecord(b, "amongId", "amongId", "1", "化验单不存在"));
		actions.put("Card/getCheckInfoOfCard", b -> cardRecord(b, "checkId", "checkReportId", "2", "检查报告不存在"));
		actions.put("Card/getVisitInfoOfCard", b -> cardRecord(b, "visitId", "visitId", "3", "就诊记录不存在"));
	}

	// ---- entry points used by HospitalServer ----

	boolean knows(String action) {
		// Upload is not in actions because it takes multipart bytes rather than a JSON body; the
		// server calls uploadImage() for it.
		return actions.containsKey(action) || "User/uploadImage".equals(action);
	}

	/**
	 * Call this only with an action that knows() accepts: an unknown name has no function, and
	 * apply would throw NullPointerException. Exceptions other than Fail are not caught here and
	 * pass to the caller.
	 */
	synchronized Reply call(String action, JsonObject body, String host) {
		// Set before the action runs, so every absolute URL in this reply is built from this
		// request's host.
		base = "https://" + host;
		try {
			return actions.get(action).apply(body);
		} catch (Fail f) {
			return fail(f.getMessage());
		}
	}

	synchronized Reply uploadImage(String userid, String filename, String partType, byte[] bytes, String host) {
		base = "https://" + host;
		// The userid form field is trimmed and parsed like a JSON value, so a non-numeric id finds
		// no user.
		User u = userid == null ? null : users.get(toInt(new JsonPrimitive(userid.trim())));
		if (u == null) {
			return fail("用户不存在");
		}
		if (bytes == null || bytes.length == 0) {
			return fail("请选择要上传的图片");
		}
		String ext = "";
		// Example: "Photo.JPG" gives "jpg". A name without a dot gives "", and "x.gzipped" gives
		// "gzipped", which is seven characters; both fail the pattern below.
		if (filename != null && filename.lastIndexOf('.') >= 0) {
			ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		}
		if (!ext.matches("[a-z0-9]{1,5}")) {
			// Fallback: a part type containing "jpeg" gives jpg, and anything else, including no
			// part type, gives png.
			ext = partType != null && partType.toLowerCase(Locale.ROOT).contains("jpeg") ? "jpg" : "png";
		}
		// Example: user 3's first upload becomes "/uploads/u3_1.jpg". The counter is shared by all
		// users, so no path is reused while the server runs.
		String path = "/uploads/u" + u.userid + "_" + (nextUpload++) + "." + ext;
		uploads.put(path, new Upload(bytes, contentTypeOf(ext)));
		// Stored as a relative path; baseInfo makes it absolute with fullUrl when the profile is
		// sent.
		u.photo = path;
		JsonObject data = new JsonObject();
		data.addProperty("imgPath", path);
		return ok("上传成功", data);
	}

	synchronized Upload upload(String path) {
		return uploads.get(path);
	}

	/** The article as a small UTF-8 HTML page, or null when there is no such article. */
	synchronized String articlePage(int nid) {
		Article a = article(nid);
		if (a == null) {
			return null;
		}
		// Title, body and author pass through html() before they go into the markup. The date line
		// uses the parsed add_time in yyyy-MM-dd form.
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + html(a.news_title) + "</title></head>\n<body>\n"
				+ "<h1>" + html(a.news_title) + "</h1>\n"
				+ "<p class=\"date\">" + a.added.format(DAY) + " " + html(articleAuthor) + "</p>\n"
				+ "<p>" + html(a.news_context) + "</p>\n</body></html>\n";
	}

	synchronized String lastCode(String phone) {
		// The same entry that checkCode compares against; null when no code has been sent to that
		// phone.
		return codes.get(phone);
	}

	/** The last feedback stored by Message/setMsg as JSON {userid, phone, content, time}, or null. */
	synchronized String lastFeedback() {
		return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1).toString();
	}

	// ---- accounts ----

	private Reply sendCode(JsonObject b) {
		String phone = str(b, "phone");
		// The phone must be exactly 11 digits starting with 1; anything else, or no phone, fails
		// before a code is made.
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
		// nextInt gives 0 to 999999 and %06d zero-pads it, so 4213 is sent as "004213".
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// A new code cancels any earlier verification, so verified always refers to the latest
		// code.
		verified.remove(phone);
		// Standard output is the only place the code goes.
		System.out.println("SMS to " + phone + ": " + code);
		System.out.flush();
		return ok("验证码已发送", null);
	}

	private Reply checkCode(JsonObject b) {
		String phone = str(b, "phone");
		String sent = phone == null ? null : codes.get(phone);
		if (sent == null) {
			throw new Fail("请先获取验证码");
		}
		// Compared as text, so "4213" does not match "004213". The code stays stored after a
		// match, so it can be checked again.
		if (!sent.equals(str(b, "code"))) {
			throw new Fail("验证码错误");
		}
		verified.add(phone);
		return ok("验证成功", null);
	}

	private Reply regUser(JsonObject b) {
		String name = str(b, "username");
		String pwd = str(b, "password");
		// The duplicate-name check comes before the verification check, so an already-registered
		// phone gets that message even when it was never verified.
		if (name != null && byName(name) != null) {
			throw new Fail("该手机号已注册");
		}
		if (name == null || !verified.contains(name)) {
			throw new Fail("请先验证手机号");
		}
		if (empty(pwd)) {
			throw new Fail("密码不能为空");
		}
		User u = new User();
		u.userid = nextUserId++;
		u.username = name;
		u.password = pwd;
		u.realname = "";
		u.sex = "";
		u.address = "";
		u.photo = "";
		u.hx_username = "p" + name;
		u.hx_pwd = "hx" + String.format("%06d", random.nextInt(1000000));
		users.put(u.userid, u);
		// Uses up the verification and the code, so another registration or password reset needs a
		// new code.
		verified.remove(name);
		codes.remove(name);
		JsonObject data = new JsonObject();
		data.addProperty("userid", u.userid);
		return ok("注册成功", data);
	}

	private Reply checkNamePwd(JsonObject b) {
		User u = byName(str(b, "username"));
		// A null username finds no user, because no stored name equals null.
		if (u == null || !u.password.equals(str(b, "password"))) {
			throw new Fail("用户名或密码错误");
		}
		return ok("登录成功", userModel(u));
	}

	/**
	 * Resets a forgotten password. The phone must have passed checkCode since its last code, and
	 * the verification is used up on success.
	 */
	private Reply changePwdByName(JsonObject b) {
		String name = str(b, "username");
		if (name == null || !verified.contains(name)) {
			throw new Fail("请先验证手机号");
		}
		User u = byName(name);
		if (u == null) {
			throw new Fail("该用户不存在");
		}
		String pwd = str(b, "newpwd");
		if (empty(pwd)) {
			throw new Fail("新密码不能为空");
		}
		u.password = pwd;
		verified.remove(name);
		codes.remove(name);
		return ok("密码重置成功", null);
	}

	private Reply changePwd(JsonObject b) {
		User u = needUser(b);
		// Needs the current password instead of a verification code.
		if (!u.password.equals(str(b, "oldpwd"))) {
			throw new Fail("原密码错误");
		}
		String pwd = str(b, "newpwd");
		if (empty(pwd)) {
			throw new Fail("新密码不能为空");
		}
		u.password = pwd;
		return ok("密码修改成功", null);
	}

	/** The baseinfo both UserModel and PacientModel carry: name, sex, age and photo. */
	private JsonObject baseInfo(User u) {
		JsonObject info = new JsonObject();
		info.addProperty("realname", u.realname);
		info.addProperty("sex", u.sex);
		info.addProperty("age", u.age);
		// An empty or null photo stays "", and a stored path becomes an absolute URL on this
		// request's host.
		info.addProperty("photo", fullUrl(u.photo));
		return info;
	}

	private JsonObject userModel(User u) {
		JsonObject info = baseInfo(u);
		info.addProperty("title", "");
		info.addProperty("phone", u.username);
		info.addProperty("address", u.address);
		info.addProperty("hospital", "");
		info.addProperty("department", "");
		JsonObject m = new JsonObject();
		m.addProperty("userid", u.userid);
		m.addProperty("hx_username", u.hx_username);
		m.addProperty("hx_pwd", u.hx_pwd);
		// Unread alerts; reading the list in getSmsalertsList marks all of them read.
		m.addProperty("msg_num", u.alerts.stream().filter(a -> !a.read).count());
		m.addProperty("bingCard", u.cardNo != null ? 1 : 0);
		m.add("baseinfo", info);
		return m;
	}

	// ---- profile and messages ----

	private Reply getPatientInfo(JsonObject b) {
		User u = needUser(b);
		String date = str(b, "date");
		for (JsonObject v : patientVisits) {
			// The date is compared as a raw string, so it must match the seed's text exactly. The
			// first matching record is returned.
			if (v.get("userid").getAsInt() == u.userid && v.get("date").getAsString().equals(date)) {
				JsonObject visit = new JsonObject();
				visit.addProperty("department", v.get("department").getAsString());
				visit.addProperty("log", v.get("log").getAsString());
				JsonObject data = new JsonObject();
				data.add("baseinfo", baseInfo(u));
				data.add("visitinfo", visit);
				return ok(OK_READ, data);
			}
		}
		throw new Fail("该日期没有就诊记录");
	}

	private Reply setMsg(JsonObject b) {
		User u = needUser(b);
		String content = str(b, "content");
		if (empty(content)) {
			throw new Fail("请输入内容");
		}
		JsonObject f = new JsonObject();
		f.addProperty("userid", u.userid);
		f.addProperty("phone", str(b, "phone"));
		f.addProperty("content", content);
		f.addProperty("time", LocalDateTime.now().format(MINUTE));
		feedback.add(f);
		return ok("提交成功", null);
	}

	private Reply getSmsalertsList(JsonObject b) {
		User u = needUser(b);
		JsonArray list = new JsonArray();
		// Walks backwards so the newest alert comes first, marking each one read as it is added to
		// the reply.
		for (int i = u.alerts.size() - 1; i >= 0; i--) {
			Alert a = u.alerts.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("content", a.content);
			o.addProperty("time", a.time);
			list.add(o);
			a.read = true;
		}
		return ok(OK_READ, list);
	}

	private void alert(User u, String content) {
		Alert a = new Alert();
		a.content = content;
		a.time = LocalDateTime.now().format(MINUTE);
		u.alerts.add(a);
	}

	private Reply bingPatientCard(JsonObject b) {
		User u = needUser(b);
		String type = str(b, "cardType");
		String no = str(b, "cardNo");
		for (HospitalCard c : hospitalCards) {
			// Both inputs are trimmed, but matching is exact and case-sensitive against the seeded
			// hospital cards.
			if (type != null && no != null && c.cardType.equals(type.trim()) && c.cardNo.equals(no.trim())) {
				u.cardType = c.cardType;
				u.cardNo = c.cardNo;
				return ok("绑定成功", null);
			}
		}
		throw new Fail("未找到该就诊卡，请核对卡类型和卡号");
	}

	// ---- articles ----

	private Reply getArticleList(JsonObject b) {
		User u = optionalUser(b);
		Set<String> types = new HashSet<>();
		// type may be one value or an array. Each value goes through toInt, so 2, "2" and " 2 "
		// all select type "2". A value that is not a number becomes "null" and matches nothing. No
		// type, or an empty array, selects all articles.
		JsonElement t = b.get("type");
		if (t != null && t.isJsonArray()) {
			for (JsonElement e : t.getAsJsonArray()) {
				types.add(String.valueOf(toInt(e)));
			}
		} else if (t != null && !t.isJsonNull()) {
			types.add(String.valueOf(toInt(t)));
		}
		List<Article> list = new ArrayList<>();
		for (Article a : articles) {
			if (types.isEmpty() || types.contains(a.type_id)) {
				list.add(a);
			}
		}
		// Sorted by date and then nid, all reversed: newest first, and among equal dates the
		// larger nid first.
		list.sort(Comparator.comparing((Article a) -> a.added).thenComparingInt(a -> a.nid).reversed());
		return ok(OK_READ, page(list, b, u));
	}

	private Reply userArticles(JsonObject b, boolean collected) {
		User u = needUser(b);
		List<Article> list = new ArrayList<>();
		// Both lists hold the newest entry first, so the reply keeps that order.
		for (int nid : collected ? u.collects : u.shares) {
			list.add(article(nid));
		}
		return ok(OK_READ, page(list, b, u));
	}

	private JsonArray page(List<Article> list, JsonObject b, User u) {
		Integer cpage = toInt(b.get("cpage"));
		Integer psize = toInt(b.get("psize"));
		// Example: cpage 2 with psize 10 returns items 10 to 19. A missing or non-positive cpage
		// means page 1, and a missing or non-positive psize means 10. A page past the end gives an
		// empty array.
		int pageNo = cpage == null || cpage < 1 ? 1 : cpage;
		int size = psize == null || psize < 1 ? 10 : psize;
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * size; i < list.size() && i < pageNo * size; i++) {
			out.add(articleModel(list.get(i), u));
		}
		return out;
	}

	private JsonObject articleModel(Article a, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("nid", a.nid);
		o.addProperty("news_title", a.news_title);
		o.addProperty("type_id", a.type_id);
		o.addProperty("news_context", a.news_context);
		o.addProperty("news_pic", a.news_pic);
		o.addProperty("news_status", "1");
		o.addProperty("add_username", articleAuthor);
		o.addProperty("hospital_no", hospitalNo);
		o.addProperty("add_time", a.add_time);
		o.addProperty("update_time", a.added.format(SECOND));
		// Points at the page built by articlePage, on the host of the current request.
		o.addProperty("news_url", base + "/article/" + a.nid + ".html");
		// Without a user every article reports 0.
		o.addProperty("collect", u != null && u.collects.contains(a.nid) ? 1 : 0);
		return o;
	}

	private Article needArticle(JsonObject b) {
		Integer aid = toInt(b.get("aid"));
		Article a = aid == null ? null : article(aid);
		if (a == null) {
			throw new Fail("文章不存在");
		}
		return a;
	}

	private Reply collect(JsonObject b) {
		User u = needUser(b);
		Article a = needArticle(b);
		if (u.collects.contains(a.nid)) {
			throw new Fail("您已收藏过该文章");
		}
		// addFirst keeps the newest collect at the front of the list.
		u.collects.addFirst(a.nid);
		return ok("收藏成功", null);
	}

	private Reply cancelCollect(JsonObject b) {
		User u = needUser(b);
		Article a = needArticle(b);
		// The boxed Integer makes LinkedList use remove(Object), which removes the value, not
		// remove(int), which would remove by position.
		if (!u.collects.remove(Integer.valueOf(a.nid))) {
			throw new Fail("您还未收藏该文章");
		}
		return ok("已取消收藏", null);
	}

	private Reply share(JsonObject b) {
		User u = needUser(b);
		Article a = needArticle(b);
		// Removing and then adding at the front moves a shared-again article to the top, so each
		// nid appears once.
		u.shares.remove(Integer.valueOf(a.nid));
		u.shares.addFirst(a.nid);
		return ok("分享成功", null);
	}

	// ---- departments and doctors ----

	private Reply getDepartList(JsonObject b) {
		JsonArray list = new JsonArray();
		for (Depart d : departs) {
			list.add(departModel(d));
		}
		return ok(OK_READ, list);
	}

	private JsonObject departModel(Depart d) {
		JsonObject o = new JsonObject();
		o.addProperty("departId", d.departId);
		o.addProperty("name", d.name);
		JsonArray children = new JsonArray();
		for (Depart c : d.childDepart) {
			children.add(departModel(c));
		}
		o.add("childDepart", children);
		return o;
	}

	/** A department on its own, as the flat common / not-common lists carry it. */
	private static JsonObject flatDepartModel(Depart d) {
		JsonObject o = new JsonObject();
		o.addProperty("departId", d.departId);
		o.addProperty("name", d.name);
		// An empty child list keeps the same shape as departModel while listing the department
		// alone.
		o.add("childDepart", new JsonArray());
		return o;
	}

	private Reply getDoctorOfDepart(JsonObject b) {
		// Any department at any depth may be named, and its doctors are listed together with those
		// of all its descendants.
		Depart d = departById.get(str(b, "departClassId"));
		if (d == null) {
			throw new Fail("科室不存在");
		}
		// A missing or badly formed date fails the request through day().
		LocalDate date = day(str(b, "appointDate"));
		Set<String> ids = new HashSet<>();
		collectIds(d, ids);
		JsonArray list = new JsonArray();
		for (Doctor doc : doctors.values()) {
			if (ids.contains(doc.departId)) {
				JsonObject o = doctorModel(doc);
				// 1 when at least one of the doctor's periods that day still has room.
				o.addProperty("appointStatus", hasRoom(doc, date) ? 1 : 0);
				list.add(o);
			}
		}
		return ok(OK_READ, list);
	}

	private void collectIds(Depart d, Set<String> ids) {
		ids.add(d.departId);
		for (Depart c : d.childDepart) {
			collectIds(c, ids);
		}
	}

	private Reply getDoctorInfo(JsonObject b) {
		return ok(OK_READ, doctorModel(needDoctor(str(b, "doctorId"))));
	}

	private Doctor needDoctor(String id) {
		Doctor d = id == null ? null : doctors.get(id);
		if (d == null) {
			throw new Fail("医生不存在");
		}
		return d;
	}

	private JsonObject doctorModel(Doctor d) {
		JsonObject o = new JsonObject();
		o.addProperty("doctorId", d.doctorId);
		o.addProperty("name", d.name);
		o.addProperty("professionalTitle", d.professionalTitle);
		o.addProperty("famous", d.famous);
		o.addProperty("intro", d.intro);
		o.addProperty("appointTime", d.appointTime);
		o.addProperty("cost", d.cost);
		o.addProperty("departName", departById.get(d.departId).name);
		o.addProperty("appointType", d.appointType);
		o.addProperty("photo", d.photo == null ? "" : d.photo);
		return o;
	}

	/** Whether the doctor works the period (1-3) on that date's weekday, by the Monday-first schedule. */
	private boolean works(Doctor d, LocalDate date, int period) {
		// The limit -1 keeps trailing empty days, so "1,,," still has four entries. Worked
		// example: "1-2,,3" on a Wednesday gives index 2, whose entry "3" matches period 3 only.
		String[] days = d.appointTime.split(",", -1);
		int weekday = date.getDayOfWeek().getValue() - 1;
		if (weekday >= days.length || days[weekday].isEmpty()) {
			return false;
		}
		for (String p : days[weekday].split("-")) {
			if (p.trim().equals(String.valueOf(period))) {
				return true;
			}
		}
		return false;
	}

	private int capacity(Doctor d) {
		return d.capacity != null ? d.capacity : slotCapacity;
	}

	private long booked(Doctor d, String date, String period) {
		// Counts only appointments that are not cancelled, for this doctor, date string and period
		// string.
		return appointments.stream().filter(a -> a.status != 0 && a.doctorId.equals(d.doctorId)
				&& a.appointTime.equals(date) && a.periodTime.equals(period)).count();
	}

	private boolean hasRoom(Doctor d, LocalDate date) {
		// A past date never has room; today does when a slot is free.
		if (date.isBefore(LocalDate.now())) {
			return false;
		}
		for (int p = 1; p <= 3; p++) {
			if (works(d, date, p) && booked(d, date.format(DAY), String.valueOf(p)) < capacity(d)) {
				return true;
			}
		}
		return false;
	}

	private Reply getMyDoctorList(JsonObject b) {
		User u = needUser(b);
		Map<String, Appointment> latest = new LinkedHashMap<>();
		for (Appointment a : appointments) {
			if (a.userid == u.userid && a.status != 0) {
				// For each doctor the value becomes that user's newest active booking.
				latest.put(a.doctorId, a); // later bookings come later in the list
			}
		}
		List<Appointment> list = new ArrayList<>(latest.values());
		// The collator orders Chinese names by locale rules rather than by character codes.
		Collator byName = Collator.getInstance(Locale.CHINA);
		list.sort((x, y) -> byName.compare(doctors.get(x.doctorId).name, doctors.get(y.doctorId).name));
		JsonArray out = new JsonArray();
		for (Appointment a : list) {
			JsonObject o = doctorModel(doctors.get(a.doctorId));
			// Replaces the doctor's weekly schedule with the date and the period name of this
			// booking.
			o.addProperty("appointTime", a.appointTime);
			o.addProperty("periodTime", periodName(a.periodTime));
			out.add(o);
		}
		return ok(OK_READ, out);
	}

	private List<Depart> commonDeparts(User u) {
		List<Depart> list = new ArrayList<>();
		// The user's saved list is used when there is one, otherwise hotDeparts. Ids no longer in
		// departById are skipped, and at most 6 departments are kept.
		for (String id : u != null && u.commonDeparts != null ? u.commonDeparts : hotDeparts) {
			Depart d = departById.get(id);
			if (d != null && list.size() < 6) {
				list.add(d);
			}
		}
		return list;
	}

	private User optionalUser(JsonObject b) {
		Integer id = toInt(b.get("userid"));
		return id == null ? null : users.get(id);
	}

	private Reply getDepartOfUser(JsonObject b) {
		JsonArray list = new JsonArray();
		for (Depart d : commonDeparts(optionalUser(b))) {
			list.add(flatDepartModel(d));
		}
		return ok(OK_READ, list);
	}

	private Reply getCommonDepart(JsonObject b) {
		// The rest list covers departments of every depth, each one flat.
		return ok(OK_READ, chosenAndRest(commonDeparts(optionalUser(b)), departById.values(), Hospital::flatDepartModel,
				"commonDepart", "notCommonDepart"));
	}

	private Reply upDepartOfUser(JsonObject b) {
		User u = needUser(b);
		String ids = str(b, "departIds");
		List<String> list = new ArrayList<>();
		// Example: "3, 5,,3" gives ["3","5"]. Blanks and repeats are dropped first, and the limit
		// of 6 is checked after that. An unknown id fails the whole request without changing
		// anything.
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			id = id.trim();
			if (id.isEmpty() || list.contains(id)) {
				continue;
			}
			if (!departById.containsKey(id)) {
				throw new Fail("科室不存在");
			}
			list.add(id);
		}
		if (list.size() > 6) {
			throw new Fail("常用科室最多6个");
		}
		// An empty departIds stores an empty list, after which commonDeparts returns no
		// departments instead of the hot list.
		u.commonDeparts = list;
		return ok("保存成功", null);
	}

	// ---- visiting patients and appointments ----

	private JsonObject patientModel(Patient p) {
		JsonObject o = new JsonObject();
		o.addProperty("visitId", p.visitId);
		o.addProperty("realName", p.realName);
		o.addProperty("phone", p.phone);
		o.addProperty("idCard", p.idCard);
		o.addProperty("photo", p.photo == null ? "" : p.photo);
		return o;
	}

	private Patient needPatient(User u, String visitId) {
		Patient p = visitId == null ? null : patients.get(visitId);
		// Another user's patient gets the same message as a missing one.
		if (p == null || p.userid != u.userid) {
			throw new Fail("就诊人不存在");
		}
		return p;
	}

	private Reply getVisitList(JsonObject b) {
		User u = needUser(b);
		JsonArray list = new JsonArray();
		for (Patient p : patients.values()) {
			if (p.userid == u.userid) {
				list.add(patientModel(p));
			}
		}
		return ok(OK_READ, list);
	}

	private Reply saveVisit(JsonObject b, boolean edit) {
		User u = needUser(b);
		Patient p = edit ? needPatient(u, str(b, "visitId")) : null;
		String name = str(b, "realname");
		String phone = str(b, "phone");
		String idcard = str(b, "idcard");
		if (empty(name) || empty(phone) || empty(idcard)) {
			throw new Fail("请填写完整的就诊人信息");
		}
		for (Patient other : patients.values()) {
			// Idcards are compared after trimming and only among this user's patients; the patient
			// being edited is left out, so saving it unchanged passes.
			if (other.userid == u.userid && other != p && other.idCard.equals(idcard.trim())) {
				throw new Fail("该就诊人已存在");
			}
		}
		if (p == null) {
			p = new Patient();
			// New ids come from the counter, so an id freed by delVisit is not given out again.
			p.visitId = String.valueOf(nextVisitId++);
			p.userid = u.userid;
			p.photo = "";
			patients.put(p.visitId, p);
		}
		p.realName = name.trim();
		p.phone = phone.trim();
		p.idCard = idcard.trim();
		return ok(edit ? "修改成功" : "添加成功", patientModel(p));
	}

	private Reply delVisit(JsonObject b) {
		User u = needUser(b);
		Patient p = needPatient(u, str(b, "visitId"));
		// Appointments are left in place and keep their copied patient details.
		patients.remove(p.visitId);
		return ok("删除成功", null);
	}

	private static void copyPatient(Appointment a, Patient p) {
		a.visitName = p.realName;
		a.visitPhone = p.phone;
		a.visitIdcard = p.idCard;
		a.visitPhoto = p.photo == null ? "" : p.photo;
	}

	private Reply regVisitAppoint(JsonObject b) {
		User u = needUser(b);
		Patient p = needPatient(u, str(b, "visitId"));
		Doctor d = needDoctor(str(b, "doctorId"));
		LocalDate date = day(str(b, "appointTime"));
		// Today is allowed; only earlier dates are refused.
		if (date.isBefore(LocalDate.now())) {
			throw new Fail("不能预约今天以前的日期");
		}
		// periodTime may be a number or a numeric string.
		Integer period = toInt(b.get("periodTime"));
		if (period == null || period < 1 || period > 3) {
			throw new Fail("预约时段错误");
		}
		if (!works(d, date, period)) {
			throw new Fail("该医生当天" + PERIOD_NAMES[period] + "不出诊");
		}
		String dateString = date.format(DAY);
		String periodString = String.valueOf(period);
		// Counts every active booking for the slot, whoever made it.
		if (booked(d, dateString, periodString) >= capacity(d)) {
			throw new Fail("该时段已约满，请选择其他时段");
		}
		// The same patient may not book the same doctor, date and period twice, but may book
		// another period.
		for (Appointment other : appointments) {
			if (other.status != 0 && other.visitId.equals(p.visitId) && other.doctorId.equals(d.doctorId)
					&& other.appointTime.equals(dateString) && other.periodTime.equals(periodString)) {
				throw new Fail("该就诊人已预约此时段");
			}
		}
		Appointment a = new Appointment();
		a.appointId = String.valueOf(nextAppointId++);
		a.userid = u.userid;
		a.visitId = p.visitId;
		a.doctorId = d.doctorId;
		a.appointTime = dateString;
		a.periodTime = periodString;
		a.status = 1;
		copyPatient(a, p);
		appointments.add(a);
		// Adds a message to the booking user's list, where it counts as unread until the list is
		// fetched.
		alert(u, "您已成功预约" + describe(a) + "医生的门诊，就诊人：" + a.visitName + "。");
		return ok("预约成功", appointModel(a));
	}

	private String describe(Appointment a) {
		Doctor d = doctors.get(a.doctorId);
		return a.appointTime + " " + periodName(a.periodTime) + " " + departById.get(d.departId).name + " " + d.name;
	}

	private JsonObject appointModel(Appointment a) {
		Doctor d = doctors.get(a.doctorId);
		Depart dep = departById.get(d.departId);
		JsonObject o = new JsonObject();
		o.addProperty("userid", a.userid);
		o.addProperty("appointId", a.appointId);
		o.addProperty("appointTime", a.appointTime);
		o.addProperty("periodTime", a.periodTime);
		o.addProperty("status", a.status);
		o.addProperty("doctorId", d.doctorId);
		o.addProperty("doctorName", d.name);
		o.addProperty("professTitle", d.professionalTitle);
		o.addProperty("departName", dep.name);
		o.addProperty("doctorPhoto", d.photo == null ? "" : d.photo);
		o.addProperty("cost", d.cost);
		o.addProperty("seeSite", dep.seeSite);
		o.addProperty("takePlace", dep.takePlace);
		o.addProperty("visitId", a.visitId);
		o.addProperty("visitName", a.visitName);
		o.addProperty("visitPhone", a.visitPhone);
		o.addProperty("visitIdcard", a.visitIdcard);
		o.addProperty("visitPhoto", a.visitPhoto);
		return o;
	}

	private Appointment needAppointment(User u, String id) {
		for (Appointment a : appointments) {
			// Matched by id text and by owner, so another user's appointment cannot be found this
			// way.
			if (a.appointId.equals(id) && a.userid == u.userid) {
				return a;
			}
		}
		throw new Fail("预约不存在");
	}

	private Reply getVisitAppointList(JsonObject b) {
		User u = needUser(b);
		JsonArray list = new JsonArray();
		// Newest first, cancelled appointments included.
		for (int i = appointments.size() - 1; i >= 0; i--) {
			if (appointments.get(i).userid == u.userid) {
				list.add(appointModel(appointments.get(i)));
			}
		}
		return ok(OK_READ, list);
	}

	private Reply getVisitAppointInfo(JsonObject b) {
		User u = needUser(b);
		return ok(OK_READ, appointModel(needAppointment(u, str(b, "appointId"))));
	}

	private Reply upVisitAppoint(JsonObject b) {
		User u = needUser(b);
		Appointment a = needAppointment(u, str(b, "visitAppointId"));
		String visitId = str(b, "visitId");
		// visitId is optional; when it is given it must match the appointment's patient.
		if (visitId != null && !visitId.equals(a.visitId)) {
			throw new Fail("预约不存在");
		}
		Integer status = toInt(b.get("status"));
		if (status == null || status < 0 || status > 3) {
			throw new Fail("预约状态错误");
		}
		// A cancelled appointment cannot be changed again. Setting status 0 frees its slot,
		// because booked() ignores cancelled appointments.
		if (a.status == 0) {
			throw new Fail("该预约已取消");
		}
		a.status = status;
		if (status == 0) {
			alert(u, "您已取消" + describe(a) + "医生的门诊预约，就诊人：" + a.visitName + "。");
			return ok("已取消预约", appointModel(a));
		}
		return ok("修改成功", appointModel(a));
	}

	// ---- home page cards ----

	private List<String> cardsOf(User u) {
		// Returns the user's own list when there is one, so callers copy it before changing it.
		return u.cards != null ? u.cards : new ArrayList<>(cardCatalog.keySet());
	}

	private JsonObject cardModel(String cardId) {
		// A deep copy, so changes to the reply never reach the catalogue.
		return cardCatalog.get(cardId).deepCopy();
	}

	private Reply getCardListOfUser(JsonObject b) {
		User u = optionalUser(b);
		JsonArray list = new JsonArray();
		// Without a logged-in user the whole catalogue is listed.
		for (String id : u == null ? new ArrayList<>(cardCatalog.keySet()) : cardsOf(u)) {
			list.add(cardModel(id));
		}
		return ok(OK_READ, list);
	}

	private Reply getCardList(JsonObject b) {
		return ok(OK_READ, chosenAndRest(cardsOf(needUser(b)), cardCatalog.keySet(), this::cardModel, "inUserCard",
				"notInUserCard"));
	}

	private Reply upCardOfUser(JsonObject b) {
		User u = needUser(b);
		String id = str(b, "cardId");
		if (id == null || !cardCatalog.containsKey(id)) {
			throw new Fail("卡片不存在");
		}
		List<String> mine = new ArrayList<>(cardsOf(u));
		if (mine.contains(id)) {
			throw new Fail("该卡片已添加");
		}
		// A newly added card goes to the front.
		mine.add(0, id);
		u.cards = mine;
		return ok("添加成功", null);
	}

	private Reply delCardOfUser(JsonObject b) {
		User u = needUser(b);
		List<String> mine = new ArrayList<>(cardsOf(u));
		// A missing cardId is null and removes nothing, so it gets the not-added message.
		if (!mine.remove(str(b, "cardId"))) {
			throw new Fail("该卡片未添加");
		}
		u.cards = mine;
		return ok("删除成功", null);
	}

	/** Card "4": suspended clinics from today on, soonest first. */
	private JsonArray suspensionList() {
		LocalDate today = LocalDate.now();
		JsonArray list = new JsonArray();
		for (Suspension s : suspensions) {
			// Today's suspensions are included.
			if (!s.date.isBefore(today)) {
				JsonObject o = new JsonObject();
				o.addProperty("cardId", "4");
				o.addProperty("departName", s.departName);
				o.addProperty("doctorName", s.doctorName);
				o.addProperty("stopDate", s.date.format(DAY));
				list.add(o);
			}
		}
		return list;
	}

	/** The hospital card the logged-in user is bound to; fails as the card screens expect otherwise. */
	private HospitalCard boundCard(JsonObject b) {
		User u = optionalUser(b);
		if (u == null) {
			throw new Fail("请登录后查看");
		}
		for (HospitalCard c : hospitalCards) {
			// An unbound user has null card fields, which never equal a seeded card, so the bind
			// message follows.
			if (c.cardType.equals(u.cardType) && c.cardNo.equals(u.cardNo)) {
				return c;
			}
		}
		throw new Fail("请先绑定就诊卡");
	}

	/** A card's records of the bound hospital card, newest first, each carrying the card's id. */
	private List<JsonObject> records(HospitalCard c, String cardId) {
		JsonArray source;
		String dateKey;
		// "1" gives lab reports sorted by specDate and "2" check reports by veriedDate; any other
		// id gives visit records by visitDate.
		switch (cardId) {
		case "1":
			source = c.labReports;
			dateKey = "specDate";
			break;
		case "2":
			source = c.checkReports;
			dateKey = "veriedDate";
			break;
		default:
			source = c.visitRecords;
			dateKey = "visitDate";
			break;
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : source) {
			// Copied so the cardId can be added without changing the stored record.
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.addProperty("cardId", cardId);
			list.add(o);
		}
		// Dates are compared as text, in descending order. This matches time order only when all
		// dates use one fixed-width format such as yyyy-MM-dd.
		list.sort(Comparator.comparing((JsonObject o) -> o.get(dateKey).getAsString()).reversed());
		return list;
	}

	private Reply cardInfo(JsonObject b, boolean all) {
		String cardId = str(b, "cardId");
		if (cardId == null || !cardCatalog.containsKey(cardId)) {
			throw new Fail("卡片不存在");
		}
		// The suspension card needs neither a user nor a bound hospital card.
		if (cardId.equals("4")) {
			return ok(OK_READ, suspensionList());
		}
		List<JsonObject> list = records(boundCard(b), cardId);
		if (all) {
			JsonArray out = new JsonArray();
			list.forEach(out::add);
			return ok(OK_READ, out);
		}
		if (list.isEmpty()) {
			throw new Fail("暂无记录");
		}
		// The single view shows the newest record.
		return ok(OK_READ, list.get(0));
	}

	private Reply cardRecord(JsonObject b, String requestKey, String idKey, String cardId, String missing) {
		HospitalCard c = boundCard(b);
		String id = str(b, requestKey);
		for (JsonObject o : records(c, cardId)) {
			if (o.get(idKey).getAsString().equals(id)) {
				return ok(OK_READ, o);
			}
		}
		throw new Fail(missing);
	}

	// ---- helpers ----

	/** The user's chosen items, in their order, under one key, and the rest of the catalogue under the other. */
	private static <T> JsonObject chosenAndRest(List<T> chosen, Collection<T> catalogue, Function<T, JsonObject> model,
			String chosenKey, String restKey) {
		JsonArray in = new JsonArray();
		JsonArray out = new JsonArray();
		for (T item : chosen) {
			in.add(model.apply(item));
		}
		for (T item : catalogue) {
			// Uses equals. Departments do not define it, so both lists must hold the same objects,
			// which they do because both come from departById.
			if (!chosen.contains(item)) {
				out.add(model.apply(item));
			}
		}
		JsonObject data = new JsonObject();
		data.add(chosenKey, in);
		data.add(restKey, out);
		return data;
	}

	private static Reply ok(String info, JsonElement data) {
		return new Reply(true, info, data);
	}

	private static Reply fail(String info) {
		return new Reply(false, info, null);
	}

	private User needUser(JsonObject b) {
		Integer id = toInt(b.get("userid"));
		// A missing or non-numeric userid and an unknown one get different messages.
		if (id == null) {
			throw new Fail("请先登录");
		}
		User u = users.get(id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private Article article(int nid) {
		for (Article a : articles) {
			if (a.nid == nid) {
				return a;
			}
		}
		return null;
	}

	private String fullUrl(String path) {
		// Empty and null paths give "" rather than a bare host.
		return path == null || path.isEmpty() ? "" : base + path;
	}

	private static String periodName(String period) {
		Integer p = toInt(new JsonPrimitive(period));
		// A period that does not parse or is outside 1 to 3 gets an empty name.
		return p != null && p >= 1 && p <= 3 ? PERIOD_NAMES[p] : "";
	}

	private static LocalDate day(String s) {
		try {
			// Null becomes "", which fails to parse, so a missing date and a malformed one both
			// give the date-format message.
			return LocalDate.parse(s == null ? "" : s.trim(), DAY);
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式错误");
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		// Primitives come back as their text, so 5 gives "5". Objects and arrays come back as
		// their JSON text.
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static Integer toInt(JsonElement e) {
		if (e == null || !e.isJsonPrimitive()) {
			return null;
		}
		try {
			// A JSON number is read as a number. A string is trimmed and parsed, so " 12 " gives
			// 12. Text that does not parse, and booleans, give null instead of throwing.
			return e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : Integer.valueOf(e.getAsString().trim());
		} catch (RuntimeException ex) {
			return null;
		}
	}

	private static String contentTypeOf(String ext) {
		switch (ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "webp":
			return "image/webp";
		case "bmp":
			return "image/bmp";
		default:
			// Any other extension is served as generic binary data.
			return "application/octet-stream";
		}
	}

	private static String html(String s) {
		// The ampersand is replaced first, so the entities added after it are not escaped again:
		// "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
