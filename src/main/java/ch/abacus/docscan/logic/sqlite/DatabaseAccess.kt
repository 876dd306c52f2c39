/*
 * Reads reference tables of a bundled SQLite database (keywords, time zones, postcode locations
 * and bank data by Post-ESR number) and turns each row into a model object. Each query method
 * opens the readable database through the helper and walks the cursor from the first row until it
 * is past the last. It then closes both the cursor and the database, so callers need no open
 * connection between queries. Postcode lookups are memoized in a process-wide map, and instances
 * come from a lazily created singleton.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.structure.ScanTextSize

/**
 * Database helper class to access the SQLite database (through the Android
 * api)
 *
 */

class DatabaseAccess(context: Context) {
    /**
     * Supplies the connection that open() fetches. It is assigned once in the init block at the
     * end of the class.
     */
    private val openHelper: SQLiteOpenHelper
    /**
     * Null until open() is first called. After close() it still refers to the closed connection
     * until the next open() replaces it.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Extract all keywords from the database
     * @return List of keywords
     */
    fun getKeywords() : List<KeywordData> {
        // Opens the database itself, so callers do not have to call open() first.
        open()

        val result = ArrayList<KeywordData>()

        val cursor = database!!.rawQuery("SELECT * FROM keywords", null)

        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {
            // Columns are read by position: the first five as text, then columns 5, 6 and 7 as the
            // probabilities for small, medium and large text. This depends on the table's column
            // order.
            val kw = KeywordData(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                mapOf<ScanTextSize, Float>(
                    Pair(ScanTextSize.small, cursor.getFloat(5)),
                    Pair(ScanTextSize.medium, cursor.getFloat(6)),
                    Pair(ScanTextSize.large, cursor.getFloat(7)))  // Size<Small, Medium, Large>
            )
            result.add(kw)
            cursor.moveToNext()
        }
        cursor.close()
        close()
        return result
    }

    fun getTimeZones() : List<TimeZone> {
        open()

        val result = ArrayList<TimeZone>()

        val cursor = database!!.rawQuery("SELECT * FROM timezones", null)

        cursor.moveToFirst()

        // Iterate over all table rows
        var row = mutableMapOf<String, Any>()
        // The row map is created once and reused. Every row overwrites each column key, so values
        // from the previous row are replaced as long as the column set stays the same.
        while (!cursor.isAfterLast) {
            cursor.columnNames.forEach {
                // Only country_code, zone and comments are read as text. Every other column, such
                // as latitude and longitude, is read as a float.
                var value: Any? = when (it) {
                    "comments", "zone", "country_code" -> cursor.getString(cursor.getColumnIndex(it))
                    else -> cursor.getFloat(cursor.getColumnIndex(it))
                }
                // A null text value, such as a row without comments, is stored as "NONE".
                value = value ?: "NONE"
                row[it] = value
            }
            TimeZone(
                    row["country_code"] as String,
                    row["latitude"] as Float,
                    row["longitude"] as Float,
                    row["comments"] as String?,
                    row["zone"] as String
            ).also { result.add(it) }
            cursor.moveToNext()
        }
        cursor.close()
        close()
        return result
    }

