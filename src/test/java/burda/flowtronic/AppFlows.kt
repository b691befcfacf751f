package burda.flowtronic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.standin.AppHost
import burda.flowtronic.standin.DeviceStandIn
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What a user does in the app, for the tests: start it, scan, tap a device, follow to a screen. */
object AppFlows {
    private var devicesMade = 0
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** A stand-in with an address of its own: the app's singletons outlive a test. */
    fun device(version: Int, customName: String, values: Map<Char, String> = emptyMap(), answers: Boolean = true,
               networks: List<Triple<String, Int, Int>> = emptyList(), maxMtu: Int = 517) =
        DeviceStandIn(String.format("C4:7F:51:00:%02X:%02X", ++devicesMade / 256, devicesMade % 256),
            "FLOWTRONIC ${version shr 12}", version, values + ('O' to customName), networks, answers, maxMtu = maxMtu)

    fun urinal(values: Map<Char, String> = emptyMap()) = device(0x1123, "Urinal Hall A", values)
    fun autoFlush(values: Map<Char, String> = emptyMap()) = device(0x3115, "WC Floor 2", values)
    fun lift(values: Map<Char, String> = emptyMap()) = device(0x5210, "Lift Room 5", values)
    fun table(values: Map<Char, String> = emptyMap()) = device(0x7105, "Table Care 1", values)

    /**
     * Closes every screen the test opened, last first, and lets what the app still runs end (a read
     * times out after 2 s): Robolectric drops the main looper's queue after each test, which would
     * leave the app's singletons waiting for it in the next one.
     */
    fun closeAll() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        AppHost.runFor(5_000)
    }

    /** Leaves a screen that the test opened, as Back does: pause, stop, destroy. */
    fun close(screen: Activity) {
        controllers.first { it.get() === screen }.also { controllers.remove(it) }.pause().stop().destroy()
    }

    fun list(main: Activity) = main.findViewById<RecyclerView>(R.id.scan_results_recycler_view)!!

    fun title(main: Activity) = main.findViewById<TextView>(R.id.scan_results_title)!!.text.toString()

    /**
     * Starts the app with the devices switched on, hands the main screen to beforeScan, presses Scan
     * and waits until the reads are done.
     */
    fun scan(vararg devices: DeviceStandIn, beforeScan: (MainActivity) -> Unit = {}): MainActivity {
        AppHost.bluetoothReady()
        devices.forEach { it.switchOn() }
        val main = AppHost.launch().also { controllers.add(it) }.get() as MainActivity
        beforeScan(main)
        main.findViewById<TextView>(R.id.scan_button)!!.performClick()
        assertTrue(AppHost.runUntil(30_000) { title(main) == main.getString(R.string.a_main_scan_res_2) })
        return main
    }

    /** The views of every row of a list, in order. */
    fun rows(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /** The texts of these views of a row, joined by " | ". */
    fun texts(row: View, vararg ids: Int) = ids.joinToString(" | ") { row.findViewById<TextView>(it)!!.text }

    /** Taps the listed row that shows this address. */
    fun tap(main: Activity, address: String) {
        rows(list(main)).first { it.findViewById<TextView>(R.id.mac_address)!!.text == address }.performClick()
    }

    /** Starts the activity that `from` asked for last, as Android would. */
    fun follow(from: Activity): Activity {
        val intent: Intent = shadowOf(from).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()
    }

    /** Brings `to` to the front again once the screen above it has closed, as Android would. */
    fun back(to: Activity) {
        controllers.first { it.get() === to }.pause().resume()
    }

    /** Scans for the device, taps it and returns the screen that opens once it is read. */
    fun open(device: DeviceStandIn): Activity {
        val main = scan(device)
        tap(main, device.address)
        return follow(main)
    }
}
