/*
 * Turns indexOf's -1 for a missing element into null, so callers can use Kotlin null handling.
 */
package ch.abacus.docscan.util

const val notFound = -1
fun <T>List<T>.indexOfOrNull(o: T) : Int? {
    val index = this.indexOf(o)
    return if (index == notFound) null else index
}
