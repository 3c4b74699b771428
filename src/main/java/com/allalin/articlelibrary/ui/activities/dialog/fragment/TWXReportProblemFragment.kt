/*
 * Builds a text field of at least five lines and a Send button in code. Send puts the typed text
 * into an ACTION_SEND intent and lets the user pick the app that sends it.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

/** A text about the problem and Send, which hands it to an email app. */
class TWXReportProblemFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = EditText(requireContext())
        text.setHint(R.string.report_a_problem_hint)
        text.minLines = 5
        val send = Button(requireContext())
        send.setText(R.string.report_a_problem_send)
        send.setOnClickListener {
            // The message/rfc822 type limits the targets to apps that take email. The subject is
            // the report title, a colon and the app's full name.
            val email = Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_a_problem) + ": " + TWXReaderSettings.fullAppName(requireContext()))
                .putExtra(Intent.EXTRA_TEXT, text.text.toString())
            // The chooser shows every time, even when one email app is set as the default.
            startActivity(Intent.createChooser(email, getString(R.string.report_a_problem)))
        }
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(text)
        layout.addView(send)
        return layout
    }
}
