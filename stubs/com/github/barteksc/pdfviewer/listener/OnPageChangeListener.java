// Stand-in for android-pdf-viewer's page listener (not served).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page counts from 1; pageCount is the document's number of pages. */
    void onPageChanged(int page, int pageCount);
}
