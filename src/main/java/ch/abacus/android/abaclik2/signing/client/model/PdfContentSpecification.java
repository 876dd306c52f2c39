package ch.abacus.android.abaclik2.signing.client.model;

import java.util.List;

/**
 * What a PDF is built from: pages and the ids of stored files.
 */
public class PdfContentSpecification {

    private List<String> pages;
    private List<String> attachments;

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    @Override
    public String toString() {
        return "PdfContentSpecification{pages=" + pages + ", attachments=" + attachments + "}";
    }
}
