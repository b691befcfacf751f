/*
 * Shows a menu for one Bluetooth device taken from the static g_flowtronic field, connects to it
 * through CommScheduler, and unlocks the menu buttons once the scheduler reports that its sequence
 * has finished. The listener is registered in onCreate before connecting. Its onSequenceDone
 * callback moves to the UI thread and calls decodeFlowtronicInfos, which stores the returned
 * device and sets each button's state. Four of the buttons hand activeDevice to the next activity
 * through that activity's companion field before starting it. onDestroy disconnects only if the
 * link did not already exist when the screen was built, then unregisters the listener.
 */
package burda.flowtronic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import burda.flowtronic.ble.CommScheduler
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.ble.SchedulerEventListener
import burda.flowtronic.databinding.ActivityFunctionMenuBinding
import timber.log.Timber

class FunctionMenuActivity : ActivityTemplate() {

    companion object {
        var g_flowtronic: Flowtronic? = null
        var g_ChangedFlowtronic: Flowtronic? = null  // new active device
    }

    private lateinit var binding: ActivityFunctionMenuBinding
    /**
     * Starts as the device captured at construction and is replaced by the device passed to
     * decodeFlowtronicInfos after a successful read.
     */
    private var activeDevice: Flowtronic? = g_flowtronic  // Store submitted data for display
    /**
     * Evaluated at construction, so g_flowtronic must be set before this activity starts. Records
     * whether the link already existed when this screen opened.
     */
    private var wasConnected: Boolean = ConnectionManager.isConnected(g_flowtronic!!.mBTDevice)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFunctionMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        trySupportActionBar(R.string.f_menu_title)

        // disable buttons
        binding.btnCleaning.isEnabled = false
        // Only a successful read in decodeFlowtronicInfos enables these again, so no menu action
        // can run before the device data has arrived.
        binding.btnReport.isEnabled = false
        binding.btnActions.isEnabled = false
        binding.btnSensorDiags.isEnabled = false
        binding.btnParamEdit.isEnabled = false

        // assign onClick listeners
        binding.btnCleaning.setOnClickListener {
            // Does nothing while activeDevice is null.
            activeDevice?.let {
                it.applyNewValue(it.ftCleanPause)
            }
        }
        binding.btnReport .setOnClickListener {
            val intent = Intent(this, ReportOneActivity::class.java)
            ReportOneActivity.g_flowtronic = activeDevice
            startActivity(intent)
        }
        binding.btnActions.setOnClickListener {
            val intent = Intent(this, CommandMenuActivity::class.java)
            // The edit and command paths also record the device in g_ChangedFlowtronic; the report
            // and sensor paths do not.
            g_ChangedFlowtronic = activeDevice
            CommandMenuActivity.g_flowtronic = activeDevice
            startActivity(intent)
        }
        binding.btnSensorDiags.setOnClickListener {
            val intent = Intent(this, SensorGraphicsActivity::class.java)
            SensorGraphicsActivity.g_flowtronic =  activeDevice
            startActivity(intent)
        }
        binding.btnParamEdit.setOnClickListener  {
            val intent = Intent(this, EditParamMenuActivity::class.java)
            g_ChangedFlowtronic = activeDevice
            EditParamMenuActivity.g_flowtronic = activeDevice
            startActivity(intent)
        }

        // Falls back to resource id 0 when there is no device.
        binding.deviceImage.setImageResource(activeDevice?.imageResourceID ?: 0)
        binding.deviceAddress.text = activeDevice?.address
        binding.pbLoading.visibility = View.VISIBLE

        // Registering before connectDevice lets events raised by this connection reach this
        // screen's listener.
        CommScheduler.registerListener(schedulerEventListener)
        CommScheduler.connectDevice(activeDevice?.mBTDevice, applicationContext, activeDevice)
    }

    override fun onDestroy() {
        if (!wasConnected)
            CommScheduler.disconnectDevice()
        // The listener is removed after a possible disconnect.
        CommScheduler.unregisterListener(schedulerEventListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the front, so the name shown is refreshed after the
        // other screens come back.
        binding.customName.text = activeDevice?.customName()
    }

    internal fun decodeFlowtronicInfos(device: Flowtronic, success: Boolean) {
        binding.pbLoading.visibility = View.GONE
        if (success) {
            activeDevice = device
            binding.deviceAddress.text = activeDevice?.address
            binding.customName.text = activeDevice?.customName()

            // For example, 2 sensors show and enable cleaning and enable diagnostics, 1 sensor
            // hides cleaning but keeps diagnostics, and 0 or a null device turns both off.
            val sensorCount = activeDevice?.analogSensors() ?: 0

            // sensor cleaning present ==>  sensor1 and sensor2 present
            if (sensorCount > 1) {
                binding.btnCleaning.visibility = View.VISIBLE
                binding.btnCleaning.isEnabled = true
            }
            else {
                binding.btnCleaning.visibility = View.GONE
                binding.btnCleaning.isEnabled = false
            }

            binding.btnReport .isEnabled = true
            binding.btnActions.isEnabled = true
            binding.btnSensorDiags.isEnabled = sensorCount > 0
            binding.btnParamEdit.isEnabled = true
        } else {
            // On failure the spinner is hidden but every button stays disabled.
            Toast.makeText(applicationContext, R.string.err_params_read, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Lazy, so one instance is built on first use in onCreate, and the same instance is later
     * unregistered.
     */
    private val schedulerEventListener: SchedulerEventListener by lazy {
        SchedulerEventListener().apply {
            // Error 133 is received but ignored.
            onError133 = {
            }

            onSequenceDone = { mDevice, success ->
                runOnUiThread {
                    decodeFlowtronicInfos(mDevice, success)
                }
            }

            // Continues the transfer on the companion g_flowtronic rather than on activeDevice.
            onWritten = { _, _ ->
                Timber.d("tx continue possible")
                g_flowtronic?.sendMore()
            }

            onDisconnect = { _ ->
                runOnUiThread {
                    showDisconnectDlg()
                }
            }
        }
    }
}
