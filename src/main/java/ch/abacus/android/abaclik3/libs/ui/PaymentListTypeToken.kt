/*
 * Keeps the full generic type List<Enumerator?>? at runtime so Gson can deserialize payment lists.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik2.data.Enumerator
import com.google.gson.reflect.TypeToken

class PaymentListTypeToken : TypeToken<List<Enumerator?>?>()
