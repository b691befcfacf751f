/*
 * Binds each command to a row with its write label and current value, and reports a tap on the row
 * with that command.
 */
package burda.flowtronic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.databinding.RowCmdParamBinding

/**
 * The device's commands, each with its write text and the value it sends.
 */
class AdapterCommand(
    private val items: List<FTData>,
    private val onClickListener: ((command: FTData) -> Unit)
) : RecyclerView.Adapter<AdapterCommand.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowCmdParamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: RowCmdParamBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(command: FTData) {
            // The label comes from writeDisplayTextID, the write-side text, while the parameter
            // lists use readDisplayTextID.
            binding.commandName.text = getResString(command.writeDisplayTextID)
            binding.actionName.text = command.valueAsText()
            // Set on every bind, so a recycled row reports the command it shows now, not the one
            // it showed before.
            binding.root.setOnClickListener { onClickListener.invoke(command) }
        }
    }
}
