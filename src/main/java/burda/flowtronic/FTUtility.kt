package burda.flowtronic

import android.content.Context
import android.content.res.Resources

/**
 * Hex helpers of the device protocol. Constructing it once with a context makes getResources()
 * answer with that context's resources.
 */
class FTUtility(context: Context) {

    init {
        mResources = context.resources
    }

    companion object {
        private var mResources: Resources? = null

        fun getResources(): Resources = mResources!!

        fun HexByte(value: Byte): String = String.format("%02X", value.toInt() and 0xFF)

        fun HexWord(value: Int): String = String.format("%04X", value and 0xFFFF)

        fun HexLong(value: Int): String = String.format("%08X", value)

        /**
         * The value of the leading hex digits: "01F4:N" gives 500, "2\r\n" gives 2, and a text
         * that does not start with a hex digit gives 0.
         */
        fun hexStrToInt(s: String): Int {
            var value = 0
            for (c in s) {
                val digit = Character.digit(c, 16)
                if (digit < 0) break
                value = (value shl 4) or digit
            }
            return value
        }

        fun IsHexString(s: String, n: Int): Boolean =
            s.length >= n && s.take(n).all { Character.digit(it, 16) >= 0 }

        /**
         * Control characters are shown as their hex code in angle brackets, e.g. "\r" as "<0D>".
         */
        fun BinStr2ReadableString(s: String): String =
            s.map { if (it < ' ') String.format("<%02X>", it.code) else it.toString() }.joinToString("")
    }
}
