/*
 * Drives a motorised table over Bluetooth through the shared CommScheduler. onCreate disables
 * every control, shows a loading bar, registers a scheduler listener and connects to the device in
 * g_flowtronic. When the scheduler reports a finished sequence, deviceReady enables the controls.
 * Holding the up or down button sets mMoveContext, which starts the ticker, and onTicker then
 * resends the move command on each tick. Releasing or cancelling the touch calls stopMotor, which
 * stops the ticker and sends a single stop command. onDestroy stops the motor, disconnects and
 * unregisters the listener.
 */
package burda.flowtronic

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import burda.flowtronic.ble.CommScheduler
import burda.flowtronic.ble.SchedulerEventListener
import burda.flowtronic.databinding.ActivityTablemoveBinding

@SuppressLint("MissingPermission")
class TableMoveActivity : ActivityTemplate()  {

    private lateinit var binding: ActivityTablemoveBinding

    /**
     * Callbacks go through runOnUiThread before touching views, because deviceReady and the
     * disconnect dialog change the UI.
     */
    private val schedulerEventListener by lazy {
        SchedulerEventListener().apply {
            onError133 = {
            }

            onSequenceDone = { _, _ ->
                runOnUiThread {
                    deviceReady()
                }
            }

            onWritten = { _, _ ->
            }

            onDisconnect = {
                runOnUiThread {
                    showDisconnectDlg()
                }
            }
        }
    }

    /**
     * Set whenever a move command has been sent and cleared by stopMotor, so a stop command goes
     * out once per movement and not on every release.
     */
    private var isMoving: Boolean = false

    private enum class MoveContext {
        mmNone,
        mmMoveUp,
        mmMoveDn,
        mmMoveStop
    }

    /**
     * Assigning this has side effects: up and down start the ticker, stop halts it, and mmNone
     * leaves it as it is.
     */
    private var mMoveContext: MoveContext = MoveContext.mmNone
        set(value) {
            field = value
            when (value) {
                MoveContext.mmMoveUp -> enableTicker()
                MoveContext.mmMoveDn -> enableTicker()
                MoveContext.mmMoveStop -> disableTicker()
                MoveContext.mmNone -> {
                }
            }
        }

    companion object {
        var g_flowtronic: Flowtronic? = null
    }

    /**
     * Read once when the activity instance is built, so g_flowtronic must be set before the
     * activity starts. A later change to g_flowtronic is not seen here.
     */
    private var activeDevice: Flowtronic? = g_flowtronic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTablemoveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        trySupportActionBar(R.string.f_tmove_title)

        val btnMoveUp = binding.btnMoveUp
        val btnMoveDn = binding.btnMoveDown
        val btnPos1 = binding.btnPos1
        val btnPos2 = binding.btnPos2
        val btnOtherFunc = binding.btnOtherFunc


        // The controls stay disabled until deviceReady runs after the scheduler's first finished
        // sequence.
        btnMoveUp.isEnabled = false
        btnMoveDn.isEnabled = false
        btnPos1.isEnabled = false
        btnPos2.isEnabled = false
        btnOtherFunc.isEnabled = false

        btnOtherFunc.setOnClickListener {
            stopMotor()

            // The next screen reads its device from its own static field, so it is handed over
            // before startActivity.
            FunctionMenuActivity.g_flowtronic = g_flowtronic

            Intent(this, FunctionMenuActivity::class.java).also {
                startActivity(it)
            }
        }

        // A preset move is sent only once, not on each tick. isMoving is still set so that a later
        // stopMotor, such as from the function button, can interrupt it.
        btnPos1.setOnClickListener {
            isMoving = true
            activeDevice?.let {
                it.applyNewValue(it.ftMotorMoveP1)
            }
        }

        btnPos2.setOnClickListener {
            isMoving = true
            activeDevice?.let {
                it.applyNewValue(it.ftMotorMoveP2)
            }
        }

        // Returning true on ACTION_DOWN keeps ACTION_UP and ACTION_CANCEL coming for the same
        // gesture. Cancel covers cases where the gesture is taken away, which would otherwise
        // leave the ticker running.
        btnMoveUp.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mMoveContext = MoveContext.mmMoveUp
                    true
                }

                MotionEvent.ACTION_UP -> {
                    stopMotor()
                    true
                }

                MotionEvent.ACTION_CANCEL -> {
                    stopMotor()
                    true
                }

                else -> {
                    false
                }

            }
        }

        btnMoveDn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mMoveContext = MoveContext.mmMoveDn
                    true
                }

                MotionEvent.ACTION_UP -> {
                    stopMotor()
                    true
                }

                MotionEvent.ACTION_CANCEL -> {
                    stopMotor()
                    true
                }

                else -> {
                    false
                }

            }
        }

        // With no device the resource ID falls back to 0.
        binding.deviceImage.setImageResource(activeDevice?.imageResourceID ?: 0)

        binding.customName.text = activeDevice?.customName()

        //show loading indicator until device is ready
        binding.pbLoading.visibility = View.VISIBLE

        // The listener is registered before connecting so its callbacks can reach this screen from
        // the start.
        CommScheduler.registerListener(schedulerEventListener)

        val bluetoothDevice: BluetoothDevice? = activeDevice?.mBTDevice

        CommScheduler.connectDevice(bluetoothDevice, applicationContext, activeDevice)

        setTickerInterval(500)
    }

    /**
     * The ticker is stopped unconditionally. The device gets a stop command only if a move was
     * sent.
     */
    fun stopMotor() {
        mMoveContext = MoveContext.mmMoveStop

        if (isMoving) {
            activeDevice?.applyNewValue(activeDevice!!.ftMotorStop)
            isMoving = false
        }
    }

    override fun onDestroy() {
        // Stopping comes before disconnectDevice so the stop command can still reach the table.
        stopMotor()

        CommScheduler.disconnectDevice()
        CommScheduler.unregisterListener(schedulerEventListener)

        super.onDestroy()
    }

    fun deviceReady() {
        binding.pbLoading.visibility = View.GONE

        binding.btnMoveUp.isEnabled = true
        binding.btnMoveDown.isEnabled = true
        binding.btnPos1.isEnabled = true
        binding.btnPos2.isEnabled = true
        binding.btnOtherFunc.isEnabled = true
    }

    /**
     * The table moves only while a button is held, because the up or down command is repeated on
     * each tick. The stop and none states send nothing here.
     */
    override fun onTicker() {
        when (mMoveContext) {
            MoveContext.mmMoveUp -> {
                isMoving = true
                activeDevice?.let {
                    it.applyNewValue(it.ftMotorMoveUp)
                }
            }
            MoveContext.mmMoveDn -> {
                isMoving = true
                activeDevice?.let {
                    it.applyNewValue(it.ftMotorMoveDn)
                }
            }
            MoveContext.mmMoveStop -> {
            }
            MoveContext.mmNone -> {
            }
        }
    }
}
