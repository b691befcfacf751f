/*
 * Scans for BLE devices that advertise the serial service UUID and pass Flowtronic.isFlowtronic.
 * Each new one is connected through CommScheduler to read its device infos before it is listed.
 * Only one info query runs at a time: the scan callback starts the first, queues the rest in
 * deviceQueryQueue, and every scheduler outcome goes to decodeFlowtronicInfos. That method moves
 * successful devices from burdaScanResults into knownDeviceList (the adapter's list), always
 * disconnects, then starts the next queued device after 200 ms. Tapping a listed device stops the
 * scan, stores its Flowtronic in static fields of three activities and opens the one that matches
 * its type. The permission, Bluetooth-enable and app-settings prompts feed back into startBleScan.
 */
package burda.flowtronic

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelUuid
import android.provider.Settings
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import burda.flowtronic.ble.CommScheduler
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.ble.SchedulerEventListener
import burda.flowtronic.databinding.ActivityMainBinding
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import timber.log.Timber

/**
 * Used by every permission request in this activity; onRequestPermissionsResult ignores results
 * that carry any other code.
 */
private const val PERMISSION_REQUEST_CODE = 1

/**
 * One source for both the check and the request, so they always ask for the same set on a given
 * API level.
 */
private fun relevantBluetoothPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT from Android 12 on, ACCESS_FINE_LOCATION before.
 */
fun hasRequiredBluetoothPermissions(context: Context): Boolean = relevantBluetoothPermissions().all {
    // all() requires every permission in the set, so one missing grant makes the whole check
    // false.
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}

/**
 * The answer arrives later in onRequestPermissionsResult with the same requestCode.
 */
