/*
 * Empty class with no properties or members, so its instances carry no data.
 */
package ch.abacus.android.abaclik3.deepbox.models

class MonoString
