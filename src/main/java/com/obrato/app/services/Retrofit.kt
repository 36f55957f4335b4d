package com.obrato.app.services

import android.content.Context
import android.view.View
import android.widget.Toast
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.api.MemoryCacheFactory
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.cache.normalized.normalizedCache
import com.apollographql.apollo3.cache.normalized.sql.SqlNormalizedCacheFactory
import com.apollographql.apollo3.network.okHttpClient
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.obrato.app.R
import java.io.Reader
import java.lang.reflect.Type
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared monitor so concurrent token refreshes from the REST and GraphQL clients can be
 * serialized.
 */
private val jwtRefreshLock = Any()

fun getJwtRefreshLock(): Any {
    return jwtRefreshLock
}

/**
 * Creates a Retrofit instance for the group alarm REST API.
 */
fun getRetrofit(context: Context): Retrofit {
    val logging = HttpLoggingInterceptor()
    logging.level = HttpLoggingInterceptor.Level.BASIC
    // Instants are written as offset time in the device zone and read as ISO-8601 offset time,
    // which takes a numeric offset or Z.
    val gson = GsonBuilder()
        .registerTypeAdapter(Instant::class.java, JsonSerializer<Instant> { src, _, _ ->
            JsonPrimitive(DateTimeFormatter
                .ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(src))
        })
        .registerTypeAdapter(Instant::class.java, JsonDeserializer<Instant> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(json.asString, Instant::from) })
        .registerTypeAdapter(Weekday::class.java, WeekdayTypeAdapter())
        .create()
    // The authenticator re-runs a request after a 401; the cookie jar is stored in shared
    // preferences, so cookies survive restarts and are shared by every client built here.
    return Retrofit.Builder()
        .baseUrl(URLService(context).getBaseURL())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(OkHttpClient.Builder()
            .authenticator(JWTRefreshTokenAuthenticator(context))
            .addInterceptor(JWTInterceptor(context))
            .addInterceptor(UserAgentInterceptor(context))
            .addInterceptor(logging)
            .cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context)))
            .build())
        .build()
}

/**
 * Creates a Retrofit instance for the group alarm REST API with no JWT authentication.
 */
fun getRetrofitForJWTRefresh(context: Context): Retrofit {
    val logging = HttpLoggingInterceptor()
    logging.level = HttpLoggingInterceptor.Level.BASIC
    // Carries no authenticator or JWT interceptor, so a refresh call cannot trigger another
    // refresh and loop.
    return Retrofit.Builder()
        .baseUrl(URLService(context).getBaseURL())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .client(OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(context))
            .addInterceptor(logging)
            .cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context)))
            .build())
        .build()
}

/**
 * Creates an ApolloClient instance for the group alarm GraphQL API.
 */
fun getApolloClient(context: Context): ApolloClient {
    // Memory cache of 10 MiB in front of a SQLite cache; with NetworkFirst the cache is read only
    // when the network request fails.
    val normalizedCacheFactory = MemoryCacheFactory(maxSizeBytes = 10 * 1024 * 1024)
        .chain(SqlNormalizedCacheFactory(context, "apollo_cache.db"))
    val logging = HttpLoggingInterceptor()
    logging.level = HttpLoggingInterceptor.Level.BASIC
    return ApolloClient.Builder()
        .serverUrl(URLService(context).getBaseURL() + "/graphql")
        .normalizedCache(normalizedCacheFactory)
        .fetchPolicy(FetchPolicy.NetworkFirst)
        .okHttpClient(OkHttpClient.Builder()
            .authenticator(JWTRefreshTokenAuthenticator(context))
            .addInterceptor(JWTInterceptor(context))
            .addInterceptor(UserAgentInterceptor(context))
            .addInterceptor(logging)
            .cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context)))
            .build())
        .build()
}

/**
 * Displays a 'network error' message to the user.
 */
fun handleNetworkError(view: View?, context: Context?) {
    // A Snackbar needs a view; without one fall back to a Toast, and show nothing if both are
    // null.
    if (view != null) {
        Snackbar.make(view, R.string.network_error, Snackbar.LENGTH_LONG).show()
        return
    }
    if (context != null) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show()
    }
}

/**
 * Handles an API Response error. Tries to parse the error body as ObraToError and show the error message as a
 * Snackbar, or as a Toast without a view. If this fails a 'network error' message is displayed.
 */
fun handleAPIError(view: View?, context: Context, response: Response<*>?) {
    val message: String
    // A null response or body, or a body that is not ObraToError JSON, falls back to the
    // generic network error text.
    message = try {
        val gson = Gson()
        val reader: Reader? = response?.errorBody()?.charStream()
        val error = gson.fromJson(reader, ObraToError::class.java)
        error.message
    } catch (e: JsonParseException) {
        context.getString(R.string.network_error)
    } catch (e: NullPointerException) {
        context.getString(R.string.network_error)
    }
    if (view != null) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
