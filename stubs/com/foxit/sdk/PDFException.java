// Stand-in for the Foxit PDF SDK (not served): the error its document calls throw.
package com.foxit.sdk;

public class PDFException extends Exception {
    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
