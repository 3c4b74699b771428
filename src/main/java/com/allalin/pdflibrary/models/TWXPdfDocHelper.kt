/*
 * Derives document-level display facts from a Foxit PDFDoc. It picks a title from the Info
 * dictionary, falling back to the file name. It also decides whether the pages suit a two-page
 * spread, returning one of the two view-mode constants.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import java.io.File

object TWXPdfDocHelper {
    const val VIEWMODE_TWO_UP = 1
    private const val VIEWMODE_SINGLE_PAGE = 2

    @Throws(PDFException::class)
    fun getTitle(doc: PDFDoc, path: String?): String {
        if (doc.info != null) {
            val title = doc.info.getElement("Title")
            if (title != null) {
                return title.string
            }
        }
        // The fallback strips every ".pdf" occurrence in the name, not only a trailing one.
        val file = File(path)
        return file.name.replace(".pdf", "")
    }

    @Throws(PDFException::class)
    fun getOptimalViewMode(doc: PDFDoc): Int {
        // Two-up needs an even page count of at least two, all portrait: for example, 4 portrait
        // pages give two-up, while 5 pages give single.
        if (doc.pageCount < 2) return VIEWMODE_SINGLE_PAGE
        if (doc.pageCount % 2 != 0) return VIEWMODE_SINGLE_PAGE

        // The last page is checked first, and the loop then covers pages 0 to pageCount-2.
        val orientation = TWXPdfPageHelper.getPageOrientation(doc.getPage(doc.pageCount - 1))
        if (orientation != TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
            return VIEWMODE_SINGLE_PAGE
        }

        // check that the pages before the last one are portrait
        for (i in 0 until doc.pageCount - 1) {
            val pageOrientation = TWXPdfPageHelper.getPageOrientation(doc.getPage(i))
            if (pageOrientation != TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
                return VIEWMODE_SINGLE_PAGE
            }
        }

        return VIEWMODE_TWO_UP
    }
}
