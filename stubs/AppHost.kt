/*
 * Stand-in for the phone that hosts the app (Robolectric plays Android here): Bluetooth on, the
 * permissions granted, the app started from its manifest's launcher, and time passed on the main
 * looper while the app's own timer threads run in real time.
 */
package burda.flowtronic.standin

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object AppHost {
    val app get() = RuntimeEnvironment.getApplication()

    fun bluetoothReady(permissionsGranted: Boolean = true, bluetoothOn: Boolean = true) {
        if (permissionsGranted) shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
    }

    /** Starts the activity that the manifest names as launcher, as the home screen does. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): ActivityController<Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup()
    }

    /** Lets up to timeoutMs of main-looper time pass, until the condition holds; returns it. */
    fun runUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        var elapsed = 0L
        while (!condition() && elapsed < timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
            elapsed += 10
        }
        return condition()
    }

    fun runFor(ms: Long) {
        runUntil(ms) { false }
    }
}
