/*
 * Shows a live line chart of sensor readings that one Flowtronic device streams over BLE.
 * Notifications arrive through a connection listener, are turned into strings and handed to the UI
 * thread, where frames that start with four hex digits are parsed, with an optional ":X" phase
 * letter picking the segment colour. Each value goes into a ring buffer inside a custom view,
 * which redraws the newest window scaled to that window's min and max. A start/stop button toggles
 * the log mode and sends the logger command to the device. A one-second ticker watches for silence
 * and triggers a reconnect.
 */
package burda.flowtronic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import burda.flowtronic.ble.CommScheduler
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.databinding.ActivitySensorGraphicsBinding
import timber.log.Timber

class SensorGraphicsActivity : ActivityTemplate() {

    // ring buffer of log entries: low 16 bits value, bits 16..19 color index
    class CircularLogArray(bufferSize: Int) {
        /**
         * Start value for minValue, so the first reading at or below it replaces it.
         */
        private val maxADCValue = 1024

        /**
         * After clear() or an empty calcMinMax window, minValue > maxValue; onDraw treats that as
         * "no range".
         */
        var minValue    = maxADCValue
        var maxValue    = 0

        /**
         * Indexed by xlatPhaseToColorIndex, which yields 0..14 for the 15 entries.
         */
        private val colorTable  = arrayOf(
            Color.rgb(255,  0,      0   ),
            Color.rgb(64,   96,     96  ),
            Color.rgb(224,  160,    0   ),
            Color.rgb(192,  192,    0   ),
            Color.rgb(0,    128,    128 ),
            Color.rgb(0,    0,      255 ),
            Color.rgb(0,    255,    255 ),
            Color.rgb(0,    255,    0   ),
            Color.rgb(128,  0,      0   ),
            Color.rgb(240,  128,    0   ),
            Color.rgb(128,  0,      128 ),
            Color.rgb(255,  0,      255 ),
            Color.rgb(128,  128,    0   ),
            Color.rgb(255,  0,      0   ),
            Color.rgb(64,   64,     64  )
        )
        /**
         * putIndex is the next write slot and getIndex the oldest entry; equal indices mean empty,
         * so at most bufferSize - 1 entries are held.
         */
        private var buffItems   = bufferSize
        private var arr         = IntArray(buffItems)
        private var putIndex    = 0
        private var getIndex    = 0

        /**
         * Only the indices and extremes are reset; the old array contents stay but fall outside
         * the readable range.
         */
        fun clear() {
            minValue    = maxADCValue
            maxValue    = 0
            putIndex    = 0
            getIndex    = 0
        }

        /**
         * On overrun the oldest entry is dropped: with size 4, three puts give put=3, get=0; a
         * fourth wraps put to 0, so get moves to 1 and size stays 3.
         */
        private fun put(value: Int) {
            arr[putIndex++] = value
            putIndex   %= buffItems
            if(putIndex == getIndex) {          // is overrun ?
                getIndex++                      // shift get index
                getIndex %= buffItems
            }
        }

        /**
         * Packs the value's low 16 bits with the colour index in bits 16 and up, e.g. 300 with 'P'
         * (index 2) gives 0x2012C; min/max here use the unmasked value.
         */
        fun putLogEntry(value: Int, color: Char) {
            val ndx = xlatPhaseToColorIndex(color)
            val wd = value and 0xffff
            val dw = wd or (ndx shl 16)
            put(dw)
            if(value < minValue) minValue = value
            if(value > maxValue) maxValue = value
        }

        /**
         * The index is relative to the oldest entry; it is not checked against getSize().
         */
        fun get(index: Int)           : Int {
            val iAbs = (getIndex + index) % buffItems
            return arr[iAbs]
        }

