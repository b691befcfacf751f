/*
 * Parses one dollar-separated device answer into SSID, signal strength, key type and a trailing
 * count, using defaults when fields are missing.
 */
package burda.flowtronic

class WifiInfo(deviceAnswer: String) {

	val ssid: String
	val rssi: Int
	val keyType: String
	val itemsBehind: Int

	init {
		// Field 0 always exists because split returns at least one element, so only the later
		// fields need size checks.
		val argList =  deviceAnswer.split('$')
		ssid = argList[0]
		rssi = if (1 < argList.size) -FTUtility.hexStrToInt(argList[1]) else (-120)
		// Codes outside 0..5 give "N/A", while a missing field gives "NONE".
		keyType = when {
			(2 < argList.size) -> {
				val key = FTUtility.hexStrToInt(argList[2])
				when (key) {
					s_OPEN -> "OPEN"
					s_WEP -> "WEP"
					s_WPA_PSK -> "WPA PSK"
					s_WPA2_PSK -> "WPA2 PSK"
					s_WPA_WPA2_PSK -> "WPA WPA2 PSK"
					s_WPA2_ENTERPRISE -> "WPA2 ENTERPRISE"
					else -> "N/A"
				}
			}
			else -> "NONE"
		}
		itemsBehind = if (3 < argList.size) FTUtility.hexStrToInt(argList[3]) else 0
	}
	companion object {
		private const val s_OPEN: Int = 0
		private const val s_WEP: Int = 1
		private const val s_WPA_PSK: Int = 2
		private const val s_WPA2_PSK: Int = 3
		private const val s_WPA_WPA2_PSK: Int = 4
		private const val s_WPA2_ENTERPRISE: Int = 5
	}
}
