package com.obrato.app.availability

import com.obrato.app.logIn
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.stubs.backend.BackendServer

/** Emil (member of organization 2 only) is the user of these tests, each with a server of its own. */
object AvailabilityFixture {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var backend: BackendServer
    /**
     * Looked up on each access, so it reads the user of the current server, and assertions see
     * that user's live state.
     */
    val emil get() = backend.st.users.first { it.email == "emil.drk@example.org" }
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Points the app at the servers and logs Emil in, as the login screen does. */
    fun loginAsEmil() {
        // A new server for each test. Calling finish before this throws, because backend is still
        // uninitialized.
        backend = BackendServer()
        TestServers.pointAppAtServers(app, backendUrl = backend.url)
        logIn(app, "emil.drk@example.org", "Retter#5")
    }

    /** Closes the screens a test opened and stops its server. */
    fun finish() {
        // The screens are closed before the server stops.
        scenarios.forEach { it.close() }
        scenarios.clear()
        backend.stop()
    }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { scenarios += it }

    /** The overview on its availability tab, as the bottom navigation opens it. */
    fun openAvailabilityTab(): ActivityScenario<OverviewActivity> =
        launch(Intent(app, OverviewActivity::class.java).putExtra("openOverviewFragment", R.id.availability))

    /** The device's part: lets every enqueued work of [worker] run (its network constraint is met). */
    fun runEnqueued(worker: Class<*>): List<WorkInfo.State> {
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val workManager = WorkManager.getInstance(app)
        // Only work still waiting for its constraints is run. Work that already succeeded or
        // failed is left alone.
        val enqueued = workManager.getWorkInfosByTag(worker.name).get().filter { it.state == WorkInfo.State.ENQUEUED }
        enqueued.forEach { driver.setAllConstraintsMet(it.id) }
        // States are read again after the driver has run the work, in the same order as the
        // enqueued list.
        return enqueued.map { workManager.getWorkInfoById(it.id).get()!!.state }
    }
}