        /**
         * Rescans only logical positions fromHere..size-1, masked to 16 bits, so the chart scales
         * to the visible window rather than the whole history.
         */
        fun calcMinMax(fromHere: Int) {
            minValue    = maxADCValue
            maxValue    = 0
            val upTo    = getSize()
            for(i in fromHere until upTo) {
                val v = arr[(getIndex + i) % buffItems] and 0xFFFF
                if(v < minValue)
                    minValue = v
                if(v > maxValue)
                    maxValue = v
            }
        }
        /**
         * Reads bits 16..19; index 15, the one 4-bit value beyond the table, falls back to entry
         * 0.
         */
        fun getColor(item: Int)            : Int {
            var ndx = (item ushr 16) and 0x0F
            if(ndx >= colorTable.size)
                ndx = 0
            return colorTable[ndx]
        }
        fun getValue(item: Int)         : Int {
            return item and 0xFFFF
        }

        /**
         * Handles wraparound, e.g. put=5, get=10 in 16384 slots gives -5 + 16384 = 16379.
         */
        fun getSize() : Int {
            var s = putIndex - getIndex
            if(s < 0)
                s += buffItems
            return s
        }

        /**
         * Unknown letters map to 0, the same as 'I'; 'N', the default phase in OnPacketReceived,
         * maps to 1.
         */
        private fun xlatPhaseToColorIndex(phase: Char)  : Int {
            val c = phase.uppercaseChar()
            if(c == 'I')
                return 0
            if(c == 'N')
                return 1
            if(c == 'P')
                return 2
            if(c == 'T')
                return 3
            if(c == 'M')
                return 4
            if(c == 'W')
                return 5
            if(c == 'S')
                return 6
            if(c == 'O')
                return 7
            if(c == 'Z')
                return 8
            if(c == 'L')
                return 9
            if(c == 'X')
                return 10
            if(c == 'K')
                return 11
            if(c == 'V')
                return 12
            if(c == 'E')
                return 13
            if(c == 'D')
                return 14
            return 0
        }
    }

    private class LogDataView(context: Context)  : View(context) {
        /**
         * mGridDY is the grid step in value units, mYBorder the pixel margin above and below,
         * fMinRange the smallest value span, fMaxDeltaX the widest point spacing, graphHeightLimit
         * the pixel cap on plot height.
         */
        private val historyDepth        = 16384
        private val mGridDY             = 5
        private val mYBorder            = 10
        private val fMinRange           = 30.0f
        private val fMaxDeltaX          = 30.0f
        private val graphHeightLimit    = 1000

        private val mLogData    = CircularLogArray(historyDepth)
        private val mPen        = Paint()
        private val mBkPen      = Paint().apply { color = Color.rgb(200, 200, 200) }
        private val mGridPen    = Paint().apply { color = Color.rgb(96, 96, 128) }

        init {
            mPen.strokeWidth = 5f
            mPen.style = Paint.Style.STROKE

            mBkPen.style = Paint.Style.FILL

            mGridPen.style = Paint.Style.FILL
            mGridPen.strokeWidth = 3.0f
            mGridPen.pathEffect = DashPathEffect(floatArrayOf(10.0f, 50.0f), 0.0f)
            mGridPen.textSize   = 14.0f
        }

