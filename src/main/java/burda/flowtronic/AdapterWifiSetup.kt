/*
 * Turns each WifiInfo into a row and hands a tapped network back to the caller.
 */
package burda.flowtronic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.databinding.RowWifiSetupBinding

/**
 * The Wi-Fi networks that the device reports: SSID, RSSI and key type.
 */
class AdapterWifiSetup(
    private val items: List<WifiInfo>,
    private val onClickListener: ((network: WifiInfo) -> Unit)
) : RecyclerView.Adapter<AdapterWifiSetup.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowWifiSetupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: RowWifiSetupBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(network: WifiInfo) {
            binding.valSsid.text = network.ssid
            // A signal of -48 is shown as "-48 dBm".
            binding.valRssi.text = "${network.rssi} dBm"
            // The key type is shown as the text WifiInfo already holds; this adapter does no
            // mapping.
            binding.valMode.text = network.keyType
            // Replaced on every bind, so a recycled row reports the network it currently shows.
            binding.root.setOnClickListener { onClickListener.invoke(network) }
        }
    }
}
