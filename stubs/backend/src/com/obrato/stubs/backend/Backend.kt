// Stand-in for the ObraTo app's backend: the REST API under /api/v1 and GraphQL at /graphql,
// served on 127.0.0.1 from in-memory state seeded by backend-seed.json. Not the real server.
// Routes and state live here; the GraphQL wiring is in BackendGraphQL.kt, the SDL in backend.graphqls.
package com.obrato.stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// ---------------------------------------------------------------------------------------------
// State. Every class has defaults for every field, so Gson builds it from the seed through the
// no-argument constructor and keys missing from the seed keep their default.
// ---------------------------------------------------------------------------------------------
class Settings(
    var jwtTtlSeconds: Long = 900, var refreshTtlSeconds: Long = 30L * 24 * 3600, var jwtSecret: String = "",
    var googleTokenTtlSeconds: Long = 600,
    var chatDomain: String = "messaging.example", var conferenceDomain: String = "conference.messaging.example",
)
class Place(var address: String = "", var latitude: Double = 0.0, var longitude: Double = 0.0)
class ChatAccount(var username: String = "", var password: String = "")
class Planning(var startTime: Instant = Instant.EPOCH, var duration: Int = 0)
class User(
    var id: Int = 0, var email: String = "", var password: String = "", var name: String = "", var surname: String = "",
    var avatarURL: String = "", var editable: Boolean = true, var mfaCode: String? = null, var googleAuthCode: String? = null,
    var roleIDs: MutableList<Int> = mutableListOf(), var chat: ChatAccount? = null,
    /** organizationID -> preference; key 0 is the default that applies to every organization without its own entry. */
    var availability: MutableMap<Int, Boolean> = mutableMapOf(),
    var planning: Planning? = null, var mainDeviceID: Int? = null,
    @Transient var settledAt: Instant? = null,
)
class Location(var address: String = "", var latitude: Double = 0.0, var longitude: Double = 0.0)
class AlarmSettings(var hideGeolocation: Boolean = false, var hideFeedback: Boolean = false)
class Severity(var name: String = "", var level: Int = 0, var color: String = "#000000", var icon: String = "")
class Organization(
    var id: Int = 0, var name: String = "", var shortName: String = "", var state: String = "active", var avatarURL: String = "",
    var location: Location = Location(), var members: MutableList<Int> = mutableListOf(),
    var alarmSettings: AlarmSettings = AlarmSettings(), var severities: MutableList<Severity> = mutableListOf(),
)
class RoleAccess(var id: Int = 0, var endpoints: List<String> = listOf(), var methods: List<String> = listOf())
class Role(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var roleAccess: List<RoleAccess> = listOf(), var associatedOrganizationID: Int = 0)
class SmartConfig(var conjunctionType: String = "and", var labelIDs: List<Int> = listOf())
class Label(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var color: String = "#888888", var members: MutableList<Int> = mutableListOf(), var smartLabelConfiguration: SmartConfig? = null)
class UnitPart(var labelID: Int = 0, var amount: Int = 1)
class AlarmUnit(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var unitParts: List<UnitPart> = listOf())
class Scenario(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var unitIDs: List<Int> = listOf())
class TextTemplate(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var message: String = "")
class EventAbort(var message: String = "", var time: Instant = Instant.EPOCH)
class Event(var id: Int = 0, var organizationID: Int = 0, var name: String = "", var severityLevel: Int? = null, var abort: EventAbort? = null)
class StoredFile(
    var id: Int = 0, var organizationID: Int = 0, var bucketID: Int = 0, var bucketName: String = "", var name: String = "",
    var contentType: String = "application/octet-stream", var content: String = "", var fileKeyIDs: List<Int> = listOf(),
)
class Resources(var scenarios: List<Int> = listOf(), var units: List<Int> = listOf(), var labels: List<UnitPart> = listOf(), var users: List<Int> = listOf(), var allUsers: Boolean = false)
class OptionalContent(var address: String? = null, var latitude: Double? = null, var longitude: Double? = null, var fileKeyIDs: List<Int>? = null, var fileKeyNames: List<String>? = null)
class Feedback(
    var userID: Int = 0, var unitID: Int? = null, var labelID: Int? = null, var feedback: Boolean = false, var state: String = "WAITING",
    var responseTime: Instant? = null, var confirmToken: String = "", var deliveredAt: Instant? = null, var distance: Int? = null, var duration: Int? = null,
)
class Alarm(
    var id: Int = 0, var organizationID: Int = 0, var eventID: Int = 0, var creatorID: Int = 0, var message: String = "", var mode: String = "default",
    var startDate: Instant = Instant.EPOCH, var endDate: Instant? = null, var resources: Resources = Resources(),
    var optionalContent: OptionalContent? = null, var fileIDs: List<Int> = listOf(), var feedback: MutableList<Feedback> = mutableListOf(),
)
class Participant(var userID: Int = 0, var feedback: String = "WAITING", var feedbackMessage: String? = null)
/** An answer for one occurrence of a recurring appointment; it wins over the series answer. */
class OccurrenceAnswer(var userID: Int = 0, var startDate: Instant = Instant.EPOCH, var feedback: String = "WAITING", var feedbackMessage: String? = null)
class Recurrence(
    var frequency: String = "ONCE", var interval: Int = 1, var days: List<Int>? = null, var week: Int? = null, var count: Int? = null,
    var until: Instant? = null, var cancellations: MutableList<Instant> = mutableListOf(),
)
class Appointment(
    var id: Int = 0, var organizationID: Int = 0, var creatorID: Int = 0, var name: String = "", var description: String = "",
    var startDate: Instant = Instant.EPOCH, var endDate: Instant = Instant.EPOCH, var timezone: String = "UTC", var notificationDate: Instant? = null,
    var participants: MutableList<Participant> = mutableListOf(), var labelIDs: List<Int> = listOf(), var keepLabelParticipantsInSync: Boolean = false,
    var recurrence: Recurrence? = null, var answers: MutableList<OccurrenceAnswer> = mutableListOf(),
)
class GeofenceStatus(var status: String = "", var timestamp: String = "", var received: Instant = Instant.EPOCH)
class Geofence(
    var id: Int = 0, var organizationID: Int = 0, var name: String = "", var color: String = "#3388ff", var latitude: Double = 0.0,
    var longitude: Double = 0.0, var radius: Double = 100.0, var assignees: List<Int> = listOf(),
    @Transient var statuses: MutableMap<Int, GeofenceStatus> = mutableMapOf(),
)
class ChatRoom(var id: Int = 0, var organizationID: Int = 0, var type: String = "group", var name: String = "", var avatarURL: String = "", var assignedUsers: List<Int> = listOf())
class Device(var id: Int = 0, var name: String = "", var active: Boolean = true, var os: String = "", var ownerID: Int = 0, var pushToken: String = "", var pushTokenDevelopment: Boolean = false)
class ScheduledChange(var id: Int = 0, var userID: Int = 0, var changeTime: Instant = Instant.EPOCH, var changeStatus: String = "available")
class RecurringChange(var id: Int = 0, var userID: Int = 0, var organizationID: Int = 0, var active: Boolean = true, var changeDay: Int = 1, var changeTime: String = "08:00:00", var changeStatus: String = "available")
class Seed(
    var settings: Settings = Settings(), var places: MutableList<Place> = mutableListOf(), var users: MutableList<User> = mutableListOf(),
    var organizations: MutableList<Organization> = mutableListOf(), var roles: MutableList<Role> = mutableListOf(),
    var labels: MutableList<Label> = mutableListOf(), var units: MutableList<AlarmUnit> = mutableListOf(), var scenarios: MutableList<Scenario> = mutableListOf(),
    var textTemplates: MutableList<TextTemplate> = mutableListOf(), var events: MutableList<Event> = mutableListOf(), var files: MutableList<StoredFile> = mutableListOf(),
    var alarms: MutableList<Alarm> = mutableListOf(), var appointments: MutableList<Appointment> = mutableListOf(), var geofences: MutableList<Geofence> = mutableListOf(),
    var chatRooms: MutableList<ChatRoom> = mutableListOf(), var devices: MutableList<Device> = mutableListOf(),
    var scheduledAvailability: MutableList<ScheduledChange> = mutableListOf(), var recurringAvailability: MutableList<RecurringChange> = mutableListOf(),
)

