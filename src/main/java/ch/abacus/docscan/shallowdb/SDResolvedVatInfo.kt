/*
 * Holds registry details for an organisation, all nullable, with its address as a nested object.
 */
package ch.abacus.docscan.shallowdb

class SDResolvedVatInfo(
    var vatNumber: String? = null,
    var regNumber: String? = null,
    var orgName: String? = null,
    var orgLegalName: String? = null,
    var legalFormCode: String? = null,
    var legalForm: String? = null,
    var address: SDResolvedAddress? = null)
