/*
 * Drives the device control screens end to end against DeviceStandIn under Robolectric. Each test
 * opens a screen through AppFlows, acts on its buttons, touches and rows, and advances the looper
 * clock with AppHost. It then checks the frames the device received, its registers and what the
 * views show. The last test checks the sample ring of the sensor graph directly.
 */
package burda.flowtronic

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import burda.flowtronic.standin.AppHost
import burda.flowtronic.standin.DeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class ControlScreensTest {
    /**
     * Runs after every test, so no screen or pending read carries over into the next test through
     * the app's singletons.
     */
    @After
    fun closeScreens() = AppFlows.closeAll()

    private fun Activity.button(id: Int) = findViewById<Button>(id)!!
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun rowViews(screen: Activity) = AppFlows.rows(screen.findViewById(R.id.properties_recycler_view)!!)

    /** Each list row as its texts joined by " | ". */
    private fun rows(screen: Activity, vararg ids: Int) = rowViews(screen).map { AppFlows.texts(it, *ids) }

    /**
     * Matches the first row that has a direct TextView child showing this text; nested views are
     * not searched.
     */
    private fun tapRow(screen: Activity, text: String) = rowViews(screen)
        .first { row -> (row as ViewGroup).let { g -> (0 until g.childCount).any { (g.getChildAt(it) as? TextView)?.text == text } } }
        .performClick()

    private fun touch(button: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, and the point (1, 1) lies inside the button, so a
        // hold lasts only as long as the test advances the clock between DOWN and UP.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
    }

    /** The frames the device received, without checksums, that start with one of the prefixes. */
    private fun frames(device: DeviceStandIn, vararg prefixes: String) =
        device.received.filter { f -> prefixes.any { f.startsWith(it) } }.map { it.dropLast(2) }

    /** Opens the function menu of a urinal or auto flush and presses one of its buttons once it is read. */
    private fun fromMenu(device: DeviceStandIn, buttonId: Int): Activity {
        val menu = AppFlows.open(device)
        // Waits up to 10 s of looper time for the button to become enabled.
        assertTrue(AppHost.runUntil(10_000) { menu.button(buttonId).isEnabled })
        menu.button(buttonId).performClick()
        return AppFlows.follow(menu)
    }

    @Test
    fun wifiSetupListsTheNetworksUntilNoneIsBehindOrTimeOutAndSendsPasswordThenSsid() {
        val urinal = AppFlows.device(0x1123, "Urinal Hall A",
            networks = listOf(Triple("Hall-A", -48, 3), Triple("Guest", -71, 0), Triple("Lab", -80, 9)))
        val params = fromMenu(urinal, R.id.btn_param_edit)
        val ssidRow = params.getString(R.string.ft_par_wlan_ssid)

        // With the device silent, the screen gives up after 2 s: it sends one HS_Gm request, makes
        // no retry and shows an empty list.
        urinal.answers = false
        tapRow(params, ssidRow)
        val silent = AppFlows.follow(params)
        val asked = SystemClock.uptimeMillis()
        assertTrue(AppHost.runUntil(3000) { silent.findViewById<View>(R.id.pb_loading)!!.visibility == View.GONE })
        assertTrue("2 s without an answer", SystemClock.uptimeMillis() - asked in 2000..2300)
        assertEquals(listOf("HS_Gm"), frames(urinal, "HS_Gm"))
        assertEquals(emptyList<String>(), rows(silent, R.id.val_ssid))
        AppFlows.close(silent)

        urinal.answers = true
        tapRow(params, ssidRow)
        val setup = AppFlows.follow(params)
        assertTrue(AppHost.runUntil(3000) { setup.findViewById<View>(R.id.pb_loading)!!.visibility == View.GONE })
        // The earlier silent request stays in the log; the new listing sends HS_Gm, then HS_Gm0001
        // and HS_Gm0002, one for each further network, three networks in all.
        assertEquals(listOf("HS_Gm", "HS_Gm", "HS_Gm0001", "HS_Gm0002"), frames(urinal, "HS_Gm"))
        // Key types 3, 0 and 9 are expected to show as WPA2 PSK, OPEN and N/A.
        assertEquals(listOf("Hall-A | -48 dBm | WPA2 PSK", "Guest | -71 dBm | OPEN", "Lab | -80 dBm | N/A"),
            rows(setup, R.id.val_ssid, R.id.val_rssi, R.id.val_mode))

        tapRow(setup, "Guest")
        val edit = AppFlows.follow(setup)
        assertEquals("Guest", edit.text(R.id.val_ssid))
        // The password field hides what is typed.
        assertTrue(edit.findViewById<EditText>(R.id.ed_new_value)!!.transformationMethod is PasswordTransformationMethod)
        edit.findViewById<EditText>(R.id.ed_new_value)!!.setText("s3cret!")
        assertTrue(edit.button(R.id.send_value).isEnabled)
        edit.button(R.id.send_value).performClick()
        // Waits up to 2 s for the edit screen to finish after Send.
        assertTrue(AppHost.runUntil(2000) { edit.isFinishing })
        // Both stored scrambled as sent: the password first, the SSID after its ACK.
        assertEquals(listOf("HS_Pw" + "vSfw`qA", "HS_Pl" + "'p`vq"), frames(urinal, "HS_Pw", "HS_Pl"))
        assertEquals("vSfw`qA", urinal.registers['w'])
        assertEquals("'p`vq", urinal.registers['l'])
    }

    @Test
    fun sensorGraphLogsDrawsEachSampleStopsOnStopOnSilenceAndOnLeaving() {
        // Trigger level 0x10A: the first samples (0x100, 0x104, 0x108) are idle 'I', the rest 'T'.
        val urinal = AppFlows.urinal(mapOf('5' to "010A"))
        val graph = fromMenu(urinal, R.id.btn_sensor_diags)
        val startStop = graph.button(R.id.btn_start_stop)
        val logModes = { frames(urinal, "HS_PL").drop(2) } // after the scan's and the menu's reads
        assertEquals("Start", startStop.text.toString())

        startStop.performClick()
        assertEquals("Stop", startStop.text.toString())
        // About 1 s of streaming: samples climb from 0x100 in steps of 4, so with 10 samples the
        // last value shown is 0x124, printed as 292.
        AppHost.runFor(1050)
        val count = graph.text(R.id.value_index).toInt()
        assertTrue("$count", count in 8..12) // a sample every 100 ms
        assertEquals((0x100 + 4 * (count - 1)).toString(), graph.text(R.id.sensor_value))
        val plot = graph.findViewById<ViewGroup>(R.id.graphics_area)!!.getChildAt(0)
        val canvas = Canvas(Bitmap.createBitmap(plot.width, plot.height, Bitmap.Config.ARGB_8888))
        plot.draw(canvas)
        val shadow = shadowOf(canvas) as ShadowLegacyCanvas
        // count samples give count − 1 lines, for example 9 for 10 samples; the two lines between
        // the three idle samples are red, and every later line is yellow.
        val colours = (0 until shadow.linePaintHistoryCount).map { shadow.getDrawnLine(it).paint }
            .filter { it.pathEffect == null }.map { it.color } // not the dashed grid
        assertEquals(listOf(Color.rgb(255, 0, 0), Color.rgb(255, 0, 0)) + List(count - 3) { Color.rgb(192, 192, 0) }, colours)

        startStop.performClick()
        assertEquals("Start", startStop.text.toString())
        // After Stop no further sample arrives, and the start and stop frames are HS_PL0001 and
        // HS_PL0000.
        AppHost.runFor(500)
        assertEquals(count.toString(), graph.text(R.id.value_index))
        assertEquals(listOf("HS_PL0001", "HS_PL0000"), logModes())

        // The device stops streaming but keeps the link: the screen stops and reconnects over it.
        startStop.performClick()
        AppHost.runFor(1000)
        val link = urinal.gatt
        urinal.stopLogging()
        // Within 2.1 s the screen notices the silence and shows Start again on the same gatt,
        // without sending a stop frame.
        assertTrue(AppHost.runUntil(2100) { startStop.text.toString() == "Start" })
        assertSame(link, urinal.gatt)
        assertEquals(listOf("HS_PL0001", "HS_PL0000", "HS_PL0001"), logModes())

        startStop.performClick()
        AppHost.runFor(300)
        // Closing the screen while logging sends HS_PL0000, and the device's register L then holds
        // 0000.
        AppFlows.close(graph)
        AppHost.runFor(100)
        assertEquals("HS_PL0000", logModes().last())
        assertEquals("0000", urinal.registers['L'])
    }

    @Test
    fun liftSendsMovesWhileHeldFlushesAndStopsBeforeOpeningTheFunctionMenu() {
        val lift = AppFlows.lift()
        val screen = AppFlows.open(lift)
        val (up, down, flush, other) = listOf(R.id.btn_move_up, R.id.btn_move_down, R.id.btn_flush, R.id.btn_other_func)
            .map { screen.button(it) }
        assertFalse(up.isEnabled)
        // The move buttons start disabled and become enabled once the lift has been read.
        assertTrue(AppHost.runUntil(10_000) { listOf(up, down, flush, other).all { it.isEnabled } })

        touch(up, MotionEvent.ACTION_DOWN)
        touch(up, MotionEvent.ACTION_UP)
        AppHost.runFor(600)
        // A press released at once sends nothing, not even a stop.
        assertEquals(emptyList<String>(), lift.commands)

        touch(down, MotionEvent.ACTION_DOWN)
        AppHost.runFor(1200)
        touch(down, MotionEvent.ACTION_UP)
        flush.performClick()
        AppHost.runFor(100)
        // Holding Down for 1200 ms at a 500 ms beat sends three moves, at 0, 500 and 1000 ms, then
        // a stop on release; Flush then sends !0000.
        assertEquals(listOf("d0000", "d0000", "d0000", "00000", "!0000"), lift.commands)

        touch(up, MotionEvent.ACTION_DOWN)
        AppHost.runFor(100)
        other.performClick()
        val menu = AppFlows.follow(screen)
        AppHost.runFor(1000)
        // Opening the function menu while Up is held stops the move first: one u0000, then 00000.
        assertEquals(listOf("u0000", "00000"), lift.commands.drop(5))
        // The lift's function menu enables its parameter button and shows the custom name given to
        // the device.
        assertTrue(AppHost.runUntil(5000) { menu.button(R.id.btn_param_edit).isEnabled })
        assertEquals("Lift Room 5", menu.text(R.id.custom_name))
    }

    @Test
    fun tableSendsMovesWhileHeldAndPositionsAndOpensTheFunctionMenu() {
        val table = AppFlows.table()
        val screen = AppFlows.open(table)
        val buttons = listOf(R.id.btn_move_up, R.id.btn_move_down, R.id.btn_pos_1, R.id.btn_pos_2, R.id.btn_other_func)
            .map { screen.button(it) }
        assertTrue(AppHost.runUntil(10_000) { buttons.all { it.isEnabled } })
        val (up, down, pos1, pos2, other) = buttons

        // A second finger on Down while Up is held switches the move but keeps the 500 ms beat.
        touch(up, MotionEvent.ACTION_DOWN)
        AppHost.runFor(250)
        touch(down, MotionEvent.ACTION_DOWN)
        AppHost.runFor(800)
        touch(down, MotionEvent.ACTION_UP)
        AppHost.runFor(600)
        // Up is sent at 0 ms, Down replaces it at the 500 and 1000 ms beats, and releasing Down
        // sends the stop even though Up was never released.
        assertEquals(listOf("u0000", "d0000", "d0000", "00000"), table.commands)

        pos1.performClick()
        pos2.performClick()
        other.performClick()
        AppFlows.follow(screen)
        AppHost.runFor(200)
        // Each position button sends one command, and leaving for the function menu sends a stop.
        assertEquals(listOf("10000", "20000", "00000"), table.commands.drop(4))
    }

    @Test
    fun logRingKeepsTheNewestEntriesWithMinMaxAndPhaseColours() {
        // Four slots and five entries, so 5 and 7 are overwritten.
        val log = SensorGraphicsActivity.CircularLogArray(4)
        listOf(5 to 'I', 7 to 'N', 0x12345 to 't', 9 to '?', 3 to 'd').forEach { (v, p) -> log.putLogEntry(v, p) }
        // One slot stays free: 4 slots hold the 3 newest entries, each value in 16 bits.
        assertEquals(3, log.getSize())
        val entries = (0 until 3).map { log.get(it) }
        // get returns the packed entry, and getValue and getColor split it, with the colour index
        // stored from bit 16 up.
        assertEquals(listOf(0x2345, 9, 3), entries.map { log.getValue(it) })
        // Any case; an unknown letter takes the colour of 'I'; colour index 15 is past the table.
        assertEquals(listOf(Color.rgb(192, 192, 0), Color.rgb(255, 0, 0), Color.rgb(64, 64, 64)), entries.map { log.getColor(it) })
        assertEquals(Color.rgb(255, 0, 0), log.getColor(15 shl 16))
        // putLogEntry tracks the full values, calcMinMax rescans the stored 16 bits from an entry on.
        assertEquals(3 to 0x12345, log.minValue to log.maxValue)
        log.calcMinMax(1)
        assertEquals(3 to 9, log.minValue to log.maxValue)
        log.clear()
        log.calcMinMax(0)
        assertEquals(0, log.getSize())
        // After clear, calcMinMax leaves max below min, which marks the range as empty.
        assertTrue(log.maxValue < log.minValue)
    }
}
