package ch.abacus.android.abaclik3.libs.data

import java.util.Date

/**
 * The comment of an absence: text, when it was written and by whom.
 */
class AbsenceCommentItem {
    var comment: String? = null
    var timestamp: Date? = null
    var person: String? = null
}
