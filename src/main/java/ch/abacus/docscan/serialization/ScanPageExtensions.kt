/*
 * Serializes a page with ScanPageGson, so its adapters and exclusions apply.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanPage

fun ScanPage.json(): String = ScanPageGson.gson.toJson(this, ScanPage::class.java)
