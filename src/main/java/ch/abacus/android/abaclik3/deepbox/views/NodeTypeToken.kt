/*
 * Subclasses TypeToken so Gson can read the Node type at runtime.
 */
package ch.abacus.android.abaclik3.deepbox.views

import ch.abacus.android.abaclik3.deepbox.models.Node
import com.google.gson.reflect.TypeToken

class NodeTypeToken : TypeToken<Node>()
