package ch.abacus.android.abaclik2.display;

/**
 * Who created and last changed an item's start or end, when, from which source and where; the
 * texts shown in the item's metadata report.
 */
class InfoData {
    String datestamp_created;
    String source_created;
    String username_created;
    String location;
    String datestamp_modified;
    String source_modified;
    String username_modified;
}
