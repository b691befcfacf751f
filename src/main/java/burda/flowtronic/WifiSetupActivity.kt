/*
 * Lists the Wi-Fi networks a Flowtronic device reports by asking for them one index at a time over
 * BLE. A 100 ms ticker sends one CMD_ENUM_WIFI request per index and waits for the answer, which
 * arrives through the connection listener and is decoded into device.wifiNetworks. Scanning stops
 * when the last decoded network reports no items behind it, or when no answer comes within 2000
 * ms. The device is read from the static g_flowtronic, so it must be set before this activity is
 * created.
 */
package burda.flowtronic

import android.content.Intent
import android.os.Bundle
import android.view.View
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.databinding.ActivityWifiSetupBinding

class WifiSetupActivity : ActivityTemplate() {

    companion object {
        public var g_flowtronic: Flowtronic? = null
    }

    private lateinit var binding: ActivityWifiSetupBinding
    /**
     * Captured once when the instance is constructed, so later changes to g_flowtronic do not
     * reach this instance.
     */
    private val device: Flowtronic? = g_flowtronic
    private val wifiAdapter:AdapterWifiSetup by lazy {
        AdapterWifiSetup(device!!.wifiNetworks) {
            val intent = Intent(this, WifiEditActivity::class.java)
            WifiEditActivity.g_flowtronic  = Companion.g_flowtronic
            WifiEditActivity.g_ssid=it.ssid
            startActivity(intent)
        }
    }

    private val connectionEventListener:ConnectionEventListener by lazy {
        ConnectionEventListener().apply {
            onDisconnect = {
            }

            onError133 = {
            }

            onCharacteristicChanged = { _, _, value ->
                onFlowtronicAnswer(String(value,Charsets.UTF_8))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWifiSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        trySupportActionBar(R.string.wifi_title)
        binding.deviceImage.setImageResource(device?.imageResourceID?:0)
        binding.customName.setText(device?.customName())

        // Clearing first makes the last list entry always belong to the current scan.
        device?.wifiNetworks?.clear()
        setupRecyclerView()

        binding.pbLoading.visibility=View.VISIBLE
        netQueryIndex=0
        netListComplete=false
        queryPending=false
        setTickerInterval(100)
    }

    override fun onResume() {
        super.onResume()
        ConnectionManager.registerListener(connectionEventListener)
        // onPause stops the ticker, so an interrupted scan continues here from the saved
        // netQueryIndex.
        if(!netListComplete) {
            enableTicker()
        }
    }

    override fun onPause() {
        super.onPause()
        ConnectionManager.unregisterListener(connectionEventListener)
        disableTicker()
    }

    private fun setupRecyclerView() {
        with(binding.propertiesRecyclerView) {
            adapter = wifiAdapter
            genericSetupRecyclerView(this)
        }
    }

    private var netQueryIndex:Int=0
    private var netListComplete:Boolean=false
    private var queryPending:Boolean=false
    private fun wifiListCompleted(){
        binding.pbLoading.visibility=View.GONE
        netListComplete=true
        queryPending=false
        disableTicker()
    }

    override fun onTicker() {
        if(!netListComplete){
            // While a request is pending, a tick only checks the timeout: after more than 2000 ms
            // without an answer, the scan ends with whatever has arrived.
            if(queryPending){
                //timeout
                if(getTickerTime_ms()>2000)
                    wifiListCompleted()
                return
            }
            //read next wifi
            device?.let {
                // Restarts the timer so the timeout is measured from this request.
                resetTickerTime()
                queryPending=true
                device.ftEnumWiFi.iValue = netQueryIndex
                device.sendGetRequest(Flowtronic.CMD_ENUM_WIFI,netQueryIndex)
            }
        }
    }

    fun onFlowtronicAnswer(data:String){
        device?.let{
            resetTickerTime()
            device.decodeReceivedAnswer(Flowtronic.CMD_ENUM_WIFI,data)
            // An empty list leaves proceed at 0, which ends the scan.
            val lastIndex=device.wifiNetworks.size-1
            var proceed:Int=0
            if(lastIndex>=0) {
                proceed=device.wifiNetworks.get(lastIndex).itemsBehind
            }
            runOnUiThread {
                // For example, if the entry decoded for index 2 has itemsBehind 0, the scan ends.
                // A nonzero value moves on to index 3, and clearing queryPending lets the next
                // tick send that request.
                if (proceed==0) {
                    wifiListCompleted()
                } else {
                    netQueryIndex++
                    queryPending = false
                }
                wifiAdapter.notifyDataSetChanged()
            }

        }
    }
}
