package com.obrato.app

import org.junit.Assert.assertEquals
import kotlinx.coroutines.runBlocking
import com.obrato.app.services.LoginService
import com.obrato.app.services.LoginResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.squareup.picasso.PicassoProvider
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidkeystore.AndroidKeyStoreStandIn
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import androidx.preference.PreferenceManager
import com.obrato.stubs.backend.Backend
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread
import java.nio.file.Files
import javax.net.ssl.HttpsURLConnection
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The servers the app talks to, started once per test JVM: the backend stand-in in this JVM on a
 * free port, and ejabberd (stubs/ejabberd) on 127.0.0.1. The app reaches them only through its
 * settings, as on a device.
 */
object TestServers {
    /**
     * Started on first read only: tests that pass their own backend URL to pointAppAtServers never
     * start it.
     */
    val backendUrl: String by lazy { Backend.start() }

    private val chatState: File by lazy {
        // The start command starts ejabberd itself and passes its state folder. Otherwise the first
        // Robolectric sandbox of this JVM starts it and passes the folder on the same way, so other
        // sandboxes (each has its own TestServers) reuse it instead of finding 5222 taken.
        val dir = System.getProperty("obrato.chat")?.let(::File)
            ?: startChatServer().also { System.setProperty("obrato.chat", it.absolutePath) }
        // Runs in every sandbox, but only the first call finds no key store and builds one.
        makeDefaultServerKeys(dir)
        // The device's part: it trusts the chat server's certificate (and the default server's)
        // and checks host names as Android does.
        System.setProperty("javax.net.ssl.trustStore", File(dir, "truststore.p12").absolutePath)
        // Must match the store password keytool is given below when it builds truststore.p12.
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        // Only HttpsURLConnection's default changes; clients with their own verifier keep it.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier)
        dir
    }

    private fun startChatServer(): File {
        val dir = Files.createTempDirectory("obrato-chat").toFile()
        val seed = File("stubs/backend/resources/backend-seed.json").absolutePath
        // The script gets the seed file and the state folder, and must exit 0 only once the server
        // is up, since waitFor blocks until then.
        val start = ProcessBuilder("bash", "stubs/ejabberd/start.sh", seed, dir.absolutePath).inheritIO().start()
        check(start.waitFor() == 0) { "ejabberd did not start" }
        // Only the JVM that started ejabberd stops it, when that JVM exits; a folder passed in by
        // the start command is left to that command.
        Runtime.getRuntime().addShutdownHook(Thread {
            ProcessBuilder("bash", "stubs/ejabberd/stop.sh", dir.absolutePath).start().waitFor()
        })
        return dir
    }

    /** URLService's default server is https://app.alertnet.example; custom server addresses share its domain. */
    private const val DEFAULT_DOMAIN = "alertnet.example"
    /**
     * Written on the test thread and read by the proxy's tunnel threads.
     */
    @Volatile private var defaultServerBackend: URI? = null

