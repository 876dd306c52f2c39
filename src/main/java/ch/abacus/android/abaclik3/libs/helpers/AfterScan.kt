/*
 * Lists nine fixed result constants with no data attached.
 */
package ch.abacus.android.abaclik3.libs.helpers

enum class AfterScan{
    Invalid,
    EntryStart,
    EntryStartOverlap,
    EntryEnd,
    EntryEndShort,
    BadStatus,
    DatabaseError,
    EntryOnExit,
    ExitOnEntry
}
