/*
 * Maps local enumerators to their v4 API counterparts: the enumerator type, the stored extras JSON
 * decoded into an API enumerator, and the stored constraints JSON. Both decoders use
 * ApiHelperV4.API_GSON rather than an injected instance, and return null for a null enumerator.
 * The DAO session is fetched from Koin at construction.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.mapper;

import ch.abacus.android.abaclik2.api.clik.v4.ApiHelperV4;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.koin.java.KoinJavaComponent;

public class DBToEnumeratorMapper {

    public DaoSession daoSession;

    public DBToEnumeratorMapper() {
        daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /**
     * Most types map by identical name, but TARIFF becomes ALLOWANCE and ACTIVITY_TYPE becomes
     * SERVICE_CODE. Any type without a case returns null.
     */
    public EnumerationType convertType(Enumerator.Type enumType) {
        switch (enumType) {
            case CARD_STATEMENT:
                return EnumerationType.CARD_STATEMENT;
            case GEOZONE_TRIGGER:
                return EnumerationType.GEOZONE_TRIGGER;
            case GEOZONE:
                return EnumerationType.GEOZONE;
            case CREDIT_CARD:
                return EnumerationType.CREDIT_CARD;
            case COUNTRY:
                return EnumerationType.COUNTRY;
            case TARIFF:
                return EnumerationType.ALLOWANCE;
            case USERFIELD_DEFINITION:
                return EnumerationType.USERFIELD_DEFINITION;
            case WORK_PACKAGE:
                return EnumerationType.WORK_PACKAGE;
            case PROJECT:
                return EnumerationType.PROJECT;
            case TRIP_EXPENSE_TYPE:
                return EnumerationType.TRIP_EXPENSE_TYPE;
            case EXPENSE_TYPE:
                return EnumerationType.EXPENSE_TYPE;
            case ACTIVITY_TYPE:
                return EnumerationType.SERVICE_CODE;
            case CURRENCY:
                return EnumerationType.CURRENCY;
            case ABSENCE_TYPE:
                return EnumerationType.ABSENCE_TYPE;
            case MCG:
                return EnumerationType.MCG;
            default:
                return null;
        }
    }

    /**
     * The extras string is parsed into a JsonObject and handed, with the target class and the key
     * "$json", to GsonUtils.optJsonObject, whose result is returned. DBToEntryMapper checks this
     * result for ActivityType in order to read the input format.
     */
    public ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator toEnumerator(Enumerator enumerator) {
        if (enumerator == null) {
            return null;
        }
        final Gson gson = ApiHelperV4.API_GSON;
        return GsonUtils
                .optJsonObject(
                        gson,
                        gson.fromJson(enumerator.getExtras(), JsonObject.class),
                        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator.class,
                        "$json");
    }

    /**
     * The constraints string is deserialized directly into EnumeratorConstraints with the same API
     * Gson.
     */
    public EnumeratorConstraints getEnumeratorConstraints(Enumerator enumerator) {
        if (enumerator == null) {
            return null;
        }
        return ApiHelperV4.API_GSON.fromJson(enumerator.getConstraints(), EnumeratorConstraints.class);
    }

}
