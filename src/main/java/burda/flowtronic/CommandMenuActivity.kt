/*
 * Shows the commands of the device taken from g_flowtronic, sends edited values to it, and keeps a
 * timestamped on-screen log of BLE reads, writes and notifications. The device reference, command
 * list and adapter all come from that one field read at construction. Connection events arrive
 * only between onResume and onPause.
 */
package burda.flowtronic

import android.os.Bundle
import android.view.View
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.ble.toHexString
import burda.flowtronic.databinding.ActivityCommandMenuBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommandMenuActivity : ActivityTemplate() {

    private lateinit var binding: ActivityCommandMenuBinding

    /**
     * Copied once when the activity object is built, so later changes to g_flowtronic do not reach
     * this instance.
     */
    val device = g_flowtronic

    /**
     * Timestamps take the form hours:minutes:seconds-milliseconds.
     */
    private val dateFormatter = SimpleDateFormat("HH:mm:ss-SSS", Locale.US)

    // --- Recylcer view section ---
    private val cmdItems = device?.createCommandList()

    private val commandAdapter: AdapterCommand by lazy {
        // Each item edited in the list is passed to device.applyNewValue.
        AdapterCommand(cmdItems!!) { editItem ->
            device?.applyNewValue(editItem)
        }
    }

    companion object {
        /**
         * Must hold the device before this activity is created, because the device property copies
         * it during construction.
         */
        var g_flowtronic: Flowtronic? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCommandMenuBinding.inflate(layoutInflater)
        binding.deviceImage.setImageResource(device?.imageResourceID ?: 0)
        binding.customName.text = device?.customName()
        setContentView(binding.root)
        trySupportActionBar(R.string.cmd_menu_title)
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so log lines and the disconnect dialog appear
        // only while this screen is in the foreground.
        ConnectionManager.registerListener(connectionEventListener)
    }

    override fun onPause() {
        ConnectionManager.unregisterListener(connectionEventListener)
        super.onPause()
    }

    private fun setupRecyclerView() {
        binding.commandsRecyclerView.apply {
            adapter = commandAdapter
        }
        genericSetupRecyclerView(binding.commandsRecyclerView)
    }

    private val connectionEventListener by lazy {
        ConnectionEventListener().apply {
            onDisconnect = {
                runOnUiThread {
                    showDisconnectDlg()
                }
            }
            onCharacteristicRead = { _, characteristic, value ->
                log("Read from ${characteristic.uuid}: ${value.toHexString()}")
            }
            onCharacteristicWrite = { _, _, value ->
                log("Command sent ${value?.toHexString()}")
            }
            onCharacteristicChanged = { _, _, value ->
                log("RX: ${value.toHexString()}")
            }
         }
    }

    fun log(message: String) {
        val formattedMessage = "${dateFormatter.format(Date())}: $message"
        runOnUiThread {
            // An empty view starts with the header "Beginning of log.", so the first entry already
            // lands on its own line.
            val currentLogText = binding.logTextView.text.let {
                if (it.isEmpty()) "Beginning of log." else it
            }
            binding.logTextView.text = "$currentLogText\n$formattedMessage"
            // Posted so the scroll to the bottom runs after the new text has been laid out.
            binding.logScrollView.post { binding.logScrollView.fullScroll(View.FOCUS_DOWN) }
        }
    }
}
