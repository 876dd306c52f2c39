/*
 * Holds one setting as a key, an optional string value and its type.
 */
package ch.abacus.android.abaclik3.modules.settings

data class AbacusSetting(
    val key: String,
    val value: String?,
    val type: AbacusSettingType
)
