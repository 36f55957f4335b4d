// Stand-in for the ObraTo app's backend: GraphQL at /graphql. Runs the query it is sent (graphql-java,
// schema backend.graphqls) against the in-memory state of BackendServer (Backend.kt). Not the real server.
package com.obrato.stubs.backend

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.execution.CoercedVariables
import graphql.language.StringValue
import graphql.language.Value
import graphql.schema.Coercing
import graphql.schema.CoercingParseLiteralException
import graphql.schema.CoercingParseValueException
import graphql.schema.CoercingSerializeException
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Answers each GraphQL request from the in-memory state of BackendServer, with the calling User
 * put into the request context by execute and read back by each data fetcher. The four Query
 * fetchers keep only what that user may see: alarms they gave feedback on or whose organization
 * they belong to, and appointments they created, take part in or whose organization they belong
 * to. They then build plain nested maps that graphql-java resolves field by field, with the
 * Timestamp scalar formatting and parsing instants through InstantAdapter. Lists are cut by
 * skipping offset entries and then taking limit. Each recurring appointment is expanded into one
 * entry per occurrence up to 366 days ahead. PublicUser maps carry _name, _surname and _email,
 * which only the displayName fetcher combines.
 */
class BackendGraphQL(private val b: BackendServer, sdl: String) {
    /** Timestamp: an ISO-8601 instant in UTC without fractions ("2025-05-01T08:00:00Z"), what Apollo's JavaInstantAdapter parses. */
    private val timestamp = GraphQLScalarType.newScalar().name("Timestamp").coercing(object : Coercing<Instant, String> {
        override fun serialize(v: Any, c: GraphQLContext, l: Locale): String =
            (v as? Instant)?.let { InstantAdapter.fmt(it) } ?: throw CoercingSerializeException("not an Instant: $v")
        override fun parseValue(v: Any, c: GraphQLContext, l: Locale): Instant =
            try { InstantAdapter.parse(v.toString()) } catch (e: Exception) { throw CoercingParseValueException("bad Timestamp: $v") }
        override fun parseLiteral(v: Value<*>, vars: CoercedVariables, c: GraphQLContext, l: Locale): Instant =
            (v as? StringValue)?.let { runCatching { InstantAdapter.parse(it.value) }.getOrNull() } ?: throw CoercingParseLiteralException("bad Timestamp literal")
    }).build()

