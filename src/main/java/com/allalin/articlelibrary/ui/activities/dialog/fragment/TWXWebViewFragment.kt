/*
 * Creates a WebView in code and loads its URL argument, which must be present or the non-null
 * assertion throws.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/** Shows the page at its argument "url.webview". */
class TWXWebViewFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            // With a WebViewClient set, links open inside this view rather than in another app.
            webViewClient = WebViewClient()
            loadUrl(requireArguments().getString("url.webview")!!)
        }
}
