/*
 * Kinds of accounts a managed configuration can ask for; only ABACUS exists.
 */
package ch.abacus.android.abaclik2.restriction.dto;

public enum RestrictedAccountType
{
    ABACUS
}
