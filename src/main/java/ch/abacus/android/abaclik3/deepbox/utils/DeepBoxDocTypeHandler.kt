/*
 * Maps document type ids to display names from two sources: an embedded JSON table of names in
 * three languages, and a mutable list of id/name pairs that callers fill in. getLocalStringToId
 * reads only the embedded table and picks a name by language code. getDocTypeAccordingToId reads
 * only availableDocTypes, which starts empty, so until callers add entries it hands back the id
 * unchanged. The two lookups share no state, so they can disagree on the name for the same id.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import ch.abacus.android.abaclik3.deepbox.models.LocalDocType
import ch.abacus.android.abaclik3.deepbox.models.Tuple
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DeepBoxDocTypeHandler() {

    /**
     * Each entry's id is the key that lookups match against; folder, subFolder and
     * pdfCreatorStrings appear only on some entries, and this class reads none of them.
     */
    private val docTypeJson = """
[
    {
        "id":"invoice",
        "nameGerman":"Rechnung",
        "nameFrench":"Facture",
        "nameEnglish":"Invoice",
        "folder":"Trade",
        "subFolder":"Invoice"
    },
    {
        "id":"receipt",
        "nameGerman":"Quittung",
        "nameFrench":"Le reçu",
        "nameEnglish":"Receipt",
        "folder":"Trade",
        "subFolder":"Receipt"
    },
    {
        "id":"reminder",
        "nameGerman":"Mahnung",
        "nameFrench":"Rappel",
        "nameEnglish":"Reminder",
        "pdfCreatorStrings":[
            "debi 244"
        ]
    },
    {
        "id":"creditnote",
        "nameGerman":"Gutschrift",
        "nameFrench":"Crédit",
        "nameEnglish":"Credit note"
    },
    {
        "id":"offer",
        "nameGerman":"Offerte",
        "nameFrench":"Offre",
        "nameEnglish":"Offer",
        "folder":"Trade",
        "subFolder":"Offer"
    },
    {
        "id":"orderconf",
        "nameGerman":"Auftragsbestätigung",
        "nameFrench":"Confirmation de commande",
        "nameEnglish":"Order confirmation",
        "folder":"Trade",
        "subFolder":"Order confirmation"
    },
    {
        "id":"delivbill",
        "nameGerman":"Lieferschein",
        "nameFrench":"Bon de livraison",
        "nameEnglish":"Delivery bill",
        "folder":"Trade",
        "subFolder":"Delivery bill"
    },
    {
        "id":"payroll",
        "nameGerman":"Lohnabrechnung",
        "nameFrench":"Fiche de salaire",
        "nameEnglish":"Payroll",
        "pdfCreatorStrings":[
            "lohn 14",
            "lohn 15"
        ]
    },
    {
        "id":"wagestmt",
        "nameGerman":"Lohnausweis",
        "nameFrench":"Certificat de salaire",
        "nameEnglish":"Wage statement",
        "pdfCreatorStrings":[
            "lohn 2974"
        ]
    },
    {
        "id":"insurancepo",
        "nameGerman":"Versicherungspolice",
        "nameFrench":"Police d'assurance",
        "nameEnglish":"Insurance policy"
    },
    {
        "id":"statistic",
        "nameGerman":"Statistik",
        "nameFrench":"Statistique",
        "nameEnglish":"Statistic"
    },
    {
        "id":"other",
        "nameGerman":"Unbekannt",
        "nameFrench":"Inconnu",
        "nameEnglish":"Other"
    }
]
""".trimIndent()

    /**
     * Starts empty and is read only by getDocTypeAccordingToId, which uses each element's id and
     * name.
     */
    var availableDocTypes: ArrayList<Tuple> = ArrayList()

    fun getLocalStringToId(id: String?, language: String): String? {
        val gson = Gson()
        val listType = object : TypeToken<List<LocalDocType>>() {}.type
        // The whole table is parsed afresh with Gson on every call; nothing is cached between
        // calls.
        val docTypes: List<LocalDocType> = gson.fromJson(docTypeJson, listType)

        // A null or unknown id finds nothing, and every branch below then returns null.
        val docType = docTypes.find({ it.id == id })
        // The language code must match exactly: "fr" and "en" pick French and English, and any
        // other code, "de" or "it" alike, falls to German. For example, ("receipt", "fr") gives
        // "Le reçu", while ("receipt", "es") gives "Quittung".
        return when (language) {
            "fr" ->
                docType?.nameFrench
            "en" ->
                docType?.nameEnglish
            else ->
                docType?.nameGerman
        }
    }

    fun getDocTypeAccordingToId(id: String?): String? {
        // Matches on id only; if the list holds duplicate ids, find returns the first one.
        val localType = this.availableDocTypes.find { it.id == id }
        // falls back to the id when no type or no name is known
        return localType?.name ?: id
    }
}
