/*
 * Stand-in for the sanitary device (not rebuilt here): it plays one device on Robolectric's
 * Bluetooth shadows. It advertises service FFE0 to the running scans, takes the GATT connection
 * through the device's connection interceptor, offers FFE0/FFE1 with its CCCD, and answers the
 * serial frames that the app writes to FFE1 with notifications, from its own register table.
 */
package burda.flowtronic.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.BluetoothGattCharacteristicBuilder
import org.robolectric.shadows.BluetoothGattServiceBuilder

class DeviceStandIn(
    val address: String,
    /** The advertised local name. */
    val name: String,
    /** 0xTHxx: device type, hardware, firmware. */
    private val version: Int,
    /** Register letter to stored text, numbers as hex: overrides the defaults below. */
    values: Map<Char, String> = emptyMap(),
    /** The Wi-Fi networks it reports: SSID, RSSI (dBm), key type code. */
    private val networks: List<Triple<String, Int, Int>> = emptyList(),
    /** false: it connects but answers no frame (it can fall silent later). */
    var answers: Boolean = true,
    private val rssi: Int = -60,
    /** The largest ATT MTU it agrees to: 23 makes answers longer than 20 bytes arrive in pieces. */
    private val maxMtu: Int = 517,
) {
    val registers = mutableMapOf(
        'O' to "Unnamed", 'F' to "0008", 'H' to "00A8", 'C' to "000A", 'S' to "0000", 'T' to "000A",
        '5' to "0032", 'G' to "0002", 'D' to "0000", 'L' to "0000", 'E' to "0000",
        'U' to "00000000", 'h' to "00000000", 'a' to "00000000", 'n' to "00000000",
        't' to "00000000", 'c' to "00000000", 'r' to "00000000",
        'l' to "", 'w' to "", 'p' to "", 'X' to "FFFF", 'Y' to "FFFF", 'x' to "FFFF", 'y' to "FFFF",
        'P' to "0000", '1' to "0100", '2' to "0080", 'B' to "0C80", '3' to "0000", '4' to "0000", 'e' to "0001",
    ).apply { putAll(values) }

    /** Every frame received, checksum and all, without its CRs. */
    val received = mutableListOf<String>()
    /** The commands (moves, flush, beep, ...) with their argument, e.g. "u0000". */
    val commands = mutableListOf<String>()

    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    var gatt: BluetoothGatt? = null
        private set
    private var appCallback: BluetoothGattCallback? = null
    private var ioCharacteristic: BluetoothGattCharacteristic? = null
    private var mtu = 23
    private var rxBuffer = ""
    private var logging = false
    private var logTick = 0
    private val main = Handler(Looper.getMainLooper())

    private val advertiser = object : Runnable {
        override fun run() {
            advertise()
            main.postDelayed(this, 500)
        }
    }

    private val logger = object : Runnable {
        override fun run() {
            if (!logging) return
            notify(sensorSample() + "\r\n")
            main.postDelayed(this, 100)
        }
    }

    /** Starts advertising and accepting connections. */
    fun switchOn(): DeviceStandIn {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        main.post(advertiser)
        return this
    }

    /** The link drops as when the device goes out of range. */
    fun dropLink() {
        gatt?.let { shadowOf(it).notifyDisconnection(address) }
    }

    private fun advertise() {
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner ?: return
        val nameBytes = name.toByteArray()
        val adv = byteArrayOf(2, 1, 6, 3, 3, 0xE0.toByte(), 0xFF.toByte(), (nameBytes.size + 1).toByte(), 9) + nameBytes
        val result = ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos())
        for (scan in shadowOf(scanner).activeScans) {
            if (scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) })
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    private fun accept(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val io = BluetoothGattCharacteristicBuilder.newBuilder()
            .setUuid(UUID.fromString(IO_CHAR))
            .setProperties(BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_WRITE or
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
            .build()
        io.addDescriptor(BluetoothGattDescriptor(UUID.fromString(CCCD),
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattServiceBuilder.newBuilder()
            .setUuid(UUID.fromString(SERIAL_SERVICE))
            .setServiceType(BluetoothGattService.SERVICE_TYPE_PRIMARY)
            .build()
        service.addCharacteristic(io)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(io)
        val app = shadow.gattCallback
        shadow.setGattCallback(Relay(app))
        this.gatt = gatt
        appCallback = app
        ioCharacteristic = io
        mtu = 23
        rxBuffer = ""
        main.post { shadow.notifyConnection(address) }
    }

    /** Hands the shadow's callbacks on to the app later on the main looper, as a phone's stack does. */
    private inner class Relay(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) stopLogging()
            main.post { app.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post { app.onServicesDiscovered(gatt, status) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            val agreed = minOf(mtu, maxMtu)
            this@DeviceStandIn.mtu = agreed
            main.post { app.onMtuChanged(gatt, agreed, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            main.post { app.onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val bytes = shadowOf(gatt).latestWrittenBytes
            main.post { app.onCharacteristicWrite(gatt, characteristic, status) }
            main.post { receive(String(bytes, Charsets.UTF_8)) }
        }
    }

    private fun receive(data: String) {
        rxBuffer += data
        while (true) {
            rxBuffer = rxBuffer.trimStart('\r')
            val end = rxBuffer.indexOf('\r')
            if (end < 0) return
            val frame = rxBuffer.substring(0, end)
            rxBuffer = rxBuffer.substring(end + 1)
            received.add(frame)
            if (answers) answer(frame)
        }
    }

    private fun answer(frame: String) {
        val body = frame.dropLast(2)
        if (body.length < 5 || checksum(body) != frame.takeLast(2)) return notify(NAK)
        val letter = body[4]
        val argument = body.substring(5)
        when (body.take(4)) {
            "HS_G" -> notify(get(letter, argument) ?: NAK)
            "HS_P" -> notify(if (put(letter, argument)) ACK else NAK)
            else -> notify(NAK)
        }
    }

    private fun get(letter: Char, argument: String): String? = when (letter) {
        'V' -> "V" + String.format("%04X", version) + "\r\n"
        'm' -> (argument.toIntOrNull(16) ?: 0).let { index ->
            networks.getOrNull(index)?.let { (ssid, rssi, keyType) ->
                String.format("m%s$%X$%X$%X\r\n", ssid, -rssi, keyType, networks.size - 1 - index)
            } ?: "" // no network at that index: no answer
        }
        else -> registers[letter]?.let { "$letter$it\r\n" }
    }

    private fun put(letter: Char, argument: String): Boolean {
        when (letter) {
            in CLEAR_ON_WRITE -> registers[letter] = "0".repeat(registers[letter]!!.length)
            in REGISTERS -> registers[letter] = argument
            in COMMANDS -> commands.add("$letter$argument")
            else -> return false
        }
        if (letter == 'L') {
            logging = (argument.toIntOrNull(16) ?: 0) > 0
            if (logging) main.postDelayed(logger, 100)
        }
        return true
    }

    /** Stops streaming sensor samples; the link stays up. */
    fun stopLogging() {
        logging = false
        main.removeCallbacks(logger)
    }

    /** A sensor reading that swings around register '1'; its phase is 'T' at or above the trigger level '5'. */
    private fun sensorSample(): String {
        val swing = logTick++ % 40
        val value = registers['1']!!.toInt(16) + 4 * (if (swing < 20) swing else 40 - swing)
        val phase = if (value >= registers['5']!!.toInt(16)) 'T' else 'I'
        return String.format("%04X:%c", value, phase)
    }

    /** Sends text to the app as notifications of at most MTU - 3 bytes, one per connection interval. */
    private fun notify(text: String) {
        val gatt = gatt ?: return
        val io = ioCharacteristic ?: return
        val app = appCallback ?: return
        text.toByteArray(Charsets.UTF_8).asList().chunked(mtu - 3).forEachIndexed { index, chunk ->
            val bytes = chunk.toByteArray()
            main.postDelayed({
                if (shadowOf(gatt).isConnected) {
                    @Suppress("DEPRECATION")
                    io.value = bytes
                    app.onCharacteristicChanged(gatt, io, bytes)
                }
            }, index * CONNECTION_INTERVAL_MS)
        }
    }

    companion object {
        const val SERIAL_SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB"
        const val IO_CHAR = "0000FFE1-0000-1000-8000-00805F9B34FB"
        const val CCCD = "00002902-0000-1000-8000-00805F9B34FB"
        private const val CONNECTION_INTERVAL_MS = 15L
        private const val ACK = "<ACK>\r\n"
        private const val NAK = "<NAK>\r\n"
        private const val REGISTERS = "EFHCSTDL5OlwptcrG"
        private const val CLEAR_ON_WRITE = "Uhan"
        private const val COMMANDS = "!PARMBIud012"

        fun checksum(text: String): String =
            String.format("%02X", text.toByteArray(Charsets.UTF_8).sum() and 0xFF)
    }
}