fun requestRelevantBluetoothPermissions(activity: Activity, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, relevantBluetoothPermissions(), requestCode)
}

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate and passed to CommScheduler.connectDevice, including from the queue timer's
     * thread, so it must be assigned before the first scan.
     */
    internal lateinit var appContext: Context
    private lateinit var binding: ActivityMainBinding
    private lateinit var utility: FTUtility

    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * Resolved on the first scan and then cached by lazy for the rest of the activity's life.
     */
    private val bleScanner by lazy {
        bluetoothAdapter.bluetoothLeScanner
    }

    private val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    /**
     * The system filter keeps only adverts with this service UUID; isBurdaDevice then filters
     * further.
     */
    private val scanFilter = ScanFilter.Builder()
        .setServiceUuid(ParcelUuid(UUID.fromString(Flowtronic.UUID_STD_SERIAL_SERVICE)))
        .build()

    /**
     * The setter updates the button label through runOnUiThread, so it may be called from any
     * thread; the label names the action the next click will take.
     */
    internal var isScanning = false
        set(value) {
            field = value
            runOnUiThread {
                binding.scanButton.text =
                    if (value) getString(R.string.a_main_stop_scan) else getString(R.string.a_main_start_scan)
            }
        }

    /**
     * Every matching device seen in the current scan, keyed by address, including ones whose info
     * query is still pending (mBusy) and ones that were never accepted.
     */
    private val burdaScanResults = mutableListOf<ScanResultEx>()

    /**
     * Devices whose infos were read, backing the adapter. It holds the same ScanResultEx objects
     * as burdaScanResults, so an update through either list reaches both.
     */
    private val knownDeviceList = mutableListOf<ScanResultEx>()
    /**
     * Rows only show in this list after a successful read. mBusy is cleared before they are added,
     * and the null check guards against a missing Flowtronic.
     */
    private val scanResultAdapter: AdapterScanResult by lazy {
        AdapterScanResult(knownDeviceList) { result ->
            if (isScanning) {
                stopBleScan()
            }
            with(result) {
                if (!result.mBusy) {
                    if (result.mFlowtronic == null) {
                        Toast.makeText(this@MainActivity.applicationContext, R.string.err_dev_no_access, Toast.LENGTH_SHORT).show()
                    } else {
                        Timber.w("Connecting to $address")
                        FunctionMenuActivity.g_flowtronic = result.mFlowtronic
                        SaniLiftActivity.g_flowtronic = result.mFlowtronic
                        TableMoveActivity.g_flowtronic = result.mFlowtronic
                        // ftSaniLift and ftTableMove get their own screens; every other type, and
                        // a null type, opens FunctionMenuActivity.
                        val intent = when (result.mFlowtronic?.deviceType) {
                            Flowtronic.FlowtronicType.ftSaniLift -> Intent (this@MainActivity, SaniLiftActivity::class.java)
                            Flowtronic.FlowtronicType.ftTableMove -> Intent (this@MainActivity, TableMoveActivity::class.java)
                            else -> Intent (this@MainActivity, FunctionMenuActivity::class.java)
                        }
                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(applicationContext, R.string.err_params_incomplete, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Created as a field initializer so it is registered before the activity starts. A refusal
     * re-prompts, so the prompt repeats until Bluetooth is on.
     */
    private val bluetoothEnablingResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Timber.i("Bluetooth is enabled, good to go")
        } else {
            Timber.e("User dismissed or denied Bluetooth prompt")
            promptEnableBluetooth()
        }
    }

    /**
     * FIFO of devices waiting for their info query while another device is connected.
     */
    private val deviceQueryQueue = mutableListOf<BluetoothDevice>()
    /**
     * True from the first connect until decodeFlowtronicInfos finds the queue empty; while true,
     * queryDeviceInfos only enqueues.
     */
    private var infoQueryActive = false

    /**
     * All three outcomes route to decodeFlowtronicInfos so the queue always advances. Error 133
     * carries no device and a disconnect counts as a failure, so both only disconnect and move on.
     */
    private val schedulerEventListener by lazy {
        SchedulerEventListener ().apply {
            onError133 = { decodeFlowtronicInfos (null, false) }
            onDisconnect = { device: Flowtronic? -> decodeFlowtronicInfos(device, false) }
            onSequenceDone = { device: Flowtronic, success: Boolean ->
                Timber.d("main-callback onSequenceDone")
                decodeFlowtronicInfos (device, success)
            }
        }
    }

    /**
     * Worked case: the first advert from address A adds a busy entry and starts a query. Later
     * adverts only refresh its rssi. Once A is accepted, its list row is refreshed too. If the
     * query fails, A is removed from burdaScanResults, so its next advert queries it again.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            with(result.device) {
                if (isBurdaDevice(result)) {
                    // Only accepted devices have a list row to refresh; busy ones are not in
                    // knownDeviceList yet.
                    val indexKnown = knownDeviceList.indexOfFirst { it.address == result.device.address }
                    if (indexKnown >= 0) {
                        knownDeviceList[indexKnown].rssi = result.rssi
                        scanResultAdapter.notifyItemChanged(indexKnown)
                    }

                    val indexQuery = burdaScanResults.indexOfFirst { it.address == result.device.address }
                    if (indexQuery < 0) {
                        Timber.i("Found BLE device! Name: ${name ?: "Unnamed"}, address: $address")
                        val srEx = ScanResultEx(result)
                        // Marked busy until decodeFlowtronicInfos reports success for this
                        // address.
                        srEx.mBusy = true
                        burdaScanResults.add(srEx)
                        queryDeviceInfos(this)
                    } else {
                        burdaScanResults[indexQuery].updateFromScan(result)
                    }
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Timber.e("onScanFailed: code $errorCode")
        }
    }

    private val connectionEventListener by lazy {
        ConnectionEventListener().apply {
            onConnectionSetupComplete = { }
            onDisconnect = { }
        }
    }

    /**
     * Debug trees are planted only in debug builds, so release builds log nothing through Timber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        utility = FTUtility(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        appContext = applicationContext;
        setContentView(binding.root)
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        }
        binding.scanButton.setOnClickListener {
            if (isScanning.not()) {
                startBleScan()
            } else {
                stopBleScan()
            }
        }

        setupRecyclerView()
        CommScheduler.registerListener(schedulerEventListener)
    }

    /**
     * Unregisters before super.onDestroy so the scheduler stops calling into this activity.
     */
    override fun onDestroy() {
        CommScheduler.unregisterListener(schedulerEventListener)
        super.onDestroy()
        // finishAndRemoveTask also removes the task from the recents list. A screen that is only
        // recreated (rotation, recreate()) keeps the task.
        if (!isChangingConfigurations) finishAndRemoveTask()
    }

    /**
     * Bluetooth is checked on every resume, so turning it off while away triggers the enable
     * prompt again.
     */
    override fun onResume() {
        super.onResume()
        ConnectionManager.registerListener(connectionEventListener)
        if (!bluetoothAdapter.isEnabled) {
            promptEnableBluetooth()
        }

        // Picks up a device changed in FunctionMenuActivity and consumes it once by resetting the
        // static field to null.
        val changedDevice = FunctionMenuActivity.g_ChangedFlowtronic
        if (changedDevice != null) {
            val indexQuery = burdaScanResults.indexOfFirst { it.address == changedDevice.address }
            if (indexQuery >= 0) {
                burdaScanResults[indexQuery].updateFromFlowtronic(changedDevice)
                // indexOf finds the same object in knownDeviceList; it gives -1 when the device
                // was never accepted, and then no row is refreshed.
                val indexKnown = knownDeviceList.indexOf(burdaScanResults[indexQuery])
                if (indexKnown >= 0) scanResultAdapter.notifyItemChanged(indexKnown)
            }
            FunctionMenuActivity.g_ChangedFlowtronic = null
        }
    }

    /**
     * Stops scanning while the activity is not visible and drops the connection listener added in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        if (isScanning) {
            stopBleScan()
        }
        ConnectionManager.unregisterListener(connectionEventListener)
    }

    /**
     * Runs before the lists are cleared so that no listed device stays GATT-connected once a new
     * scan forgets it.
     */
    private fun CheckAlreadyKnownDevices() {
        val bluetoothManager =
            this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        for (knownDevice in knownDeviceList) {
            if (bluetoothManager.getConnectionState(knownDevice.device, BluetoothProfile.GATT) == BluetoothGatt.STATE_CONNECTED) {
                ConnectionManager.teardownConnection(knownDevice.device)
            }
        }
    }

    /**
     * Without permissions it only requests them; onRequestPermissionsResult calls back here once
     * all are granted.
     */
    private fun startBleScan() {
        if (!hasRequiredBluetoothPermissions(this)) {
            requestRelevantBluetoothPermissions(this, PERMISSION_REQUEST_CODE)
        } else {
            binding.scanResultsTitle.text = getString(R.string.a_main_scan_res_1)
            binding.pbScanning.visibility = VISIBLE
            CheckAlreadyKnownDevices()
            // Lists, queue and the query lock are reset together, so a new scan starts with no
            // pending or half-finished queries.
            burdaScanResults.clear()
            knownDeviceList.clear()
            deviceQueryQueue.clear()
            infoQueryActive = false
            scanResultAdapter.notifyDataSetChanged()
            CommScheduler.registerListener(schedulerEventListener)
            Timber.i("Starting BLE scan, filter: ${scanFilter.serviceUuid?.uuid.toString()}")
            bleScanner.startScan(mutableListOf(scanFilter), scanSettings, scanCallback)
            isScanning = true
        }
    }

    /**
     * Does nothing unless a scan is running and permissions are held. Queued info queries are not
     * touched and keep running after the scan stops.
     */
    internal fun stopBleScan() {
        if (isScanning && hasRequiredBluetoothPermissions(this))  {
            bleScanner.stopScan(scanCallback)
            isScanning = false
            binding.pbScanning.visibility = GONE
        }
    }

    private fun setupRecyclerView() {
        binding.scanResultsRecyclerView.apply {
            adapter = scanResultAdapter
            layoutManager = LinearLayoutManager(
                this@MainActivity,
                RecyclerView.VERTICAL,
                false
            )
            isNestedScrollingEnabled = false
        }

        val animator = binding.scanResultsRecyclerView.itemAnimator
        // With change animations off, the frequent notifyItemChanged calls from rssi updates
        // redraw rows in place.
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    /**
     * Passes the ScanResult's string form to Flowtronic.isFlowtronic, which decides on that text
     * alone.
     */
    private fun isBurdaDevice(infos: ScanResult): Boolean {
        val tStr = "$infos"
        return Flowtronic.isFlowtronic (tStr)
    }

    /**
     * Serialises connections: only one device is connected for info reading at a time, and the
     * others wait until decodeFlowtronicInfos takes them.
     */
    private fun queryDeviceInfos(device: BluetoothDevice) {
        if (infoQueryActive) {
            deviceQueryQueue.add(device)
            Timber.d("main-put into queue")
        } else {
            infoQueryActive = true
            Timber.d("main-connect on empty queue")

            CommScheduler.connectDevice(device, appContext, null)
        }
    }

    /**
     * On success it clears mBusy, copies the infos, and either refreshes the existing row or
     * appends a new one. On failure it drops the entry so a later advert re-queries it. In every
     * case it then disconnects and either schedules the next queued device or ends the query
     * phase.
     */
    internal fun decodeFlowtronicInfos (device: Flowtronic?, success: Boolean) {
        if (device != null) {
            val indexQuery = burdaScanResults.indexOfFirst { it.address == device.address }
            val indexKnown = knownDeviceList.indexOfFirst {it.address == device.address }
            if (indexQuery >= 0) {
                if (success) {
                    Timber.d("main-flowtronic data got")
                    burdaScanResults[indexQuery].mBusy = false
                    burdaScanResults[indexQuery].updateFromFlowtronic(device)
                    if (indexKnown >= 0) {
                        knownDeviceList[indexKnown].rssi = burdaScanResults[indexQuery].rssi
                        scanResultAdapter.notifyItemChanged(indexKnown)
                        Timber.d("main-device was already accepted")
                    } else {
                        Timber.d("main-device accepted")
                        knownDeviceList.add(burdaScanResults[indexQuery])
                        scanResultAdapter.notifyItemInserted(knownDeviceList.size - 1)
                    }
                } else {
                    Timber.d("main-flowtronic data failed")
                    // Only burdaScanResults changes; the adapter shows knownDeviceList.
                    burdaScanResults.removeAt(indexQuery)
                }
            } else {
                Timber.e("main-no matching scanresult for flowtronic")
            }
            Timber.d("main-calling disconnect")
        } else {
            Timber.d("main-info reading aborted")
        }
        // Runs for success, failure and abort alike, so the next connect never overlaps an open
        // one.
        CommScheduler.disconnectDevice()
        if (deviceQueryQueue.isNotEmpty()) {
            Timber.d("main-fetching next from queue")
            val nextDevice = deviceQueryQueue[0]
            deviceQueryQueue.removeAt(0)
            // A new Timer per queued device delays the next connect 200 ms after the disconnect.
            // Cancelling inside run ends the timer's thread after its one task, and the connect
            // runs on that thread.
            val queueTimer = Timer()
            queueTimer.schedule(object : TimerTask() {
                override fun run () {
                    queueTimer.cancel() // ends the timer's thread
                    Timber.d("main-calling connect from queued item")
                    CommScheduler.connectDevice(nextDevice, appContext, null)
                }
            }, 200)
        } else {
            Timber.d("main-end of info query")
            // Releases the lock so the next new device connects directly instead of waiting in the
            // queue.
            infoQueryActive = false
            runOnUiThread {
                binding.scanResultsTitle.text = getString(R.string.a_main_scan_res_2)
                binding.pbScanning.visibility = GONE
            }
        }

        Timber.d("main-info decoder exit")
    }

    private fun showDisconnectedInfo(deviceName: String) {
        val connectionFailText = getString(R.string.disconnected_or_unable_to_connect_to_device, deviceName)
        Toast.makeText(this.applicationContext, connectionFailText, Toast.LENGTH_SHORT).show()
    }

    // An app should verify that Bluetooth is enabled every time it's about to run. In this method you will make that call.
    private fun promptEnableBluetooth() {
        // Without permissions the adapter is not touched and no prompt is shown.
        if (!hasRequiredBluetoothPermissions(this)) {
            // hasRequiredBluetoothPermissions(context) method to verify one final time
            // that Bluetooth permissions are granted before accessing the BluetoothAdapter.
        } else if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnablingResult.launch(enableBtIntent)
        }
    }

    /**
     * The dialog cannot be dismissed, and both buttons end this activity: one opens the app's
     * settings in a new task first, the other quits and removes the task.
     */
    private fun promptManualPermissionGranting() {
        AlertDialog.Builder(this)
            .setTitle(R.string.please_grant_relevant_permissions)
            .setMessage(R.string.app_settings_rationale)
            .setPositiveButton(R.string.app_settings) { _, _ ->
                try {
                    val appSettingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:$packageName")
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(appSettingIntent)
                } catch (e: ActivityNotFoundException) {
                    if (!this.isFinishing) {
                        Toast.makeText(this, R.string.cannot_launch_app_settings, Toast.LENGTH_LONG).show()
                    }
                }
                finish()
            }
            .setNegativeButton(R.string.quit) { _, _ ->
                finishAndRemoveTask()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * The order of the when branches matters: a permanent denial outranks a plain denial. Worked
     * case: SCAN is granted and CONNECT is denied while its rationale can still be shown, so
     * containsDenial triggers a new request. Empty arrays mean the request was interrupted, and
     * nothing happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSION_REQUEST_CODE) return

        if (permissions.isEmpty() && grantResults.isEmpty()) {
            Timber.e("Empty permissions and grantResults array in onRequestPermissionsResult")
            Timber.w("This is likely a cancellation due to user interaction interrupted")
            return
        }

        val resultsDescriptions: List<String> = grantResults.map {
            when (it) {
                PackageManager.PERMISSION_DENIED -> "Denied"
                PackageManager.PERMISSION_GRANTED -> "Granted"
                else -> "Unknown"
            }
        }

        Timber.w("Permissions: ${permissions.toList()}, grant results: $resultsDescriptions")

        val containsPermanentDenial: Boolean =
            permissions.zip(grantResults.toTypedArray()).any {
                it.second == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, it.first)
            }

        val containsDenial: Boolean =
            grantResults.any { it == PackageManager.PERMISSION_DENIED }
        val allGrant: Boolean =
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        when {
            containsPermanentDenial -> {
                Timber.e("User permanently denied granting of permissions")
                Timber.e("Requesting for manual granting of permissions from App Settings")
                promptManualPermissionGranting()
            }
            containsDenial -> {
                requestRelevantBluetoothPermissions(this, PERMISSION_REQUEST_CODE)
            }
            // The extra check covers a case where every returned result is granted but the full
            // required set still is not.
            allGrant && hasRequiredBluetoothPermissions(this) -> {
                startBleScan()
            }
            else -> {
                Timber.e("Unexpected scenario encountered when handling permissions")
                // Any other combination, such as all granted while hasRequiredBluetoothPermissions
                // is still false, restarts the activity.
                recreate()
            }
        }
    }

    /**
     * Row model for one device, keyed by address. Scan data fills it first; updateFromFlowtronic
     * later replaces the name and model with values read from the device.
     */
    inner class ScanResultEx (scanResult: ScanResult) {
        var mFlowtronic: Flowtronic? = null
        var device: BluetoothDevice = scanResult.device
        var rssi: Int = scanResult.rssi
        var address: String = device.address
        var mDisplayName: String = "Unnamed"
        var mDevModel: String = ""
        var mBusy = false

        // An app must have one of: ACCESS_FINE_LOCATION / BLUETOOTH_SCAN / similar, and
        // BLUETOOTH_CONNECT to call BluetoothDevice.name on Android 12 or higher.
        init {
            // Without the permissions the name stays "Unnamed" until updateFromFlowtronic supplies
            // one.
            if (hasRequiredBluetoothPermissions(this@MainActivity)) {
                mDisplayName = scanResult.device.name ?: "Unnamed"
            }
        }

        /**
         * Only rssi is refreshed from later adverts; the name read at creation stays as it was.
         */
        fun updateFromScan(scanResult: ScanResult) {
            rssi = scanResult.rssi
        }

        fun updateFromFlowtronic (dev: Flowtronic) {
            mFlowtronic = dev
            mDisplayName = dev.customName()
            mDevModel = dev.deviceTypeName()
        }
    }
}
