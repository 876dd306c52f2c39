/*
 * Exposes the dialog's enumerator filter as a mutable property reference.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter
import kotlin.reflect.KMutableProperty0

/**
 * Delegating to the bound reference means reads and writes go straight to the dialog's current
 * field.
 */
internal class EnumeratorFilterReference(dialog: AbaEnumeratorDialog) : KMutableProperty0<EnumeratorFilter> by dialog::enumeratorFilter
