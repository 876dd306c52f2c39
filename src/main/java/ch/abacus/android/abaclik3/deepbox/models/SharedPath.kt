/*
 * Holds a nullable list of Segment items that make up a path.
 */
package ch.abacus.android.abaclik3.deepbox.models

import java.util.ArrayList

data class SharedPath(
        val path: ArrayList<Segment>?
)