    /**
     * Returns all locations of exactly that zip code
     * @return List of locations
     */
    fun getLocations(searchPostcode: String, countryCode: String?): List<Plz> {

        // The key joins country and postcode, for example "CH" and "8000" give "CH-8000". A null
        // country gives "null-8000" and an empty one gives "-8000", so these two are cached under
        // separate keys although they run the same query.
        val cacheKey = "$countryCode-$searchPostcode"
        // A cache hit returns the stored list without touching the database.
        PLZLocationCache.cache[cacheKey]?.let{
            return it
        }

        open()
        val result = ArrayList<Plz>()
        val cursor: Cursor
        // Without a country code, matching postcodes from all countries are returned.
        cursor = if(countryCode.isNullOrEmpty()) {
            database!!.rawQuery(
                    "SELECT * FROM PLZ " +
                            "WHERE Postcode = ? ",
                    arrayOf(searchPostcode)
            )
        } else {
            database!!.rawQuery(
                    "SELECT * FROM PLZ WHERE " +
                            "Postcode = ? " +
                            "AND " +
                            "L1Code =  ?",
                    arrayOf(searchPostcode, "${countryCode}")
            )
        }
        cursor.moveToFirst()

        // Column indices are resolved by name once, before the loop.
        val l1Code = cursor.getColumnIndex("L1Code")
        val postcode = cursor.getColumnIndex("Postcode")
        val name = cursor.getColumnIndex("Name")
        val city = cursor.getColumnIndex("City")
        val lat = cursor.getColumnIndex("Lat")
        val lon = cursor.getColumnIndex("Lon")

        while (!cursor.isAfterLast) {
            val location = Plz(
                    l1Code = cursor.getString(l1Code),
                    postcode = cursor.getString(postcode),
                    name = cursor.getString(name),
                    city = cursor.getString(city),
                    lat = cursor.getFloat(lat),
                    lon = cursor.getFloat(lon)
            )
            result.add(location)
            cursor.moveToNext()
        }
        cursor.close()
        close()

        // Empty results are cached too, so a postcode with no rows is not queried again.
        PLZLocationCache.cache[cacheKey] = result
        return result
    }

    /**
     * Get bank data based on Post-ESR number
     * @return Bank data
     */
    fun bank(forPcEsr: String) : DPBank {
        open()

        // This default Postfinance entry with blank address fields is returned when no row matches
        // the number.
        var bank = DPBank()
        bank.bankName = "Postfinance"
        bank.postCode = ""
        bank.postCode = ""
        bank.city = ""

        val cursor = database!!.rawQuery(
                "SELECT * FROM pcesr " +
                        "INNER JOIN bcbanks " +
                        "ON ltrim(pcesr.sic,\"0\")  = bcbanks.SICNo " +
                        "WHERE esr = ? " +
                        "LIMIT 1",
                arrayOf(forPcEsr)
        )
        cursor.moveToFirst()

        val name = cursor.getColumnIndex("Bank/Institution")
        val address = cursor.getColumnIndex("Address")
        val place = cursor.getColumnIndex("Place")
        val zipCode = cursor.getColumnIndex("ZipCode")

        // Only the single row allowed by LIMIT 1 is used. It replaces the default completely, and
        // null columns become empty strings.
        if (!cursor.isAfterLast) {
            bank = DPBank()
            bank.bankName = cursor.getString(name) ?: ""
            bank.domicile = cursor.getString(address) ?: ""
            bank.city =  cursor.getString(place) ?: ""
            bank.postCode = cursor.getString(zipCode) ?: ""
        }
        cursor.close()
        close()
        return bank
    }

    /**
     * Open the database connection.
     */
    fun open() {
        // Called at the start of every query method.
        this.database = this.openHelper.readableDatabase
    }

    /**
     * Close the database connection.
     */
    fun close() {
        // Does nothing before the first open().
        if (database != null) {
            this.database!!.close()
        }
    }

    class PLZLocationCache {
        companion object {
            /**
             * Shared by every instance for the life of the process. It has no size limit, and
             * nothing in this class removes entries.
             */
            val cache = mutableMapOf<String, List<Plz>>()
        }
    }

    companion object {
        private var instance: DatabaseAccess? = null
        /**
         * Return a singleton instance of DatabaseAccess.
         * @param context the Context
         * @return the instance of DatabaseAccess
         */
        fun getInstance(context: Context): DatabaseAccess {
            // The instance is created only once, so context arguments on later calls are ignored.
            if (instance == null) {
                instance = DatabaseAccess(context)
            }
            return instance as DatabaseAccess
        }
    }

    init {
        this.openHelper = DatabaseOpenHelper(context)
    }
}
