/*
 * Lists the editable parameters of the device taken from g_flowtronic and opens an editor for the
 * item tapped. The device is copied at construction. On a tap it is handed on, with the chosen
 * item, through the next activity's companion fields before that activity starts.
 */
package burda.flowtronic

import android.content.Intent
import android.os.Bundle
import burda.flowtronic.databinding.ActivityEditParamMenuBinding

class EditParamMenuActivity : ActivityTemplate() {
    companion object {
        var g_flowtronic: Flowtronic? = null
    }
    private lateinit var binding: ActivityEditParamMenuBinding

    private val device = g_flowtronic
    // --- Recylcer view section ---

    private val editItems = device?.createEditList()

    private val paramsAdapter: AdapterEditParams by lazy {
        AdapterEditParams(editItems!!) { editItem ->
            //callback for Intent edit-params
            // the Wi-Fi SSID opens the Wi-Fi setup screen
            if (editItem.cmdCode == Flowtronic.CMD_WLAN_SSID) {
                val smartconfig_intent = Intent(this, WifiSetupActivity::class.java)
                // Assigned before startActivity so the field already holds the device when the
                // started activity runs.
                WifiSetupActivity.g_flowtronic = g_flowtronic
                smartconfig_intent.run { startActivity(smartconfig_intent) }
            } else {
                val edit_intent = Intent(this, ParamEditActivity::class.java)
                ParamEditActivity.g_flowtronic = g_flowtronic
                // The tapped item travels by a static field too, alongside the device.
                ParamEditActivity.g_edit_item = editItem
                edit_intent.run { startActivity(edit_intent) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditParamMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        trySupportActionBar(R.string.pedit_menu_title)
        binding.deviceImage.setImageResource(device?.imageResourceID ?: 0)
        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the list each time this screen comes back to the foreground, so any change to
        // the items made on another screen shows.
        paramsAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        binding.propertiesRecyclerView.apply {
            adapter = paramsAdapter
        }
        genericSetupRecyclerView(binding.propertiesRecyclerView
        )
    }

}
