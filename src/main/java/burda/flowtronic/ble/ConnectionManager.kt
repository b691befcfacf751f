/*
 * Serializes the GATT work of all devices through one queue. Public calls wrap each request in a
 * BleOperation, enqueueOperation starts it when nothing is pending, and the matching GATT callback
 * calls signalEndOfOperation to start the next one. A device counts as connected while it is a key
 * of deviceGattMap: a successful connect adds it, and teardown or a lost link removes it. Once the
 * link is up, services are discovered, then an MTU request is queued before
 * onConnectionSetupComplete goes out.
 */
package burda.flowtronic.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import timber.log.Timber

/**
 * The largest ATT MTU the Bluetooth standard allows; the device answers in onMtuChanged with the
 * value it accepts.
 */
private const val GATT_MAX_MTU_SIZE = 517
/**
 * A link that ends with this status goes to onError133 instead of onDisconnect.
 */
private const val GATT_ERROR_133 = 133
/**
 * The standard Client Characteristic Configuration descriptor, 0x2902, which switches
 * notifications or indications on for a characteristic.
 */
private val CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

/**
 * Bytes 0x01 and 0xAB give "0x01 AB": the prefix appears once, and the formatter prints each byte
 * unsigned.
 */
fun ByteArray.toHexString(): String = joinToString(separator = " ", prefix = "0x") { String.format("%02X", it) }

fun BluetoothGatt.findCharacteristic(characteristicUuid: UUID, serviceUuid: UUID): BluetoothGattCharacteristic? =
    getService(serviceUuid)?.getCharacteristic(characteristicUuid)

