package burda.flowtronic

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.standin.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun closeScreens() = AppFlows.closeAll()

    private fun scanButton(main: MainActivity) = main.findViewById<Button>(R.id.scan_button)!!

    @Test
    fun launcherStartsMainScreenWithScanButtonAndEmptyList() {
        // Without this setup, the launch would take the permission or Bluetooth-off paths that the
        // later tests cover.
        AppHost.bluetoothReady()
        val main = AppHost.launch().get()
        assertEquals("Scan", main.findViewById<Button>(R.id.scan_button)!!.text.toString())
        assertEquals(0, AppFlows.list(main).adapter!!.itemCount)
    }

    @Test
    fun scanListsEachReadDeviceLeavesOutOneThatDoesNotAnswerAndStopEndsTheScan() {
        // Its name comes in two notifications when the MTU stays at 23.
        val urinal = AppFlows.device(0x1123, "Urinal Hall A, North", maxMtu = 23)
        // A device that connects but never answers must not get a row.
        val silent = AppFlows.device(0x3101, "Silent", answers = false)
        val lift = AppFlows.lift()
        // The row count that the list's notifications tell, next to the count it holds, at each one.
        val told = mutableListOf<Pair<Int, Int>>()
        // The block receives the screen, and an observer is attached to the list's adapter there.
        val main = AppFlows.scan(urinal, silent, lift) { screen ->
            val adapter = AppFlows.list(screen).adapter!!
            var count = adapter.itemCount
            // Keeps a count from the insert and remove notifications alone; if a notification
            // reports a wrong range, this count and itemCount drift apart.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { count = adapter.itemCount }
                override fun onItemRangeInserted(start: Int, n: Int) { count += n; told.add(count to adapter.itemCount) }
                override fun onItemRangeRemoved(start: Int, n: Int) { count -= n; told.add(count to adapter.itemCount) }
            })
        }
        // Two single-row inserts, each matching the adapter's size, and no removals: the silent
        // device never got a row.
        assertEquals(listOf(1 to 1, 2 to 2), told)
        assertEquals("Stop", scanButton(main).text.toString())
        assertEquals(View.GONE, main.findViewById<ProgressBar>(R.id.pb_scanning)!!.visibility)

        val list = AppFlows.list(main)
        val rows = AppFlows.rows(list)
            .map { AppFlows.texts(it, R.id.custom_name, R.id.device_name, R.id.mac_address, R.id.signal_strength) }
        assertEquals(listOf("Urinal Hall A, North | Urinal | ${urinal.address} | -60 dBm",
            "Lift Room 5 | Lift | ${lift.address} | -60 dBm"), rows)
        assertNotNull(list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.ImageView>(R.id.device_image)!!.drawable)
        // The info sequence: log mode off, version, custom name, one frame at a time.
        assertEquals(listOf("HS_PL000056", "HS_GV97", "HS_GO90"), lift.received)
        // The silent device was still sent frames; it is left out of the list because it gave no
        // answer.
        assertTrue(silent.received.isNotEmpty())

        scanButton(main).performClick()
        assertEquals("Scan", scanButton(main).text.toString())
        // Stop must end the scan in the Bluetooth scanner itself, not only change the button text.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun turningThePhoneRecreatesTheMainScreenAndKeepsTheApp() {
        AppHost.bluetoothReady()
        val screen = AppHost.launch()
        val before = screen.get()
        // Changing the orientation makes the controller destroy the activity and create a new
        // instance.
        screen.configurationChange(Configuration(before.resources.configuration)
            .apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertNotSame(before, screen.get())
        // The old instance is destroyed by the change, but it must not be finishing, because that
        // would close the app's task.
        assertFalse("the app's task is closed", before.isFinishing)
    }

    @Test
    fun scanWithoutPermissionsAsksAgainAfterDenialAndOffersSettingsAfterPermanentDenial() {
        AppHost.bluetoothReady(permissionsGranted = false)
        val main = AppHost.launch().get() as MainActivity
        scanButton(main).performClick()
        // The first tap without permissions asks for both Bluetooth permissions in one request.
        val request = shadowOf(main).lastRequestedPermission!!
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
            request.requestedPermissions.toList())
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)

        // With the rationale flag true, the denial counts as temporary: the screen asks again and
        // shows no dialog.
        request.requestedPermissions.forEach { shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertNotSame(request, shadowOf(main).lastRequestedPermission)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        // With the flag false, the denial counts as permanent, so a dialog offers the app's
        // settings page instead of asking again.
        request.requestedPermissions.forEach { shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.app_settings), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runFor(10)
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Opening the settings page also finishes the main screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun bluetoothOffAsksToTurnItOn() {
        AppHost.bluetoothReady(bluetoothOn = false)
        val main = AppHost.launch().get()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun tappingADeviceOpensTheScreenForItsType() {
        // Urinal and auto flush devices share the function menu, while lift and table devices each
        // open a screen of their own.
        val devices = listOf(AppFlows.lift(), AppFlows.table(), AppFlows.urinal(), AppFlows.autoFlush())
        val main = AppFlows.scan(*devices.toTypedArray())
        val screens = devices.map { device ->
            AppFlows.tap(main, device.address)
            shadowOf(main).nextStartedActivity.component!!.className.substringAfterLast('.')
        }
        assertEquals(listOf("SaniLiftActivity", "TableMoveActivity", "FunctionMenuActivity", "FunctionMenuActivity"), screens)
        // No toast appears for any of the four device types.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
