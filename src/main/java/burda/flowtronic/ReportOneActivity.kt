/*
 * Shows a status report for the device held in g_flowtronic and lets the user send it as a
 * plain-text email. The caller must set g_flowtronic before starting the activity, because the
 * lazy list adapter dereferences it in onCreate. The send button runs prepareEMail, which builds
 * the subject from the device type, address and custom name. It then hands everything to
 * sendEmail, which fires a chooser-capable send intent limited to email apps.
 */
package burda.flowtronic

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import burda.flowtronic.databinding.ActivityReportOneBinding
import timber.log.Timber

class ReportOneActivity : ActivityTemplate()
{
	companion object
	{
		var g_flowtronic: Flowtronic? = null
	}

	private lateinit var binding: ActivityReportOneBinding

	/**
	 * This is built on first access, which happens when onCreate assigns it to the RecyclerView.
	 * It throws NullPointerException if g_flowtronic was not set before launch.
	 */
	private val parameterAdapter by lazy {
		AdapterParamList(g_flowtronic!!.createReport())
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityReportOneBinding.inflate(layoutInflater)
		setContentView(binding.root)

		trySupportActionBar(R.string.report_title)

		// RecyclerView
		val rv = binding.reportRecyclerView
		rv.adapter = parameterAdapter
		genericSetupRecyclerView(rv)

        binding.btnSendReport.setOnClickListener { _ ->
			prepareEMail()
        }
	}

	private fun prepareEMail() {
		// When no device is set, the button does nothing. A null report body is passed through and
		// sendEmail simply leaves it out of the intent.
		if (g_flowtronic != null) {
			val body = g_flowtronic?.reportAsText()
			val recipient: List<String> = listOf("service@vendor.example")
			val type = g_flowtronic!!.deviceTypeName()
			val macAddr = g_flowtronic!!.address
			val subject = String.format("Status Report %s %s %s", type, macAddr, g_flowtronic!!.customName())
			sendEmail(this, recipient, subject, body, null)
		}
	}

	private fun sendEmail(context: Context,
						  recipients: List<String>?,
						  subject: String?,
						  body: String?,
						  attachments: List<Uri>?) {
		// SEND_MULTIPLE lets EXTRA_STREAM carry a list of Uris. The read and write grant flags
		// apply to those attachment Uris.
		val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

		// The mailto selector narrows the apps that can resolve the intent to those handling
		// mailto links, so non-email share targets are not offered.
		val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
		emailIntent.selector = intent

		if (recipients != null)
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients.toTypedArray())

		if (subject != null)
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)

		if (body != null)
			emailIntent.putExtra(Intent.EXTRA_TEXT, body)

		// A null or empty attachment list adds no EXTRA_STREAM extra.
		if (attachments != null && attachments.isNotEmpty())
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(attachments))

		try {
			context.startActivity(emailIntent)//if there is more than one email client intent will let user choose.
		} catch (ex: ActivityNotFoundException) {
			Timber.e("no email sender app found")
		}
	}
}
