/*
 * Holds one optional callback per GATT event, which a caller sets before registering the object
 * with ConnectionManager.
 */
package burda.flowtronic.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * The GATT events that ConnectionManager hands to every registered listener. Unset callbacks are
 * skipped.
 */
class ConnectionEventListener {
    var onConnectionSetupComplete: ((BluetoothGatt) -> Unit)? = null
    var onDisconnect: ((BluetoothDevice) -> Unit)? = null
    /**
     * Called instead of onDisconnect when a link ends with status 133.
     */
    var onError133: ((BluetoothDevice) -> Unit)? = null
    var onCharacteristicRead: ((BluetoothDevice, BluetoothGattCharacteristic, ByteArray) -> Unit)? = null
    /**
     * The payload is the one queued for the write, or null when no queued write was pending.
     */
    var onCharacteristicWrite: ((BluetoothDevice, BluetoothGattCharacteristic, ByteArray?) -> Unit)? = null
    var onCharacteristicChanged: ((BluetoothDevice, BluetoothGattCharacteristic, ByteArray) -> Unit)? = null
    /**
     * Called only when the MTU request succeeded.
     */
    var onMtuChanged: ((BluetoothDevice, Int) -> Unit)? = null
    var onNotificationsEnabled: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
    var onNotificationsDisabled: ((BluetoothDevice, BluetoothGattCharacteristic) -> Unit)? = null
}
