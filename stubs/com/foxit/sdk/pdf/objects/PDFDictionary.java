// Stand-in for the Foxit PDF SDK (not served): a dictionary of a PDF file, read through Apache PDFBox.
package com.foxit.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;

public class PDFDictionary extends PDFObject {
    private PDFDictionary(COSDictionary dictionary) {
        super(dictionary);
    }

    public static PDFDictionary of(COSDictionary dictionary) {
        return dictionary == null ? null : new PDFDictionary(dictionary);
    }

    /** The value under key, or null when there is none. */
    public PDFObject getElement(String key) {
        COSBase value = ((COSDictionary) base).getDictionaryObject(key);
        return value == null ? null : new PDFObject(value);
    }
}