/** A login: the refresh token in the cookie maps to it, and every JWT carries its id (sid). */
class Session(val id: String, val userID: Int, var refresh: String, var pending: String?, var refreshExpires: Instant, var ended: Boolean = false)
/** A push the real server would send through FCM: to which device, and the data map of the message. */
data class Push(val deviceID: Int, val userID: Int, val pushToken: String, val data: Map<String, String>)

class ApiError(val status: Int, override val message: String, val error: String = defaultError(status)) : RuntimeException(message) {
    companion object {
        fun defaultError(s: Int) = when (s) { 400 -> "Bad Request"; 401 -> "Unauthorized"; 403 -> "Forbidden"; 404 -> "Not Found"; 405 -> "Method Not Allowed"; 409 -> "Conflict"; else -> "Error" }
    }
}

/** Instants go out as yyyy-MM-dd'T'HH:mm:ssXXX in UTC ("...Z", what the app's Instant.parse reads); they come in as
 * any ISO form with an offset, or relative to the server's start as "now", "now+2d", "now-90m" (units s, m, h, d, w). */
class InstantAdapter(private val base: () -> Instant) : TypeAdapter<Instant>() {
    override fun write(out: JsonWriter, value: Instant?) { if (value == null) out.nullValue() else out.value(fmt(value)) }
    override fun read(r: JsonReader): Instant? = if (r.peek() == JsonToken.NULL) { r.nextNull(); null } else parse(r.nextString(), base())
    companion object {
        private val OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC)
        fun fmt(i: Instant): String = OUT.format(i)
        fun parse(s: String, now: Instant = Instant.now()): Instant {
            val t = s.trim()
            Regex("""now(?:([+-])(\d+)([smhdw]))?""").matchEntire(t)?.let { m ->
                if (m.groupValues[1].isEmpty()) return now.truncatedTo(ChronoUnit.SECONDS)
                val n = m.groupValues[2].toLong() * (if (m.groupValues[1] == "-") -1 else 1)
                val secs = n * when (m.groupValues[3]) { "s" -> 1L; "m" -> 60L; "h" -> 3600L; "d" -> 86400L; else -> 604800L }
                return now.truncatedTo(ChronoUnit.SECONDS).plusSeconds(secs)
            }
            return try { OffsetDateTime.parse(t).toInstant() } catch (e: Exception) { Instant.parse(t) }
        }
    }
}

// ---------------------------------------------------------------------------------------------
// The server
// ---------------------------------------------------------------------------------------------
class BackendServer(seedFile: File? = null, jwtTtlSeconds: Long? = null, schemaFile: File? = null) {
    val startedAt: Instant = Instant.now()
    private val seedGson = GsonBuilder().registerTypeAdapter(Instant::class.java, InstantAdapter { startedAt }).create()
    internal val gson: Gson = GsonBuilder().serializeNulls().registerTypeAdapter(Instant::class.java, InstantAdapter { Instant.now() }).create()
    val st: Seed = seedGson.fromJson(readResource(seedFile, "backend-seed.json"), Seed::class.java)
    private val jwtTtl: Long = jwtTtlSeconds ?: System.getenv("BACKEND_JWT_TTL_SECONDS")?.toLongOrNull() ?: st.settings.jwtTtlSeconds
    private val random = SecureRandom()
    private val secret: ByteArray = st.settings.jwtSecret.ifEmpty { token(32) }.toByteArray()
    private val sessions = mutableListOf<Session>()
    private val googleTokens = mutableMapOf<String, Pair<Int, Instant>>()
    private val lock = Any()
    /** Every push "sent", in order; tests read confirm tokens from here. onPush also sees each one as it is made. */
    val pushes = CopyOnWriteArrayList<Push>()
    @Volatile var onPush: ((Push) -> Unit)? = null
    private val graphql = BackendGraphQL(this, readResource(schemaFile ?: seedFile?.let { File(it.parentFile, "backend.graphqls") }?.takeIf { it.exists() }, "backend.graphqls"))
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        st.users.forEach { u -> u.availability.putIfAbsent(0, true); u.settledAt = startedAt }
        st.users.forEach { u -> if (u.mainDeviceID == null) u.mainDeviceID = st.devices.firstOrNull { it.ownerID == u.id }?.id }
        http.createContext("/") { ex -> handle(ex) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        // Started from a daemon thread so the dispatcher thread is a daemon too: a test JVM that never calls stop() still exits.
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
    }

    fun stop() = http.stop(0)

