package com.obrato.app.availability

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.location.Geofence
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.obrato.app.availability.AvailabilityFixture.app
import java.lang.reflect.Proxy

/**
 * The host's part of geofencing and maps. Geofencing: Play Services fills the app's PendingIntent with the transition
 * and the triggering geofences (each a marshalled ParcelableGeofence), the extras that
 * GeofencingEvent.fromIntent reads, and sends it to the app's receiver.
 */
object GeofenceEvents {
    /**
     * Every fence has the same region. The receivers act only on the transition and the request
     * IDs.
     */
    fun deliver(receiver: Class<*>, transition: Int, vararg requestIDs: String) {
        val fences = requestIDs.map { id ->
            val fence = Geofence.Builder().setRequestId(id).setCircularRegion(52.4, 13.06, 100f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build()
            val parcel = Parcel.obtain()
            (fence as Parcelable).writeToParcel(parcel, 0)
            // The bytes are copied out before the parcel goes back to the pool.
            parcel.marshall().also { parcel.recycle() }
        }
        // An explicit intent sent straight to the receiver class; no PendingIntent is involved.
        app.sendBroadcast(Intent(app, receiver)
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(fences)))
    }

    /**
     * Maps: Play Services hands the Maps SDK its camera update factory when a map loads; the test
     * gives it one that wraps each update's arguments (no map is drawn here).
     */
    fun initializeMaps() {
        // asBinder returns null, and every other factory method returns a wrapped list of its
        // arguments (empty if it has none), so no call gets null back.
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICameraUpdateFactoryDelegate::class.java)) { _, method, args ->
            if (method.name == "asBinder") null else ObjectWrapper.wrap<Any>(args?.toList() ?: emptyList<Any>())
        }
        CameraUpdateFactory.zza(delegate as ICameraUpdateFactoryDelegate)
    }
}
