package com.allalin.pdflibrary.models

import com.foxit.sdk.pdf.PDFPage

object TWXPdfPageHelper {
    enum class TWXORIENTATION { PORTRAIT, LANDSCAPE }

    /** A page wider than high is landscape; a square one counts as portrait. */
    fun getPageOrientation(page: PDFPage): TWXORIENTATION =
        if (page.width > page.height) TWXORIENTATION.LANDSCAPE else TWXORIENTATION.PORTRAIT
}
