package ch.abacus.android.abaclik3.libs.data;

import ch.abacus.android.abaclik3.R;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;

public class MerchantItem {

    public static class Code {

        public final int id;
        public final int mcc;
        public final int mcgId;
        public final String tcc;
        public final String searchDesc;
        public final int editedDesc;
        public final int combinedDesc;
        public final String usdaDesc;
        public final String irsDesc;
        public final int irsReportable;

        Code(int id, int mcc, int mcgId, String tcc, String searchDesc, int editedDesc, int combinedDesc, String usdaDesc, String irsDesc, int irsReportable) {
            this.id = id;
            this.mcc = mcc;
            this.mcgId = mcgId;
            this.tcc = tcc;
            this.searchDesc = searchDesc;
            this.editedDesc = editedDesc;
            this.combinedDesc = combinedDesc;
            this.usdaDesc = usdaDesc;
            this.irsDesc = irsDesc;
            this.irsReportable = irsReportable;
        }

        /**
         * Returns a new list copied from the filtered view, so callers may change it without
         * touching CODES. It is empty when no code has that mcgId.
         */
        public static List<Code> codesForCategory(final int category) {
            return new ArrayList<>(Sets.filter(CODES, code -> code.mcgId == category));
        }

        /**
         * Matches on mcc, not id, and returns null when nothing matches. If several codes share an
         * mcc, the result is whichever one the set's iteration order puts first.
         */
        public static Code fromId(final int mcc) {
            final List<Code> codes = new ArrayList<>(Sets.filter(CODES, item -> item.mcc == mcc));
            return codes.isEmpty() ? null : codes.get(0);
        }
    }

    public enum Category {

        /**
         * UNKNOWN passes 0 as its main color, which is never a valid resource id, so callers must
         * check before resolving it. Its on and off icons are the same drawable.
         */
        UNKNOWN(0, R.string.expenses_none, 0, R.color.cool_grey, R.color.none_bg, R.drawable.expenses_unknown, R.drawable.expenses_unknown),
        TRAVEL(1, R.string.expenses_travel, R.color.travel_main, R.color.travel_txt, R.color.travel_bg, R.drawable.expenses_travel, R.drawable.expenses_travel_off),
        LODGING(2, R.string.expenses_lodging, R.color.lodging_main, R.color.lodging_txt, R.color.lodging_bg, R.drawable.expenses_lodging, R.drawable.expenses_lodging_off),
        DINING(3, R.string.expenses_dining, R.color.dining_main, R.color.dining_txt, R.color.dining_bg, R.drawable.expenses_dining, R.drawable.expenses_dining_off),
        VEHICLE(4, R.string.expenses_vehicle, R.color.vehicle_main, R.color.vehicle_txt, R.color.vehicle_bg, R.drawable.expenses_vehicle, R.drawable.expenses_vehicle_off),
        OFFICE(5, R.string.expenses_office, R.color.office_main, R.color.office_txt, R.color.office_bg, R.drawable.expenses_office, R.drawable.expenses_office_off),
        CASH_ADVANCE(6, R.string.expenses_advance, R.color.cash_main, R.color.cash_txt, R.color.cash_bg, R.drawable.expenses_advance, R.drawable.expenses_advance_off),
        OTHER(7, R.string.expenses_other, R.color.other_main, R.color.other_txt, R.color.other_bg, R.drawable.expenses_other, R.drawable.expenses_other_off),
        /**
         * EXPENSE_TYPES and ROUTE share the routing colors.
         */
        EXPENSE_TYPES(8, R.string.expenses_expensetypes, R.color.routing_main, R.color.routing_txt, R.color.routing_bg, R.drawable.expenses_expensetypes, R.drawable.expenses_expensetypes_off),
        ROUTE(9, R.string.expenses_route, R.color.routing_main, R.color.routing_txt, R.color.routing_bg, R.drawable.expenses_route, R.drawable.expenses_route_off),
        ALLOWANCE(10, R.string.expenses_allowance, R.color.allowances_main, R.color.allowances_txt, R.color.allowances_bg, R.drawable.expenses_allowance, R.drawable.expenses_allowance_off),
        TIPS(11, R.string.expenses_tips, R.color.tips_main, R.color.tips_txt, R.color.tips_bg, R.drawable.expenses_tips, R.drawable.expenses_tips_off);

        public final int id;
        public final int label;
        public final int color;
        public final int textColor;
        public final int backgroundColor;
        public final int icon;
        public final int iconOff;

        Category(int id, int label, int color, int textColor, int backgroundColor, int icon, int iconOff) {
            this.id = id;
            this.label = label;
            this.color = color;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.icon = icon;
            this.iconOff = iconOff;
        }

        /**
         * Looks the constant up by position in values(), so every id must equal its ordinal.
         * Reordering constants or leaving a gap in the ids returns the wrong category. Negative or
         * too-large ids fall back to UNKNOWN.
         */
        public static Category fromId(int id) {
            if (id < 0 || id >= Category.values().length) {
                return UNKNOWN;
            }
            return Category.values()[id];
        }
    }

}
