/*
 * Drives a lift device over the shared CommScheduler. onCreate registers a listener, starts
 * connecting to the device taken from g_flowtronic, and keeps every button disabled until
 * onSequenceDone calls deviceReady. Pressing a move button sets mMoveContext, whose setter enables
 * the ticker, and each onTicker call resends the move command while the context stays up or down.
 * Releasing or cancelling the touch calls stopMotor, which disables the ticker and sends one stop
 * command, but only if a tick had already sent a move. onDestroy stops the motor, schedules the
 * disconnect and unregisters the listener, in that order.
 */
package burda.flowtronic

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import burda.flowtronic.ble.CommScheduler
import burda.flowtronic.ble.SchedulerEventListener
import burda.flowtronic.databinding.ActivitySaniliftBinding

class SaniLiftActivity : ActivityTemplate() {

	companion object {
		/**
		 * This must be assigned before the activity is constructed. activeDevice copies it once at
		 * construction, so later assignments do not affect a running instance.
		 */
		var g_flowtronic: Flowtronic? = null
	}

	private lateinit var binding: ActivitySaniliftBinding
	// ----------------------------------------------------------------
	private var isMoving = false

	private enum class MoveContext {
		mmNone, mmMoveUp, mmMoveDn, mmMoveStop
	}
	/**
	 * Every assignment runs the setter. Up or down enables the ticker, stop disables it, and
	 * mmNone leaves the ticker as it is.
	 */
	private var mMoveContext: MoveContext = MoveContext.mmNone
		set(mode) {
			field = mode
			when (mode)
			{
				MoveContext.mmMoveUp -> enableTicker()
				MoveContext.mmMoveDn -> enableTicker()
				MoveContext.mmMoveStop -> disableTicker()
				else -> {
				}
			}
		}
	// ----------------------------------------------------------------
	private var activeDevice: Flowtronic? = g_flowtronic
	// ---------------------------------------------------------------------------------------------------
	/**
	 * Create our event listener for various device states.
	 */
	private val schedulerEventListener: SchedulerEventListener by lazy {
		SchedulerEventListener().apply {
			onError133 = { _ ->
				// nothing todo here
			}
			// Scheduler callbacks are forwarded to the UI thread because deviceReady and the
			// disconnect dialog change views.
			onSequenceDone = { _, _ ->
				this@SaniLiftActivity.runOnUiThread{
					deviceReady()
				}
			}
			onWritten = { _, _ ->
			}
			// when the GATT connection was dropped
			this.onDisconnect = { _ ->
				this@SaniLiftActivity.runOnUiThread{
					showDisconnectDlg()
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

		binding = ActivitySaniliftBinding.inflate(layoutInflater)
		setContentView(binding.root)

		trySupportActionBar(R.string.f_sani_title)
        // --------------------------------------------------------------
		val btnMoveUp = binding.btnMoveUp
		val btnMoveDn = binding.btnMoveDown
        val btnFlush = binding.btnFlush
        val btnOtherFunc = binding.btnOtherFunc
        //
		btnMoveUp.isEnabled = false
		btnMoveDn.isEnabled = false
        btnFlush.isEnabled = false
        btnOtherFunc.isEnabled = false
        // --------------------------------------------------------------
        // Define click listener
        // --------------------------------------------------------------
        btnOtherFunc.setOnClickListener {
			// set this model as context for the asociated menu
			stopMotor() // we should stop the motor before
			// The menu activity reads its own companion field, so the device is handed over
			// through it before starting.
			FunctionMenuActivity.g_flowtronic = g_flowtronic
            val i = Intent(this, FunctionMenuActivity::class.java)
            startActivity(i)
        }

		btnFlush.setOnClickListener {
			// With no active device, the flush button does nothing.
			activeDevice?.let { device ->
				device.applyNewValue(device.ftTestFlush)
			}
		}

		// --------------------------------------------------------------
		// Define touch listeners
		// --------------------------------------------------------------
		btnMoveUp.setOnTouchListener { v, event ->
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					// ACTION_DOWN only selects the direction. The first move command is sent on
					// the next tick, not at once.
					mMoveContext = MoveContext.mmMoveUp
					true
				}
				MotionEvent.ACTION_UP -> {
					// Both UP and CANCEL stop the motor, so a gesture taken over by the system
					// still ends the movement. Returning true consumes the events.
					stopMotor()
					true
				}
				MotionEvent.ACTION_CANCEL -> {
					stopMotor()
					true
				}
				else -> false
			}
		}
		// ---------
		btnMoveDn.setOnTouchListener { v, event ->
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					// This mirrors the up button with the opposite direction.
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
				else -> false
			}
		}
		//
		binding.deviceImage.setImageResource(activeDevice?.imageResourceID ?: 0)
		binding.customName.text = activeDevice?.customName()

		binding.pbLoading.visibility = View.VISIBLE

		// --------------------------------------------------------------
		// setup the scheduler and connect to device being used
		// --------------------------------------------------------------
		CommScheduler.registerListener(schedulerEventListener)
		// connect to our device
		CommScheduler.connectDevice(activeDevice?.mBTDevice, applicationContext, activeDevice)
 		//
		setTickerInterval(500)
    }
	// ---------------------------------------------------------------------------------------------------
	fun stopMotor()
	{
		mMoveContext = MoveContext.mmMoveStop
		// Example: a press released before the first tick leaves isMoving false, so the ticker
		// stops but no stop command is sent.
		if (isMoving) {
			activeDevice?.let { device -> device.applyNewValue(device.ftMotorStop) }
			isMoving = false
		}
	}
	// ---------------------------------------------------------------------------------------------------
	/**
	 * Activity shutdown sequence
	 */
	override fun onDestroy() {
		// The stop command is queued before the disconnect so it still reaches the device.
		stopMotor()

		// schedule disconnect command
		CommScheduler.disconnectDevice()
		CommScheduler.unregisterListener(schedulerEventListener)

		super.onDestroy()
	}
	// ---------------------------------------------------------------------------------------------------
	fun deviceReady()
	{
		// This runs on every onSequenceDone, hides the progress bar and enables all four buttons.
		binding.pbLoading.visibility = View.GONE

		binding.btnMoveUp.isEnabled = true
		binding.btnMoveDown.isEnabled = true
		binding.btnFlush.isEnabled = true
		binding.btnOtherFunc.isEnabled = true
	}
	// ---------------------------------------------------------------------------------------------------
	override fun onTicker() {
		// Each tick resends the current move command. Stop and none send nothing here, although
		// the setter already disables the ticker for stop.
		when (mMoveContext)
		{
			MoveContext.mmMoveUp -> {
				isMoving = true
				activeDevice?.let { device -> device.applyNewValue(device.ftMotorMoveUp) }
			}
			MoveContext.mmMoveDn -> {
				isMoving = true
				activeDevice?.let { device -> device.applyNewValue(device.ftMotorMoveDn) }
			}
			else -> {
			}
		}
	}
	// ---------------------------------------------------------------------------------------------------
}
