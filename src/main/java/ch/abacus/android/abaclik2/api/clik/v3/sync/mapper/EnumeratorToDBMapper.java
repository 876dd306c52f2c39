/*
 * Converts enumeration records received from the v3 clik API into local Enumerator database
 * entities that belong to one account. convertType first maps the API's EnumerationType to a local
 * Enumerator.Type. getConversionFunction then returns a Function for that type, which casts each
 * generic API enumerator to its concrete subtype and hands it to the matching per-type method.
 * Every per-type method creates a new Enumerator and fills the shared fields through
 * mapAbstractProperties, then adds data of its own kind: units, absence subtype, trip-expense
 * category flags, project parent or card details. Work packages look up their project in the
 * database, so projects for the same account must already be stored.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.v3.ApiHelperV3;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Allowance;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Country;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.CreditCard;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Currency;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripExpenseCategory;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripExpenseType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.WorkPackage;

import com.google.common.base.Function;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

@SuppressWarnings("Duplicates")
public class EnumeratorToDBMapper {

    /**
     * Resolved from Koin when the mapper is constructed; daoSession is used here only by the
     * work-package parent lookup.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    /**
     * Used only to load the localized money label for expense and trip-expense types that arrive
     * without a usable unit.
     */
    public Context context = KoinJavaComponent.get(Context.class);
    public AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    public Gson gson = KoinJavaComponent.get(Gson.class);

    /**
     * The unit is copied only when both the unit and its code are present; otherwise the unit
     * fields are left unset, with no currency fallback as the expense types have.
     */
    public Enumerator activityTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, ActivityType activityType) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, activityType, enumerator);
        Unit unit = activityType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        }
        return enumerator;
    }

    /**
     * Shares the unit handling of activity types, then records which built-in absence category the
     * API subtype corresponds to.
     */
    public Enumerator absenceTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, AbsenceType absenceType) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, absenceType, enumerator);
        Unit unit = absenceType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        }
        // Stays ABSENCE when the API sends no subtype, so every absence entity gets a non-null
        // absence type.
        Enumerator.BuiltinAbsenceType absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE; /* fallback */
        if (absenceType.getSubType() != null) {
            // For example, subtype EDUCATION is stored as ABSENCE_STANDARD_SCHOOL_TYPE, and any
            // subtype not listed here falls to the default and becomes ABSENCE.
            switch (absenceType.getSubType()) {
                case VACATION:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE;
                    break;
                case SICKNESS:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE;
                    break;
                case MILITARY:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE;
                    break;
                case ACCIDENT:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE;
                    break;
                case EDUCATION:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE;
                    break;
                default:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE;
                    break;
            }
        }
        enumerator.setAbsenceTypeEnum(absenceTypeEnum);
        return enumerator;
    }

    /**
     * Expense types always end up with a unit: when the unit or its code is missing, the currency
     * unit code and the localized money label are used instead. The unit is set before
     * mapAbstractProperties, which does not touch unit fields, so the order of these two steps
     * does not change the result.
     */
    public Enumerator expenseTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, ExpenseType expenseType) {
        Enumerator enumerator = new Enumerator();
        Unit unit = expenseType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        } else {
            enumerator.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
            enumerator.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }
        mapAbstractProperties(account, enumeration, expenseType, enumerator);
        return enumerator;
    }

    /**
     * Uses the same unit fallback as expense types and, in addition, packs the list of allowed
     * categories into a single integer.
     */
    public Enumerator tripExpenseTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, TripExpenseType tripExpenseType) {
        Enumerator enumerator = new Enumerator();
        Unit unit = tripExpenseType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        } else {
            enumerator.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
            enumerator.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }
        // Each category's value is OR-ed into this accumulator. For example, categories
        // [BREAKFAST, LODGING] give BREAKFAST | LODGING, and listing the same category twice gives
        // the same result as listing it once. A null or empty list stores 0.
        int categoryFlags = 0;
        final List<TripExpenseCategory> categories = tripExpenseType.getCategories();
        if (categories != null) {
            for (TripExpenseCategory category : categories) {
                // An unsupported category throws here, which aborts the conversion of this whole
                // trip expense type.
                categoryFlags |= tripExpenseCategoryToInt(category);
            }
        }
        enumerator.setTripExpenseCategories(categoryFlags);
        mapAbstractProperties(account, enumeration, tripExpenseType, enumerator);
        return enumerator;
    }

    // Each category is a single bit in the stored flags
    private int tripExpenseCategoryToInt(TripExpenseCategory category) {
        // Categories not listed throw IllegalArgumentException instead of contributing 0 to the
        // flags.
        switch (category) {
            case BREAKFAST: return TripExpenseCategoryHelper.BREAKFAST;
            case LUNCH: return TripExpenseCategoryHelper.LUNCH;
            case DINNER: return TripExpenseCategoryHelper.DINNER;
            case LODGING: return TripExpenseCategoryHelper.LODGING;
            case ENTERTAINMENT: return TripExpenseCategoryHelper.ENTERTAINMENT;
            default: throw new IllegalArgumentException("unsupported type: " + category.getValue());
        }
    }

    public Enumerator projectDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, Project project) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, project, enumerator);
        return enumerator;
    }

    /**
     * Links the work package to its parent project by setting the local database id of the stored
     * project as parentId. Work packages without a project get no parent.
     */
    public Enumerator workPackageDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, WorkPackage workPackage) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, workPackage, enumerator);
        if (workPackage.getProject() != null) {
            // The project is matched by the same account, the PROJECT type id and a remote id
            // equal to the work package's project reference. greenDAO's unique() returns null when
            // nothing matches and throws when more than one row matches.
            final QueryBuilder<Enumerator> builder = daoSession.getEnumeratorDao().queryBuilder();
            builder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            builder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
            builder.where(EnumeratorDao.Properties.RemoteId.eq(workPackage.getProject()));
            final Enumerator projectEnumerator = builder.unique();
            if (projectEnumerator != null) {
                enumerator.setParentId(projectEnumerator.getId());
            } else {
                // Reached when the referenced project has not been stored for this account yet, so
                // the caller must convert and save projects before their work packages.
                throw new IllegalArgumentException("No such project: " + workPackage.getProject());
            }
        }
        return enumerator;
    }

    public Enumerator userfieldDefinitionDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, UserFieldDefinition userFieldDefinition) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, userFieldDefinition, enumerator);
        // The user-field index is the only data this type adds beyond the shared properties.
        enumerator.setIndex(userFieldDefinition.getIndex());
        return enumerator;
    }

    public Enumerator currencyDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, Currency currency) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, currency, enumerator);
        return enumerator;
    }

    public Enumerator allowanceDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, Allowance allowance) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, allowance, enumerator);
        return enumerator;
    }

    public Enumerator countryDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, Country country) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, country, enumerator);
        return enumerator;
    }

    /**
     * Besides the shared fields, stores card type, number, currency and provider, and marks every
     * converted card as active.
     */
    public Enumerator creditCardDtoToDBEntity(AbaCliKAccount account, Enumerator.Type enumeration, CreditCard card) {
        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, card, enumerator);

        Enumerator.CardType cardType = null; /* keep null for unknown types */
        // A missing card type and types not listed here leave cardType null.
        if (card.getCardType() != null) switch (card.getCardType()) {
            case MASTERCARD: cardType = Enumerator.CardType.MASTERCARD;
                break;
            case VISA: cardType = Enumerator.CardType.VISA;
                break;
            case DINER: cardType = Enumerator.CardType.DINER;
                break;
            case AMERICANEXPRESS: cardType = Enumerator.CardType.AMERICANEXPRESS;
                break;
        }
        enumerator.setCardTypeEnum(cardType);
        // Card number and currency are copied as received, even when null; the provider is set
        // only when an institute is present and is stored as the institute's value.
        enumerator.setCardNumber(card.getCardNumber());
        enumerator.setCurrency(card.getCurrency());
        if (card.getInstitute() != null) {
            enumerator.setCardProvider(card.getInstitute().getValue());
        }

        enumerator.setIsActive(true);
        return enumerator;
    }

    /**
     * Fills the fields common to every enumeration kind: local type, owning account, remote id and
     * custom id, label and category label. It also stores the complete API object as JSON under
     * the "$json" key of the extras.
     */
    private void mapAbstractProperties(AbaCliKAccount account, Enumerator.Type enumeration, ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator abstractEnumerator, Enumerator enumerator) {
        enumerator.setTypeEnum(enumeration);
        enumerator.setAccountId(account.getId());
        enumerator.setRemoteId(abstractEnumerator.getId());
        enumerator.setRemoteCustomId(abstractEnumerator.getCustomId());
        enumerator.setLabel(abstractEnumerator.getLabel());
        enumerator.setCategoryLabel(abstractEnumerator.getCategoryLabel());
        // Extras are parsed and written with ApiHelperV3.API_GSON, not with the injected gson
        // field.
        Gson gson = ApiHelperV3.API_GSON;
        // Gson returns null for null input, so an Enumerator without extras starts from an empty
        // JSON object. Existing extras are kept, and only the "$json" entry is replaced on each
        // call.
        JsonObject extras = gson.fromJson(enumerator.getExtras(), JsonObject.class);
        if (extras == null) {
            extras = new JsonObject();
        }
        extras.add("$json", gson.toJsonTree(abstractEnumerator));
        enumerator.setExtras(gson.toJson(extras));
    }

    /**
     * Mostly maps names one to one, but two are renamed: SERVICE_CODE becomes ACTIVITY_TYPE and
     * ALLOWANCE becomes TARIFF. API types not listed throw IllegalArgumentException, and a null
     * type fails in the switch with a NullPointerException.
     */
    public ch.abacus.android.abaclik2.data.Enumerator.Type convertType(EnumerationType type) {
        switch (type) {
            case PROJECT:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.PROJECT;
            case WORK_PACKAGE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.WORK_PACKAGE;
            case SERVICE_CODE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.ACTIVITY_TYPE;
            case ABSENCE_TYPE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.ABSENCE_TYPE;
            case EXPENSE_TYPE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.EXPENSE_TYPE;
            case TRIP_EXPENSE_TYPE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.TRIP_EXPENSE_TYPE;
            case USERFIELD_DEFINITION:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.USERFIELD_DEFINITION;
            case CREDIT_CARD:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.CREDIT_CARD;
            case CURRENCY:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.CURRENCY;
            case COUNTRY:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.COUNTRY;
            case ALLOWANCE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.TARIFF;
            // GEOZONE, GEOZONE_TRIGGER and CARD_STATEMENT are converted here, but
            // getConversionFunction has no case for them and throws for these types.
            case GEOZONE:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.GEOZONE;
            case GEOZONE_TRIGGER:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.GEOZONE_TRIGGER;
            case CARD_STATEMENT:
                return ch.abacus.android.abaclik2.data.Enumerator.Type.CARD_STATEMENT;
            default:
                throw new IllegalArgumentException("unsupported type: " + type);
        }
    }

    /**
     * Returns a Guava Function that captures the account and the local type, so one function can
     * convert every record of a single enumeration list. Each function casts its argument to the
     * concrete API subtype for that type. A record of another subtype throws ClassCastException,
     * and the exceptions of the per-type methods pass through apply unchanged.
     */
    public Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator> getConversionFunction(final AbaCliKAccount account, final ch.abacus.android.abaclik2.data.Enumerator.Type enumeration) {
        switch (enumeration) {
            case PROJECT:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public ch.abacus.android.abaclik2.data.Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return projectDtoToDBEntity(account, enumeration, (Project) enumerator);
                    }
                };
            case WORK_PACKAGE:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public ch.abacus.android.abaclik2.data.Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return workPackageDtoToDBEntity(account, enumeration, (WorkPackage) enumerator);
                    }
                };
            case ACTIVITY_TYPE:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return activityTypeDtoToDBEntity(account, enumeration, (ActivityType) enumerator);
                    }
                };
            case EXPENSE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return expenseTypeDtoToDBEntity(account, enumeration, (ExpenseType) enumerator);
                    }
                };
            case TRIP_EXPENSE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return tripExpenseTypeDtoToDBEntity(account, enumeration, (TripExpenseType) enumerator);
                    }
                };
            case ABSENCE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return absenceTypeDtoToDBEntity(account, enumeration, (AbsenceType) enumerator);
                    }
                };
            case USERFIELD_DEFINITION:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return userfieldDefinitionDtoToDBEntity(account, enumeration, (UserFieldDefinition) enumerator);
                    }
                };
            case CURRENCY:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return currencyDtoToDBEntity(account, enumeration, (Currency) enumerator);
                    }
                };
            // The TARIFF type is fed with Allowance records, matching the ALLOWANCE to TARIFF
            // mapping in convertType.
            case TARIFF:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return allowanceDtoToDBEntity(account, enumeration, (Allowance) enumerator);
                    }
                };
            case COUNTRY:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return countryDtoToDBEntity(account, enumeration, (Country) enumerator);
                    }
                };
            case CREDIT_CARD:
                return new Function<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator enumerator) {
                        return creditCardDtoToDBEntity(account, enumeration, (CreditCard) enumerator);
                    }
                };
            // Every local type without a converter above lands here, among them GEOZONE,
            // GEOZONE_TRIGGER and CARD_STATEMENT.
            default:
                throw new IllegalArgumentException("unsupported type: " + enumeration);
        }
    }
}