        /**
         * Plot height is min(width, height, 1000), and at most one item per pixel column is drawn,
         * taken from the newest end.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val iw = width
            var ih = height
            if(ih > iw)     ih = iw
            if(ih > graphHeightLimit)
                ih = graphHeightLimit

            val nItems  = mLogData.getSize()
            if(iw < 10 || ih < 10 || nItems < 2)
                return

            var nDrawingItems   = nItems
            if(nDrawingItems > iw)
                nDrawingItems   = iw
            // E.g. 5000 items on a 1080 px view draws 1080 items, starting at logical index 3920.
            val fromItem        = nItems - nDrawingItems
            mLogData.calcMinMax(fromItem)
            var mValueMin       = mLogData.minValue
            var mValueMax       = mLogData.maxValue

            if(mValueMax < mValueMin) {
                mValueMin   = 0
                mValueMax   = 30
            }

            // Keeps the span at least 30, so a flat signal does not divide by zero; min 100 and
            // max 110 spread 30 units over ih - 20 px.
            var fYRange     = (mValueMax - mValueMin).toFloat()
            if(fYRange < fMinRange)
                fYRange   = fMinRange

            var fLastX      = -1.0f
            var fLastY      = -1.0f
            var fx          = 0.0f
            // Spacing is capped at 30 px, so 10 items on 1080 px get 30 px each instead of 98 and
            // sit at the left.
            var fdX         = iw.toFloat() / (nDrawingItems + 1)

            if(fdX > fMaxDeltaX)
                fdX   = fMaxDeltaX

            val fScaledH    = ih - 2 * mYBorder
            val fMinY       = (ih - mYBorder).toFloat()
            val fdy         = fScaledH / fYRange
            var fy          = fMinY
            var fLevel      = mValueMin

            // grid
            while(fy > mYBorder) {
                // Grid lines go from the bottom upward every 5 value units starting at the window
                // minimum; the label is at the left and the dashed line starts 50 px in.
                canvas.drawText(fLevel.toString(),  fx, fy, mGridPen)
                canvas.drawLine(50.0f + fx, fy, iw.toFloat(), fy, mGridPen)
                fy          -= mGridDY * fdy
                fLevel      += mGridDY
            }
            // plot
            for(i in 0 until nDrawingItems) {
                // Each segment takes the colour of its newer point.
                val j = mLogData.get(fromItem + i)
                val color = mLogData.getColor(j)
                mPen.color = color

                val deValue = mLogData.getValue(j)
                // Screen y grows downward, so larger values are subtracted from the bottom edge to
                // plot higher.
                fy      = fMinY - (deValue - mValueMin) * fdy
                // The first point only starts the polyline.
                if(fLastX >= 0) {
                    canvas.drawLine(fLastX, fLastY, fx, fy, mPen)
                }
                fLastX  = fx
                fLastY  = fy
                fx      += fdX
            }
        }

        fun addValue(value: Int, color: Char) {
            mLogData.putLogEntry(value, color)
            invalidate()
        }

        fun clear() {
            mLogData.clear()
            invalidate()
        }
    }

    /**
     * On the UI thread runOnUiThread runs at once, so the click handler sets logger_cmd.iValue
     * before applyNewValue sends it.
     */
    private fun setMLogMode(value: Int) {
        mLogMode = value
        runOnUiThread {
            binding.btnStartStop.text = getString(if(value > 0) R.string.graph1_btn_stop else R.string.graph1_btn_start)
            logger_cmd.iValue = value
        }
    }

    companion object {
        /**
         * Read once, when an activity instance is constructed, into device.
         */
        var g_flowtronic: Flowtronic?   = null
    }

//-----------------------------------------------------------------
//      local vars
//-----------------------------------------------------------------

    private lateinit var binding    : ActivitySensorGraphicsBinding
    private lateinit var mDataView  : LogDataView
    /**
     * Assigned only when a device exists; setMLogMode uses it, and every call sits behind a device
     * check or mLogMode > 0, which only the button sets.
     */
    private lateinit var logger_cmd : FTData
    private val device              : Flowtronic? = g_flowtronic
    /**
     * Counts packets since the last tick; onTicker resets it every tick.
     */
    private var framesReceived      = 0
    private var mLogMode            = 0
    /**
     * Applied only while mLogMode is 0 or 1.
     */
    private val sensor1ClipValue    = 500           // clip all above
    private var valuesReceived      = 0

//-----------------------------------------------------------------
// create view
//-----------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySensorGraphicsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        trySupportActionBar(R.string.graph1_title)

