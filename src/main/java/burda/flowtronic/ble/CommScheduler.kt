/*
 * Runs a single Bluetooth LE connection to a Flowtronic device and sends it a sequence of request
 * codes, one at a time, over its serial characteristic. connectDevice registers a connection
 * listener and opens GATT. When setup completes, openFlowtronic picks the IO characteristic and
 * enables notifications, and their confirmation starts a request sequence. A main-looper Handler
 * ticks every mTickerInterval_ms and advances a state machine held in mCommStatus: notification
 * text is appended to mRxBuffer, then the ticker acts on an ACK or on complete lines and sends the
 * next request. Sequence results, writes, disconnects and error 133 go to one registered
 * SchedulerEventListener.
 */
package burda.flowtronic.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import burda.flowtronic.Flowtronic
import java.util.UUID
import timber.log.Timber

object CommScheduler {
    private var mAppContext: Context? = null
    private var mBTDevice : BluetoothDevice? = null
    internal var mFTDevice: Flowtronic? = null
    /**
     * Tick period; the reply timeout is measured in ticks of this length, so at 10 ms the 2000 ms
     * limit is passed after 201 ticks.
     */
    private var mTickerInterval_ms:Long = 10L
    private var mTickerHandler: Handler? = null
    private var mRxBuffer = ""
    private var mTickerEnabled = false
    /**
     * True only when connectDevice was given a Flowtronic; it chooses both the characteristic
     * source in openFlowtronic and the full rather than info request list.
     */
    private var mDeviceKnown = false
    private var activeRequestCode = 0
    /**
     * The ticker acts only on csReady, csWaitRx and csGotRx; the other states leave it idle until
     * something else changes the status.
     */
    private enum class DevCommStatus { csNone, csGattConnect, csServiceEnum, csReady, csLoggingOff, csBusy, csIdle, csWaitRx, csWaitTx, csDoneTx, csGotRx, csError }
    /**
     * Every assignment, even to the same value, zeroes the tick counter, so each state change
     * restarts the reply timeout.
     */
    private var mCommStatus = DevCommStatus.csNone
        set(value) {
            field = value; resetTickerTime()
        }
    private var activeCommandIdx = 0
    /**
     * Starts at the BLE default ATT MTU of 23, is updated by onMtuChanged and is copied into the
     * device when a sequence starts.
     */
    internal var mMTUReceived : Int = 23
    internal var mListener: SchedulerEventListener? = null
    internal var mCmdSeq : ArrayList<Int>?  = null

    private var mTickCounter = 0
    /**
     * Reposts itself after each tick for as long as mTickerEnabled stays true; disableTicker also
     * removes any post already queued.
     */
    private val tickerTask = object : Runnable {
        override fun run() {
            if ((mTickerHandler != null) and mTickerEnabled) {
                onTicker()
                mTickCounter++
                mTickerHandler!!.postDelayed(this, mTickerInterval_ms)
            }
        }
    }

    ////////////////////////////////////////
    // eventListener API
    fun registerListener(listener: SchedulerEventListener) {
        Timber.i("SchedulerEventListener registered")
        mListener = listener
    }

    fun unregisterListener(listener: SchedulerEventListener) {
        Timber.i("SchedulerEventListener unregistered")
        // Clears whichever listener is set; the argument is not compared with it.
        mListener = null
    }

    //////////////////////////////////////
    // BluetoothGattCallback Handling
    private val connectionEventListener: ConnectionEventListener by lazy {
        ConnectionEventListener().apply {
            onConnectionSetupComplete = { gatt -> openFlowtronic(gatt.device)
            }

            // A disconnect is forwarded only while a request sequence is active (mCmdSeq set).
            onDisconnect = { if (mCmdSeq != null) mListener?.onDisconnect?.invoke(mFTDevice) }

            onError133 = { device -> paramReceiverError133(device) }

            onCharacteristicRead = { _, _, _ ->
            }
            onCharacteristicWrite = {_, _, value -> mListener?.onWritten?.invoke(mFTDevice,value)}
            onMtuChanged = { _, mtu -> mMTUReceived = mtu}
            onCharacteristicChanged = { _, _, value ->
                onFlowtronicAnswer(String(value, Charsets.UTF_8))
            }
            // Confirmation that notifications are on is what starts the request sequence, so
            // answers cannot be missed.
            onNotificationsEnabled = { _, _ ->
                readFlowtronicInfos()
            }
            onNotificationsDisabled = { _, _ ->
            }
        }
    }

