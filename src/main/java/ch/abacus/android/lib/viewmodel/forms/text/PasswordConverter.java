package ch.abacus.android.lib.viewmodel.forms.text;

/**
 * A TextConverter for passwords: the field it is bound to masks its text. White space is kept.
 */
public class PasswordConverter extends TextConverter {
}