/**
 * Owns the GATT links. Android runs one GATT operation at a time per app, so every operation is
 * queued and the next one starts when the callback of the pending one has arrived. Every callback
 * is handed to all registered listeners.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
object ConnectionManager {

    private sealed class BleOperation(val device: BluetoothDevice)
    private class Connect(device: BluetoothDevice, val context: Context) : BleOperation(device)
    private class Disconnect(device: BluetoothDevice) : BleOperation(device)
    private class MtuRequest(device: BluetoothDevice) : BleOperation(device)
    private class DescriptorWrite(device: BluetoothDevice, val descriptor: BluetoothGattDescriptor,
                                  val payload: ByteArray) : BleOperation(device) {
        /**
         * Any payload other than the disable value counts as enabling, so notification and
         * indication payloads both give true.
         */
        val enables = !payload.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
    }
    private class CharacteristicWrite(device: BluetoothDevice, val characteristic: BluetoothGattCharacteristic,
                                      val payload: ByteArray) : BleOperation(device)

    // Iteration runs over a snapshot, so a listener may register or unregister from inside a
    // callback, and adding the same listener twice keeps one entry.
    private val listeners = CopyOnWriteArraySet<ConnectionEventListener>()
    private val deviceGattMap = ConcurrentHashMap<BluetoothDevice, BluetoothGatt>()
    // Changed only inside the synchronized methods; pendingOperation is the one operation whose
    // callback is awaited, and it is null when the queue is idle.
    private val operationQueue = ArrayDeque<BleOperation>()
    private var pendingOperation: BleOperation? = null

    fun registerListener(listener: ConnectionEventListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: ConnectionEventListener) {
        listeners.remove(listener)
    }

    fun connect(device: BluetoothDevice, context: Context) {
        // A second connect only logs, so the queue never holds a Connect for a device that is
        // already linked; the application context keeps a queued Connect from holding an activity.
        if (isConnected(device)) Timber.e("Already connected to ${device.address}")
        else enqueueOperation(Connect(device, context.applicationContext))
    }

    fun teardownConnection(device: BluetoothDevice) {
        if (isConnected(device)) enqueueOperation(Disconnect(device))
        else Timber.e("Not connected to ${device.address}, cannot teardown connection")
    }

    fun isConnected(device: BluetoothDevice): Boolean = deviceGattMap.containsKey(device)

    fun gattFromDevice(device: BluetoothDevice): BluetoothGatt? = deviceGattMap[device]

    fun enableNotifications(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) {
        val payload = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        val cccd = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID)
        // Queued without a connection check; doNextOperation drops the write if the device has no
        // gatt by the time it runs.
        if (cccd == null) Timber.e("${characteristic.uuid} has no CCC descriptor")
        else enqueueOperation(DescriptorWrite(device, cccd, payload))
    }

    fun writeCharacteristic(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, payload: ByteArray) {
        if (isConnected(device)) enqueueOperation(CharacteristicWrite(device, characteristic, payload))
        else Timber.e("Not connected to ${device.address}, cannot write")
    }

    @Synchronized
    private fun enqueueOperation(operation: BleOperation) {
        operationQueue.addLast(operation)
        // If an operation is pending, this one waits until that operation's callback calls
        // signalEndOfOperation.
        if (pendingOperation == null) doNextOperation()
    }

    @Synchronized
    private fun signalEndOfOperation() {
        pendingOperation = null
        if (operationQueue.isNotEmpty()) doNextOperation()
    }

    @Synchronized
    private fun doNextOperation() {
        val operation = operationQueue.removeFirstOrNull() ?: return
        pendingOperation = operation
        // A Connect has no gatt yet, so it stays pending until onConnectionStateChange arrives for
        // that device.
        if (operation is Connect) {
            operation.device.connectGatt(operation.context, false, callback, BluetoothDevice.TRANSPORT_LE)
            return
        }
        val gatt = deviceGattMap[operation.device]
        if (gatt == null) {
            Timber.e("Not connected to ${operation.device.address}, operation dropped")
            // Ending the dropped operation starts the next one, so one missing link does not stall
            // the queue.
            signalEndOfOperation()
            return
        }
        when (operation) {
            is Disconnect -> {
                // Removed before close, so a late state change for this gatt finds no entry and
                // listeners hear of the disconnect only once; the operation ends without waiting
                // for any callback.
                deviceGattMap.remove(operation.device)
                gatt.disconnect()
                gatt.close()
                listeners.forEach { it.onDisconnect?.invoke(operation.device) }
                signalEndOfOperation()
            }
            is MtuRequest -> if (!gatt.requestMtu(GATT_MAX_MTU_SIZE)) signalEndOfOperation()
            is DescriptorWrite -> {
                val characteristic = operation.descriptor.characteristic
                // Both steps are needed: the local switch lets Android deliver changes to the app,
                // and the descriptor write tells the device to send them.
                gatt.setCharacteristicNotification(characteristic, operation.enables)
                operation.descriptor.value = operation.payload
                if (!gatt.writeDescriptor(operation.descriptor)) signalEndOfOperation()
            }
            is CharacteristicWrite -> {
                val characteristic = operation.characteristic
                // Uses a write with response when the characteristic has PROPERTY_WRITE; a
                // characteristic that only allows writes without response gets
                // WRITE_TYPE_NO_RESPONSE.
                characteristic.writeType =
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0)
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                characteristic.value = operation.payload
                if (!gatt.writeCharacteristic(characteristic)) signalEndOfOperation()
            }
            is Connect -> {}
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val device = gatt.device
            // True only while this device's Connect is the pending operation, so a state change on
            // another link never ends a different operation.
            val connecting = (pendingOperation as? Connect)?.device == device
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Timber.i("Connected to ${device.address}")
                deviceGattMap[device] = gatt
                // Discovery is started from the main looper rather than inside this callback.
                Handler(Looper.getMainLooper()).post { gatt.discoverServices() }
            } else {
                Timber.e("Connection state of ${device.address}: status $status, state $newState")
                // A link that teardownConnection already closed is no longer in the map.
                if (deviceGattMap.remove(device) != null || connecting) {
                    gatt.close()
                    if (status == GATT_ERROR_133) listeners.forEach { it.onError133?.invoke(device) }
                    else listeners.forEach { it.onDisconnect?.invoke(device) }
                }
            }
            // Ends the Connect on success and on failure alike, so the queue moves on either way.
            if (connecting) signalEndOfOperation()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.i("Discovered ${gatt.services.size} services on ${gatt.device.address}")
                // Queued before the listeners run, so anything they queue in
                // onConnectionSetupComplete goes after the MTU request.
                enqueueOperation(MtuRequest(gatt.device))
                listeners.forEach { it.onConnectionSetupComplete?.invoke(gatt) }
            } else {
                Timber.e("Service discovery failed with status $status")
                // Tears down through the queue, which closes the gatt and reports onDisconnect.
                teardownConnection(gatt.device)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            Timber.i("ATT MTU changed to $mtu, status $status")
            if (status == BluetoothGatt.GATT_SUCCESS) listeners.forEach { it.onMtuChanged?.invoke(gatt.device, mtu) }
            // The MTU operation ends whatever the status, but only a success reaches the
            // listeners.
            if (pendingOperation is MtuRequest) signalEndOfOperation()
        }

        // This object queues no reads, so no operation ends here.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                listeners.forEach { it.onCharacteristicRead?.invoke(gatt.device, characteristic, characteristic.value) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Listeners get the queued payload, not the characteristic's current value; a write
            // that was not queued ends nothing.
            val operation = pendingOperation as? CharacteristicWrite
            if (status == BluetoothGatt.GATT_SUCCESS)
                listeners.forEach { it.onCharacteristicWrite?.invoke(gatt.device, characteristic, operation?.payload) }
            else Timber.e("Write to ${characteristic.uuid} failed with status $status")
            if (operation != null) signalEndOfOperation()
        }

        // Android versions before 13 call this form, and it forwards the characteristic's value to
        // the form below, so listeners see a single path.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.value)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            listeners.forEach { it.onCharacteristicChanged?.invoke(gatt.device, characteristic, value) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val operation = pendingOperation as? DescriptorWrite
            // Whether notifications were enabled or disabled is taken from the queued payload, not
            // from the descriptor's value.
            if (status == BluetoothGatt.GATT_SUCCESS && operation != null) {
                listeners.forEach {
                    if (operation.enables) it.onNotificationsEnabled?.invoke(gatt.device, descriptor.characteristic)
                    else it.onNotificationsDisabled?.invoke(gatt.device, descriptor.characteristic)
                }
            } else Timber.e("Descriptor write failed with status $status")
            if (operation != null) signalEndOfOperation()
        }
    }
}
