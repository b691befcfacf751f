package burda.flowtronic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.widget.Button
import burda.flowtronic.Flowtronic.FlowtronicType
import burda.flowtronic.standin.AppHost
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The frames that Flowtronic builds and the answers it decodes. */
@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @After
    fun closeScreens() = AppFlows.closeAll()

    /**
     * FTUtility is constructed with the application before the Flowtronic, and the result is not
     * kept; the characteristic carries the serial UUID with no properties or permissions.
     */
    private fun flowtronic(address: String = "C4:7F:51:00:FF:01"): Flowtronic {
        FTUtility(RuntimeEnvironment.getApplication())
        return Flowtronic(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
            BluetoothGattCharacteristic(UUID.fromString(Flowtronic.UUID_STD_SERIAL_IO_CHAR), 0, 0))
    }

    @Test
    fun framesOfEachFormReachTheDeviceWithTheirChecksum() {
        val urinal = AppFlows.urinal()
        val menu = AppFlows.open(urinal) as FunctionMenuActivity
        assertTrue(AppHost.runUntil(5_000) { menu.findViewById<Button>(R.id.btn_report)!!.isEnabled })
        // The function menu's companion holds the Flowtronic it connected to, and the calls below
        // use it directly.
        val device = FunctionMenuActivity.g_flowtronic!!
        urinal.received.clear()

        device.applyNewValue(device.ftUFlushTime.also { it.iValue = 11 })      // 16 bit
        device.applyNewValue(device.ftSelfTestTime.also { it.iValue = 100000 }) // 32 bit
        device.applyNewValue(device.ftNormUseCount)                            // clear on write
        device.applyNewValue(device.ftCustomName.also { it.sValue = "Hall B" }) // string
        device.applyNewValue(device.ftUserPassword.also { it.sValue = "Pw1" })  // scrambled
        device.applyNewValue(FTCommand(Flowtronic.CMD_CHANGE_PIN, R.string.ft_par_pwd_protect, 1234)) // decimal PIN
        device.sendGetRequest(Flowtronic.CMD_ENUM_WIFI, 3)                     // GET with argument
        AppHost.runFor(200)
        // Numbers go out in hex, for example 11 as 000B and 100000 as 000186A0, and each frame
        // ends with its checksum.
        assertEquals(listOf("HS_PF000B62", "HS_Pt000186A05E", "HS_PU000000001F", "HS_POHall B7C", "HS_Pp0rQAD",
            "HS_PI12345D", "HS_Gm000371"), urinal.received)
        assertEquals("0rQ", urinal.registers['p'])

        // A frame longer than the MTU goes out in parts, the rest after each write is done.
        device.mtuSize = 23
        device.applyNewValue(device.ftCustomName.also { it.sValue = "Hall B, second floor" })
        AppHost.runFor(200)
        assertEquals("Hall B, second floor", urinal.registers['O'])
    }

    @Test
    fun answersAreDecodedWithOrWithoutTheirEcho() {
        val device = flowtronic()
        // An answer decodes whether or not it starts with its command letter echoed back.
        assertTrue(device.decodeReceivedAnswer(Flowtronic.CMD_FLUSHTIME, "F000A"))
        assertEquals(10, device.ftUFlushTime.iValue)
        device.decodeReceivedAnswer(Flowtronic.CMD_COOLTIME, "0014")
        assertEquals(20, device.ftCoolTime.iValue)
        // Out of range values are clamped to the parameter's range.
        device.decodeReceivedAnswer(Flowtronic.CMD_FLUSHTIME, "F0063")
        assertEquals(Flowtronic.FLUSH_TIME_MAX, device.ftUFlushTime.iValue)
        assertEquals(Flowtronic.FLUSH_TIME_WCMAX, device.ftWCFlushTime.iValue)
        device.decodeReceivedAnswer(Flowtronic.CMD_CUSTOMNAME, "OBad 3")
        assertEquals("Bad 3", device.customName())
        device.decodeReceivedAnswer(Flowtronic.CMD_M_NO_AFLUSH, "a0000005A")
        assertEquals("1.5 h ago", device.ftTSinceAFlush.valueAsText())
        // Stored passwords come back scrambled and are unscrambled: the same mapping both ways.
        device.decodeReceivedAnswer(Flowtronic.CMD_DEV_PWD, "p0rQ")
        assertEquals("Pw1", device.ftUserPassword.sValue)
        device.decodeReceivedAnswer(Flowtronic.CMD_WLAN_SSID, "l0t\u00e4")
        assertEquals("Pq\u00e4", device.ftWlanSsid.sValue)
        // A beep answer is not decoded into a value, and the call returns false.
        assertEquals(false, device.decodeReceivedAnswer(Flowtronic.CMD_BEEP, "B0001"))
    }

    @Test
    fun versionWordDecidesTheDeviceTypeAndWhatItOffers() {
        // Version words 1xxx to 8xxx map two by two onto the four types, and 9xxx gives ftUnknown.
        val types = listOf(0x1123, 0x2001, 0x3115, 0x4001, 0x5210, 0x6001, 0x7105, 0x8001, 0x9001).map { version ->
            flowtronic().also { it.decodeReceivedAnswer(Flowtronic.CMD_VERSION, String.format("V%04X", version)) }.deviceType
        }
        assertEquals(listOf(FlowtronicType.ftUrinal, FlowtronicType.ftUrinal, FlowtronicType.ftAutoFlush,
            FlowtronicType.ftAutoFlush, FlowtronicType.ftSaniLift, FlowtronicType.ftSaniLift, FlowtronicType.ftTableMove,
            FlowtronicType.ftTableMove, FlowtronicType.ftUnknown), types)

        val table = flowtronic().also { it.decodeReceivedAnswer(Flowtronic.CMD_VERSION, "V7105") }
        assertEquals("0.5", table.ftFirmwareVer.valueAsText().trim())
        // A table device reads only these four values, offers only these commands, and has only
        // its name to edit.
        assertEquals(listOf(Flowtronic.CMD_FLUSHTIME, Flowtronic.CMD_AUTOCYCLE, Flowtronic.CMD_RFSIG_HS1,
            Flowtronic.CMD_RFSIG_HS2), table.getFullRequestSequence())
        assertEquals(listOf(R.string.ft_par_test_flush, R.string.ft_par_beep, R.string.ft_par_fact_reset, R.string.ft_par_mot_move_up, R.string.ft_par_mot_move_dn,
            R.string.ft_par_mot_stop, R.string.ft_par_mot_move_pos1, R.string.ft_par_mot_move_pos2),
            table.createCommandList().map { it.readDisplayTextID })
        assertEquals(listOf(table.ftCustomName), table.createEditList())
        val unknown = flowtronic()
        // Before any version is decoded, the type is unknown and the read sequence starts with the
        // version and the name.
        assertEquals(listOf(Flowtronic.CMD_VERSION, Flowtronic.CMD_CUSTOMNAME, Flowtronic.CMD_FLUSHTIME,
            Flowtronic.CMD_AUTOCYCLE), unknown.getFullRequestSequence())
    }

    @Test
    fun scanTextIsAFlowtronicOnlyWithTheSerialServiceAndTheName() {
        // Both the serial service UUID and an accepted device name are needed; either one alone is
        // rejected.
        val service = "mServiceUuids=[0000ffe0-0000-1000-8000-00805f9b34fb]"
        assertTrue(Flowtronic.isFlowtronic("$service, mDeviceName=Flowtronic 7"))
        assertTrue(Flowtronic.isFlowtronic("$service, mDeviceName=BURDA-X"))
        assertEquals(false, Flowtronic.isFlowtronic("$service, mDeviceName=Thermometer"))
        assertEquals(false, Flowtronic.isFlowtronic("mServiceUuids=[0000180d-0000-1000-8000-00805f9b34fb], FLOWTRONIC"))
    }

    @Test
    fun wifiAnswersAreParsedWithDefaultsForMissingFields() {
        // Fields are separated by $: SSID, signal, key type code and the count of entries still to
        // come. The signal 3C is 60, read as -60, and the trailing CR LF is not kept.
        val full = WifiInfo("Office 5G$3C$3$2\r\n")
        assertEquals(listOf("Office 5G", -60, "WPA2 PSK", 2), listOf(full.ssid, full.rssi, full.keyType, full.itemsBehind))
        val bare = WifiInfo("Lobby")
        assertEquals(listOf("Lobby", -120, "NONE", 0), listOf(bare.ssid, bare.rssi, bare.keyType, bare.itemsBehind))
        // A key type code with no known name reads as N/A, while a missing one reads as NONE.
        assertEquals("N/A", WifiInfo("X$40$9").keyType)
    }

    @Test
    fun valuesAreClampedToTheirRangeAndCopiedOnlyForTheSameCommand() {
        // With a range of 5 to 12, setting 3 stores 5 and setting 40 stores 12.
        val flush = FTReadWriteSeconds(Flowtronic.CMD_FLUSHTIME, 0, 5, 12)
        flush.iValue = 3
        assertEquals(5, flush.iValue)
        flush.iValue = 40
        assertEquals(12, flush.iValue)
        // A new parameter with a range of 5 to 9 starts at 5, and a plain command's negative value
        // becomes 0.
        assertEquals(5, FTWriteInt16(Flowtronic.CMD_BEEP, 0, 5, 9).iValue)
        assertEquals(0, FTCommand(Flowtronic.CMD_BEEP, 0, -7).iValue)

        // copyValuesFrom takes the value of a parameter with the same command, clamped to its own
        // range, so 60 becomes 12. A parameter for another command leaves the value unchanged.
        val wide = FTReadWriteInt16(Flowtronic.CMD_FLUSHTIME, 0, 0, 100).also { it.iValue = 60 }
        flush.copyValuesFrom(wide)
        assertEquals(12, flush.iValue)
        flush.copyValuesFrom(FTReadWriteInt16(Flowtronic.CMD_COOLTIME, 0, 0, 100).also { it.iValue = 7 })
        assertEquals(12, flush.iValue)
    }
}
