/*
 * Converts stored enumerators into v3 API forms. Constraints and extras are stored as JSON strings
 * and parsed with the shared API Gson, and local enumerator types are mapped onto API enumeration
 * types.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.mapper;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.api.clik.v3.ApiHelperV3;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.koin.java.KoinJavaComponent;

public class DBToEnumeratorMapper {
    public DaoSession daoSession;

    /**
     * The DaoSession is taken from the Koin container, which must be started before construction.
     */
    @SuppressWarnings("WeakerAccess")
    public DBToEnumeratorMapper() {
        daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /**
     * Returns null for a null enumerator; otherwise parses its stored constraints JSON into
     * EnumeratorConstraints.
     */
    public EnumeratorConstraints getEnumeratorConstraints(@Nullable ch.abacus.android.abaclik2.data.Enumerator enumerator) {
        if(enumerator == null) {
            return null;
        }
        return ApiHelperV3.API_GSON.fromJson(enumerator.getConstraints(), EnumeratorConstraints.class);
    }

    /**
     * Most types map by name, but ACTIVITY_TYPE becomes SERVICE_CODE and TARIFF becomes ALLOWANCE;
     * a type without a case gives null.
     */
    @Nullable
    public EnumerationType convertType(ch.abacus.android.abaclik2.data.Enumerator.Type enumeratorType) {
        switch (enumeratorType) {
            case ABSENCE_TYPE:
                return EnumerationType.ABSENCE_TYPE;
            case ACTIVITY_TYPE:
                return EnumerationType.SERVICE_CODE;
            case EXPENSE_TYPE:
                return EnumerationType.EXPENSE_TYPE;
            case TRIP_EXPENSE_TYPE:
                return EnumerationType.TRIP_EXPENSE_TYPE;
            case PROJECT:
                return EnumerationType.PROJECT;
            case WORK_PACKAGE:
                return EnumerationType.WORK_PACKAGE;
            case CURRENCY:
                return EnumerationType.CURRENCY;
            case USERFIELD_DEFINITION:
                return EnumerationType.USERFIELD_DEFINITION;
            case TARIFF:
                return EnumerationType.ALLOWANCE;
            case COUNTRY:
                return EnumerationType.COUNTRY;
            case CREDIT_CARD:
                return EnumerationType.CREDIT_CARD;
            case CARD_STATEMENT:
                return EnumerationType.CARD_STATEMENT;
            case GEOZONE:
                return EnumerationType.GEOZONE;
            case GEOZONE_TRIGGER:
                return EnumerationType.GEOZONE_TRIGGER;
            default:
                return null;
        }
    }

    /**
     * Parses the stored extras into a JsonObject and lets GsonUtils build the API enumerator from
     * it; createEntry then checks whether the result is an ActivityType so it can read the input
     * format.
     */
    public ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator toEnumerator(@Nullable ch.abacus.android.abaclik2.data.Enumerator enumerator) {
        if(enumerator == null) {
            return null;
        }
        final Gson gson = ApiHelperV3.API_GSON;
        final JsonObject jsonObject = gson.fromJson(enumerator.getExtras(), JsonObject.class);
        return GsonUtils.optJsonObject(gson, jsonObject, ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator.class, new String[]{"$json"});
    }
}
