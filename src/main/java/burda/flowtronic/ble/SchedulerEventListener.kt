package burda.flowtronic.ble

import android.bluetooth.BluetoothDevice
import burda.flowtronic.Flowtronic

/**
 * The events that CommScheduler reports to its one registered listener. Unset callbacks are
 * skipped.
 */
class SchedulerEventListener {
    var onError133: ((BluetoothDevice) -> Unit)? = null
    var onDisconnect: ((Flowtronic?) -> Unit)? = null
    var onSequenceDone: ((Flowtronic, Boolean) -> Unit)? = null
    var onWritten: ((Flowtronic?, ByteArray?) -> Unit)? = null
}