    ////////////////////////////////////
    // Scheduler Lifecycle
    @SuppressLint("MissingPermission")
    fun connectDevice(btDevice: BluetoothDevice?, appContext: Context,ftDevice:Flowtronic?) {
        // Same address as the bound device: the connection is kept and only the request sequence
        // is restarted.
        if ((btDevice != null) and (mBTDevice != null) and (btDevice?.address == mBTDevice?.address)) {
            Timber.e("double connect request!")
            readFlowtronicInfos()
        } else {
            Timber.i("device bound to scheduler")
            mCommStatus = DevCommStatus.csNone
            mBTDevice = btDevice
            mAppContext = appContext
            mFTDevice = ftDevice
            // Remembers whether a Flowtronic was passed in, before openFlowtronic may create one.
            mDeviceKnown = (mFTDevice!=null)
            ConnectionManager.registerListener(connectionEventListener)

            if ((mBTDevice != null) and (mAppContext!=null)) {
                mCommStatus = DevCommStatus.csGattConnect
                ConnectionManager.connect(mBTDevice!!, mAppContext!!)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun reconnectDevice() {
        Timber.i("try to reconnect device")
        mCommStatus = DevCommStatus.csNone
        if ((mBTDevice != null) and (mAppContext!=null)) {
            mCommStatus = DevCommStatus.csGattConnect
            ConnectionManager.connect(mBTDevice!!, mAppContext!!)
        }
    }

    @SuppressLint("MissingPermission")
    fun disconnectDevice() {
        abortRequestSequence()
        // Uses the bound device, so connectDevice must have bound one before this is called.
        ConnectionManager.teardownConnection(mBTDevice!!)
        mBTDevice = null
        mAppContext = null
        mCommStatus = DevCommStatus.csNone
        ConnectionManager.unregisterListener(connectionEventListener)
        Timber.i("device released from scheduler")
    }

    public fun shutDown() {
        disconnectDevice()
    }

    /////////////////////////////////////////
    // Request Sequence Handling
    private fun startRequestSequence(ftDevice:Flowtronic,seq:ArrayList<Int>) {
        Timber.i("request seq start")
        mFTDevice = ftDevice
        activeCommandIdx = 0
        mCmdSeq = seq
        // A fresh main-looper handler for each sequence, so ticks run on the main thread.
        mTickerHandler = Handler(Looper.getMainLooper())
        // The first tick does not send a request; it runs the csReady setup step.
        mCommStatus = DevCommStatus.csReady  // start the requested sequence via ticker
        enableTicker()
    }

    private fun abortRequestSequence() {
        Timber.i("request seq end")
        disableTicker()
        // With mCmdSeq null, onTicker does nothing even if a tick still runs.
        mCmdSeq = null
    }

    private fun paramReceiverFailed() {
        Timber.i("request seq failed")
        mListener?.onSequenceDone?.invoke(mFTDevice!!,false)
        abortRequestSequence()
    }

    internal fun paramReceiverError133(device: BluetoothDevice) {
        Timber.i("request seq err133")
        mListener?.onError133?.invoke(device)
        abortRequestSequence()
    }

    private fun paramReceiverSuccess() {
        Timber.i("request seq sucess")
        mListener?.onSequenceDone?.invoke(mFTDevice!!,true)
        abortRequestSequence()
    }

    /**
     * Returns false for a NAK answer or when no device is bound; otherwise returns the device's
     * own decode result.
     */
    private fun onPacketReceived(requestCode: Int, answer: String): Boolean {
        var retval = false
        val bNakReceived = answer.contains("<NAK>")
        if (bNakReceived) {
            Timber.i("NAK on request")
        } else {
            Timber.i("req answer: " + answer)
            if (mFTDevice != null)
                // Flowronic that sent answer identified, decode the received info
                retval = mFTDevice!!.decodeReceivedAnswer(requestCode, answer)
        }
        return retval
    }

    /**
     * Takes each newline-terminated line from mRxBuffer and also drops the one character before
     * the newline. For a buffer of "abc;\nde", p is 4, "abc" is decoded and "de" stays as a
     * fragment. A line of one character gives an empty answer and is skipped. Only the result of
     * the last decoded line is returned.
     */
    private fun decodeReceivedData(requestCode: Int): Boolean {
        var retval = false
        var p = 0
        do {
            p = mRxBuffer.indexOf("\n")
            if (p >= 0) {
                if (p > 0) {
                    val answer = mRxBuffer.substring(0, p - 1)
                    if (answer.length > 0) {
                        retval = onPacketReceived(requestCode, answer)
                    }
                }
                mRxBuffer = mRxBuffer.drop(p + 1)
                if (mRxBuffer.length > 0)
                    Timber.d("rem fragment: " + mRxBuffer)
            }
        } while (p >= 0)
        return retval
    }

    @SuppressLint("MissingPermission")
    private fun sendNextRequest() {
        activeRequestCode = -1
        if (mFTDevice!=null && mCmdSeq!=null)
            // Once the index passes the end of the list, the code is -1 and the sequence ends as a
            // success.
            activeRequestCode = if (activeCommandIdx < mCmdSeq!!.size) mCmdSeq!![activeCommandIdx] else -1
        if (activeRequestCode >= 0) {
            activeCommandIdx++
            mCommStatus = DevCommStatus.csWaitRx
            // Cleared before each send so that leftovers from the previous answer cannot be read
            // as this reply.
            mRxBuffer = ""
            if (mFTDevice != null) mFTDevice!!.sendGetRequest(activeRequestCode,0)
            resetTickerTime()
        } else {// request packet done, or error?
            // Reaching the end of the list (or losing the device or list) reports success and
            // stops the ticker.
            activeCommandIdx=0
            mCommStatus = DevCommStatus.csIdle
            paramReceiverSuccess()
        }
    }

    @SuppressLint("MissingPermission")
    private fun onTicker() { // called periodically
        if ((mFTDevice!=null) and (mCmdSeq!=null)) {
            when (mCommStatus) {
                DevCommStatus.csWaitRx -> {  /// wait for answer, check timeout and fail if over
                    // The counter is reset on every status change, including each new fragment, so
                    // this fails only after 2 s with no incoming data.
                    if (this.getTickerTime_ms() > 2000L) {
                        mRxBuffer = ""
                        Timber.e("request timeout")
                        mCommStatus = DevCommStatus.csError
                        paramReceiverFailed()
                    }
                }
                DevCommStatus.csGotRx -> {
                    // An ACK anywhere in the buffer moves on without decoding; sendNextRequest
                    // then clears the buffer.
                    if (mRxBuffer.contains("<ACK>")) {
                        Timber.d("pending ACK received")
                        sendNextRequest()
                    } else if (mRxBuffer.contains("\n")) {
                        decodeReceivedData(activeRequestCode)
                        sendNextRequest()
                    } else {
                        // Only part of a line has come: wait for the rest. Each piece restarts the
                        // timeout.
                        mCommStatus = DevCommStatus.csWaitRx
                    }
                }
                DevCommStatus.csReady -> {
                    Timber.d("ticker start of req seq")
                    // Setup before the first request: the device gets the negotiated MTU and its
                    // log-mode setting. Its reply then arrives as csGotRx, which sends the first
                    // request code. If no reply comes within 2 s, the sequence fails.
                    mFTDevice!!.mtuSize = mMTUReceived
                    mFTDevice!!.applyNewValue(mFTDevice!!.ftSetLogMode) // try to stop continous logging
                    mCommStatus = DevCommStatus.csWaitRx
                }
                else -> {}
            }
        }
    }

    private fun resetTickerTime() {
        mTickCounter = 0
    }

    private fun getTickerTime_ms(): Long {
        return (mTickCounter * mTickerInterval_ms)
    }

    private fun setTickerInterval(interval_ms:Long) {
        // Values below 5 ms are raised to 5; for example, 2 becomes 5.
        mTickerInterval_ms=if (interval_ms>=5) interval_ms else 5
    }

    private fun enableTicker() {
        // Does nothing if already running, so a second call cannot queue a second tick chain.
        if ((mTickerHandler!=null) and (!mTickerEnabled)) {
            resetTickerTime()
            mTickerEnabled = true
            mTickerHandler!!.post(tickerTask)
        }
    }
    private fun disableTicker() {
        if (mTickerHandler!=null) {
            mTickerEnabled = false
            mTickerHandler!!.removeCallbacks(tickerTask)
        }
    }

    //////////////////////////////////////////
    // Bluetooth services discovery & enumeration
    @SuppressLint("MissingPermission")
    internal fun openFlowtronic(device:BluetoothDevice) {
        // setup notification here, is device info still known/valid after setup??
        activeCommandIdx = 0
        val devGatt = ConnectionManager.gattFromDevice(device)

        if (devGatt != null) {
            // A known device reuses its stored characteristic; otherwise the standard serial
            // service and characteristic UUIDs are looked up.
            if (mDeviceKnown and (mFTDevice!=null)) { // use device stored in FType class
                mCommStatus = DevCommStatus.csGattConnect
                Timber.d("known Flowtronic registered")
                ConnectionManager.enableNotifications(device, mFTDevice!!.mIOCharacteristic)
            } else {
                val ctUUID = UUID.fromString(Flowtronic.UUID_STD_SERIAL_IO_CHAR)
                val serviceUUID =  UUID.fromString(Flowtronic.UUID_STD_SERIAL_SERVICE)
                // If the characteristic is not found, notifications are not enabled and no
                // sequence starts.
                devGatt.findCharacteristic(ctUUID,serviceUUID)?.let { ioCharacteristic ->
                    mFTDevice = Flowtronic(device, ioCharacteristic)
                    mCommStatus = DevCommStatus.csGattConnect
                    Timber.d("new Flowtronic registered")
                    ConnectionManager.enableNotifications(device, ioCharacteristic)
                }
            }
        }
    }

    internal fun readFlowtronicInfos() {
        // A known device gets the full request list and a new one only the info list; with no
        // device bound nothing starts.
        val queryList =
            if (mDeviceKnown) {
               mFTDevice?.getFullRequestSequence()
             }
            else mFTDevice?.getInfoRequestSequence()
        queryList?.let {
            startRequestSequence(mFTDevice!!, it)
        }
    }

    internal fun onFlowtronicAnswer(data:String) {
        // Fragments build up here until the ticker finds a newline or an ACK; setting csGotRx also
        // restarts the timeout.
        mRxBuffer+=data
        mCommStatus = DevCommStatus.csGotRx
    }
}