    private val graphql: GraphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(sdl),
        RuntimeWiring.newRuntimeWiring().scalar(timestamp)
            .type("Query") { t ->
                t.dataFetcher("alarmsForUser") { e -> alarmsForUser(me(e), e.getArgument<String>("type")!!, e.getArgument("limit"), e.getArgument("offset")) }
                    .dataFetcher("alarm") { e -> alarm(me(e), e.getArgument<Int>("alarmID")!!, e.getArgument<Boolean?>("updateForUser") == true) }
                    .dataFetcher("appointmentsForUser") { e -> appointmentsForUser(me(e), e.getArgument<String>("type")!!, e.getArgument("limit"), e.getArgument("offset")) }
                    .dataFetcher("appointment") { e -> appointment(me(e), e.getArgument<Int>("appointmentID")!!, e.getArgument<String?>("timestamp")) }
            }
            .type("PublicUser") { t ->
                t.dataFetcher("displayName") { e ->
                    val s = e.getSource<Map<String, Any?>>()!!
                    val name = s["_name"] as String; val surname = s["_surname"] as String
                    (if (e.getArgument<Boolean?>("orderBySurname") == true) listOf(surname, name).filter { it.isNotBlank() }.joinToString(", ")
                    else "$name $surname".trim()).ifBlank { s["_email"] as String }
                }
            }
            .build())).build()

    fun execute(user: User, query: String, operationName: String?, variables: Map<String, Any?>): Map<String, Any?> {
        val input = ExecutionInput.newExecutionInput().query(query).operationName(operationName).variables(variables)
            .graphQLContext(mapOf<Any, Any>("user" to user)).build()
        return graphql.execute(input).toSpecification()
    }

    private fun me(e: DataFetchingEnvironment): User = e.graphQlContext.get("user")

    private fun <T> page(all: List<T>, limit: Int?, offset: Int?): List<T> =
        all.drop((offset ?: 0).coerceAtLeast(0)).let { if (limit != null && limit >= 0) it.take(limit) else it }

    // ---------------------------------------------------------------- alarms
    private fun alarmsForUser(u: User, type: String, limit: Int?, offset: Int?): Map<String, Any?> {
        val all = b.st.alarms.filter { a ->
            if (type == "ALARMED") a.feedback.any { it.userID == u.id } else b.isMember(u, a.organizationID) || a.feedback.any { it.userID == u.id }
        }.sortedWith(compareByDescending<Alarm> { it.startDate }.thenByDescending { it.id })
        return mapOf("totalAlarms" to all.size, "alarms" to page(all, limit, offset).map { alarmView(it) })
    }

    private fun alarm(u: User, id: Int, updateForUser: Boolean): Map<String, Any?>? {
        val a = b.st.alarms.firstOrNull { it.id == id } ?: return null
        val own = a.feedback.firstOrNull { it.userID == u.id }
        if (own == null && !b.isMember(u, a.organizationID)) return null
        if (updateForUser && own != null && own.deliveredAt == null) own.deliveredAt = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        return alarmView(a)
    }

    private fun alarmView(a: Alarm): Map<String, Any?> {
        val e = b.st.events.firstOrNull { it.id == a.eventID } ?: Event(0, a.organizationID, "")
        val oc = a.optionalContent
        return mapOf(
            "id" to a.id, "message" to a.message, "startDate" to a.startDate, "endDate" to a.endDate,
            "event" to mapOf("name" to e.name, "abort" to e.abort?.let { mapOf("message" to it.message, "time" to it.time) },
                "severity" to b.severityOf(e)?.let { mapOf("name" to it.name, "level" to it.level, "color" to it.color, "icon" to it.icon) }),
            "organization" to orgView(a.organizationID),
            "feedback" to a.feedback.mapNotNull { f -> b.user(f.userID)?.let { mapOf("user" to publicUser(it), "unitID" to f.unitID, "labelID" to f.labelID,
                "feedback" to f.feedback, "state" to f.state, "responseTime" to f.responseTime) } },
            "optionalContent" to oc?.let { mapOf("address" to it.address, "latitude" to it.latitude, "longitude" to it.longitude, "fileKeyIDs" to it.fileKeyIDs, "fileKeyNames" to it.fileKeyNames) },
            "files" to a.fileIDs.mapNotNull { id -> b.st.files.firstOrNull { it.id == id } }.map {
                mapOf("id" to it.id, "bucketID" to it.bucketID, "name" to it.name, "bucketName" to it.bucketName, "fileKeyIDs" to it.fileKeyIDs) },
            "alarmResources" to mapOf(
                "scenarios" to a.resources.scenarios.mapNotNull { id -> b.st.scenarios.firstOrNull { it.id == id } }.map { s ->
                    mapOf("id" to s.id, "name" to s.name, "units" to s.unitIDs.mapNotNull { unitView(it) }) },
                "units" to a.resources.units.mapNotNull { unitView(it) },
                "labels" to a.resources.labels.mapNotNull { p -> labelView(p.labelID)?.let { mapOf("label" to it, "amount" to p.amount) } },
                "users" to a.resources.users.mapNotNull { b.user(it) }.map { publicUser(it) }),
        )
    }

    private fun unitView(id: Int): Map<String, Any?>? = b.st.units.firstOrNull { it.id == id }?.let { un ->
        mapOf("id" to un.id, "name" to un.name, "unitParts" to un.unitParts.mapNotNull { p -> labelView(p.labelID)?.let { mapOf("label" to it, "amount" to p.amount) } })
    }
    private fun labelView(id: Int): Map<String, Any?>? = b.st.labels.firstOrNull { it.id == id }?.let { mapOf("id" to it.id, "name" to it.name, "color" to it.color) }
    private fun orgView(id: Int): Map<String, Any?>? = b.org(id)?.let { o ->
        mapOf("id" to o.id, "name" to o.name, "shortName" to o.shortName, "avatarURL" to o.avatarURL.ifEmpty { null },
            "location" to mapOf("address" to o.location.address, "latitude" to o.location.latitude, "longitude" to o.location.longitude))
    }
    private fun publicUser(u: User): Map<String, Any?> =
        mapOf("id" to u.id, "avatarURL" to u.avatarURL.ifEmpty { null }, "_name" to u.name, "_surname" to u.surname, "_email" to u.email)

    // ---------------------------------------------------------------- appointments (one entry per occurrence)
    private fun visible(u: User, a: Appointment) = a.creatorID == u.id || b.effectiveParticipants(a).any { it.userID == u.id }

    private fun appointmentsForUser(u: User, type: String, limit: Int?, offset: Int?): Map<String, Any?> {
        val now = Instant.now()
        val horizon = now.plus(366, ChronoUnit.DAYS)
        val occ = b.st.appointments.filter { visible(u, it) }.flatMap { a -> b.occurrences(a, horizon).map { a to it } }
        val all = if (type == "COMPLETED") occ.filter { (a, s) -> s.plus(b.duration(a)).isBefore(now) }.sortedByDescending { it.second }
        else occ.filter { (a, s) -> !s.plus(b.duration(a)).isBefore(now) }.sortedBy { it.second }
        return mapOf("totalAppointments" to all.size, "appointments" to page(all, limit, offset).map { (a, s) -> appointmentView(a, s) })
    }

    /** timestamp picks the occurrence (its start); without it the next upcoming one, else the last one. */
    private fun appointment(u: User, id: Int, timestamp: String?): Map<String, Any?>? {
        val a = b.st.appointments.firstOrNull { it.id == id }?.takeIf { visible(u, it) || b.isMember(u, it.organizationID) } ?: return null
        val now = Instant.now()
        val start = if (timestamp != null) {
            val t = try { InstantAdapter.parse(timestamp) } catch (e: Exception) { return null }
            b.occurrences(a, t).lastOrNull()?.takeIf { it == t } ?: return null
        } else {
            val occ = b.occurrences(a, now.plus(366, ChronoUnit.DAYS))
            occ.firstOrNull { !it.plus(b.duration(a)).isBefore(now) } ?: occ.lastOrNull() ?: return null
        }
        return appointmentView(a, start)
    }

    private fun appointmentView(a: Appointment, start: Instant): Map<String, Any?> = mapOf(
        "id" to a.id, "organization" to orgView(a.organizationID), "name" to a.name, "description" to a.description,
        "creator" to b.user(a.creatorID)?.let { publicUser(it) }, "startDate" to start, "endDate" to start.plus(b.duration(a)),
        "participants" to b.participantsAt(a, start).map { p -> mapOf("user" to b.user(p.userID)?.let { publicUser(it) }, "feedback" to p.feedback, "feedbackMessage" to p.feedbackMessage) },
        "recurrence" to a.recurrence?.let { r ->
            mapOf("frequency" to r.frequency.uppercase(), "interval" to r.interval, "days" to r.days, "week" to r.week, "count" to r.count,
                "until" to r.until, "cancellations" to r.cancellations)
        },
    )
}
