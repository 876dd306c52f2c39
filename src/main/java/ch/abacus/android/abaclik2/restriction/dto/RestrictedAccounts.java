package ch.abacus.android.abaclik2.restriction.dto;

import java.util.HashMap;
import java.util.List;

/**
 * The "accounts" restriction as JSON: device key ("*", "android_id") to the accounts to create.
 */
public class RestrictedAccounts extends HashMap<String, List<RestrictedAccount>>
{
}
