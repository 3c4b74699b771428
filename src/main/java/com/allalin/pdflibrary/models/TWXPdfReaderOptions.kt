package com.allalin.pdflibrary.models

import android.os.Parcel
import android.os.Parcelable
import com.foxit.sdk.pdf.PDFDoc

/**
 * What the page grid shows: the file, the page it opens at and whether spreads are two-up. Only
 * the path is parcelled: a copy read from a parcel opens the document again.
 */
class TWXPdfReaderOptions(
    val path: String,
    val page: Int,
    val isTwoUp: Boolean,
    val doc: PDFDoc? = PDFDoc(path)
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(page)
        dest.writeInt(if (isTwoUp) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TWXPdfReaderOptions> {
            override fun createFromParcel(source: Parcel) =
                TWXPdfReaderOptions(source.readString()!!, source.readInt(), source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<TWXPdfReaderOptions>(size)
        }
    }
}
