package ch.abacus.android.abaclik3.libs.helpers

/**
 * The pattern is compiled on every call. An invalid pattern throws PatternSyntaxException.
 */
internal val regexStrip = { input: String, pattern: String ->
    Regex(pattern).replace(input, "")
}
