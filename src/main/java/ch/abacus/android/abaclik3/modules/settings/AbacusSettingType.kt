/*
 * Lists the value kinds an AbacusSetting can be tagged with.
 */
package ch.abacus.android.abaclik3.modules.settings

enum class AbacusSettingType {
    STRING,
    INTEGER,
    LONG,
    NUMBER,
    DATE,
    DATETIME,
    BOOLEAN;
}
