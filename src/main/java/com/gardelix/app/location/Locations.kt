/*
 * Gets one location fix on demand through LocationManager, wrapping the callback API in a
 * coroutine with a time limit.
 */
package com.gardelix.app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** The device's position through Android's LocationManager. */
object Locations {
    /**
     * A fresh fix (GPS first, else the network), or the last known one when none comes within 15
     * s. Null without the permission, with location turned off, or with no position at all.
     */
    @SuppressLint("MissingPermission")
    suspend fun current(context: Context): Location? {
        // Either permission is enough.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        // Only the first enabled provider is tried: with GPS on, the network provider is never
        // asked even if GPS gives nothing.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) } ?: return null
        // After 15 s withTimeoutOrNull gives null, and the cancellation reaches the signal below,
        // so the pending request is dropped.
        val fresh = withTimeoutOrNull(15_000) {
            suspendCancellableCoroutine<Location?> { cont ->
                val cancel = CancellationSignal()
                cont.invokeOnCancellation { cancel.cancel() }
                LocationManagerCompat.getCurrentLocation(
                    manager, provider, cancel, ContextCompat.getMainExecutor(context),
                ) { cont.resume(it) }
            }
        }
        // The callback may also deliver null. The fallback is the same provider's last fix, which
        // may be old, and is null when there is none.
        return fresh ?: manager.getLastKnownLocation(provider)
    }
}
