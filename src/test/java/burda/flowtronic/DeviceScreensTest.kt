package burda.flowtronic

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.standin.AppHost
import burda.flowtronic.standin.DeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that every row of the longer lists is laid out. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    /**
     * Runs after every test so that screens and connections from one test are not still open when
     * the next one starts.
     */
    @After
    fun closeScreens() = AppFlows.closeAll()

    /**
     * Fails with a null-pointer error if the screen has no view with that id, instead of returning
     * an empty text.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    private fun button(a: Activity, id: Int) = a.findViewById<Button>(id)!!

    /**
     * Thin wrappers over AppFlows, so the assertions below read as lists of rows.
     */
    private fun rows(list: RecyclerView) = AppFlows.rows(list)

    /**
     * Gives the texts of the named views of one row as one string, which the expected values below
     * write as "name | value".
     */
    private fun row(view: View, vararg ids: Int) = AppFlows.texts(view, *ids)

    /** Opens the function menu of the device and lets its read sequence end. */
    private fun menu(device: DeviceStandIn): Activity {
        // The menu starts its read as it opens. The loading bar goes GONE when the sequence ends,
        // and runUntil makes the assertion fail if that does not happen within 10 s of looper
        // time.
        val menu = AppFlows.open(device)
        assertTrue(AppHost.runUntil(10_000) { menu.findViewById<View>(R.id.pb_loading)!!.visibility == View.GONE })
        return menu
    }

    /**
     * Taps the button and returns the activity it started, so each screen is reached the way a
     * user reaches it.
     */
    private fun open(from: Activity, buttonId: Int): Activity {
        button(from, buttonId).performClick()
        return AppFlows.follow(from)
    }

    /**
     * The four buttons that a good read enables for both menu types tested here; cleaning is
     * checked separately because only the urinal shows it.
     */
    private val menuButtons = listOf(R.id.btn_report, R.id.btn_actions, R.id.btn_sensor_diags, R.id.btn_param_edit)

    @Test
    fun urinalMenuReadsAllShowsTheDeviceEnablesItsFunctionsAndCleansAndLeavingDisconnects() {
        val urinal = AppFlows.urinal()
        val menu = menu(urinal)
        // After the scan's info read: log mode off, then the urinal's values one frame at a time.
        assertEquals(listOf("HS_PL0000", "HS_GF", "HS_GH", "HS_GC", "HS_GS", "HS_GT", "HS_G5", "HS_GU", "HS_Gh", "HS_Ga",
            "HS_Gn", "HS_Gl", "HS_Gw", "HS_Gp", "HS_GP"), urinal.received.drop(3).map { it.dropLast(2) })
        assertEquals("Urinal Hall A", text(menu, R.id.custom_name))
        assertEquals(urinal.address, text(menu, R.id.device_address))
        assertTrue(menuButtons.all { button(menu, it).isEnabled })
        val cleaning = button(menu, R.id.btn_cleaning)
        assertTrue(cleaning.isEnabled && cleaning.visibility == View.VISIBLE)
        cleaning.performClick()
        AppHost.runFor(200)
        assertEquals("HS_PD0258", urinal.received.last().dropLast(2))  // 600 s
        assertEquals("0258", urinal.registers['D'])

        // Closing must clear both the app's record of the connection and the GATT link itself.
        AppFlows.closeAll()
        assertFalse(ConnectionManager.isConnected(urinal.device))
        assertFalse(shadowOf(urinal.gatt!!).isConnected)
    }

    @Test
    fun autoFlushMenuReadsItsSequenceAndHasNoCleaning() {
        val flush = AppFlows.autoFlush()
        val menu = menu(flush)
        // Auto flush devices read their own list of values in their own order; the first three
        // frames again belong to the scan's info read.
        assertEquals(listOf("HS_PL0000", "HS_GF", "HS_GH", "HS_G5", "HS_GX", "HS_GY", "HS_Gx", "HS_Gy", "HS_Gl", "HS_Gw",
            "HS_GU", "HS_Gh", "HS_Ga", "HS_Gn"), flush.received.drop(3).map { it.dropLast(2) })
        assertEquals("WC Floor 2", text(menu, R.id.custom_name))
        assertTrue(menuButtons.all { button(menu, it).isEnabled })
        // For this type the cleaning button is hidden and also disabled, so it cannot be triggered
        // even if it were shown.
        assertEquals(View.GONE, button(menu, R.id.btn_cleaning).visibility)
        assertFalse(button(menu, R.id.btn_cleaning).isEnabled)
    }

    @Test
    fun failedReadShowsTheErrorAndLeavesTheButtonsOff() {
        val urinal = AppFlows.urinal()
        val main = AppFlows.scan(urinal)
        // The same device, now silent: it connects but answers no frame.
        DeviceStandIn(urinal.address, urinal.name, 0x1123, answers = false).switchOn()
        AppFlows.tap(main, urinal.address)
        val menu = AppFlows.follow(main)
        // Waits for the toast itself instead of a fixed time, so the check does not depend on how
        // long the failed read takes.
        assertTrue(AppHost.runUntil(10_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(menu.getString(R.string.err_params_read), ShadowToast.getTextOfLatestToast())
        // After a failed read every button stays disabled, cleaning included.
        assertTrue((menuButtons + R.id.btn_cleaning).none { button(menu, it).isEnabled })
    }

    @Test
    fun reportListsTheValuesAsShownAndSendsThemByMail() {
        val urinal = AppFlows.urinal(mapOf('F' to "0009", 'p' to "x", 'S' to "0001", 'U' to "00000004", 'a' to "0000005A"))
        val report = open(menu(urinal), R.id.btn_report)
        val shown = rows(report.findViewById(R.id.report_recycler_view)!!).map { row(it, R.id.parameter_name, R.id.parameter_value) }
        // The first row holds the time the report was made, so it is matched by pattern and the
        // other rows by exact text.
        assertTrue(shown[0], Regex("""Date \| \d{4}\.\d\d\.\d\d, \d\d:\d\d""").matches(shown[0]))
        val values = listOf("Device address | ${urinal.address}", "Device type | Urinal", "Name | Urinal Hall A",
            "Password protection | Yes", "Auto flush interval | 168 h", "Flush time | 9 s", "Flush delay | 10 s",
            "Drain watch time | 10 s", "Stadium mode | On", "Trigger level | 50", "Phase code | 0",
            "Wi-Fi network (SSID) | ", "Wi-Fi password | No", "Auto flush count | 1", "Flush count | 5",
            "Time since auto flush | 1.5 h ago", "Time since normal flush | 0.0 h ago", "Firmware version | 3.5")
        assertEquals(values, shown.drop(1))

        button(report, R.id.btn_send_report).performClick()
        val mail = shadowOf(report).nextStartedActivity!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals("Status Report Urinal ${urinal.address} Urinal Hall A", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The mail body holds every shown row, date included, one line each, with " | " written as
        // " : ".
        assertEquals(shown.joinToString("") { it.replace(" | ", " : ") + "\n" }, mail.getStringExtra(Intent.EXTRA_TEXT))

        // No mail app: the send fails quietly and the report stays.
        shadowOf(AppHost.app).checkActivities(true)
        button(report, R.id.btn_send_report).performClick()
        assertEquals(null, shadowOf(report).nextStartedActivity)
        assertFalse(report.isFinishing)
    }

    @Test
    fun commandsAreListedSentOnTapAndLogged() {
        val urinal = AppFlows.urinal(mapOf('U' to "00000004"))
        val commands = open(menu(urinal), R.id.btn_actions)
        val list = commands.findViewById<RecyclerView>(R.id.commands_recycler_view)!!
        assertEquals(listOf("Start cleaning pause | 600", "Test flush | 0", "Descale valve | 0", "Beep | 2000",
            "Reset flush count | 5", "Reset time since auto flush | 0.0 h ago", "Reset time since normal flush | 0.0 h ago",
            "Restart device | 0", "Factory reset | 0"), rows(list).map { row(it, R.id.command_name, R.id.action_name) })
        // Frames are counted from here, so that only the frames sent by the taps below are
        // compared.
        val sentBefore = urinal.received.size

        // By the order asserted above, row 4 is Reset flush count and row 1 is Test flush.
        rows(list)[4].performClick()
        AppHost.runFor(200)
        rows(list)[1].performClick()
        AppHost.runFor(200)
        assertEquals(listOf("HS_PU00000000", "HS_P!0000"), urinal.received.drop(sentBefore).map { it.dropLast(2) })
        assertEquals("00000000", urinal.registers['U'])
        assertEquals(listOf("!0000"), urinal.commands)
        val log = text(commands, R.id.log_text_view).lines()
        // Each log line starts with a timestamp down to milliseconds, so lines are matched by
        // pattern rather than by text.
        val stamp = """\d\d:\d\d:\d\d-\d{3}: """
        val ack = "RX: 0x3C 41 43 4B 3E 0D 0A"
        assertEquals("Beginning of log.", log[0])
        // Each sent frame is logged as hex bytes and followed by the received acknowledgement
        // line.
        listOf("Command sent 0x0D 48 53 5F 50 55 30 30 30 30 30 30 30 30 ", ack, "Command sent 0x0D 48 53 5F 50 21 30 30 30 30 ", ack)
            .zip(log.drop(1)).forEach { (entry, line) -> assertTrue(line, Regex(stamp + Regex.escape(entry) + ".*").matches(line)) }
        // One heading line plus two sent and two received entries; any extra log entry would fail
        // this check.
        assertEquals(5, log.size)
    }

    @Test
    fun editSendsNumbersClampedAndPasswordsScrambledAndShowsTheNewValues() {
        val urinal = AppFlows.urinal(mapOf('l' to "/cclf`"))  // "Office", scrambled as the device keeps it
        val edit = open(menu(urinal), R.id.btn_param_edit)
        val list = edit.findViewById<RecyclerView>(R.id.properties_recycler_view)!!
        assertEquals(listOf("Name | Urinal Hall A", "Auto flush interval | 168 h", "Flush time | 8 s", "Flush delay | 10 s",
            "Drain watch time | 10 s", "Stadium mode | Off", "Trigger level | 50", "Wi-Fi network (SSID) | Office", "Wi-Fi password | No"),
            rows(list).map { row(it, R.id.parameter_name, R.id.parameter_value) })

        // Opens the editor for one row, checks the value and range hint it shows, then enters and
        // sends a new value. The editor must finish within 2 s of looper time before the test goes
        // back to the list.
        fun change(index: Int, shown: String, hint: String, entered: String) {
            rows(list)[index].performClick()
            val editor = AppFlows.follow(edit)
            assertEquals(shown, text(editor, R.id.ed_new_value))
            assertEquals(hint, text(editor, R.id.range_hint))
            editor.findViewById<EditText>(R.id.ed_new_value)!!.setText(entered)
            button(editor, R.id.send_value).performClick()
            assertTrue(AppHost.runUntil(2_000) { editor.isFinishing })
            AppFlows.back(edit)
            AppHost.runFor(50)
        }
        // 20 is above the range 5 to 12 that the hint shows, so 12 is sent, which is 000C in hex.
        change(2, "8", "Min = 5, Max = 12 s", "20")
        assertEquals("000C", urinal.registers['F'])
        // The password editor shows no value and no range hint; the device stores the scrambled
        // form, not the text entered.
        change(8, "", "", "Abc1")
        assertEquals("!gfQ", urinal.registers['w'])
        // The list now shows the clamped flush time and that a password is set.
        assertEquals(listOf("Flush time | 12 s", "Wi-Fi password | Yes"),
            rows(list).slice(listOf(2, 8)).map { row(it, R.id.parameter_name, R.id.parameter_value) })

        // The SSID row opens the Wi-Fi setup screen instead of the plain value editor.
        rows(list)[7].performClick()
        assertEquals(WifiSetupActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }

    /**
     * Drops the link under an open screen and waits up to 1 s for the disconnect dialog. The
     * screen must stay open until the dialog's positive button is pressed, and finish after that.
     */
    private fun dropLinkAndCloseTheDialog(device: DeviceStandIn, screen: Activity) {
        device.dropLink()
        assertTrue(AppHost.runUntil(1_000) { ShadowAlertDialog.getLatestAlertDialog() != null })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Disconnected or unable to connect to device Urinal Hall A", shadowOf(dialog).message.toString())
        assertFalse(screen.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runFor(10)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun losingTheLinkOnTheCommandsScreenShowsTheDisconnectDialogAndClosingItLeavesTheScreen() {
        val urinal = AppFlows.urinal()
        dropLinkAndCloseTheDialog(urinal, open(menu(urinal), R.id.btn_actions))
    }

    @Test
    fun losingTheLinkWhileTheMenuReadsShowsTheDisconnectDialog() {
        val urinal = AppFlows.urinal()
        val menu = AppFlows.open(urinal)
        // Waits until more than five frames have arrived, so the link drops partway through the
        // menu's read sequence rather than before it starts.
        assertTrue(AppHost.runUntil(2_000) { urinal.received.size > 5 })
        dropLinkAndCloseTheDialog(urinal, menu)
    }
}