    // ------------------------------------------------------------------ HTTP plumbing
    internal class Req(val ex: HttpExchange, val method: String, val path: String, val p: List<String>, val q: Map<String, String>, val body: String) {
        var user: User? = null
        var session: Session? = null
        val u: User get() = user!!
        fun json(): JsonObject = try { JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject } catch (e: Exception) { throw ApiError(400, "body is not a JSON object") }
        fun form(): Map<String, String> = parseForm(body)
        fun qInt(name: String): Int = q[name]?.toIntOrNull() ?: throw ApiError(400, "query parameter $name (integer) required")
        fun cookie(name: String): String? = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim().split("=", limit = 2) }.firstOrNull { it.size == 2 && it[0] == name }?.get(1)
    }
    internal class Res(val status: Int, val body: ByteArray? = null, val type: String = "application/json; charset=utf-8", val headers: List<Pair<String, String>> = listOf())
    private class Route(val method: String, val regex: Regex, val auth: Boolean, val h: (Req) -> Res)
    private val routes = mutableListOf<Route>()
    private fun route(method: String, path: String, auth: Boolean = true, h: (Req) -> Res) {
        routes += Route(method, Regex(path.replace("{id}", "(\\d+)").replace("{s}", "([^/]+)")), auth, h)
    }

    private fun ok(o: Any?, status: Int = 200, headers: List<Pair<String, String>> = listOf()) = Res(status, gson.toJson(o).toByteArray(), headers = headers)
    private fun none(status: Int = 204, headers: List<Pair<String, String>> = listOf()) = Res(status, null, headers = headers)
    private fun errorRes(e: ApiError, headers: List<Pair<String, String>> = listOf()) =
        ok(linkedMapOf("success" to false, "message" to e.message, "error" to e.error), e.status, headers)

    private fun handle(ex: HttpExchange) {
        val res: Res = try {
            val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
            val query = parseForm(ex.requestURI.rawQuery ?: "")
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val method = ex.requestMethod.uppercase()
            val matching = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it.groupValues.drop(1) } }
            if (matching.isEmpty()) throw ApiError(404, "no such endpoint: $path")
            val (r, params) = matching.firstOrNull { it.first.method == method } ?: throw ApiError(405, "method $method not allowed on $path")
            val req = Req(ex, method, path, params, query, body)
            synchronized(lock) {
                if (r.auth) authenticate(req)
                r.h(req)
            }
        } catch (e: ApiError) {
            errorRes(e, if (e.status == 401 && e.error == "Unauthorized") listOf("WWW-Authenticate" to "Bearer error=\"invalid_token\"") else listOf())
        } catch (e: Exception) {
            e.printStackTrace()
            errorRes(ApiError(500, e.toString(), "Internal Server Error"))
        }
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        val bytes = res.body
        if (bytes == null || ex.requestMethod.equals("HEAD", true) || res.status == 204) {
            ex.sendResponseHeaders(res.status, -1)
        } else {
            ex.responseHeaders.set("Content-Type", res.type)
            ex.sendResponseHeaders(res.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    // ------------------------------------------------------------------ JWT, sessions, cookies
    private fun token(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun hmac(s: String) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(s.toByteArray())

    private fun issueJwt(s: Session): String {
        val now = Instant.now().epochSecond
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = linkedMapOf("sub" to s.userID.toString(), "uid" to s.userID, "sid" to s.id, "iat" to now, "exp" to now + jwtTtl, "jti" to token(8))
        val body = b64(gson.toJson(claims).toByteArray())
        return "$head.$body.${b64(hmac("$head.$body"))}"
    }

    private fun authenticate(r: Req) {
        val h = r.ex.requestHeaders.getFirst("Authorization") ?: throw ApiError(401, "missing Authorization: Bearer header")
        if (!h.startsWith("Bearer ", true)) throw ApiError(401, "Authorization header is not a Bearer token")
        val (user, session) = verifyJwt(h.substring(7).trim())
        r.user = user; r.session = session
        settle(user)
    }

    private fun verifyJwt(jwt: String): Pair<User, Session> {
        val parts = jwt.split(".")
        if (parts.size != 3) throw ApiError(401, "malformed token")
        if (!MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray())) throw ApiError(401, "bad token signature")
        val claims = try { JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject } catch (e: Exception) { throw ApiError(401, "malformed token") }
        if (Instant.now().epochSecond >= claims["exp"].asLong) throw ApiError(401, "token expired")
        val session = sessions.firstOrNull { it.id == claims["sid"].asString && !it.ended } ?: throw ApiError(401, "session ended")
        val user = st.users.firstOrNull { it.id == session.userID } ?: throw ApiError(401, "unknown user")
        return user to session
    }

    private fun refreshCookie(value: String, maxAge: Long) =
        "Set-Cookie" to "refresh_token=$value; Path=/api/v1/auth; Max-Age=$maxAge; HttpOnly; SameSite=Strict"

    // ------------------------------------------------------------------ domain helpers
    internal fun user(id: Int) = st.users.firstOrNull { it.id == id }
    internal fun org(id: Int) = st.organizations.firstOrNull { it.id == id }
    internal fun isMember(u: User, orgID: Int) = org(orgID)?.members?.contains(u.id) == true
    internal fun memberOrgs(u: User) = st.organizations.filter { u.id in it.members }
    private fun member(u: User, orgID: Int): Organization {
        val o = org(orgID) ?: throw ApiError(404, "organization $orgID not found")
        if (u.id !in o.members) throw ApiError(403, "not a member of organization $orgID")
        return o
    }
    private fun allowed(u: User, orgID: Int, endpoint: String, method: String) = st.roles.any { r ->
        r.id in u.roleIDs && r.associatedOrganizationID == orgID &&
            r.roleAccess.any { a -> a.endpoints.any { it.equals(endpoint, true) } && a.methods.any { it.equals(method, true) } }
    }
    private fun nextID(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    internal fun labelMembers(l: Label): Set<Int> {
        val orgMembers = org(l.organizationID)?.members?.toSet() ?: setOf()
        val smart = l.smartLabelConfiguration ?: return l.members.toSet() intersect orgMembers
        val sets = smart.labelIDs.mapNotNull { id -> st.labels.firstOrNull { it.id == id && it.smartLabelConfiguration == null }?.members?.toSet() }
        if (sets.isEmpty()) return setOf()
        val all = if (smart.conjunctionType.equals("or", true)) sets.reduce { a, b -> a union b } else sets.reduce { a, b -> a intersect b }
        return all intersect orgMembers
    }

    /** Availability of a user for one organization: its own entry, else the default (key 0). */
    internal fun available(u: User, orgID: Int) = u.availability[orgID] ?: u.availability[0] ?: true

    /** Applies everything that fell due since the last look: end of a planning, scheduled and recurring changes. */
    internal fun settle(u: User, now: Instant = Instant.now()) {
        val from = u.settledAt ?: now
        val due = mutableListOf<Triple<Instant, Int, Boolean>>()
        u.planning?.let { p ->
            val end = p.startTime.plus(p.duration.toLong(), ChronoUnit.MINUTES)
            if (!end.isAfter(now)) { due += Triple(end, 0, true); u.planning = null }
        }
        st.scheduledAvailability.filter { it.userID == u.id && !it.changeTime.isAfter(now) }.forEach {
            due += Triple(it.changeTime, 0, it.changeStatus == "available"); st.scheduledAvailability.remove(it)
        }
        st.recurringAvailability.filter { it.userID == u.id && it.active }.forEach { rc ->
            var t = nextRecurring(rc, from)
            var n = 0
            while (!t.isAfter(now) && n++ < 1000) { due += Triple(t, rc.organizationID, rc.changeStatus == "available"); t = t.plus(7, ChronoUnit.DAYS) }
        }
        due.sortedBy { it.first }.forEach { (_, orgID, status) -> u.availability[orgID] = status }
        u.settledAt = now
    }

    /** First time after `after` at which a weekly recurring change (UTC day and time) fires. */
    private fun nextRecurring(rc: RecurringChange, after: Instant): Instant {
        val time = LocalTime.parse(rc.changeTime, DateTimeFormatter.ofPattern("H:mm[:ss]"))
        val base = after.atZone(ZoneOffset.UTC)
        var t = base.with(TemporalAdjusters.nextOrSame(dow(rc.changeDay))).with(time).withNano(0)
        if (!t.toInstant().isAfter(after)) t = t.plusWeeks(1)
        return t.toInstant()
    }

    private fun dow(weekday: Int): DayOfWeek = if (weekday == 0) DayOfWeek.SUNDAY else DayOfWeek.of(weekday.coerceIn(1, 6))

    internal fun effectiveParticipants(a: Appointment): List<Participant> {
        val explicit = a.participants.toList()
        if (!a.keepLabelParticipantsInSync) return explicit
        val fromLabels = a.labelIDs.mapNotNull { id -> st.labels.firstOrNull { it.id == id } }.flatMap { labelMembers(it) }.toSortedSet()
        return explicit + fromLabels.filter { id -> explicit.none { it.userID == id } }.map { Participant(it) }
    }

    /** Participants of one occurrence: a per-occurrence answer wins over the series answer. */
    internal fun participantsAt(a: Appointment, start: Instant) = effectiveParticipants(a).map { p ->
        a.answers.firstOrNull { it.userID == p.userID && it.startDate == start }?.let { Participant(p.userID, it.feedback, it.feedbackMessage) } ?: p
    }

    /** Start instants of an appointment's occurrences up to `until` (ascending), recurrence expanded in its timezone. */
    internal fun occurrences(a: Appointment, until: Instant, max: Int = 2000): List<Instant> {
        val r = a.recurrence
        val freq = r?.frequency?.uppercase() ?: "ONCE"
        if (r == null || freq !in setOf("DAILY", "WEEKLY", "MONTHLY", "YEARLY")) return if (a.startDate.isAfter(until)) listOf() else listOf(a.startDate)
        val zone = try { ZoneId.of(a.timezone) } catch (e: Exception) { ZoneOffset.UTC }
        val start: ZonedDateTime = a.startDate.atZone(zone)
        val iv = r.interval.coerceAtLeast(1).toLong()
        val days = r.days.orEmpty()
        val dows = days.map { dow(it) }.ifEmpty { listOf(start.dayOfWeek) }.distinct().sortedBy { it.value }
        val week = r.week
        val out = mutableListOf<Instant>()
        var generated = 0
        var k = 0L
        loop@ while (k < 5000) {
            val cands = when (freq) {
                "DAILY" -> listOf(start.plusDays(k * iv))
                "WEEKLY" -> start.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(k * iv).let { b -> dows.map { b.with(TemporalAdjusters.nextOrSame(it)) } }
                "MONTHLY" -> start.plusMonths(k * iv).let { b -> listOf(if (week != null && days.isNotEmpty()) b.with(TemporalAdjusters.dayOfWeekInMonth(week, dows[0])) else b) }
                else -> listOf(start.plusYears(k * iv))
            }
            for (c in cands) {
                if (c.isBefore(start)) continue
                val i = c.toInstant()
                if (r.until?.let { i.isAfter(it) } == true || i.isAfter(until)) break@loop
                generated++
                if (r.count?.let { generated > it } == true) break@loop
                if (r.cancellations.none { it == i }) out += i
                if (out.size >= max) break@loop
            }
            k++
        }
        return out
    }

    internal fun duration(a: Appointment): Duration = Duration.between(a.startDate, a.endDate)

    private fun push(u: User, data: Map<String, String>, exceptDevice: Int? = null) {
        st.devices.filter { it.ownerID == u.id && it.active && it.pushToken.isNotEmpty() && it.id != exceptDevice }.forEach { d ->
            val p = Push(d.id, u.id, d.pushToken, data)
            pushes += p
            onPush?.invoke(p)
        }
    }

    // ------------------------------------------------------------------ JSON shapes the app reads
    private fun userJson(u: User, token: String = "", orgID: Int = 0) = linkedMapOf(
        "id" to u.id, "email" to u.email, "name" to u.name, "surname" to u.surname, "avatarURL" to u.avatarURL, "token" to token,
        "editable" to u.editable, "chatToken" to "", "availablePreference" to (u.availability[0] ?: true),
        "availableStatus" to if (available(u, orgID)) 1 else 0,
    )
    private fun deviceJson(d: Device) = linkedMapOf(
        "id" to d.id, "name" to d.name, "active" to d.active, "os" to d.os, "ownerID" to d.ownerID, "pushToken" to d.pushToken,
        "pushTokenDevelopment" to d.pushTokenDevelopment, "isMainDevice" to (user(d.ownerID)?.mainDeviceID == d.id),
    )
    private fun orgJson(o: Organization) = linkedMapOf("id" to o.id, "name" to o.name, "state" to o.state, "avatarURL" to o.avatarURL,
        "location" to linkedMapOf("address" to o.location.address, "latitude" to o.location.latitude, "longitude" to o.location.longitude))
    private fun labelJson(l: Label) = linkedMapOf("id" to l.id, "organizationID" to l.organizationID, "name" to l.name, "color" to l.color,
        "smartLabelConfiguration" to l.smartLabelConfiguration?.let { linkedMapOf("conjunctionType" to it.conjunctionType, "labelIDs" to it.labelIDs) })
    private fun unitJson(un: AlarmUnit) = linkedMapOf("id" to un.id, "name" to un.name, "unitParts" to un.unitParts.mapNotNull { p ->
        st.labels.firstOrNull { it.id == p.labelID }?.let { linkedMapOf("label" to labelJson(it), "amount" to p.amount) } })
    private fun severityJson(orgID: Int, s: Severity) = linkedMapOf("organizationID" to orgID, "name" to s.name, "level" to s.level, "color" to s.color, "icon" to s.icon)
    internal fun severityOf(e: Event) = e.severityLevel?.let { lvl -> org(e.organizationID)?.severities?.firstOrNull { it.level == lvl } }
    private fun eventJson(e: Event) = linkedMapOf("id" to e.id, "name" to e.name,
        "abort" to e.abort?.let { linkedMapOf("message" to it.message, "time" to it.time) }, "severity" to severityOf(e)?.let { severityJson(e.organizationID, it) })
    private fun recurringJson(c: RecurringChange) = linkedMapOf("id" to c.id, "userID" to c.userID, "organizationID" to c.organizationID, "active" to c.active,
        "changeDay" to c.changeDay, "changeTime" to c.changeTime, "changeStatus" to c.changeStatus)
    private fun scheduledJson(c: ScheduledChange) = linkedMapOf("id" to c.id, "userID" to c.userID, "changeTime" to c.changeTime, "changeStatus" to c.changeStatus)
    private fun geofenceJson(g: Geofence) = linkedMapOf("id" to g.id, "organizationID" to g.organizationID, "name" to g.name, "color" to g.color,
        "latitude" to g.latitude, "longitude" to g.longitude, "radius" to g.radius, "assignees" to g.assignees)

    private fun <T> page(all: List<T>, r: Req): List<T> {
        val offset = (r.q["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = r.q["limit"]?.toIntOrNull() ?: 0
        val rest = all.drop(offset)
        return if (limit > 0) rest.take(limit) else rest   // limit 0 or absent: everything (the app asks geofences with 0, 0)
    }

    // ------------------------------------------------------------------ routes
    init {
        // --- auth and user
        route("POST", "/api/v1/auth/login", auth = false) { login(it) }
        route("POST", "/api/v1/auth/refresh", auth = false) { r ->
            val tok = r.cookie("refresh_token") ?: throw ApiError(401, "no refresh token", "invalid refresh token")
            val s = sessions.firstOrNull { !it.ended && (it.refresh == tok || it.pending == tok) } ?: throw ApiError(401, "unknown or revoked refresh token", "invalid refresh token")
            if (Instant.now().isAfter(s.refreshExpires)) { s.ended = true; throw ApiError(401, "refresh token expired", "invalid refresh token") }
            if (tok == s.pending) s.refresh = tok                      // the new token was used, so it was received: confirmed implicitly
            s.pending = token(32)                                      // rotate; the client confirms with HEAD .../refresh/confirm
            ok(linkedMapOf("token" to issueJwt(s)), headers = listOf(refreshCookie(s.pending!!, st.settings.refreshTtlSeconds)))
        }
        route("HEAD", "/api/v1/auth/refresh/confirm", auth = false) { r ->
            val tok = r.cookie("refresh_token") ?: throw ApiError(401, "no refresh token", "invalid refresh token")
            val s = sessions.firstOrNull { !it.ended && (it.pending == tok || (it.refresh == tok && it.pending == null)) } ?: throw ApiError(401, "not the current refresh token", "invalid refresh token")
            s.refresh = tok; s.pending = null; s.refreshExpires = Instant.now().plusSeconds(st.settings.refreshTtlSeconds)
            none()
        }
        route("POST", "/api/v1/auth/logout", auth = false) { r ->
            val bearer = r.ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
            val viaJwt = bearer?.let { runCatching { verifyJwt(it).second }.getOrNull() }
            val viaCookie = r.cookie("refresh_token")?.let { t -> sessions.firstOrNull { it.refresh == t || it.pending == t } }
            listOfNotNull(viaJwt, viaCookie).forEach { it.ended = true }
            none(headers = listOf(refreshCookie("", 0)))
        }
        route("GET", "/api/v1/user") { r -> ok(userJson(r.u)) }
        route("GET", "/api/v1/users") { r ->
            val o = member(r.u, r.qInt("organization"))
            ok(o.members.mapNotNull { user(it) }.onEach { settle(it) }.map { userJson(it, orgID = o.id) })
        }
        route("GET", "/api/v1/rbac/user") { r ->
            ok(linkedMapOf("userID" to r.u.id, "roles" to st.roles.filter { it.id in r.u.roleIDs }.map { ro ->
                linkedMapOf("id" to ro.id, "organizationID" to ro.organizationID, "name" to ro.name, "associatedOrganizationID" to ro.associatedOrganizationID,
                    "role_access" to ro.roleAccess.map { linkedMapOf("id" to it.id, "endpoints" to it.endpoints, "methods" to it.methods) })
            }))
        }

        // --- devices
        route("POST", "/api/v1/app/device") { r ->
            val b = r.json()
            val owner = b.int("ownerID") ?: r.u.id
            if (owner != 0 && owner != r.u.id) throw ApiError(403, "ownerID is not the logged-in user")
            val token = b.str("pushToken").orEmpty()
            // The same push token again (a re-login on the same phone) updates that device instead of adding one.
            val d = st.devices.firstOrNull { it.ownerID == r.u.id && token.isNotEmpty() && it.pushToken == token }
                ?: Device(id = nextID(st.devices.map { it.id }), ownerID = r.u.id).also { st.devices += it }
            d.name = b.str("name") ?: d.name; d.os = b.str("os") ?: d.os; d.active = b.bool("active") ?: true
            d.pushToken = token; d.pushTokenDevelopment = b.bool("pushTokenDevelopment") ?: false
            if (r.u.mainDeviceID == null || st.devices.none { it.id == r.u.mainDeviceID }) r.u.mainDeviceID = d.id
            ok(deviceJson(d), 201)
        }
        route("GET", "/api/v1/app/device/{id}") { r -> ok(deviceJson(ownDevice(r))) }
        route("PUT", "/api/v1/app/device/{id}") { r ->
            val d = ownDevice(r); val b = r.json()
            d.name = b.str("name") ?: d.name; d.os = b.str("os") ?: d.os; d.active = b.bool("active") ?: d.active
            d.pushToken = b.str("pushToken") ?: d.pushToken; d.pushTokenDevelopment = b.bool("pushTokenDevelopment") ?: d.pushTokenDevelopment
            ok(deviceJson(d))
        }
        route("DELETE", "/api/v1/app/device/{id}") { r ->
            val d = ownDevice(r)
            st.devices.remove(d)
            if (r.u.mainDeviceID == d.id) r.u.mainDeviceID = null
            none()
        }
        route("PUT", "/api/v1/app/device/{id}/main") { r ->
            val d = ownDevice(r)
            r.u.mainDeviceID = d.id
            push(r.u, mapOf("newMainDevice" to d.id.toString()), exceptDevice = d.id)
            none()
        }
        route("GET", "/api/v1/app/devices/main") { r ->
            val d = st.devices.firstOrNull { it.id == r.u.mainDeviceID } ?: throw ApiError(404, "no main device")
            ok(deviceJson(d))
        }

        // --- organizations, labels, units, scenarios, templates, events, settings
        route("GET", "/api/v1/organizations") { _ -> ok(st.organizations.map { orgJson(it) }) }
        route("GET", "/api/v1/organizations/member") { r -> ok(memberOrgs(r.u).map { orgJson(it) }) }
        route("GET", "/api/v1/organization/{id}") { r -> ok(orgJson(member(r.u, r.p[0].toInt()))) }
        route("GET", "/api/v1/labels") { r ->
            val o = member(r.u, r.qInt("organization"))
            val inOrg = st.labels.filter { it.organizationID == o.id }
            if (r.q["type"] == null && r.q["all"] == null) return@route ok(inOrg.map { labelJson(it) })
            // type: "normal" = labels without smart configuration, "all" = both; all=false keeps the user's own labels only.
            val typed = if (r.q["type"].equals("all", true)) inOrg else inOrg.filter { it.smartLabelConfiguration == null }
            val list = if (r.q["all"].toBoolean()) typed else typed.filter { r.u.id in labelMembers(it) }
            ok(linkedMapOf("labels" to list.map { labelJson(it) }, "total" to list.size))
        }
        route("GET", "/api/v1/units") { r -> val o = member(r.u, r.qInt("organization")); ok(st.units.filter { it.organizationID == o.id }.map { unitJson(it) }) }
        route("GET", "/api/v1/scenarios") { r ->
            val o = member(r.u, r.qInt("organization"))
            ok(st.scenarios.filter { it.organizationID == o.id }.map { s ->
                linkedMapOf("id" to s.id, "name" to s.name, "units" to s.unitIDs.mapNotNull { id -> st.units.firstOrNull { it.id == id } }.map { unitJson(it) })
            })
        }
        route("GET", "/api/v1/alarms/templates") { r ->
            val o = member(r.u, r.qInt("organization_id"))
            ok(st.textTemplates.filter { it.organizationID == o.id }.map { linkedMapOf("id" to it.id, "organizationID" to it.organizationID, "name" to it.name, "message" to it.message) })
        }
        route("GET", "/api/v1/alarms/settings/{id}") { r ->
            val o = member(r.u, r.p[0].toInt())
            ok(linkedMapOf("hideGeolocation" to o.alarmSettings.hideGeolocation, "hideFeedback" to o.alarmSettings.hideFeedback))
        }
        route("GET", "/api/v1/events/open") { r -> val o = member(r.u, r.qInt("organization")); ok(st.events.filter { it.organizationID == o.id && it.abort == null }.map { eventJson(it) }) }
        route("GET", "/api/v1/event/{id}") { r ->
            val e = st.events.firstOrNull { it.id == r.p[0].toInt() } ?: throw ApiError(404, "event not found")
            member(r.u, e.organizationID); ok(eventJson(e))
        }
        route("GET", "/api/v1/events/severities") { r -> val o = member(r.u, r.qInt("organizationID")); ok(o.severities.map { severityJson(o.id, it) }) }

        // --- alarms: create, answer in the app, answer and receipt by push token
        route("POST", "/api/v1/alarm") { r -> createAlarm(r) }
        route("POST", "/api/v1/app/feedback") { r ->
            val b = r.json()
            val a = st.alarms.firstOrNull { it.id == b.int("alarmID") } ?: throw ApiError(404, "alarm not found")
            member(r.u, a.organizationID)
            val deviceID = b.int("deviceID") ?: 0
            if (deviceID != 0 && st.devices.none { it.id == deviceID && it.ownerID == r.u.id }) throw ApiError(400, "device $deviceID is not yours")
            val response = b.bool("response") ?: throw ApiError(400, "response (boolean) required")
            val f = a.feedback.firstOrNull { it.userID == r.u.id } ?: Feedback(userID = r.u.id, confirmToken = token(16)).also { a.feedback += it }
            answer(a, f, response, b.obj("answerData"))
            none()
        }
        route("POST", "/api/v1/app/push/answered/{s}/{s}", auth = false) { r ->
            val (a, f) = byConfirmToken(r.p[0])
            val response = when (r.p[1].lowercase()) { "yes", "true", "1", "accept" -> true; "no", "false", "0", "reject" -> false; else -> throw ApiError(400, "answer must be yes or no") }
            answer(a, f, response, r.json())
            none()
        }
        route("POST", "/api/v1/app/push/delivered/{s}", auth = false) { r ->
            val (_, f) = byConfirmToken(r.p[0])
            if (f.deliveredAt == null) f.deliveredAt = Instant.now()
            none()
        }
        route("GET", "/api/v1/storage/buckets/{id}/files/{id}/download") { r ->
            val f = st.files.firstOrNull { it.id == r.p[1].toInt() && it.bucketID == r.p[0].toInt() } ?: throw ApiError(404, "file not found")
            member(r.u, f.organizationID)
            Res(200, f.content.toByteArray(), f.contentType, listOf("Content-Disposition" to "attachment; filename=\"${f.name}\""))
        }

        // --- appointments
        route("POST", "/api/v1/appointment") { r -> createAppointment(r) }
        route("PUT", "/api/v1/appointment/{id}/feedback") { r ->
            val a = st.appointments.firstOrNull { it.id == r.p[0].toInt() } ?: throw ApiError(404, "appointment not found")
            val b = r.json()
            b.int("userID")?.let { if (it != 0 && it != r.u.id) throw ApiError(403, "cannot answer for another user") }
            if (effectiveParticipants(a).none { it.userID == r.u.id }) throw ApiError(403, "not a participant of this appointment")
            val fb = when (b.int("feedback")) { 0 -> "WAITING"; 1 -> "ACCEPTED"; 2 -> "DECLINED"; else -> throw ApiError(400, "feedback must be 0, 1 or 2") }
            val msg = b.str("feedbackMessage")
            val at = b.str("startDate")?.let { parseTime(it, "startDate") }
            if (at != null) {
                if (at !in occurrences(a, at)) throw ApiError(400, "startDate is not an occurrence of this appointment")
                a.answers.removeIf { it.userID == r.u.id && it.startDate == at }
                a.answers += OccurrenceAnswer(r.u.id, at, fb, msg)
            } else {
                val p = a.participants.firstOrNull { it.userID == r.u.id } ?: Participant(r.u.id).also { a.participants += it }
                p.feedback = fb; p.feedbackMessage = msg
                a.answers.removeIf { it.userID == r.u.id }   // a series answer replaces the single-occurrence ones
            }
            none()
        }

        // --- availability
        route("GET", "/api/v1/user/availability") { r ->
            ok(r.u.availability.entries.sortedBy { it.key }.map { linkedMapOf("organizationID" to it.key, "preference" to it.value) })
        }
        route("PUT", "/api/v1/user/availability") { r ->
            val b = r.json()
            val orgID = b.int("organizationID") ?: throw ApiError(400, "organizationID required")
            if (orgID != 0) member(r.u, orgID)
            // "preference" is the app's Gson name; "availability"/"available" are accepted too (the UI uses those names).
            val pref = b.bool("preference") ?: b.bool("availability") ?: b.bool("available") ?: throw ApiError(400, "preference (boolean) required")
            r.u.availability[orgID] = pref
            if (orgID == 0 && pref) r.u.planning = null
            none()
        }
        route("DELETE", "/api/v1/user/availability") { r ->
            val orgID = r.qInt("organization_id")
            if (orgID == 0) throw ApiError(400, "the default availability cannot be removed")
            member(r.u, orgID)
            r.u.availability.remove(orgID) ?: throw ApiError(404, "no availability set for organization $orgID")
            none()
        }
        route("GET", "/api/v1/users/availability") { r ->
            val p = r.u.planning ?: throw ApiError(404, "no availability planned")
            ok(linkedMapOf("user_id" to r.u.id, "duration" to p.duration, "start_time" to p.startTime))
        }
        route("POST", "/api/v1/users/availability") { r ->
            // Unavailable from now for `duration` minutes, then available again; 0 or less ends a planning now.
            val minutes = r.json().int("duration") ?: throw ApiError(400, "duration (minutes) required")
            if (minutes <= 0) { if (r.u.planning != null) { r.u.planning = null; r.u.availability[0] = true } }
            else { r.u.planning = Planning(Instant.now().truncatedTo(ChronoUnit.SECONDS), minutes); r.u.availability[0] = false }
            none()
        }
        route("GET", "/api/v1/users/scheduled-availability") { r ->
            val all = st.scheduledAvailability.filter { it.userID == r.u.id }.sortedBy { it.changeTime }
            ok(linkedMapOf("entries" to page(all, r).map { scheduledJson(it) }, "total" to all.size))
        }
        route("POST", "/api/v1/users/scheduled-availability") { r ->
            val b = r.json()
            b.int("userID")?.let { if (it != 0 && it != r.u.id) throw ApiError(403, "cannot plan for another user") }
            val t = parseTime(b.str("changeTime") ?: throw ApiError(400, "changeTime required"), "changeTime")
            if (!t.isAfter(Instant.now())) throw ApiError(400, "changeTime lies in the past")
            val c = ScheduledChange(nextID(st.scheduledAvailability.map { it.id }), r.u.id, t, status(b))
            st.scheduledAvailability += c
            ok(scheduledJson(c), 201)
        }
        route("DELETE", "/api/v1/users/scheduled-availability/{id}") { r ->
            if (!st.scheduledAvailability.removeIf { it.id == r.p[0].toInt() && it.userID == r.u.id }) throw ApiError(404, "scheduled change not found")
            none()
        }
        route("GET", "/api/v1/users/recurring-availability") { r ->
            val orgID = r.qInt("organization")
            val all = st.recurringAvailability.filter { it.userID == r.u.id && it.organizationID == orgID }.sortedWith(compareBy({ (it.changeDay + 6) % 7 }, { it.changeTime }))
            ok(linkedMapOf("entries" to page(all, r).map { recurringJson(it) }, "total" to all.size))
        }
        route("POST", "/api/v1/users/recurring-availability") { r ->
            val b = r.json()
            b.int("userID")?.let { if (it != 0 && it != r.u.id) throw ApiError(403, "cannot plan for another user") }
            val orgID = b.int("organizationID") ?: 0
            if (orgID != 0) member(r.u, orgID)
            val day = b.int("changeDay") ?: throw ApiError(400, "changeDay (0 = Sunday .. 6) required")
            if (day !in 0..6) throw ApiError(400, "changeDay must be 0..6")
            val time = b.str("changeTime") ?: throw ApiError(400, "changeTime (HH:mm:ss, UTC) required")
            val parsed = try { LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm[:ss]")) } catch (e: Exception) { throw ApiError(400, "changeTime must be HH:mm:ss") }
            val c = RecurringChange(nextID(st.recurringAvailability.map { it.id }), r.u.id, orgID, b.bool("active") ?: true, day,
                parsed.format(DateTimeFormatter.ofPattern("HH:mm:ss")), status(b))
            st.recurringAvailability += c
            ok(recurringJson(c), 201)
        }
        route("DELETE", "/api/v1/users/recurring-availability/{id}") { r ->
            if (!st.recurringAvailability.removeIf { it.id == r.p[0].toInt() && it.userID == r.u.id }) throw ApiError(404, "recurring change not found")
            none()
        }

        // --- geofences
        route("GET", "/api/v1/geofences") { r ->
            val mine = st.geofences.filter { isMember(r.u, it.organizationID) && (r.q["all"].toBoolean() || r.u.id in it.assignees) }
            ok(linkedMapOf("geofences" to page(mine, r).map { geofenceJson(it) }, "total" to mine.size))
        }
        route("PUT", "/api/v1/geofences/{id}/status") { r ->
            val g = st.geofences.firstOrNull { it.id == r.p[0].toInt() } ?: throw ApiError(404, "geofence not found")
            member(r.u, g.organizationID)
            val b = r.json()
            val s = b.str("status")?.lowercase()?.takeIf { it == "entered" || it == "exited" } ?: throw ApiError(400, "status must be entered or exited")
            g.statuses[r.u.id] = GeofenceStatus(s, b.str("timestamp").orEmpty(), Instant.now())
            none()
        }

        // --- geo lookups, answered from the places in the seed and the organizations' locations
        route("GET", "/api/v1/geo/autocomplete") { r ->
            val input = r.q["input"].orEmpty().trim()
            if (input.isEmpty()) return@route ok(linkedMapOf("predictions" to listOf<Any>(), "status" to "INVALID_REQUEST"))
            val words = input.lowercase().split(Regex("\\s+"))
            // Autocomplete answers in the shape of Google's Places predictions, but it only
            // matches seeded places and organization addresses containing every typed word. Google
            // suggests from its own address data.
            val hits = places().filter { p -> words.all { p.address.lowercase().contains(it) } }
            ok(linkedMapOf("predictions" to hits.map { linkedMapOf("description" to it.address, "place_id" to "place-" + it.address.hashCode().toUInt()) },
                "status" to if (hits.isEmpty()) "ZERO_RESULTS" else "OK"))
        }
        route("GET", "/api/v1/geo/geoencode") { r ->
            val p = findPlace(r.q["address"].orEmpty())
            // The answer has the shape of a Google Geocoding result, but it is found only among
            // seeded places, by exact match and then by substring. The location carries latitude
            // and longitude next to Google's lat and lng.
            ok(linkedMapOf("results" to listOfNotNull(p?.let {
                linkedMapOf("formatted_address" to it.address, "geometry" to linkedMapOf("location" to
                    linkedMapOf("lat" to it.latitude, "lng" to it.longitude, "latitude" to it.latitude, "longitude" to it.longitude)))
            }), "status" to if (p == null) "ZERO_RESULTS" else "OK"))
        }
        route("GET", "/api/v1/geo/distance") { r ->
            val o = point(r.q["origin"].orEmpty()); val d = point(r.q["destination"].orEmpty())
            val element: Map<String, Any?> = if (o == null || d == null) linkedMapOf("status" to "NOT_FOUND") else {
                // The answer has the shape of a Google Distance Matrix element, but the figures
                // come from a straight line, not road routing. For example, 10 km in a straight
                // line becomes 12,500 m, which at 50 km/h is 900 s, shown as "12.5 km" and "15
                // mins". The traffic time is a fixed 1.2 times that: 1080 s, "18 mins".
                val meters = (haversine(o, d) * 1.25).roundToInt()           // road detour over the straight line
                val secs = (meters / (50_000.0 / 3600)).roundToInt()         // 50 km/h
                fun txt(v: Int, km: Boolean) = if (km) String.format(java.util.Locale.ROOT, "%.1f km", v / 1000.0) else "${(v + 59) / 60} mins"
                linkedMapOf("distance" to linkedMapOf("text" to txt(meters, true), "value" to meters), "duration" to linkedMapOf("text" to txt(secs, false), "value" to secs),
                    "duration_in_traffic" to linkedMapOf("text" to txt((secs * 1.2).roundToInt(), false), "value" to (secs * 1.2).roundToInt()), "status" to "OK")
            }
            ok(linkedMapOf("rows" to listOf(linkedMapOf("elements" to listOf(element))), "status" to "OK"))
        }

        // --- chat (XMPP accounts and rooms; the chat server is configured from the same seed)
        route("GET", "/api/v1/chat/credentials") { r ->
            val c = r.u.chat ?: throw ApiError(404, "no chat account")
            ok(linkedMapOf("username" to c.username, "password" to c.password))
        }
        route("GET", "/api/v1/chat/rooms") { r ->
            ok(st.chatRooms.filter { r.u.id in it.assignedUsers }.map {
                linkedMapOf("id" to it.id, "organizationID" to it.organizationID, "type" to it.type, "name" to it.name, "avatarURL" to it.avatarURL, "assignedUsers" to it.assignedUsers)
            })
        }

        // --- GraphQL
        route("POST", "/graphql") { r -> graphqlRes(r, r.json()) }
        route("GET", "/graphql") { r ->
            graphqlRes(r, JsonObject().apply {
                addProperty("query", r.q["query"]); addProperty("operationName", r.q["operationName"])
                r.q["variables"]?.let { add("variables", JsonParser.parseString(it)) }
            })
        }
    }

    private fun graphqlRes(r: Req, b: JsonObject): Res {
        val query = b.str("query") ?: throw ApiError(400, "query required")
        @Suppress("UNCHECKED_CAST")
        val vars = (b.get("variables")?.takeIf { it.isJsonObject }?.let { plain(it) } as Map<String, Any?>?) ?: mapOf()
        return ok(graphql.execute(r.u, query, b.str("operationName"), vars))
    }

    // ------------------------------------------------------------------ handlers with more logic
    private fun login(r: Req): Res {
        val f = r.form()
        f["google_auth_code"]?.let { code ->
            val u = st.users.firstOrNull { it.googleAuthCode != null && it.googleAuthCode == code } ?: throw ApiError(401, "unknown Google auth code", "Invalid Google auth code")
            val t = token(24)
            googleTokens[t] = u.id to Instant.now().plusSeconds(st.settings.googleTokenTtlSeconds)
            return ok(linkedMapOf("access_token" to t))
        }
        val u: User = f["google_access_token"]?.let { t ->
            val (id, exp) = googleTokens[t] ?: throw ApiError(401, "unknown Google access token", "Invalid Google token")
            if (Instant.now().isAfter(exp)) throw ApiError(401, "Google access token expired", "Invalid Google token")
            user(id)!!
        } ?: run {
            val email = f["email"]?.trim().orEmpty(); val password = f["password"].orEmpty()
            if (email.isEmpty() || password.isEmpty()) throw ApiError(400, "email and password required")
            st.users.firstOrNull { it.email.equals(email, true) && it.password == password } ?: throw ApiError(401, "wrong email or password", "Invalid credentials")
        }
        u.mfaCode?.let { code ->
            val mfa = f["mfa"].orEmpty().trim()
            if (mfa.isEmpty()) throw ApiError(401, "this account needs a one-time code", "MFA required")
            if (mfa != code) throw ApiError(401, "the one-time code is wrong", "Invalid MFA code")
        }
        val s = Session(token(12), u.id, token(32), null, Instant.now().plusSeconds(st.settings.refreshTtlSeconds))
        sessions += s
        settle(u)
        return ok(userJson(u, issueJwt(s)), headers = listOf(refreshCookie(s.refresh, st.settings.refreshTtlSeconds)))
    }

    private fun createAlarm(r: Req): Res {
        val b = r.json()
        val orgID = b.int("organizationID") ?: throw ApiError(400, "organizationID required")
        val o = member(r.u, orgID)
        if (!allowed(r.u, orgID, "alarm", "post")) throw ApiError(403, "not allowed to create alarms in ${o.name}")
        val message = b.str("message")?.trim().orEmpty().ifEmpty { throw ApiError(400, "message required") }
        val event = b.int("eventID")?.let { id -> st.events.firstOrNull { it.id == id && it.organizationID == orgID } ?: throw ApiError(400, "event $id not found") }
            ?: b.str("eventName")?.trim()?.takeIf { it.isNotEmpty() }?.let { n -> Event(nextID(st.events.map { it.id }), orgID, n).also { st.events += it } }
            ?: throw ApiError(400, "eventID or eventName required")
        val res = b.obj("alarmResources") ?: JsonObject()
        val resources = Resources(res.ints("scenarios"), res.ints("units"),
            res.arr("labels").map { it.asJsonObject }.map { UnitPart(it.int("labelID") ?: 0, it.int("amount") ?: 1) }, res.ints("users"), res.bool("allUsers") ?: false)
        val recipients = linkedMapOf<Int, Feedback>()
        fun add(userID: Int, unitID: Int? = null, labelID: Int? = null) { if (userID in o.members) recipients.getOrPut(userID) { Feedback(userID, unitID, labelID) } }
        fun addUnit(id: Int) {
            val un = st.units.firstOrNull { it.id == id && it.organizationID == orgID } ?: throw ApiError(400, "unit $id not found")
            un.unitParts.forEach { p -> st.labels.firstOrNull { it.id == p.labelID }?.let { l -> labelMembers(l).forEach { add(it, un.id, l.id) } } }
        }
        resources.users.forEach { if (it !in o.members) throw ApiError(400, "user $it is not in ${o.name}"); add(it) }
        resources.labels.forEach { p ->
            val l = st.labels.firstOrNull { it.id == p.labelID && it.organizationID == orgID } ?: throw ApiError(400, "label ${p.labelID} not found")
            labelMembers(l).forEach { add(it, labelID = l.id) }
        }
        resources.units.forEach { addUnit(it) }
        resources.scenarios.forEach { id -> (st.scenarios.firstOrNull { it.id == id && it.organizationID == orgID } ?: throw ApiError(400, "scenario $id not found")).unitIDs.forEach { addUnit(it) } }
        if (resources.allUsers) o.members.forEach { add(it) }
        if (recipients.isEmpty()) throw ApiError(400, "the alarm reaches nobody")
        val start = b.str("startTime")?.takeIf { it.isNotBlank() }?.let { parseTime(it, "startTime") } ?: Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val end = b.str("scheduledEndTime")?.takeIf { it.isNotBlank() }?.let { parseTime(it, "scheduledEndTime") }
        val oc = b.obj("optionalContent")?.let { OptionalContent(it.str("address"), it.dbl("latitude"), it.dbl("longitude")) }
        val a = Alarm(nextID(st.alarms.map { it.id }), orgID, event.id, r.u.id, message, b.str("mode") ?: "default", start, end, resources, oc)
        recipients.values.forEach { f ->
            f.confirmToken = token(16)
            f.state = if (user(f.userID)?.also { settle(it) }?.let { available(it, orgID) } == false) "UNAVAILABLE" else "WAITING"
            a.feedback += f
        }
        st.alarms += a
        a.feedback.filter { it.state == "WAITING" }.forEach { f ->
            val msg = gson.toJson(linkedMapOf("alarmID" to a.id, "organizationID" to orgID, "confirmToken" to f.confirmToken, "eventSeverityLevel" to event.severityLevel))
            push(user(f.userID)!!, mapOf("message" to msg))
        }
        return none(201)
    }

    private fun answer(a: Alarm, f: Feedback, response: Boolean, data: JsonObject?) {
        if (a.endDate?.isBefore(Instant.now()) == true) throw ApiError(409, "the alarm has ended")
        f.feedback = response; f.state = "RESPONDED"; f.responseTime = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        if (f.deliveredAt == null) f.deliveredAt = f.responseTime
        f.distance = data?.int("distance"); f.duration = data?.int("duration")
    }

    private fun byConfirmToken(t: String): Pair<Alarm, Feedback> {
        st.alarms.forEach { a -> a.feedback.firstOrNull { it.confirmToken == t && t.isNotEmpty() }?.let { return a to it } }
        throw ApiError(404, "unknown confirm token")
    }

    private fun createAppointment(r: Req): Res {
        val b = r.json()
        val orgID = b.int("organizationID") ?: throw ApiError(400, "organizationID required")
        val o = member(r.u, orgID)
        if (!allowed(r.u, orgID, "appointment", "post")) throw ApiError(403, "not allowed to create appointments in ${o.name}")
        val name = b.str("name")?.trim().orEmpty().ifEmpty { throw ApiError(400, "name required") }
        val start = parseTime(b.str("startDate") ?: throw ApiError(400, "startDate required"), "startDate")
        val end = parseTime(b.str("endDate") ?: throw ApiError(400, "endDate required"), "endDate")
        if (!end.isAfter(start)) throw ApiError(400, "endDate must be after startDate")
        val tz = b.str("timezone")?.takeIf { it.isNotBlank() } ?: "UTC"
        try { ZoneId.of(tz) } catch (e: Exception) { throw ApiError(400, "unknown timezone $tz") }
        val labelIDs = b.ints("labelIDs").onEach { id -> if (st.labels.none { it.id == id && it.organizationID == orgID }) throw ApiError(400, "label $id not found") }
        val sync = b.bool("keepLabelParticipantsInSync") ?: false
        val users = b.arr("participants").map { it.asJsonObject.int("userID") ?: 0 }.toMutableSet()
        users.forEach { if (it !in o.members) throw ApiError(400, "user $it is not in ${o.name}") }
        if (!sync) labelIDs.forEach { id -> users += labelMembers(st.labels.first { it.id == id }) }
        val rec = b.obj("recurrence")?.let { x ->
            val freq = x.str("frequency")?.uppercase() ?: throw ApiError(400, "recurrence.frequency required")
            if (freq !in setOf("DAILY", "WEEKLY", "MONTHLY", "YEARLY")) throw ApiError(400, "recurrence.frequency must be daily, weekly, monthly or yearly")
            Recurrence(freq, x.int("interval")?.takeIf { it > 0 } ?: throw ApiError(400, "recurrence.interval must be > 0"),
                x.get("days")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }, x.int("week"), x.int("count"), x.str("until")?.let { parseTime(it, "recurrence.until") })
        }
        val a = Appointment(nextID(st.appointments.map { it.id }), orgID, r.u.id, name, b.str("description").orEmpty(), start, end, tz,
            b.str("notificationDate")?.takeIf { it.isNotBlank() }?.let { parseTime(it, "notificationDate") },
            users.sorted().map { Participant(it) }.toMutableList(), labelIDs, sync, rec)
        st.appointments += a
        effectiveParticipants(a).forEach { p ->
            user(p.userID)?.let { push(it, mapOf("appointmentID" to a.id.toString(), "isUpdate" to "false", "isReminder" to "false", "timestamp" to InstantAdapter.fmt(a.startDate))) }
        }
        return none(201)
    }

    private fun ownDevice(r: Req): Device = st.devices.firstOrNull { it.id == r.p[0].toInt() && it.ownerID == r.u.id } ?: throw ApiError(404, "device not found")
    private fun status(b: JsonObject) = b.str("changeStatus")?.lowercase()?.takeIf { it == "available" || it == "unavailable" } ?: throw ApiError(400, "changeStatus must be available or unavailable")
    private fun parseTime(s: String, field: String): Instant = try { InstantAdapter.parse(s) } catch (e: Exception) { throw ApiError(400, "$field is not a timestamp with offset: $s") }
    private fun places() = st.places + st.organizations.map { Place(it.location.address, it.location.latitude, it.location.longitude) }
    private fun findPlace(q: String): Place? {
        val s = q.trim().lowercase(); if (s.isEmpty()) return null
        return places().firstOrNull { it.address.lowercase() == s } ?: places().firstOrNull { it.address.lowercase().contains(s) }
    }
    private fun point(s: String): Pair<Double, Double>? = s.split(",").takeIf { it.size == 2 }?.let { p ->
        val lat = p[0].trim().toDoubleOrNull(); val lng = p[1].trim().toDoubleOrNull()
        if (lat != null && lng != null) lat to lng else null
    } ?: findPlace(s)?.let { it.latitude to it.longitude }
    private fun haversine(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val dLat = Math.toRadians(b.first - a.first); val dLng = Math.toRadians(b.second - a.second)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(a.first)) * cos(Math.toRadians(b.first)) * sin(dLng / 2) * sin(dLng / 2)
        return 6_371_000 * 2 * atan2(sqrt(h), sqrt(1 - h))
    }

    companion object {
        internal fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.isNotEmpty() }.associate { kv ->
            val i = kv.indexOf('='); val dec = { x: String -> URLDecoder.decode(x, Charsets.UTF_8) }
            if (i < 0) dec(kv) to "" else dec(kv.substring(0, i)) to dec(kv.substring(i + 1))
        }
        /** JSON to plain Java values for graphql-java: integral numbers become Long/Int, others Double. */
        internal fun plain(e: JsonElement?): Any? = when {
            e == null || e.isJsonNull -> null
            e.isJsonObject -> e.asJsonObject.entrySet().associate { it.key to plain(it.value) }
            e.isJsonArray -> e.asJsonArray.map { plain(it) }
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            e.asJsonPrimitive.isNumber -> e.asBigDecimal.let { d -> if (d.stripTrailingZeros().scale() <= 0) d.toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it } else d.toDouble() }
            else -> e.asString
        }
        /** Reads the named file, else a classpath resource, else stubs/backend/<name> under the working directory. */
        internal fun readResource(file: File?, name: String): String =
            file?.readText() ?: BackendServer::class.java.getResource("/$name")?.readText()
                ?: BackendServer::class.java.getResource(name)?.readText()
                ?: listOf(File("stubs/backend/$name"), File(name)).firstOrNull { it.exists() }?.readText()
                ?: throw IllegalStateException("$name not found (pass a path, put it on the classpath or run from the repository root)")
    }
}

// JsonObject readers that treat a missing key and JSON null alike.
private fun JsonObject.el(n: String): JsonElement? = get(n)?.takeIf { !it.isJsonNull }
private fun JsonObject.int(n: String): Int? = el(n)?.let { try { it.asInt } catch (e: Exception) { throw ApiError(400, "$n must be an integer") } }
private fun JsonObject.dbl(n: String): Double? = el(n)?.let { try { it.asDouble } catch (e: Exception) { throw ApiError(400, "$n must be a number") } }
private fun JsonObject.str(n: String): String? = el(n)?.let { if (it.isJsonPrimitive) it.asString else throw ApiError(400, "$n must be a string") }
private fun JsonObject.bool(n: String): Boolean? = el(n)?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isBoolean) it.asBoolean else throw ApiError(400, "$n must be a boolean") }
private fun JsonObject.obj(n: String): JsonObject? = el(n)?.let { if (it.isJsonObject) it.asJsonObject else throw ApiError(400, "$n must be an object") }
private fun JsonObject.arr(n: String): JsonArray = el(n)?.let { if (it.isJsonArray) it.asJsonArray else throw ApiError(400, "$n must be an array") } ?: JsonArray()
private fun JsonObject.ints(n: String): List<Int> = arr(n).map { try { it.asInt } catch (e: Exception) { throw ApiError(400, "$n must hold integers") } }

