/*
 * Screen for editing one device parameter. It reads the item and the device from the
 * companion-object slots, which are set before launch, and fills an input field typed for numbers,
 * plain text or passwords. On send it stores the trimmed text into both the string and integer
 * fields and passes the item to applyNewValue. A connection listener is registered in onCreate and
 * removed in onDestroy; a characteristic write closes the screen with RESULT_OK, and a disconnect
 * shows a dialog.
 */
package burda.flowtronic

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import burda.flowtronic.ble.ConnectionEventListener
import burda.flowtronic.ble.ConnectionManager
import burda.flowtronic.databinding.ActivityParamEditBinding

class ParamEditActivity : ActivityTemplate()
{
    private lateinit var binding:ActivityParamEditBinding

    companion object
    {
        // Shared slots read once in onCreate; if g_edit_item is null the field stays empty and
        // pressing send only shows the progress bar.
        var g_edit_item:FTData? = null
        var g_flowtronic: Flowtronic? = null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate( savedInstanceState )

        binding = ActivityParamEditBinding.inflate( layoutInflater )
        setContentView( binding.root )
        trySupportActionBar( R.string.peditor_title )

        val ft_item:FTData? = g_edit_item
        val ed_new_value:EditText = binding.edNewValue

        if( ft_item != null )
        {
            binding.parameterName.text = getResString( ft_item.readDisplayTextID )
            if( !ft_item.isString )
            {
                ed_new_value.inputType = InputType.TYPE_CLASS_NUMBER
                ed_new_value.setText( ft_item.iValue.toString() )
                // With minValue 0, maxValue 100 and unitStr "s" this shows "Min = 0, Max = 100 s".
                binding.rangeHint.text = String.format("Min = %d, Max = %d %s",
                    ft_item.minValue, ft_item.maxValue, ft_item.unitStr  )
            }
            else
            {
                ed_new_value.inputType = InputType.TYPE_CLASS_TEXT
                if( ft_item.isPassword )
                {
                    ed_new_value.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // Password fields start empty instead of showing the stored value.
                    ed_new_value.setText( "" )
                }
                else
                {
                    ed_new_value.inputType = InputType.TYPE_CLASS_TEXT
                    ed_new_value.setText( ft_item.sValue )
                }
                binding.rangeHint.text = ""
            }
        }

        val btn_sendValue:Button    = binding.sendValue
        val loading:ProgressBar =   binding.loading

        ed_new_value.afterTextChanged{ binding.sendValue.isEnabled  = true }
        ed_new_value.afterTextChanged{ binding.sendValue.isEnabled  = true }

        ed_new_value.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE)
                binding.sendValue.isEnabled = true
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs.
            false
        }

        btn_sendValue.setOnClickListener {

            // The spinner stays visible until transferSuccess hides it.
            loading.visibility = View.VISIBLE

            if( ft_item != null )
            {
                val s = ed_new_value.text.toString().trim()
                ft_item.sValue = s
                try {
                    // "42" sets both fields to 42, while "abc" keeps sValue "abc" and sets iValue
                    // to 0.
                    ft_item.iValue = s.toInt() }
                catch ( e: NumberFormatException ) { ft_item.iValue = 0 }

                g_flowtronic?.applyNewValue( ft_item )
            }
        }

        ConnectionManager.registerListener( connectionEventListener )
    }

    /**
     * Lazy, so the same instance is passed to registerListener and unregisterListener.
     */
    private val connectionEventListener by lazy {
        ConnectionEventListener().apply {
            onDisconnect = {
                runOnUiThread {  showDisconnectDlg()  } }
            // Any write callback counts as success, and the UI work is posted to the main thread.
            onCharacteristicWrite = { _, characteristic, value -> runOnUiThread  {  transferSuccess() } }
        }
    }

    override fun onDestroy()
    {
        ConnectionManager.unregisterListener( connectionEventListener )
        super.onDestroy()
    }

    fun transferSuccess()
    {
        val loading:ProgressBar =   binding.loading
        loading.visibility = View.GONE

        // Reports success to the activity that started this screen.
        setResult( Activity.RESULT_OK )
        finish()
    }
}
