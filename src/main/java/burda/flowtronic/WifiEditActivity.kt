/*
 * Lets the user enter a Wi-Fi password and sends it to the device together with the SSID held in
 * g_ssid. Clicking send writes the trimmed password through applyNewValue. Each
 * characteristic-changed notification is decoded as UTF-8 and passed to transferSuccess on the UI
 * thread. There, an ACK after the password sends the SSID, and an ACK after the SSID closes the
 * screen with RESULT_OK. Callers must set g_ssid and g_flowtronic before starting the activity.
 */
package burda.flowtronic

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.EditorInfo
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.databinding.ActivityWifiEditBinding

class WifiEditActivity : ActivityTemplate() {

	private lateinit var binding: ActivityWifiEditBinding

	/**
	 * These flags track the two-step write; nothing resets them, so they keep their values for the
	 * life of this activity instance.
	 */
	private var pwdSent = false
	private var pwdACK = false
	private var ssidSent = false
	private var ssidACK = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityWifiEditBinding.inflate(layoutInflater)
		setContentView(binding.root)

		trySupportActionBar(R.string.wifi_title)

		binding.valSsid.setText(g_ssid)

		val edNewValue = binding.edNewValue
		edNewValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
		edNewValue.setText("")
		binding.rangeHint.text = ""

		val customName = binding.customName
		customName.text = g_flowtronic?.customName()

		val sendValue = binding.sendValue

		edNewValue.afterTextChanged { binding.sendValue.isEnabled = true }
		edNewValue.afterTextChanged { binding.sendValue.isEnabled = true }

		edNewValue.setOnEditorActionListener { _, actionId, _ ->
			when (actionId) {
				EditorInfo.IME_ACTION_DONE -> binding.sendValue.isEnabled = true
			}
			false
		}

		sendValue.setOnClickListener {
			SetWifiParams(edNewValue.text.toString().trim())
		}

		// The listener is registered here and removed in onDestroy, so device answers reach
		// transferSuccess only while this activity exists.
		ConnectionManager.registerListener(connectionEventListener)
	}

	override fun onDestroy() {
		ConnectionManager.unregisterListener(connectionEventListener)
		super.onDestroy()
	}

	private val connectionEventListener by lazy {
		ConnectionEventListener().apply {

			onDisconnect = {
			}

			onCharacteristicWrite = { _, _, _ ->
			}

			onCharacteristicChanged = { _, _, value ->
				runOnUiThread { transferSuccess(String(value, Charsets.UTF_8)) }
			}
		}
	}

	private fun SetWifiParams(pwd: String) {
		if (null != g_flowtronic) {
			val pwdItem = g_flowtronic!!.ftWlanPassword
			pwdItem.sValue = pwd
			pwdSent = true
			g_flowtronic?.applyNewValue(pwdItem)
		}
	}

	// Password is sent first; after its ACK the SSID follows, and the SSID's ACK closes the screen.
	internal fun transferSuccess(answer: String) {
		// Any answer without the ACK marker is ignored and leaves the flags unchanged.
		val bAckReceived = answer.contains("<ACK>")
		if (bAckReceived) {
			// This is checked before pwdSent because pwdSent stays true; in the other order, a
			// second ACK would resend the SSID instead of finishing.
			if (pwdACK and ssidSent) {
				ssidACK = true
				setResult(Activity.RESULT_OK)
				finish()
			} else if (pwdSent) {
				pwdACK = true
				val ssidItem = g_flowtronic!!.ftWlanSsid
				ssidItem.sValue = g_ssid
				ssidSent = true
				g_flowtronic!!.applyNewValue(ssidItem)
			}
		}
	}

	companion object {
		var g_ssid: String = ""
		var g_flowtronic: Flowtronic? = null
	}
}
