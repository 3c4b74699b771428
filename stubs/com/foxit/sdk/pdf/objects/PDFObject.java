// Stand-in for the Foxit PDF SDK (not served): one value of a PDF file, read through Apache PDFBox.
package com.foxit.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

public class PDFObject {
    final COSBase base;

    PDFObject(COSBase base) {
        this.base = base;
    }

    /** The text of a string or a name; null for other values. */
    public String getString() {
        if (base instanceof COSString) return ((COSString) base).getString();
        if (base instanceof COSName) return ((COSName) base).getName();
        return null;
    }
}
