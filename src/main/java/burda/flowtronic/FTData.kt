package burda.flowtronic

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
            // The initial -1 bypasses this setter, and later changes to minValue or maxValue do
            // not re-clamp a stored value.
            field = when {
                newValue > maxValue -> maxValue
                newValue < minValue -> minValue
                else -> newValue
            }
        }

    init {
        readDisplayTextID = displayTextID
        writeDisplayTextID = displayTextID
    }

    fun valueAsText(): String = if (isString) strFormatter(sValue) else intFormatter(iValue)

    fun copyValuesFrom(other: FTData) {
        // Values are taken only for the same command, and iValue is still clamped to this object's
        // range.
        if (cmdCode == other.cmdCode) {
            iValue = other.iValue
            sValue = other.sValue
        }
    }
}