/** Entry points: Backend.start() from a test JVM, or main() as its own process. */
object Backend {
    @Volatile var current: BackendServer? = null
        private set

    /** Starts the stand-in on 127.0.0.1 with a free port and returns its base URL (no trailing slash). */
    @JvmStatic @JvmOverloads
    fun start(seedFile: String? = null, jwtTtlSeconds: Long? = null): String {
        val s = BackendServer(seedFile?.let { File(it) }, jwtTtlSeconds)
        current = s
        return s.url
    }

    @JvmStatic fun stop() { current?.stop(); current = null }

    /** Args: [--seed=FILE] [--jwt-ttl=SECONDS] [--url-file=FILE | FILE]. Prints BACKEND_URL=... and each push as PUSH {json}. */
    @JvmStatic fun main(args: Array<String>) {
        val opt = args.filter { it.startsWith("--") }.associate { it.removePrefix("--").substringBefore("=") to it.substringAfter("=", "") }
        val urlFile = opt["url-file"] ?: args.firstOrNull { !it.startsWith("--") }
        val s = BackendServer((opt["seed"] ?: System.getenv("BACKEND_SEED"))?.let { File(it) }, opt["jwt-ttl"]?.toLongOrNull())
        current = s
        s.onPush = { p -> println("PUSH " + s.gson.toJson(p)); System.out.flush() }
        println("BACKEND_URL=${s.url}")
        System.out.flush()
        urlFile?.let { File(it).apply { parentFile?.mkdirs() }.writeText(s.url + "\n") }
        Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
        Thread.currentThread().join()
    }
}