    /** A certificate for the default server's domain, in a key store, and trusted beside the chat server's. */
    private fun makeDefaultServerKeys(dir: File) {
        val keys = File(dir, "default-server.p12")
        // The key store's presence marks the work as done, so later sandboxes reuse the same
        // certificate.
        if (keys.exists()) return
        // Uses the keytool of the running JDK and appends the store password to every call; a
        // non-zero exit fails with the subcommand's name.
        fun keytool(vararg args: String) = check(
            ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, *args, "-storepass", "changeit")
                .inheritIO().start().waitFor() == 0
        ) { "keytool ${args.first()} failed" }
        // The wildcard covers one label only: app.alertnet.example matches, a.b.alertnet.example
        // does not.
        keytool("-genkeypair", "-alias", "default-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=app.$DEFAULT_DOMAIN", "-ext", "SAN=dns:$DEFAULT_DOMAIN,dns:*.$DEFAULT_DOMAIN",
            "-storetype", "PKCS12", "-keystore", keys.path)
        keytool("-exportcert", "-rfc", "-alias", "default-server", "-keystore", keys.path, "-file", "$dir/default-server.pem")
        // truststore.p12 is the chat server's trust store, named above as the JVM's trust store,
        // so both certificates are trusted.
        keytool("-importcert", "-noprompt", "-alias", "default-server", "-file", "$dir/default-server.pem",
            "-keystore", "$dir/truststore.p12")
    }

    /**
     * The network's part for the app's default server and its siblings: an HTTPS proxy on
     * 127.0.0.1 that takes the app's CONNECT, ends TLS with the domain's certificate and hands the
     * bytes on to the backend stand-in the app was last pointed at.
     */
    private val defaultServerProxy: InetSocketAddress by lazy {
        // Reading chatState first makes sure the key store exists before it is loaded.
        val keys = KeyStore.getInstance("PKCS12").apply {
            File(chatState, "default-server.p12").inputStream().use { load(it, "changeit".toCharArray()) }
        }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, "changeit".toCharArray()) }.keyManagers
        // Server side only: no trust managers, so no client certificate is asked for.
        val tls = SSLContext.getInstance("TLS").apply { init(managers, null, null) }
        // Port 0 takes a free port; listening on loopback only.
        val proxy = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Daemon threads, so the endless accept loop never keeps the JVM alive.
        thread(isDaemon = true) {
            while (true) {
                val client = proxy.accept()
                // Any failure in a tunnel ends it quietly; the client socket is closed either way.
                thread(isDaemon = true) { runCatching { tunnel(client, tls) }; client.close() }
            }
        }
        InetSocketAddress(proxy.inetAddress, proxy.localPort)
    }

    private fun tunnel(client: Socket, tls: SSLContext) {
        // The CONNECT request's head, up to its empty line.
        val head = StringBuilder()
        // Reads one byte at a time so that nothing past the empty line is taken from the socket
        // the TLS layer reads next. Returns if the client hangs up before the head ends.
        while (!head.endsWith("\r\n\r\n")) head.append(client.getInputStream().read().takeIf { it >= 0 }?.toChar() ?: return)
        // The client starts TLS only after this reply, so it has to go out before the handshake.
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        // TLS is layered over the accepted socket in server mode; autoClose true means closing it
        // also closes the client socket.
        val secure = (tls.socketFactory.createSocket(client, "localhost", client.port, true) as SSLSocket).apply { useClientMode = false }
        // Read per connection, so each new tunnel goes to the backend set by the latest
        // pointAppAtServers.
        val backend = defaultServerBackend!!
        // TLS ends here: the bytes go on unencrypted to the backend's host and port.
        Socket(backend.host, backend.port).use { server ->
            thread(isDaemon = true) { runCatching { secure.inputStream.copyTo(server.getOutputStream()) }; runCatching { server.shutdownOutput() } }
            // Returns once the backend closes its side; the use block then closes the backend
            // socket.
            runCatching { server.getInputStream().copyTo(secure.outputStream) }
        }
        secure.close()
    }

    /** Leaves the app on its own default server (no server address in its settings), which the proxy serves. */
    fun useDefaultServer(context: Context) {
        // commit, not apply, so the settings are written before the test goes on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("urlBase").remove("urlMessenger").commit()
    }

    /** Points the app's settings at the backend and at the running chat server. */
    fun pointAppAtServers(context: Context, backendUrl: String? = null) {
        // For every test: the TLS provider (Conscrypt, one per JVM, not per sandbox)
        // keeps the default trust manager it first makes, so the chat server's trust store has to
        // be set before any test makes one.
        chatState
        // Set before the selector so the first tunnel already finds a backend.
        defaultServerBackend = URI(backendUrl ?: this.backendUrl)
        val proxy = Proxy(Proxy.Type.HTTP, defaultServerProxy)
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host.orEmpty().endsWith(DEFAULT_DOMAIN)) proxy else Proxy.NO_PROXY)
            override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {}
        })
        reviveComposeMainDispatcher()
        // The device's parts that library manifests would start: Firebase, WorkManager, Picasso's
        // provider and the key store behind EncryptedSharedPreferences.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${context.packageName}.com.squareup.picasso")
        // Initializing the default app twice in one sandbox would fail.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        AndroidKeyStoreStandIn.install()
        // Written last and with commit, so the app reads complete settings on its first start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("urlBase", backendUrl ?: this.backendUrl)
            .putString("urlMessenger", "127.0.0.1")
            // Firebase's part: the token it would have handed to the app.
            .putString("fcmToken", "fcm-token-test")
            .commit()
    }

    /**
     * Robolectric drops the main looper's queue after each test. A Compose test that ends while
     * Compose's JVM-wide main dispatcher has a dispatch posted leaves it marked as scheduled with
     * nothing queued; Compose's global snapshot changes are then never applied and Compose never
     * gets idle, in every later test. Posting its callback again revives it.
     */
    private fun reviveComposeMainDispatcher() {
        // The interceptor of Compose's Main context is the AndroidUiDispatcher itself.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // Private fields, read by reflection.
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("handler").get(dispatcher) as Handler).post(field("dispatchCallback").get(dispatcher) as Runnable)
        // Runs the reposted callback now, before the test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Logs in as the login screen does (the device registers with the current FCM token). */
fun logIn(context: Context, email: String, password: String) =
    assertEquals(LoginResult.LOGIN_OK, runBlocking { LoginService(context).login(email, password, "") })

/** Runs the main looper (where the app posts its results) until [done], as a device would. */
fun awaitOnMain(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // Polls every 20 ms; the condition is checked after each run of the looper, so results the app
    // posts there are seen.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        // Fails with IllegalStateException once the time is up.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
