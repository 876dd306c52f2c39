/*
 * Mutable bank record filled by Gson from the bank lookup response; details() turns it into
 * display lines for name, domicile and postcode with city.
 */
package ch.abacus.docscan.lookup

class DPBank {
    var bankName: String? = null
    var bankID: String? = null
    var domicile: String? = null
    var iban: String? = null
    var swift: String? = null
    var postCode: String? = null
    var city: String? = null
    var postalAddress: String? = null
    var shortTerm: String? = null

    fun details(): List<String> {
        val list = mutableListOf<String>()
        bankName?.let {
            list.add(it)
        }
        if (!domicile.isNullOrEmpty()) {
            list.add(domicile!!)
        }
        // append City to PLZ
        postCode?.let{
            // With postCode "8000" and city "Zürich" this adds "8000 Zürich"; with no city it adds
            // only "8000".
            list.add(if (!city.isNullOrEmpty()) "$it ${city!!}" else it)
        } ?: run {
            if (!city.isNullOrEmpty()) {
                list.add(city!!)
            }
        }
        return list
    }
}
