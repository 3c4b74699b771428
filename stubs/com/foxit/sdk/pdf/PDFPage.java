// Stand-in for the Foxit PDF SDK (not served): a page's size, from Apache PDFBox. Drawing the
// page is a renderer's work and is not done here.
package com.foxit.sdk.pdf;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFPage {
    private final float width;
    private final float height;

    PDFPage(PDPage page) {
        PDRectangle box = page.getCropBox();
        // A page turned a quarter is shown with its sides swapped.
        boolean turned = page.getRotation() % 180 != 0;
        width = turned ? box.getHeight() : box.getWidth();
        height = turned ? box.getWidth() : box.getHeight();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
