package burda.flowtronic

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    @After
    fun closeScreens() = AppFlows.closeAll()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    private fun button(a: Activity, id: Int) = a.findViewById<Button>(id)!!

    /** Opens the function menu of the device and lets its read sequence end. */
    private fun menu(device: DeviceStandIn): Activity {
        val menu = AppFlows.open(device)
        assertTrue(AppHost.runUntil(10_000) { menu.findViewById<View>(R.id.pb_loading)!!.visibility == View.GONE })
        return menu
    }

    private fun open(from: Activity, buttonId: Int): Activity {
        button(from, buttonId).performClick()
        return AppFlows.follow(from)
    }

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

        AppFlows.closeAll()
        assertFalse(ConnectionManager.isConnected(urinal.device))
        assertFalse(shadowOf(urinal.gatt!!).isConnected)
    }

    @Test
    fun autoFlushMenuReadsItsSequenceAndHasNoCleaning() {
        val flush = AppFlows.autoFlush()
        val menu = menu(flush)
        assertEquals(listOf("HS_PL0000", "HS_GF", "HS_GH", "HS_G5", "HS_GX", "HS_GY", "HS_Gx", "HS_Gy", "HS_Gl", "HS_Gw",
            "HS_GU", "HS_Gh", "HS_Ga", "HS_Gn"), flush.received.drop(3).map { it.dropLast(2) })
        assertEquals("WC Floor 2", text(menu, R.id.custom_name))
        assertTrue(menuButtons.all { button(menu, it).isEnabled })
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
        assertTrue(AppHost.runUntil(10_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(menu.getString(R.string.err_params_read), ShadowToast.getTextOfLatestToast())
        assertTrue((menuButtons + R.id.btn_cleaning).none { button(menu, it).isEnabled })
    }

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
        assertTrue(AppHost.runUntil(2_000) { urinal.received.size > 5 })
        dropLinkAndCloseTheDialog(urinal, menu)
    }
}
