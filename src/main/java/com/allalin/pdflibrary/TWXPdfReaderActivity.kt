package com.allalin.pdflibrary

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.allalin.pdflibrary.models.TWXPdfDocHelper
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.foxit.sdk.pdf.PDFDoc
import java.io.File

/**
 * Opens a PDF file, from a VIEW intent or from its path in [EXTRA_PATH], and shows its pages in
 * a [TWXPageFragment]. The tapped page shows as the action bar's subtitle.
 */
class TWXPdfReaderActivity : FragmentActivity(), TWXViewFragment.ViewFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        val path = when {
            uri == null -> intent.getStringExtra(EXTRA_PATH)!!
            uri.scheme == "file" -> uri.path!!
            // Content from another app is copied to the cache first: the document opens from a file.
            else -> File(cacheDir, uri.lastPathSegment ?: "document.pdf").also { file ->
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.path
        }
        val doc = PDFDoc(path)
        title = TWXPdfDocHelper.getTitle(doc, path)
        val isTwoUp = TWXPdfDocHelper.getOptimalViewMode(doc) == TWXPdfDocHelper.VIEWMODE_TWO_UP
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, TWXPageFragment.newInstance(TWXPdfReaderOptions(path, 0, isTwoUp, doc)))
                .commit()
        }
    }

    override fun onPageSelected(page: Int) {
        actionBar?.subtitle = getString(R.string.page_number, page + 1)
    }

    companion object {
        const val EXTRA_PATH = "com.allalin.pdflibrary.PATH"
    }
}
