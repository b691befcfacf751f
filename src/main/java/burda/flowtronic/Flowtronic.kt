/*
 * Models one BLE device of this family: it identifies the device from scan text, builds framed
 * ASCII commands, splits them into MTU-sized writes and decodes answers into its parameter
 * objects. A session first sends the requests from getInfoRequestSequence through sendGetRequest.
 * Each answer goes through decodeReceivedAnswer; the version answer sets deviceType and the type
 * mask. That mask then picks which requests getFullRequestSequence returns and which fields
 * createReport, createEditList and createCommandList include. Edits go back through applyNewValue.
 * Each frame sits in pendingTXData and leaves in chunks, one per sendMore call.
 */
package burda.flowtronic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import burda.flowtronic.ble.ConnectionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * mBTDevice supplies the address and is the target of every write; mIOCharacteristic is the
 * characteristic each outgoing chunk is written to.
 */
class Flowtronic(var mBTDevice: BluetoothDevice,
								 val mIOCharacteristic: BluetoothGattCharacteristic) {

	companion object {
		/**
		 * Serial service UUID that isFlowtronic looks for in scan text, matched in upper case.
		 */
		const val UUID_STD_SERIAL_SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB"
		const val UUID_STD_SERIAL_IO_CHAR = "0000FFE1-0000-1000-8000-00805F9B34FB"

		/**
		 * The scan text must contain both the serial service UUID and one of the name hints.
		 * Upper-casing with Locale.US keeps the match free of locale-specific case rules, and the
		 * UUID constant is already upper case. A device that advertises the service but no name
		 * hint is rejected.
		 */
		fun isFlowtronic(scanInfos: String): Boolean {
			val scanUpper = scanInfos.uppercase(Locale.US)

			val svcOK = scanUpper.contains(UUID_STD_SERIAL_SERVICE)
			val nameOK = scanUpper.contains("FLOWTRONIC") || scanUpper.contains("BURDA")

			return svcOK and nameOK
		}

		/**
		 * Maps the command codes shared by put and get to their single-character command letter.
		 * Any other code gives an empty string, and callers treat that as "try the
		 * direction-specific table".
		 */
		fun xlatCommand(cmdCode: Int): String {
			var cmd = ""

			when (cmdCode) {
				// command prefixes for PUT and GET
				CMD_ACCESS_ID -> cmd = "E"
				CMD_USE_COUNT -> cmd = "U"
				CMD_FLUSHTIME -> cmd = "F"
				CMD_AUTOCYCLE -> cmd = "H"
				CMD_COOLTIME -> cmd = "C"
				CMD_STADION -> cmd = "S"
				CMD_TRIGG_DLY -> cmd = "T"
				CMD_CLEANING -> cmd = "D"
				CMD_LOGMODE -> cmd = "L"
				CMD_TRIGG_LEV -> cmd = "5"
				CMD_H_USE_COUNT -> cmd = "h"
				CMD_CUSTOMNAME -> cmd = "O"
				CMD_M_NO_AFLUSH -> cmd = "a"
				CMD_M_NO_NFLUSH -> cmd = "n"
				CMD_WLAN_SSID -> cmd = "l"
				CMD_WLAN_PWD -> cmd = "w"
				CMD_DEV_PWD -> cmd = "p"
				CMD_T_SELFTEST -> cmd = "t"
				CMD_T_CONFIG -> cmd = "c"
				CMD_T_REPORT -> cmd = "r"
				CMD_SHORT_FLUSH -> cmd = "G"
			}

			return cmd
		}

		/**
		 * Put lookup: it tries the shared table first and falls back to the put-only letters. Some
		 * letters are reused with a different meaning in the get table, for example "P" (put
		 * CMD_PLOPP, get CMD_GET_PHASE) and "B" (put CMD_BEEP, get CMD_GET_UBATT). The frame
		 * prefix HS_P or HS_G tells them apart. Returns an empty string if the code is in neither
		 * table.
		 */
		fun xlatPutCommand(cmdCode: Int): String {
			var cmd = xlatCommand(cmdCode)
			if (cmd.isEmpty()) {

				// translate to ascii code
				when (cmdCode) {
					CMD_FLUSH -> cmd = "!"
					CMD_PLOPP -> cmd = "P"
					CMD_ALLDEFAULT -> cmd = "A"
					CMD_RESTART -> cmd = "R"
					CMD_BEEPMODE -> cmd = "M"
					CMD_BEEP -> cmd = "B"
					CMD_CHANGE_PIN -> cmd = "I"
					CMD_MOVE_UP -> cmd = "u"
					CMD_MOVE_DN -> cmd = "d"
					CMD_MOVE_STOP -> cmd = "0"
					CMD_MOVE_POS_1 -> cmd = "1"
					CMD_MOVE_POS_2 -> cmd = "2"
				}
			}
			return cmd
		}

		/**
		 * Get lookup, built the same way as xlatPutCommand. CMD_FLUSH maps to "W" here but to "!"
		 * for put, so the same code gives different letters by direction.
		 */
		fun xlatGetCommand(cmdCode: Int): String {
			var cmd = xlatCommand(cmdCode)
			if (cmd.isEmpty()) {

				// translate to ascii code
				when (cmdCode) {
					CMD_VERSION -> cmd = "V"
					CMD_FLUSH -> cmd = "W"
					CMD_GET_PHASE -> cmd = "P"
					CMD_GET_UBATT -> cmd = "B"
					CMD_SENSOR_1 -> cmd = "1"
					CMD_SENSOR_2 -> cmd = "2"
					CMD_UDROP_ON -> cmd = "3"
					CMD_UDROP_OFF -> cmd = "4"
					CMD_ACC_RIGHTS -> cmd = "e"
					CMD_RFSIG_HS1 -> cmd = "X"
					CMD_RFSIG_NB1 -> cmd = "Y"
					CMD_RFSIG_HS2 -> cmd = "x"
					CMD_RFSIG_NB2 -> cmd = "y"
					CMD_ENUM_WIFI -> cmd = "m"
				}
			}

			return cmd
		}

		/**
		 * Wraps a command text as CR + text + checksum + CR. The checksum is the sum of the UTF-8
		 * bytes of the text, truncated to 8 bits. Example "HS_GV": 72+83+95+71+86 = 407, and 407
		 * mod 256 = 151, held as the signed Byte -105 and passed to FTUtility.HexByte.
		 */
		fun addDataFrame(tx: String): String {
			var sum: Byte = 0
			val bin_array = tx.toByteArray(Charsets.UTF_8)
			for (b in bin_array)
				// plus widens to Int and toByte truncates again, so the sum wraps modulo 256 on
				// every step instead of overflowing.
				sum = sum.plus(b).toByte()

			return "\r" + tx + FTUtility.HexByte(sum) + "\r"
		}

		const val AUTO_TRIGG_MIN = 1
		const val AUTO_TRIGG_MAX = 30000

		const val FLUSH_TIME_MIN = 5        // minimum of standard FlushTime
		const val FLUSH_TIME_MAX = 12       // maximum of standard FlushTime

		const val FLUSH_TIME_WCMIN = 1      // minimum of WC FlushTime
		const val FLUSH_TIME_WCMAX = 11     // maximum of WC FlushTime

		const val COOL_TIME_MIN = 8
		const val COOL_TIME_MAX = 60

		const val TRIGG_TIME_MIN = 8
		const val TRIGG_TIME_MAX = 60

		const val TRIGG_LEVEL_MIN = 20
		const val TRIGG_LEVEL_MAX = 100

		const val SHORT_FLUSH_MIN = 1
		const val SHORT_FLUSH_MAX = 5

		const val CLEAN_TIME_MAX = 3600
		const val CLEAN_TIME_MIN = 0
		const val CLEANING_PAUSE_S = 600    // command code : "CMD_CLEANING"; [default: 10 min.]

		const val BEEP_FREQUENCY = 2000     // command code : "CMD_BEEP"; [default: 2000]

		const val CMD_VERSION = 0x17
		const val CMD_FLUSHTIME = 0x0A
		const val CMD_AUTOCYCLE = 0x14
		const val CMD_ALLDEFAULT = 0x11
		const val CMD_ACC_RIGHTS = 0x33

		const val CMD_COOLTIME = 0x0B      // [s]
		const val CMD_STADION = 0x0C
		const val CMD_TRIGG_DLY = 0x0D     // [s]
		const val CMD_FLUSH = 0x0E
		const val CMD_PLOPP = 0x0F
		const val CMD_ACCESS_ID = 0x32
		const val CMD_USE_COUNT = 0x23
		const val CMD_GET_PHASE = 0x19
		const val CMD_GET_UBATT = 0x1A
		const val CMD_SENSOR_1 = 0x1B
		const val CMD_SENSOR_2 = 0x1C
		const val CMD_SENSOR_LOG = 0x1D
		const val CMD_SENSOR_TST = 0x1E
		const val CMD_UDROP_ON = 0x1F
		const val CMD_UDROP_OFF = 0x20
		// trigger levels
		const val CMD_TRIGG_LEV = 0x21
		// RF signatures
		const val CMD_RFSIG_HS1 = 0x24
		const val CMD_RFSIG_NB1 = 0x25
		const val CMD_RFSIG_HS2 = 0x26
		const val CMD_RFSIG_NB2 = 0x27
		const val CMD_H_USE_COUNT = 0x31
		const val CMD_DEV_PWD = 0x30
		const val CMD_T_SELFTEST = 0x2B       // time since self test
		const val CMD_T_CONFIG = 0x2C         // time since last config
		const val CMD_T_REPORT = 0x2D         // time since last report

		const val CMD_M_NO_AFLUSH = 0x29       // time since last Auto Flush
		const val CMD_M_NO_NFLUSH = 0x2A       // time since last Normal Flush
		const val CMD_SHORT_FLUSH = 0x39       // command code : "CMD_SHORT_FLUSH"; [s]

		const val CMD_BEEPMODE = 0x15
		const val CMD_LOGMODE = 0x10
		const val CMD_CUSTOMNAME = 0x28
		const val CMD_BEEP = 0x16
		const val CMD_WLAN_SSID = 0x2E        // encrypted text
		const val CMD_WLAN_PWD = 0x2F         // encrypted text
		const val CMD_ENUM_WIFI = 0x3A        // execute the scan and retrieve the result
		const val CMD_CHANGE_PIN = 0x22       // new code is sent as decimal number

		const val CMD_CLEANING = 0x13
		const val CMD_RESTART = 0x12

		// motor drive (Table Move)
		const val CMD_MOVE_UP = 0x34
		const val CMD_MOVE_DN = 0x35
		const val CMD_MOVE_STOP = 0x36
		const val CMD_MOVE_POS_1 = 0x37
		const val CMD_MOVE_POS_2 = 0x38

		/**
		 * The firmware word holds the device type in the top nibble, the hardware revision in the
		 * next nibble and the firmware number in the low byte.
		 */
		const val DEV_TYPE_MASK = 0xf000
		const val HARDWARE_MASK = 0x0f00
		const val FIRMWARE_MASK = 0x00ff

		// device type matching supported queries
		const val MATCH_MASK_ANY = 0xff
		const val MATCH_MASK_URINAL = 0x01
		const val MATCH_MASK_AUTO_FLUSH = 0x02
		const val MATCH_MASK_SANI_LIFT = 0x04
		const val MATCH_MASK_TAB_MOVE = 0x08
	}

	enum class FlowtronicType {
		ftUnknown,
		ftUrinal,
		ftAutoFlush,
		ftSaniLift,
		ftTableMove
	}


	/**
	 * Set to true once a version answer is decoded, and set back to false when a characteristic
	 * write throws.
	 */
	var connected = false
	private var firmwareVersion = 0
	var deviceType = FlowtronicType.ftUnknown
		private set

	/**
	 * Usable payload bytes per BLE write. The initial 20 is stored as is, but each assignment
	 * subtracts the 3-byte ATT header, so assigning a negotiated MTU of 23 stores 20 and assigning
	 * 247 stores 244.
	 */
	var mtuSize = 20
		set(value) {
			field = value - 3
		}

	private var mAccessGranted = false
	/**
	 * Type bit from setFirmwareVersion. Stays 0 until a version answer arrives, so listAdd adds
	 * nothing before then.
	 */
	private var neededMask = 0
	/**
	 * Last get letter, written both when building a get frame and when decoding an answer.
	 */
	private var mLastRequCmd = ""
	private var mAccessToken = -1

	// data fields of non editable information
	val ftDate = FTString(R.string.ft_par_date)
	val ftAddress: FTData
	val ftTypeName = FTString(R.string.ft_par_dev_type)

	// editable data fields
	val ftCustomName = FTReadWriteString(CMD_CUSTOMNAME, R.string.ft_par_cust_name)
	val ftUFlushTime =
		FTReadWriteSeconds(CMD_FLUSHTIME, R.string.ft_par_flush_time, FLUSH_TIME_MIN, FLUSH_TIME_MAX)
	val ftTShortFlush =
		FTReadWriteSeconds(CMD_SHORT_FLUSH, R.string.ft_par_short_flush, SHORT_FLUSH_MIN, SHORT_FLUSH_MAX)
	val ftWCFlushTime =
		FTReadWriteSeconds(CMD_FLUSHTIME, R.string.ft_par_flush_time, FLUSH_TIME_WCMIN, FLUSH_TIME_WCMAX)
	val ftAutoCycle = FTReadWriteInt16(CMD_AUTOCYCLE, R.string.ft_par_auto_interval, AUTO_TRIGG_MIN, AUTO_TRIGG_MAX, ::HoursString)
	val ftUserPassword =
		FTPasswordString(CMD_DEV_PWD, R.string.ft_par_pwd_protect, ::PasswordAliasStr)
	val ftTriggerDelay =
		FTReadWriteSeconds(CMD_TRIGG_DLY, R.string.ft_par_flush_delay, TRIGG_TIME_MIN, TRIGG_TIME_MAX)
	val ftCoolTime =
		FTReadWriteSeconds(CMD_COOLTIME, R.string.ft_par_drain_watch, COOL_TIME_MIN, COOL_TIME_MAX)
	val ftStadiumMode =
		FTReadWriteInt16(CMD_STADION, R.string.ft_par_stadium_mode, 0, 1, ::BoolString)
	val ftTriggerLevel =
		FTReadWriteInt16(CMD_TRIGG_LEV, R.string.ft_par_trigg_level, TRIGG_LEVEL_MIN, TRIGG_LEVEL_MAX)
	val ftWlanSsid = FTPasswordString(CMD_WLAN_SSID, R.string.ft_par_wlan_ssid)
	val ftWlanPassword =
		FTPasswordString(CMD_WLAN_PWD, R.string.ft_par_wlan_passwd, ::PasswordAliasStr)

	// system values received from device
	val ftHandlerPhase = FTReadInt16(CMD_GET_PHASE, R.string.ft_par_phase_code)
	val ftHSSignature1 =
		FTReadString(CMD_RFSIG_HS1, R.string.ft_par_rf_sig_hs1, ::RFSignatureToStr)
	val ftNBSignature1 =
		FTReadString(CMD_RFSIG_NB1, R.string.ft_par_rf_sig_nb1, ::RFSignatureToStr)
	val ftHSSignature2 =
		FTReadString(CMD_RFSIG_HS2, R.string.ft_par_rf_sig_hs2, ::RFSignatureToStr)
	val ftNBSignature2 =
		FTReadString(CMD_RFSIG_NB2, R.string.ft_par_rf_sig_nb2, ::RFSignatureToStr)
	val ftNormUseCount = FTReadClearOnWriteInt32(CMD_USE_COUNT, R.string.ft_par_nflush_count)
	val ftAutoUseCount = FTReadClearOnWriteInt32(CMD_H_USE_COUNT, R.string.ft_par_aflush_count)
	val ftTSinceAFlush = FTReadClearOnWriteInt32(CMD_M_NO_AFLUSH, R.string.ft_par_aflush_cnt, ::TimeSinceString)
	val ftTSinceNFlush = FTReadClearOnWriteInt32(CMD_M_NO_NFLUSH, R.string.ft_par_nflush_cnt, ::TimeSinceString)
	val ftFirmwareVer = FTReadInt16(CMD_VERSION, R.string.ft_par_firmware_v, ::FirmwareString)
	val ftSelfTestTime = FTReadWriteInt32(CMD_T_SELFTEST, R.string.ft_par_self_test_time)
	val ftConfigTime = FTReadWriteInt32(CMD_T_CONFIG, R.string.ft_par_config_time)
	val ftReportTime = FTReadWriteInt32(CMD_T_REPORT, R.string.ft_par_report_time)

	// commands
	val ftCleanPause = FTCommand(CMD_CLEANING, R.string.ft_par_clean_pause, CLEANING_PAUSE_S)
	val ftTestFlush = FTCommand(CMD_FLUSH, R.string.ft_par_test_flush)
	val ftDescale = FTCommand(CMD_PLOPP, R.string.ft_par_valve_descale)
	val ftBeep = FTCommand(CMD_BEEP, R.string.ft_par_beep, BEEP_FREQUENCY)

	val ftWarmBoot = FTCommand(CMD_RESTART, R.string.ft_par_warm_boot)
	val ftAllDefaults = FTCommand(CMD_ALLDEFAULT, R.string.ft_par_fact_reset)
	val ftSetLogMode = FTCommand(CMD_LOGMODE, R.string.ft_par_set_log_mode)

	// motor drive (Table Move)
	val ftMotorMoveUp = FTCommand(CMD_MOVE_UP, R.string.ft_par_mot_move_up)
	val ftMotorMoveDn = FTCommand(CMD_MOVE_DN, R.string.ft_par_mot_move_dn)
	val ftMotorStop = FTCommand(CMD_MOVE_STOP, R.string.ft_par_mot_stop)
	val ftMotorMoveP1 = FTCommand(CMD_MOVE_POS_1, R.string.ft_par_mot_move_pos1)
	val ftMotorMoveP2 = FTCommand(CMD_MOVE_POS_2, R.string.ft_par_mot_move_pos2)

	val ftEnumWiFi = FTReadInt16(CMD_ENUM_WIFI, R.string.ft_par_enum_wifi)

	val wifiNetworks = mutableListOf<WifiInfo>()
	init {
		// Initialised here rather than at its declaration so its value can be filled from address
		// in the same block. Reading address works even though it is declared below: the property
		// has no backing field and reads mBTDevice, which the constructor has already set.
		ftAddress = FTString(R.string.ft_par_ident_num)
		ftAddress.sValue = this.address

		// These masks decide, per device type, which fields the report, edit and command lists
		// show. A field is listed when its mask shares a bit with neededMask.
		ftAutoCycle.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftUFlushTime.matchMask = MATCH_MASK_URINAL
		ftTShortFlush.matchMask = MATCH_MASK_SANI_LIFT
		ftWCFlushTime.matchMask = MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftTriggerDelay.matchMask = MATCH_MASK_URINAL
		ftCoolTime.matchMask = MATCH_MASK_URINAL
		ftStadiumMode.matchMask = MATCH_MASK_URINAL
		ftTriggerLevel.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftWlanSsid.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_URINAL
		ftWlanPassword.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_URINAL
		ftHandlerPhase.matchMask = MATCH_MASK_URINAL
		ftAutoUseCount.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftNormUseCount.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftTSinceAFlush.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftTSinceNFlush.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_AUTO_FLUSH
		ftHSSignature1.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_SANI_LIFT + MATCH_MASK_TAB_MOVE
		ftNBSignature1.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_SANI_LIFT
		ftHSSignature2.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_SANI_LIFT + MATCH_MASK_TAB_MOVE
		ftNBSignature2.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_SANI_LIFT
		ftBeep.matchMask = MATCH_MASK_URINAL + MATCH_MASK_SANI_LIFT + MATCH_MASK_TAB_MOVE
		ftSetLogMode.matchMask = MATCH_MASK_URINAL
		ftCleanPause.matchMask = MATCH_MASK_URINAL
		ftDescale.matchMask = MATCH_MASK_URINAL
		ftWarmBoot.matchMask = MATCH_MASK_AUTO_FLUSH + MATCH_MASK_URINAL
		ftMotorMoveUp.matchMask = MATCH_MASK_TAB_MOVE + MATCH_MASK_SANI_LIFT
		ftMotorMoveDn.matchMask = MATCH_MASK_TAB_MOVE + MATCH_MASK_SANI_LIFT
		ftMotorStop.matchMask = MATCH_MASK_TAB_MOVE + MATCH_MASK_SANI_LIFT
		ftMotorMoveP1.matchMask = MATCH_MASK_TAB_MOVE + MATCH_MASK_SANI_LIFT
		ftMotorMoveP2.matchMask = MATCH_MASK_TAB_MOVE + MATCH_MASK_SANI_LIFT

		ftCleanPause.writeDisplayTextID = R.string.ft_par_pause_time
		ftNormUseCount.writeDisplayTextID = R.string.ft_par_reset_fcount
		ftTSinceAFlush.writeDisplayTextID = R.string.ft_par_res_lst_aflsh
		ftTSinceNFlush.writeDisplayTextID = R.string.ft_par_res_lst_nflsh

		// Unit suffix for the auto-cycle interval; the formatter passed as ::HoursString handles
		// the display text.
		ftAutoCycle.unitStr = "h"   // means hours
		ftSetLogMode.iValue = 0
	}

	/**
	 * Computed on every read from mBTDevice, so replacing mBTDevice changes the address.
	 */
	val address: String
		get() = mBTDevice.address

	fun customName(): String = ftCustomName.sValue

	/**
	 * Copies the editable settings from another unit of the same type. The custom name, user
	 * password and counters are left alone. Returns false and copies nothing when the two objects
	 * have the same address or different device types.
	 */
	fun copyValuesFrom(other: Flowtronic): Boolean {
		if ((this.address != other.address) and (this.deviceType == other.deviceType)) {
			ftUFlushTime.copyValuesFrom(other.ftUFlushTime)
			ftTShortFlush.copyValuesFrom(other.ftTShortFlush)
			ftWCFlushTime.copyValuesFrom(other.ftWCFlushTime)
			ftAutoCycle.copyValuesFrom(other.ftAutoCycle)
			ftTriggerDelay.copyValuesFrom(other.ftTriggerDelay)
			ftCoolTime.copyValuesFrom(other.ftCoolTime)
			ftStadiumMode.copyValuesFrom(other.ftStadiumMode)
			ftTriggerLevel.copyValuesFrom(other.ftTriggerLevel)
			ftWlanSsid.copyValuesFrom(other.ftWlanSsid)
			ftWlanPassword.copyValuesFrom(other.ftWlanPassword)
			return true
		}
		return false
	}

	/**
	 * Minimal query: the version answer sets deviceType, which getFullRequestSequence needs before
	 * it can choose type-specific requests.
	 */
	fun getInfoRequestSequence(): ArrayList<Int> = arrayListOf(CMD_VERSION, CMD_CUSTOMNAME)

	/**
	 * Builds the ordered list of get codes to read. The version and name are included only while
	 * the type is unknown. Flush time and auto cycle are requested for every type, and the when
	 * block adds the type's own codes. For an unknown type the result is only version, name, flush
	 * time and auto cycle.
	 */
	fun getFullRequestSequence(): ArrayList<Int> {
	val q = ArrayList<Int>()

	if (deviceType == FlowtronicType.ftUnknown) {
	q.add(CMD_VERSION)
	q.add(CMD_CUSTOMNAME)
	}

	q.add(CMD_FLUSHTIME)
	q.add(CMD_AUTOCYCLE)

	when (deviceType) {
	FlowtronicType.ftUrinal -> {

	q.add(CMD_COOLTIME)
	q.add(CMD_STADION)
	q.add(CMD_TRIGG_DLY)

	q.add(CMD_TRIGG_LEV)
	q.add(CMD_USE_COUNT)
	q.add(CMD_H_USE_COUNT)

	q.add(CMD_M_NO_AFLUSH)
	q.add(CMD_M_NO_NFLUSH)

	q.add(CMD_WLAN_SSID)
	q.add(CMD_WLAN_PWD)
	q.add(CMD_DEV_PWD)

	q.add(CMD_GET_PHASE)
	}

	FlowtronicType.ftAutoFlush -> {

	q.add(CMD_TRIGG_LEV)

	q.add(CMD_RFSIG_HS1)    // HS = handsensor
	q.add(CMD_RFSIG_NB1)    // NB = nearby sensor
	q.add(CMD_RFSIG_HS2)
	q.add(CMD_RFSIG_NB2)

	q.add(CMD_WLAN_SSID)
	q.add(CMD_WLAN_PWD)

	q.add(CMD_USE_COUNT)
	q.add(CMD_H_USE_COUNT)

	q.add(CMD_M_NO_AFLUSH)
	q.add(CMD_M_NO_NFLUSH)
	}

	FlowtronicType.ftSaniLift -> {
	q.add(CMD_SHORT_FLUSH)

	q.add(CMD_TRIGG_LEV)
	q.add(CMD_USE_COUNT)
	q.add(CMD_H_USE_COUNT)
	q.add(CMD_M_NO_AFLUSH)
	q.add(CMD_M_NO_NFLUSH)

	q.add(CMD_RFSIG_HS1)    // HS = handsensor
	q.add(CMD_RFSIG_NB1)    // NB = nearby sensor
	q.add(CMD_RFSIG_HS2)
	q.add(CMD_RFSIG_NB2)
	}

	// Table Move units add only the two hand-sensor signatures to the common requests.
	FlowtronicType.ftTableMove -> {
	q.add(CMD_RFSIG_HS1)    // HS = handsensor
	q.add(CMD_RFSIG_HS2)
	}

	else -> {}
	}
	return q
	}

	fun deviceTypeName(): String {
			return when (deviceType) {
				FlowtronicType.ftUrinal -> getResString(R.string.ft_par_dt_urinal)
				FlowtronicType.ftAutoFlush -> getResString(R.string.ft_par_dt_aflush)
				FlowtronicType.ftSaniLift -> getResString(R.string.ft_par_dt_sanilift)
				FlowtronicType.ftTableMove -> getResString(R.string.ft_par_dt_mtable)
				FlowtronicType.ftUnknown -> getResString(R.string.ft_par_dt_unknown)
			}
		}

	/**
	 * Returns 0 for an unknown type; 0 is not a valid Android resource ID, so callers must check
	 * it before loading a drawable.
	 */
	val imageResourceID: Int
	get() {
			return when (deviceType) {
				FlowtronicType.ftUrinal -> R.drawable.ic_urinal
				FlowtronicType.ftAutoFlush -> R.drawable.ic_autoflush
				FlowtronicType.ftSaniLift -> R.drawable.ic_sanilift
				FlowtronicType.ftTableMove -> R.drawable.ic_tablemove
				FlowtronicType.ftUnknown -> 0
			}
		}

	/**
	 * Number of analog sensors per type; 0 while the type is unknown.
	 */
	fun analogSensors(): Int {
			return when (deviceType) {
				FlowtronicType.ftUrinal -> 2
				FlowtronicType.ftAutoFlush -> 1
				FlowtronicType.ftSaniLift -> 1
				FlowtronicType.ftTableMove -> 1
				FlowtronicType.ftUnknown -> 0
			}
		}

	/**
	 * Decodes the version word into the device type and the match mask, and marks the device
	 * connected. Example 0x3205: 0x3205 and 0xF000 = 0x3000, giving ftAutoFlush; neededMask
	 * becomes MATCH_MASK_AUTO_FLUSH; the hardware nibble is 2 and the firmware byte is 0x05. A top
	 * nibble of 0 or 9 to F gives ftUnknown with MATCH_MASK_ANY.
	 */
	private fun setFirmwareVersion(value: Int) {

	firmwareVersion = value

	// firmwareVersion value format = 0xTHxx --- T - device type, H - hardware, xx - firmware
	ftFirmwareVer.iValue = firmwareVersion

	connected = true

	// Each type has two top-nibble codes (1/2, 3/4, 5/6, 7/8).
	deviceType = when (value and DEV_TYPE_MASK) {
	0x1000 -> FlowtronicType.ftUrinal
	0x2000 -> FlowtronicType.ftUrinal
	0x3000 -> FlowtronicType.ftAutoFlush
	0x4000 -> FlowtronicType.ftAutoFlush
	0x5000 -> FlowtronicType.ftSaniLift
	0x6000 -> FlowtronicType.ftSaniLift
	0x7000 -> FlowtronicType.ftTableMove
	0x8000 -> FlowtronicType.ftTableMove
	else -> FlowtronicType.ftUnknown
	}

	neededMask = when (deviceType) {
	FlowtronicType.ftUrinal -> MATCH_MASK_URINAL
	FlowtronicType.ftAutoFlush -> MATCH_MASK_AUTO_FLUSH
	FlowtronicType.ftSaniLift -> MATCH_MASK_SANI_LIFT
	FlowtronicType.ftTableMove -> MATCH_MASK_TAB_MOVE
	FlowtronicType.ftUnknown -> MATCH_MASK_ANY
	}

	// Refreshed here so the report shows the type name decoded from this version word.
	ftTypeName.sValue = deviceTypeName()
	}

	/**
	 * Builds an HS_P frame with a 16-bit argument formatted by FTUtility.HexWord. An unknown code
	 * gives an empty string, and sendValue then has nothing to send.
	 */
	private fun createPutCommand(cmdCode: Int, value: Int): String {
	var cmd = xlatPutCommand(cmdCode)
	if (cmd.isNotEmpty()) {
	// The PIN change is the only put that sends its argument in decimal instead of through
	// HexWord.
	if (cmdCode == CMD_CHANGE_PIN)
	cmd = addDataFrame("HS_P" + cmd + String.format("%d", value))
	else
	cmd = addDataFrame("HS_P" + cmd + FTUtility.HexWord(value))
	}
	return cmd
	}

	/**
	 * Same as createPutCommand, but the argument goes through FTUtility.HexLong; used for fields
	 * flagged is32Bit.
	 */
	private fun createPutCmdLong(cmdCode: Int, value: Int): String {
	var cmd = xlatPutCommand(cmdCode)
	if (cmd.isNotEmpty())
	cmd = addDataFrame("HS_P" + cmd + FTUtility.HexLong(value))
	return cmd
	}

	private fun createPutCmdString(cmdCode: Int, value: String): String {
		var cmd = xlatPutCommand(cmdCode)
		if (cmd.isNotEmpty())
			cmd = addDataFrame("HS_P$cmd$value")
		return cmd
	}

	/**
	 * Builds an HS_G frame. A value of 0 sends the letter alone, and any other value is appended
	 * through HexWord. An unknown code returns the empty letter unframed.
	 */
	private fun createGetCommand(cmdCode: Int, value: Int): String {
	mLastRequCmd = xlatGetCommand(cmdCode)
	if (mLastRequCmd.isEmpty())
	return mLastRequCmd
	return if (value == 0)
	addDataFrame("HS_G$mLastRequCmd")
	else
	addDataFrame("HS_G$mLastRequCmd${FTUtility.HexWord(value)}")
	}

	/**
	 * Swaps bits 5 and 6 of printable ASCII characters (32 to 127), and when both bits are set it
	 * also XORs the low bits with 5. Control characters and codes of 128 and above pass through
	 * unchanged. Example 'a' (97): bits 6 and 5 are set, clearing them gives 1, setting both again
	 * gives 97, and the XOR gives 100 ('d'). 'd' maps back to 'a', and since the mapping undoes
	 * itself, the same function both encodes outgoing text and decodes answers.
	 */
	private fun pwdEncrypt(value: String): String {
	val t = StringBuilder(value.length * 2)

	for (c in value) {
	val char_code = c.code
	var out_code: Int

	if ((char_code < 32) or (char_code >= 128))
	out_code = char_code
	else {
	val Bit6 = (char_code and 64) != 0
	val Bit5 = (char_code and 32) != 0
	// Clears both bits first so each can be set from the other's old value.
	out_code = char_code and 64.inv() and 32.inv()
	if (Bit6) out_code = out_code or 32
	if (Bit5) out_code = out_code or 64
	// Only characters that had both bits set still have both set after the swap, so the XOR
	// reverses itself on a second pass.
	if (Bit6 and Bit5) out_code = out_code xor 5
	}

	t.append(out_code.toChar())
	}

	return t.toString()
	}

	/**
	 * Adds one WifiInfo built from a single enumeration answer.
	 */
	private fun decodeWifiEnumAnswer(nAnswer: String) {
		val item = WifiInfo(nAnswer)
		wifiNetworks.add(item)
	}

	/**
	 * Applies one answer to the field that matches requestCode and returns false for codes it does
	 * not handle. The get letter is stripped when the answer starts with it, so "V…" for
	 * CMD_VERSION is parsed without the "V". An answer without the echo is used whole.
	 */
	fun decodeReceivedAnswer(requestCode: Int, nAnswer: String): Boolean {
	// removing request code echo from answer
	var answer = nAnswer
	var result = true
	mLastRequCmd = xlatGetCommand(requestCode)
	val txMatch = (mLastRequCmd.isNotEmpty() and (answer.startsWith(mLastRequCmd)))
	if (txMatch) answer = answer.substring(mLastRequCmd.length)

	// Parsed for every answer, including string answers; string cases ignore ivalue and use the
	// stripped text.
	val ivalue = FTUtility.hexStrToInt(answer)

	when (requestCode) {
	CMD_VERSION -> {
	setFirmwareVersion(ivalue)
	ftFirmwareVer.iValue = ivalue
	}

	CMD_ACC_RIGHTS -> mAccessGranted = ivalue > 0

	CMD_CUSTOMNAME -> ftCustomName.sValue = answer

	CMD_GET_PHASE -> ftHandlerPhase.iValue = ivalue

	// One flush-time value feeds both the urinal and the WC field; createEditList shows only the
	// one whose mask matches the type.
	CMD_FLUSHTIME -> {
	ftUFlushTime.iValue = ivalue
	ftWCFlushTime.iValue = ivalue
	}

	CMD_COOLTIME -> ftCoolTime.iValue = ivalue

	CMD_AUTOCYCLE -> ftAutoCycle.iValue = ivalue

	CMD_STADION -> ftStadiumMode.iValue = ivalue

	CMD_TRIGG_DLY -> ftTriggerDelay.iValue = ivalue

	CMD_TRIGG_LEV -> ftTriggerLevel.iValue = ivalue

	CMD_SHORT_FLUSH -> ftTShortFlush.iValue = ivalue

	CMD_CLEANING -> ftCleanPause.iValue = ivalue

	// Answers arrive in the swapped form, and pwdEncrypt undoes the swap because it reverses
	// itself.
	CMD_WLAN_SSID -> ftWlanSsid.sValue = pwdEncrypt(answer)

	CMD_WLAN_PWD -> ftWlanPassword.sValue = pwdEncrypt(answer)

	CMD_DEV_PWD -> ftUserPassword.sValue = pwdEncrypt(answer)

	CMD_ACCESS_ID -> mAccessToken = ivalue

	CMD_RFSIG_HS1 -> ftHSSignature1.sValue = answer

	CMD_RFSIG_HS2 -> ftHSSignature2.sValue = answer

	CMD_RFSIG_NB1 -> ftNBSignature1.sValue = answer

	CMD_RFSIG_NB2 -> ftNBSignature2.sValue = answer

	// The device value is raised by 1 before storage; both use counters follow this rule.
	CMD_USE_COUNT -> ftNormUseCount.iValue = ivalue + 1

	CMD_H_USE_COUNT -> ftAutoUseCount.iValue = ivalue + 1

	CMD_M_NO_AFLUSH -> ftTSinceAFlush.iValue = ivalue

	CMD_M_NO_NFLUSH -> ftTSinceNFlush.iValue = ivalue

	CMD_T_SELFTEST -> ftSelfTestTime.iValue = ivalue

	CMD_T_CONFIG -> ftConfigTime.iValue = ivalue

	CMD_T_REPORT -> ftReportTime.iValue = ivalue

	// One WifiInfo is added per answer, so a scan that reports several networks needs one answer
	// per network.
	CMD_ENUM_WIFI -> decodeWifiEnumAnswer(answer)

	else -> result = false
	}
	// True for every handled code, whatever the content of the answer.
	return result
	}

	// data field descriptions in info/report outputs
	fun reportAsText(): String {
	// One line per report field as "label : value". If the label lookup or formatting throws, that
	// field's line is dropped instead of aborting the report.
	val report = createReport()
	val t = StringBuilder(1000)

	for (data in report) {
	val h: String =
	try {
		getResString(data.readDisplayTextID) + " : " + data.valueAsText() + "\n"
	} catch (e: Exception) {
		""
	}

	t.append(h)
	}

	val s = t.toString()
	Timber.d("report = $s")
	return s
	}

	/**
	 * Adds data only when its mask shares a bit with neededMask, and returns data either way so
	 * the caller can chain onto it.
	 */
	private fun listAdd(list: ArrayList<FTData>, data: FTData): FTData {
	if ((data.matchMask and neededMask) != 0) {
	list.add(data)
	}
	return data
	}

	private val dateFormatter = SimpleDateFormat("yyyy.MM.dd, HH:mm", Locale.US)

	fun createReport(): ArrayList<FTData> {
	val list = ArrayList<FTData>()

	// The date is restamped with the current time on every call, even when the field is filtered
	// out.
	listAdd(list, ftDate).sValue = dateFormatter.format(Date())
	listAdd(list, ftAddress)
	listAdd(list, ftTypeName)
	listAdd(list, ftCustomName)
	listAdd(list, ftUserPassword)
	listAdd(list, ftAutoCycle)
	listAdd(list, ftUFlushTime)
	listAdd(list, ftTShortFlush)
	listAdd(list, ftTriggerDelay)
	listAdd(list, ftCoolTime)
	listAdd(list, ftStadiumMode)
	listAdd(list, ftTriggerLevel)
	listAdd(list, ftHandlerPhase)
	listAdd(list, ftWlanSsid)
	listAdd(list, ftWlanPassword)
	listAdd(list, ftAutoUseCount)
	listAdd(list, ftWCFlushTime)
	listAdd(list, ftHSSignature1)
	listAdd(list, ftNBSignature1)
	listAdd(list, ftHSSignature2)
	listAdd(list, ftNBSignature2)
	listAdd(list, ftNormUseCount)
	listAdd(list, ftTSinceAFlush)
	listAdd(list, ftTSinceNFlush)
	listAdd(list, ftFirmwareVer)

	return list
	}

	/**
	 * Editable fields for the current type, in display order; applyNewValue sends the user's
	 * changes back.
	 */
	fun createEditList(): ArrayList<FTData> {
	val list = ArrayList<FTData>()

	listAdd(list, ftCustomName)
	listAdd(list, ftAutoCycle)
	listAdd(list, ftUFlushTime)
	listAdd(list, ftWCFlushTime)
	listAdd(list, ftTShortFlush)
	listAdd(list, ftTriggerDelay)
	listAdd(list, ftCoolTime)
	listAdd(list, ftStadiumMode)
	listAdd(list, ftTriggerLevel)
	listAdd(list, ftWlanSsid)
	listAdd(list, ftWlanPassword)

	return list
	}

	/**
	 * Actions for the current type. The counter fields appear here because writing them goes
	 * through clearOnWrite and resets the device counter.
	 */
	fun createCommandList(): ArrayList<FTData> {
	val list = ArrayList<FTData>()

	listAdd(list, ftCleanPause)
	listAdd(list, ftTestFlush)
	listAdd(list, ftDescale)
	listAdd(list, ftBeep)

	listAdd(list, ftNormUseCount)
	listAdd(list, ftTSinceAFlush)
	listAdd(list, ftTSinceNFlush)

	listAdd(list, ftWarmBoot)
	listAdd(list, ftAllDefaults)

	listAdd(list, ftMotorMoveUp)
	listAdd(list, ftMotorMoveDn)
	listAdd(list, ftMotorStop)
	listAdd(list, ftMotorMoveP1)
	listAdd(list, ftMotorMoveP2)
	return list
	}

	/**
	 * Holds the rest of the current frame. sendMore sends at most mtuSize bytes per call, so the
	 * rest goes out only when sendMore is called again.
	 */
	private var pendingTXData = ByteArray(0)   // bytes still to send when a frame exceeds mtuSize
	/**
	 * Takes the next chunk off pendingTXData and writes it through ConnectionManager. Example: a
	 * 45-byte frame with mtuSize 20 goes out as 20, 20 and 5 bytes over three calls. Nothing
	 * happens when nothing is pending.
	 */
	fun sendMore() {
	if (pendingTXData.isNotEmpty()) {

	var binData = pendingTXData
	val n = pendingTXData.size

	// The chunk is removed from pendingTXData before the write, so a failing write does not resend
	// it.
	if (n > mtuSize) {
	binData = pendingTXData.copyOfRange(0, mtuSize)

	pendingTXData = pendingTXData.copyOfRange(mtuSize, pendingTXData.size)
	} else
	pendingTXData = ByteArray(0)

	try {
	ConnectionManager.writeCharacteristic(mBTDevice, mIOCharacteristic, binData)

	Timber.i("sent to device:%d bytes", binData.size)
	} catch (ex: Exception) {
	Timber.i("transmission error:%d bytes", binData.size)
	// The rest of the frame stays pending; only the connection flag changes.
	connected = false
	}
	}
	}

	/**
	 * Replaces any frame still pending with the new one and sends its first chunk at once.
	 */
	private fun sendValue(data: String) {
	pendingTXData = data.toByteArray(Charsets.UTF_8)
	sendMore()
	}

	private fun sendInt16Value(cmdCode: Int, value: Int) {
	sendValue(createPutCommand(cmdCode, value))
	}

	private fun sendInt32Value(cmdCode: Int, value: Int) {
	sendValue(createPutCmdLong(cmdCode, value))
	}

	private fun sendStringValue(cmdCode: Int, value: String) {
	sendValue(createPutCmdString(cmdCode, value))
	}

	/**
	 * Public entry for reads; pass 0 to request a value with no argument.
	 */
	fun sendGetRequest(cmdCode: Int, value: Int) {
	sendValue(createGetCommand(cmdCode, value))
	}

	/**
	 * Sends a field's current value to the device. Strings are sent as text, swapped through
	 * pwdEncrypt when isPassword is set. Numbers are sent as 32-bit or 16-bit arguments according
	 * to is32Bit.
	 */
	fun applyNewValue(data: FTData) {
	if (data.isString) {
	val tx_arg = if (data.isPassword) pwdEncrypt(data.sValue) else data.sValue

	sendStringValue(data.cmdCode, tx_arg)
	} else {
	// The field is zeroed before tx_arg is read, so a clear-on-write field always sends 0 and its
	// local value matches the reset counter.
	if (data.clearOnWrite)
	data.iValue = 0

	val tx_arg = data.iValue

	if (data.is32Bit) sendInt32Value(data.cmdCode, tx_arg)
	else sendInt16Value(data.cmdCode, tx_arg)
	}
	}


}
