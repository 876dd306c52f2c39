package ch.abacus.android.abainbox.activities.peng;

/**
 * The table of contents of a process step's resource (a PDZ archive, stored as "content.json"):
 * the kind of screen, the entry with its user interface description and, for PDF steps, the
 * entry with the document.
 */
public class PdzContent
{
    /** "EditDataRecord", "ShowPdf", "ShowPromptList" or another, not supported kind */
    public String type;
    public String mobileUI;
    public String pdf;
}
