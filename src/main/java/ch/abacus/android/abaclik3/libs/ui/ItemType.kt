package ch.abacus.android.abaclik3.libs.ui

/**
 * Enum class for decor items to distinguish between normal data items and divider/decor items.
 */
enum class ItemType {
    NORMAL,
    DIVIDER
}
