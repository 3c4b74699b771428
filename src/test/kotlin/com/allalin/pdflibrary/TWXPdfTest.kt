/*
 * Builds small PDFs with PDFBox in a temporary folder and checks TWXPdfDocHelper's title and
 * view-mode choices on them. It also checks the page grid that TWXPdfReaderActivity shows for an
 * ACTION_VIEW file URI, and that TWXPageFragment refuses a host lacking its listener. pdf() writes
 * one page per given rectangle, plus an optional Info title and catalog PageLayout name, and
 * returns the path that both PDFDoc and the activity open.
 */
package com.allalin.pdflibrary

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.models.TWXPdfDocHelper
import com.foxit.sdk.pdf.PDFDoc
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TWXPdfTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val portrait = PDRectangle.A4
    /**
     * A4 with its sides swapped, 842 x 595 points, used as the landscape page.
     */
    private val landscape = PDRectangle(842f, 595f)

    /** A PDF named [name] with a page of each size, an Info title and a catalog PageLayout if given. */
    private fun pdf(name: String, vararg pages: PDRectangle, title: String? = null, layout: String? = null): String {
        // Files live in the TemporaryFolder, which is deleted after each test, so names can repeat
        // across tests.
        val file = File(tmp.root, name)
        PDDocument().use { doc ->
            pages.forEach { doc.addPage(PDPage(it)) }
            title?.let { doc.documentInformation.title = it }
            // PageLayout is written as a name object straight into the catalog dictionary.
            layout?.let { doc.documentCatalog.cosObject.setName("PageLayout", it) }
            doc.save(file)
        }
        return file.path
    }

    /**
     * Every call overwrites mode.pdf with the given pages before it is read.
     */
    private fun viewMode(vararg pages: PDRectangle) =
        TWXPdfDocHelper.getOptimalViewMode(PDFDoc(pdf("mode.pdf", *pages)))

    @Test
    fun titleAndViewMode() {
        val titled = pdf("titled.pdf", portrait, title = "Annual report")
        // The title comes from the Info dictionary when one is set.
        assertEquals("Annual report", TWXPdfDocHelper.getTitle(PDFDoc(titled), titled))
        val untitled = pdf("summer.pdf", portrait)
        // Without an Info title, the file name without its ".pdf" suffix is used.
        assertEquals("summer", TWXPdfDocHelper.getTitle(PDFDoc(untitled), untitled))

        // Four portrait pages give VIEWMODE_TWO_UP, while three portrait pages or mixed
        // orientations give mode 2.
        assertEquals(TWXPdfDocHelper.VIEWMODE_TWO_UP, viewMode(portrait, portrait, portrait, portrait))
        assertEquals(2, viewMode(portrait, portrait, portrait))
        assertEquals(2, viewMode(portrait, landscape))
    }

    private fun open(path: String) = Robolectric.buildActivity(
        TWXPdfReaderActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(File(path)))
    ).setup().get()

    /**
     * Takes the grid to be the first child of the activity's content frame.
     */
    private fun grid(activity: TWXPdfReaderActivity) =
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

    @Test
    fun pageGridInTheReader() {
        val twoUp = open(pdf("two.pdf", portrait, portrait, title = "Two"))
        val rv = grid(twoUp)
        assertEquals("Two", twoUp.title)
        assertEquals(2, rv.adapter!!.itemCount)
        // Two portrait pages give 4 columns laid out left to right.
        assertEquals(4, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.LAYOUT_DIRECTION_LTR, rv.layoutDirection)
        // Clicking the second page shows "Page 2" as the subtitle, so page numbers count from 1.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Page 2", twoUp.actionBar!!.subtitle)

        // A TwoPageRight layout gives 2 columns laid out right to left.
        val single = grid(open(pdf("right.pdf", portrait, portrait, portrait, layout = "TwoPageRight")))
        assertEquals(3, single.adapter!!.itemCount)
        assertEquals(2, (single.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.LAYOUT_DIRECTION_RTL, single.layoutDirection)
    }

    @Test
    fun hostWithoutTheListenerThrows() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val error = assertThrows(RuntimeException::class.java) {
            // Adding the fragment to a plain FragmentActivity fails when it attaches, because the
            // host does not implement OnListFragmentInteractionListener.
            activity.supportFragmentManager.beginTransaction().add(TWXPageFragment.newInstance(null), "pages").commitNow()
        }
        assertTrue(error.message!!.endsWith("must implement OnListFragmentInteractionListener"))
    }
}
