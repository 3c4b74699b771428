// Stand-in for the Foxit PDF SDK (not served): a document, handing on to Apache PDFBox for the
// info dictionary, the catalog, the page count and the page sizes.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.objects.PDFDictionary;
import java.io.File;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFDoc {
    private final PDDocument document;

    public PDFDoc(String path) throws PDFException {
        try {
            document = Loader.loadPDF(new File(path));
        } catch (IOException e) {
            throw new PDFException(path, e);
        }
    }

    /** The trailer's Info dictionary, or null when the file has none. */
    public PDFDictionary getInfo() {
        return PDFDictionary.of(document.getDocument().getTrailer().getCOSDictionary(COSName.INFO));
    }

    public PDFDictionary getCatalog() {
        return PDFDictionary.of(document.getDocumentCatalog().getCOSObject());
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public PDFPage getPage(int index) {
        return new PDFPage(document.getPage(index));
    }
}