        // Without a device there is no button handler, so log mode stays 0 and no command is sent.
        if(device != null) {
            binding.deviceImage.setImageResource(device.imageResourceID)
            binding.customName.text = device.customName()
            logger_cmd  = device.ftSetLogMode
            setMLogMode(0)
            // valuesReceived is reset only when logging starts, and the command goes out after the
            // mode has changed.
            binding.btnStartStop.setOnClickListener {
                when(mLogMode) {
                    0   -> {
                        setMLogMode(1)
                        valuesReceived  = 0
                    }
                    1   -> setMLogMode(0)
                }
                device.applyNewValue(logger_cmd)
            }
        }
        // add draw view
        val layout  = binding.graphicsArea
        // The custom view takes the placeholder's layout params and replaces it inside
        // graphicsArea.
        mDataView   = LogDataView(this)
        mDataView.layoutParams = binding.logLayoutGraph.layoutParams
        layout.removeView(binding.logLayoutGraph)
        layout.addView(mDataView)
        // register ble listener
        ConnectionManager.registerListener(connectionEventListener)
        setTickerInterval(1000)
        enableTicker()
    }

    /**
     * If logging is active, a stop command is sent before the listener is unregistered.
     */
    override fun onDestroy() {
        disableTicker()
        if(mLogMode > 0) {
            setMLogMode(0)
            if(device != null) {
                device.applyNewValue(logger_cmd)                // stop logging
            }
        }
        ConnectionManager.unregisterListener(connectionEventListener)
        super.onDestroy()
    }

// test if data received
    override fun onTicker() {
        super.onTicker()
        if(mLogMode > 0) {
            // Both conditions must hold: ticker time over 2000 ms and no frame during the last
            // interval; the ticker is then disabled and is not re-enabled here.
            val a   = getTickerTime_ms() > 2000
            val b   = framesReceived == 0
            if(a and b) {                           // nothing received: reconnect
                disableTicker()
                setMLogMode(0)
                tryReconnect()
            }
        }
        framesReceived = 0
    }

    // handle the frame received
    fun OnPacketReceived(answer: String) {
        // Every packet counts, including ACKs and bad frames, so the watchdog sees any traffic.
        framesReceived++
        // test if ACK or HEX
        var bAckReceived= answer.contains("<ACK>")

        if(bAckReceived)
            Timber.i("ACK received")
        else if(answer.length >= 4) {
            // Only the first four characters are checked for hex.
            if(FTUtility.IsHexString(answer, 4)) {
                var i_adcValue                  = FTUtility.hexStrToInt(answer)
                if(mLogMode <= 1)
                    if(i_adcValue > sensor1ClipValue)
                        i_adcValue = sensor1ClipValue

                var phase       = 'N'           // 'N' equal to no phase
                if(answer.length >= 6) {
                    // Any colon after the first character with a character after it supplies the
                    // phase, e.g. "01F4:P" gives 'P', colour index 2.
                    val pColon  = answer.indexOf(":")   // check if there is a ":N" after 4 digits
                    var a = pColon > 0
                    a = a and (pColon + 1 < answer.length)
                    if(a)
                        phase   = answer[pColon + 1]
                }

                mDataView.addValue(i_adcValue, phase)
                valuesReceived++

                binding.sensorValue.text = i_adcValue.toString()
                binding.valueIndex.text = valuesReceived.toString()
            } else {
                Timber.i("invalid hex number:%s", FTUtility.BinStr2ReadableString(answer))
            }
        } else {
            Timber.i("bad data rec:%s", FTUtility.BinStr2ReadableString(answer))
        }
    }

    /**
     * Besides the dialog, tears down the BLE link and marks the device disconnected.
     */
    override fun showDisconnectDlg() {          // called after disconnect event
        super.showDisconnectDlg()
        if(device != null) {
            ConnectionManager.teardownConnection(device.mBTDevice)
            device.connected = false
        }
    }

    private fun tryReconnect() {
        CommScheduler.reconnectDevice()
    }

    /**
     * Created on first use in onCreate, so the same instance is registered and later unregistered;
     * values from notifications are parsed on the UI thread because OnPacketReceived updates
     * views.
     */
    private val connectionEventListener by lazy {
        ConnectionEventListener().apply {
            onDisconnect = {
                runOnUiThread {
                    showDisconnectDlg()
                }
            }
            onCharacteristicWrite   = { _, _, _ ->
            }
            onCharacteristicChanged = { _, _, value ->
                val rxString = String(value)
                runOnUiThread {
                    OnPacketReceived(rxString)
                }
            }
        }
    }
}
