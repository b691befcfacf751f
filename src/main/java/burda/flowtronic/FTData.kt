/*
 * Describes settings keyed by a command code, each holding either an integer or a string value,
 * with flags for reading, writing, password, 32-bit width and clear-on-write, plus value bounds
 * and a formatter for display text. The factory functions build presets by chaining, each calling
 * a simpler factory and then changing a few flags. The formatter helpers return text, some of it
 * looked up in localized resources.
 */
package burda.flowtronic

import java.util.Locale

class FTData(val cmdCode: Int, displayTextID: Int) {
    var readDisplayTextID = -1
    var writeDisplayTextID = -1
    var is32Bit = false
    var isString = false
    var isReadable = false
    var isWritable = false
    var isPassword = false
    var matchMask = 0xFFFF
    var clearOnWrite = false
    var minValue = 0
    var maxValue = Int.MAX_VALUE
    var intFormatter: IntWithUnit = ::intToStr
    var strFormatter: StringFormatter = ::strToStr
    var unitStr = ""
    var sValue = ""

    // clamped to [minValue, maxValue]
    var iValue = -1
        set(newValue) {
            // The clamp uses the bounds in force at assignment, so bounds must be set before the
            // value. For example, with maxValue 600, assigning 900 stores 600. The initial -1
            // bypasses this setter, so it stays even though minValue is 0.
            field = when {
                newValue > maxValue -> maxValue
                newValue < minValue -> minValue
                else -> newValue
            }
        }

    /**
     * Both text IDs start equal; callers may overwrite either one separately.
     */
    init {
        readDisplayTextID = displayTextID
        writeDisplayTextID = displayTextID
    }

    /**
     * Picks the string or integer formatter by isString, so a string entry ignores iValue and an
     * integer entry ignores sValue.
     */
    fun valueAsText(): String = if (isString) strFormatter(sValue) else intFormatter(iValue)

    /**
     * Copies only between entries with equal command codes; otherwise nothing changes. The copied
     * integer still passes the setter, so it is clamped to this entry's bounds.
     */
    fun copyValuesFrom(other: FTData) {
        if (cmdCode == other.cmdCode) {
            iValue = other.iValue
            sValue = other.sValue
        }
    }
}

typealias IntWithUnit = (n: Int) -> String
typealias StringFormatter = (n: String) -> String

fun getResString(value: Int): String = FTUtility.getResources().getString(value)
fun SecondsString(seconds: Int) = String.format("%d s", seconds)
fun HoursString(hours: Int) = String.format("%d h", hours)
fun intToStr(i: Int) = String.format("%d", i)
fun strToStr(s: String) = s
fun YesNoString(condition: Boolean) = getResString(if (condition) R.string.ft_par_yes else R.string.ft_par_no)
fun OnOffString(condition: Boolean) = getResString(if (condition) R.string.ft_par_on else R.string.ft_par_off)
fun BoolString(value: Int) = OnOffString(value > 0)
/**
 * Uses only the low byte, divided by ten, so 0x0123 gives 35 and "3.5"; Locale.US keeps the dot
 * separator.
 */
fun FirmwareString(value: Int) = String.format(Locale.US, "%2.1f", (value and 0xFF) / 10.0)
fun PasswordAliasStr(value: String) = YesNoString(value.isNotEmpty())
/**
 * The signature counts as set if any character is not 'F'; the loop stops at the first such
 * character. An empty string or one made only of 'F's yields the empty-text resource.
 */
fun RFSignatureToStr(value: String): String {
    var sigValid = false
    if (value.isNotEmpty()) {
        var i = 0
        do sigValid = (value[i++] != 'F') while (!sigValid && i < value.length)
    }
    return if (sigValid) value else getResString(R.string.ft_par_empty)
}
/**
 * Passes value / 60.0 to the format string, so 90 gives 1.5.
 */
fun TimeSinceString(value: Int) = String.format(getResString(R.string.ft_par_hours_ago), value / 60.0)

/**
 * Command code -1, neither readable nor writable: a display-only string.
 */
fun FTString(displayTextID: Int, formatter: StringFormatter = ::strToStr): FTData
        = FTData(-1, displayTextID).also { it.isString = true; it.strFormatter = formatter }

fun FTReadString(cmdCode: Int, displayTextID: Int, formatter: StringFormatter = ::strToStr): FTData  // read-only string
        = FTData(cmdCode, displayTextID).also { it.isReadable = true; it.isString = true; it.strFormatter = formatter }

fun FTReadWriteString(cmdCode: Int, displayTextID: Int, formatter: StringFormatter = ::strToStr): FTData
        = FTReadString(cmdCode, displayTextID, formatter).also { it.isWritable = true }

fun FTPasswordString(cmdCode: Int, displayTextID: Int, formatter: StringFormatter = ::strToStr): FTData
        = FTReadWriteString(cmdCode, displayTextID, formatter).also { it.isPassword = true }

fun FTReadWriteInt16(cmdCode: Int,
                     displayTextID: Int,
                     minValue: Int,
                     maxValue: Int,
                     formatter: IntWithUnit = ::intToStr): FTData
        = FTData(cmdCode, displayTextID).also {
    it.isWritable = true
    it.isReadable = true
    it.minValue = minValue
    it.maxValue = maxValue
    it.intFormatter = formatter
}

fun FTReadWriteSeconds(cmdCode: Int, displayTextID: Int, minValue: Int, maxValue: Int): FTData
        = FTReadWriteInt16(cmdCode, displayTextID, minValue, maxValue, { seconds -> SecondsString(seconds) })
    .also { it.unitStr = "s" }

fun FTReadWriteInt32(cmdCode: Int, displayTextID: Int, formatter: IntWithUnit = ::intToStr): FTData
        = FTReadWriteInt16(cmdCode, displayTextID, 0, Int.MAX_VALUE, formatter).also { it.is32Bit = true }

fun FTReadClearOnWriteInt32(cmdCode: Int, displayTextID: Int, formatter: IntWithUnit = ::intToStr): FTData
        = FTReadWriteInt32(cmdCode, displayTextID, formatter).also { it.clearOnWrite = true }

fun FTReadInt16(cmdCode: Int, displayTextID: Int, formatter: IntWithUnit = ::intToStr): FTData
        = FTReadWriteInt16(cmdCode, displayTextID, 0, Int.MAX_VALUE, formatter).also { it.isWritable = false }

/**
 * Zero is assigned after the bounds are set, so a positive minValue turns it into minValue.
 */
fun FTWriteInt16(cmdCode: Int,
                 displayTextID: Int,
                 minValue: Int,
                 maxValue: Int,
                 formatter: IntWithUnit = ::intToStr): FTData
        = FTReadWriteInt16(cmdCode, displayTextID, minValue, maxValue, formatter)
    .also { it.isReadable = false; it.iValue = 0 }

/**
 * The argument passes the clamp, so a negative arg is stored as 0.
 */
fun FTCommand(cmdCode: Int, displayTextID: Int, arg: Int = 0): FTData
        = FTWriteInt16(cmdCode, displayTextID, 0, Int.MAX_VALUE).also { it.iValue = arg }
