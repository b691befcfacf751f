/*
 * Starts the app as Android would, with one stand-in device of each type in range, presses Scan
 * and prints what the main screen shows once the devices are read. Run it with
 * `mvn -q test -Dtest=StartApp`; it is not one of the tests.
 */
package burda.flowtronic.standin

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost.bluetoothReady()
        DeviceStandIn("C4:7F:51:00:00:01", "FLOWTRONIC U", 0x1123, mapOf('O' to "Urinal Hall A")).switchOn()
        DeviceStandIn("C4:7F:51:00:00:02", "FLOWTRONIC A", 0x3115, mapOf('O' to "WC Floor 2"), rssi = -71).switchOn()
        DeviceStandIn("C4:7F:51:00:00:03", "FLOWTRONIC L", 0x5210, mapOf('O' to "Lift Room 5"), rssi = -55).switchOn()
        DeviceStandIn("C4:7F:51:00:00:04", "FLOWTRONIC T", 0x7105, mapOf('O' to "Table Care 1"), rssi = -80).switchOn()
        val activity = AppHost.launch().get()
        val button = activity.findViewById<Button>(R.id.scan_button)!!
        val title = activity.findViewById<TextView>(R.id.scan_results_title)!!
        val list = activity.findViewById<RecyclerView>(R.id.scan_results_recycler_view)!!
        button.performClick()
        AppHost.runUntil(60_000) { list.adapter!!.itemCount == 4 && title.text == activity.getString(R.string.a_main_scan_res_2) }
        AppHost.runFor(500)
        println("Screen: ${activity.title}")
        println("Button: ${button.text}")
        println("List title: ${title.text}")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val texts = listOf(R.id.custom_name, R.id.device_name, R.id.mac_address, R.id.signal_strength)
                .map { row.findViewById<TextView>(it)!!.text }
            val image = if (row.findViewById<ImageView>(R.id.device_image)!!.drawable != null) "image" else "no image"
            println("  " + texts.joinToString(" | ") + " | " + image)
        }
    }
}
