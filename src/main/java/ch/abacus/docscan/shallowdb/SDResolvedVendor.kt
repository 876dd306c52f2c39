/*
 * Holds vendor details from a document analysis, all nullable. vatInfo and vatInfoParent share one
 * VAT info type, and the category name is stored once for each language.
 */
package ch.abacus.docscan.shallowdb

class SDResolvedVendor(
    var name: String? = null,
    var address: SDResolvedAddress? = null,
    var vatInfo: SDResolvedVatInfo? = null,
    var vatInfoParent: SDResolvedVatInfo? = null,
    var url: String? = null,
    var phoneNumber: String? = null,
    var categoryEnglish: String? = null,
    var categoryGerman: String? = null,
    var categoryFrench: String? = null,
    var categoryItalian: String? = null,
    var mcc: String? = null,
    var mcg: String? = null,
    var tcc: String? = null,
    var gcid: String? = null,
    var placeID: String? = null)
