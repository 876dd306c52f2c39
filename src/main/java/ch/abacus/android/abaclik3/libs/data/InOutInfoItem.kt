/*
 * Records who created and last modified an in/out entry, when they did it, and which source each
 * change came from, plus optional location text. InfoSource maps stored integer codes 0 to 6 to
 * constants. Each constant supplies its own localized label through a Context, and UNKNOWN has no
 * resource label. getByValue turns a stored code back into a constant.
 */
package ch.abacus.android.abaclik3.libs.data

import android.content.Context

import ch.abacus.android.abaclik3.R

import java.util.Date

class InOutInfoItem {

    var creationUser: String? = null

    var creationTime: Date? = null

    var modifyUser: String? = null

    var modifyTime: Date? = null

    var originSource: InfoSource? = null

    var modifySource: InfoSource? = null

    var locationText: String? = null

    /**
     * value is the integer code for each source. The codes are distinct, so getByValue finds at
     * most one match.
     */
    enum class InfoSource(val value: Int) {

        UNKNOWN(0) {
            public override fun getLabel(context: Context): String {
                return ""
            }
        },
        MANUAL(1) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_manual)
            }
        },
        MYABACUS(2) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_myabacus)
            }
        },
        ABACLIK_MANUAL(3) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_abaclik_manual)
            }
        },
        ABACLIK_AUTO(4) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_abaclik_auto)
            }
        },
        ABACLOCK(5) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_abaclock)
            }
        },
        ABACONNECT(6) {
            public override fun getLabel(context: Context): String {
                return context.getString(R.string.inout_info_dialog_source_abaconnect)
            }
        };


        abstract fun getLabel(context: Context): String

        companion object {


            /**
             * Does a linear scan over the constants. It returns null for a code outside 0 to 6,
             * for example 7 or -1.
             */
            fun getByValue(value: Int): InfoSource? {
                for (source in InfoSource.values()) {
                    if (source.value == value) {
                        return source
                    }
                }
                return null
            }
        }


    }
}
