/*
 * Wraps a native spell-correction engine whose objects are held as Long handles. The property
 * initializer creates one engine, and init calls the test function, deletes that engine and
 * creates a fresh one, so symSpellp ends up holding the second handle. A lookup returns a results
 * handle that callers walk through numberOfResults and the index or item accessors, then release
 * with deleteSpellResults. close releases the engine handle. The companion lazily creates one
 * shared instance.
 */
package ch.abacus.docscan.symspell

/**
 * Kotlin wrapper around the native SymSpell spelling correction library.
 */
class Symspell {

    var symSpellp: Long = cNewSymspell()
    var welcomeMessage = "No Hello"

    /**
     * Property initializers run before this block, so symSpellp already holds a live handle when
     * it is deleted here.
     */
    init {
        welcomeMessage = SymspellTest()
        cDeleteSymSpell(symSpellp)
        symSpellp = cNewSymspell()
        welcomeMessage = SymspellTest()
    }

    fun close() {
        cDeleteSymSpell(symSpellp)
    }

    /**
     * query the SymSpell dictionary and return a data pointer with the spelling suggestions
     *
     * @return returns a pointer to the native lookup results
     */
    fun lookUp(text: String): Long {
        // The returned results handle stays with the caller until it is passed to
        // deleteSpellResults.
        return cLookup(symSpellp, text)
    }

    fun numberOfResults(results: Long): Long {
        return cNumberOfResults(results)
    }

    fun suggestionItemAtIndex(results: Long, index: Long): Long {
        return cSuggestionItemAtIndex(results, index)
    }

    fun stringForSuggestionItemAtIndex(results: Long, index: Long): String {
        return cStringForSuggestionItemAtIndex(results, index)
    }

    fun stringForSuggestionItem(item: Long): String {
        return cStringForSuggestionItem(item)
    }

    fun distForSuggestionItem(item: Long): Long {
        return cDistForSuggestionItem(item)
    }

    fun deleteSpellResults(results: Long) {
        cDeleteSpellResults(results)
    }

    fun addDictEntry(term : String) {
        cCreateDictionaryEntry(symSpellp , term)
    }


    /**
     * Native lib
     */
    external fun SymspellTest() : String

    private external fun cDeleteSymSpell( symSpell: Long) : Long
    private external fun cNewSymspell() : Long
    private external fun cLookup( symSpell: Long, text: String) : Long
    private external fun cNumberOfResults( results: Long) : Long
    private external fun cSuggestionItemAtIndex( results: Long, index: Long) : Long
    private external fun cStringForSuggestionItemAtIndex( results: Long, index: Long) : String
    private external fun cDistForSuggestionItem( item: Long) : Long
    private external fun cStringForSuggestionItem( item: Long) : String
    private external fun cDeleteSpellResults( results: Long)
    private external fun cCreateDictionaryEntry( symSpell: Long, term: String) : Long

    companion object {
        // singleton implementation
        private var cachedInstance: Symspell? = null
        val instance: Symspell
            get() {
                if (cachedInstance == null) {
                    cachedInstance = Symspell()
                }
                // The check above has just assigned the field, so the non-null assertion does not
                // throw here.
                return cachedInstance!!
            }
    }



}
