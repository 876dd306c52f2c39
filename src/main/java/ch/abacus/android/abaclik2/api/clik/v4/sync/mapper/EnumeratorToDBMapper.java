/*
 * Turns enumerator records received from version 4 of the API (projects, work packages, activity,
 * absence, expense and trip expense types, user field definitions, currencies, allowances,
 * countries, credit cards and MCG entries) into local Enumerator entities for one account. A
 * caller usually maps the API's enumeration type with convertType, then asks getConversionFunction
 * for a Guava Function that casts each generic record to its concrete class and hands it to the
 * matching per-type method. Every per-type method builds a fresh Enumerator, copies the shared
 * fields through mapAbstractProperties and then adds its own fields. Work packages are linked to a
 * project row already stored in the database for the same account, so projects must be saved
 * before work packages are converted. The collaborators are taken from Koin when the mapper is
 * instantiated.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.v4.ApiHelperV4;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Allowance;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Country;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.CreditCard;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Currency;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.MCG;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpenseCategory;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpenseType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.WorkPackage;

import com.google.common.base.Function;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Holds no mapping state between calls apart from the injected collaborators, so one instance can
 * convert many records.
 */
public class EnumeratorToDBMapper {
    /**
     * Used only by the work package conversion to look up the parent project row.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    /**
     * Used only to resolve the localized name of the default money unit for expense and trip
     * expense types.
     */
    public Context context = KoinJavaComponent.get(Context.class);
    public AbaClikApplicationProperties applicationProperties =
            KoinJavaComponent.get(AbaClikApplicationProperties.class);
    public Gson gson = KoinJavaComponent.get(Gson.class);


    /**
     * Copies the fields shared by every enumerator kind and stores the whole record as JSON, so
     * fields without their own column are kept. The account id, the type passed in, the remote id,
     * the custom id, the label and the category label are all written here.
     */
    private void mapAbstractProperties(AbaCliKAccount account, Enumerator.Type type,
                                       ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator dtoEnumerator, Enumerator dbEnumerator) {
        dbEnumerator.setTypeEnum(type);
        dbEnumerator.setAccountId(account.getId());
        dbEnumerator.setRemoteId(dtoEnumerator.getId());
        dbEnumerator.setRemoteCustomId(dtoEnumerator.getCustomId());
        dbEnumerator.setLabel(dtoEnumerator.getLabel());
        dbEnumerator.setCategoryLabel(dtoEnumerator.getCategoryLabel());

        // Serializes with ApiHelperV4.API_GSON instead of the injected gson field.
        Gson gson = ApiHelperV4.API_GSON;
        // Gson returns null for null or empty input, so the null check below starts a new object
        // in that case instead of failing.
        JsonObject extras = gson.fromJson(dbEnumerator.getExtras(), JsonObject.class);
        if (extras == null) {
            extras = new JsonObject();
        }
        // JsonObject.add replaces an existing "$json" member, so any other keys already present in
        // extras are kept and only the record copy is refreshed.
        extras.add("$json", gson.toJsonTree(dtoEnumerator));
        dbEnumerator.setExtras(gson.toJson(extras));
    }

    /**
     * Maps an activity type. The unit fields are copied only when both the unit and its code are
     * present; otherwise they stay unset and get no default, unlike expense types.
     */
    public Enumerator activityTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                                ActivityType activityType) {

        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, type, activityType, enumerator);
        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = activityType.getUnit();
        if (unit != null && unit.getCode() != null) {
            // Stores the code's value form from the API rather than the API enum itself.
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        }

        return enumerator;
    }

    /**
     * Maps an absence type and classifies it as one of the built-in absence kinds, with the unit
     * handled as for activity types.
     */
    public Enumerator absenceTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                               AbsenceType absenceTypeDto) {

        Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, type, absenceTypeDto, enumerator);
        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = absenceTypeDto.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        }

        final Enumerator.BuiltinAbsenceType absenceType;
        // A null subtype is checked first because a switch on a null enum throws
        // NullPointerException. For example, SICKNESS becomes ABSENCE_STANDARD_SICKNESS_TYPE,
        // while any subtype not listed here and a missing subtype both fall back to the generic
        // ABSENCE.
        if (absenceTypeDto.getSubType() != null) {
            switch (absenceTypeDto.getSubType()) {
                case EDUCATION:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE;
                    break;
                case ACCIDENT:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE;
                    break;
                case MILITARY:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE;
                    break;
                case SICKNESS:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE;
                    break;
                case VACATION:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE;
                    break;
                default:
                    absenceType = Enumerator.BuiltinAbsenceType.ABSENCE;
                    break;
            }
        } else {
            absenceType = Enumerator.BuiltinAbsenceType.ABSENCE;
        }

        enumerator.setAbsenceTypeEnum(absenceType);
        return enumerator;
    }

    /**
     * Maps an expense type. When the unit or its code is missing, the currency unit code is stored
     * with the localized unit_money name as its descriptive name.
     */
    public Enumerator expenseTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                               ExpenseType expenseType) {
        Enumerator enumerator = new Enumerator();
        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = expenseType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        } else {
            enumerator.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
            enumerator.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }

        // isIsTag returns a Boolean, so null is treated as false, and this also avoids a
        // NullPointerException from unboxing.
        boolean isTag = expenseType.isIsTag() != null && expenseType.isIsTag();
        enumerator.setIsTag(isTag);

        // The shared fields are set last here, after the unit and the tag flag.
        // mapAbstractProperties calls none of the setters used above.
        mapAbstractProperties(account, type, expenseType, enumerator);
        return enumerator;
    }

    /**
     * Maps a trip expense type, using the same currency default for a missing unit as expense
     * types and storing its meal and lodging categories as one combined integer.
     */
    public Enumerator
    tripExpenseTypeDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                 TripExpenseType tripExpenseType) {
        Enumerator enumerator = new Enumerator();
        ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit unit = tripExpenseType.getUnit();
        if (unit != null && unit.getCode() != null) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(unit.getDescriptiveName());
        } else {
            enumerator.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
            enumerator.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }

        // The mask starts at 0, so a null or empty category list stores 0. Each category is ORed
        // in: BREAKFAST plus LODGING gives BREAKFAST | LODGING. A repeated category leaves the
        // mask unchanged.
        int tripExpenseCategories = 0;
        List<TripExpenseCategory> categories = tripExpenseType.getCategories();
        if (categories != null) {
            for (TripExpenseCategory category : categories) {
                // An unsupported category throws IllegalArgumentException and a null list element
                // throws NullPointerException in the switch, so the whole record fails to convert.
                tripExpenseCategories |= tripExpenseCategoryToInt(category);
            }
        }
        enumerator.setTripExpenseCategories(tripExpenseCategories);

        mapAbstractProperties(account, type, tripExpenseType, enumerator);
        return enumerator;
    }

    // Each category is a single bit so that several can be combined into one mask.
    private int tripExpenseCategoryToInt(TripExpenseCategory category) {
        // Categories without a matching TripExpenseCategoryHelper constant reach the default
        // branch and are rejected rather than silently dropped.
        switch (category) {
            case BREAKFAST:
                return TripExpenseCategoryHelper.BREAKFAST;
            case LUNCH:
                return TripExpenseCategoryHelper.LUNCH;
            case DINNER:
                return TripExpenseCategoryHelper.DINNER;
            case LODGING:
                return TripExpenseCategoryHelper.LODGING;
            case ENTERTAINMENT:
                return TripExpenseCategoryHelper.ENTERTAINMENT;
            default:
                throw new IllegalArgumentException("unsupported type: " + category.getValue());
        }
    }

    /**
     * Projects carry only the shared fields. Work packages later find them by account, PROJECT
     * type and remote id.
     */
    public Enumerator projectDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type, Project enumerator) {
        Enumerator projectEnumerator = new Enumerator();
        mapAbstractProperties(account, type, enumerator, projectEnumerator);
        return projectEnumerator;
    }

    /**
     * Maps a work package and points its parent id at the local database id of its project, not at
     * the project's remote id.
     */
    public Enumerator workPackageDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                               WorkPackage enumerator) {
        Enumerator workPackage = new Enumerator();
        mapAbstractProperties(account, type, enumerator, workPackage);
        // A work package without a project is stored with no parent and without touching the
        // database.
        if (enumerator.getProject() != null) {
            // A new query is run for every work package converted.
            QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
            queryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(enumerator.getProject()));
            // greenDAO's unique() returns null when nothing matches and throws when more than one
            // row matches the account, type and remote id.
            Enumerator project = queryBuilder.unique();
            if (project != null) {
                workPackage.setParentId(project.getId());
            } else {
                // Throws when the project has not been stored for this account yet, which makes
                // the order of the sync (projects before work packages) a requirement.
                throw new IllegalArgumentException("No such project: " + enumerator.getProject());
            }
        }

        return workPackage;
    }

    /**
     * User field definitions add only their index to the shared fields.
     */
    public Enumerator userfieldDefinitionDtoToDBEntity(
            AbaCliKAccount account, Enumerator.Type type, UserFieldDefinition userField) {
        Enumerator userFieldDefinition = new Enumerator();
        mapAbstractProperties(account, type, userField, userFieldDefinition);
        userFieldDefinition.setIndex(userField.getIndex());
        return userFieldDefinition;
    }

    /**
     * Currencies carry only the shared fields; the full record is still kept in the extras JSON.
     */
    public Enumerator currencyDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                            Currency currencyEnumerator) {
        Enumerator currency = new Enumerator();
        mapAbstractProperties(account, type, currencyEnumerator, currency);
        return currency;
    }

    /**
     * Allowances are stored under the TARIFF type, which is what convertType returns for
     * ALLOWANCE.
     */
    public Enumerator allowanceDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                             Allowance allowanceEnumerator) {
        Enumerator allowance = new Enumerator();
        mapAbstractProperties(account, type, allowanceEnumerator, allowance);
        return allowance;
    }

    /**
     * Countries carry only the shared fields.
     */
    public Enumerator countryDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                           Country countryEnumerator) {
        Enumerator country = new Enumerator();
        mapAbstractProperties(account, type, countryEnumerator, country);
        return country;
    }

    /**
     * Maps a credit card with its card type, number, currency and provider, and marks it active.
     */
    public Enumerator creditCardDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                              CreditCard creditCardEnumerator) {
        Enumerator creditCard = new Enumerator();
        mapAbstractProperties(account, type, creditCardEnumerator, creditCard);
        final Enumerator.CardType cardType;
        // A missing card type and any API card type not listed below both give a null card type
        // instead of throwing, unlike trip expense categories.
        if (creditCardEnumerator.getCardType() == null) {
            cardType = null;
        } else switch (creditCardEnumerator.getCardType()) {
            case AMERICANEXPRESS:
                cardType = Enumerator.CardType.AMERICANEXPRESS;
                break;
            case DINER:
                cardType = Enumerator.CardType.DINER;
                break;
            case VISA:
                cardType = Enumerator.CardType.VISA;
                break;
            case MASTERCARD:
                cardType = Enumerator.CardType.MASTERCARD;
                break;
            default:
                cardType = null;
                break;
        }
        creditCard.setCardTypeEnum(cardType);
        // Number and currency are copied as they are, including null.
        creditCard.setCardNumber(creditCardEnumerator.getCardNumber());
        creditCard.setCurrency(creditCardEnumerator.getCurrency());
        // The provider is stored as the institute's value only when an institute is present;
        // otherwise it stays unset.
        if (creditCardEnumerator.getInstitute() != null) {
            creditCard.setCardProvider(creditCardEnumerator.getInstitute().getValue());
        }
        // Each card produced by this mapping is marked active, whatever the record contains.
        creditCard.setIsActive(true);

        return creditCard;
    }

    /**
     * MCG entries carry only the shared fields.
     */
    public Enumerator mcgDtoToDBEntity(AbaCliKAccount account, Enumerator.Type type,
                                       MCG mcgEnumerator) {
        Enumerator mcg = new Enumerator();
        mapAbstractProperties(account, type, mcgEnumerator, mcg);

        return mcg;
    }


    /**
     * Translates the API enumeration type into the local type. SERVICE_CODE becomes ACTIVITY_TYPE
     * and ALLOWANCE becomes TARIFF; the rest keep their names. Any unlisted type throws
     * IllegalArgumentException, and a null type throws NullPointerException in the switch.
     */
    public Enumerator.Type convertType(EnumerationType type) {
        switch (type) {
            case PROJECT:
                return Enumerator.Type.PROJECT;
            case WORK_PACKAGE:
                return Enumerator.Type.WORK_PACKAGE;
            case SERVICE_CODE:
                return Enumerator.Type.ACTIVITY_TYPE;
            case EXPENSE_TYPE:
                return Enumerator.Type.EXPENSE_TYPE;
            case TRIP_EXPENSE_TYPE:
                return Enumerator.Type.TRIP_EXPENSE_TYPE;
            case ABSENCE_TYPE:
                return Enumerator.Type.ABSENCE_TYPE;
            case USERFIELD_DEFINITION:
                return Enumerator.Type.USERFIELD_DEFINITION;
            case CURRENCY:
                return Enumerator.Type.CURRENCY;
            case ALLOWANCE:
                return Enumerator.Type.TARIFF;
            case COUNTRY:
                return Enumerator.Type.COUNTRY;
            case CREDIT_CARD:
                return Enumerator.Type.CREDIT_CARD;
            // CARD_STATEMENT, GEOZONE and GEOZONE_TRIGGER are translated here, but
            // getConversionFunction has no case for them and throws when asked for one.
            case CARD_STATEMENT:
                return Enumerator.Type.CARD_STATEMENT;
            case GEOZONE:
                return Enumerator.Type.GEOZONE;
            case GEOZONE_TRIGGER:
                return Enumerator.Type.GEOZONE_TRIGGER;
            case MCG:
                return Enumerator.Type.MCG;
            default:
                throw new IllegalArgumentException("unsupported type: " + type);
        }
    }

    /**
     * Returns a Function bound to one account and one local type. Each apply call casts the
     * generic record to the class expected for that type and creates a new Enumerator, so a record
     * of another class raises ClassCastException.
     */
    public Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>
    getConversionFunction(final AbaCliKAccount account, final Enumerator.Type enumeration) {
        // The enumeration given here is also the type stored on every entity the returned Function
        // produces.
        switch (enumeration) {
            case PROJECT:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator projectEnumeration) {
                        return projectDtoToDBEntity(account, enumeration,
                                (Project) projectEnumeration);
                    }
                };
            // apply for work packages runs the parent project query each time it is called, so the
            // functions can be used only while projects for the account are in the database.
            case WORK_PACKAGE:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator workPackageEnumeration) {
                        return workPackageDtoToDBEntity(account, enumeration,
                                (WorkPackage) workPackageEnumeration);
                    }
                };
            case ACTIVITY_TYPE:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator
                                                    activityEnumeration) {
                        return activityTypeDtoToDBEntity(account, enumeration,
                                (ActivityType) activityEnumeration);
                    }
                };
            case ABSENCE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator absenceEnumeration) {
                        return absenceTypeDtoToDBEntity(account, enumeration,
                                (AbsenceType) absenceEnumeration);
                    }
                };
            case EXPENSE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator expenseEnumeration) {
                        return expenseTypeDtoToDBEntity(account, enumeration,
                                (ExpenseType) expenseEnumeration);
                    }
                };
            case TRIP_EXPENSE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator tripExpenseEnumeration) {
                        return tripExpenseTypeDtoToDBEntity(account, enumeration,
                                (TripExpenseType) tripExpenseEnumeration);
                    }
                };
            case USERFIELD_DEFINITION:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator userFieldDefinitionEnumeration) {
                        return userfieldDefinitionDtoToDBEntity(account, enumeration,
                                (UserFieldDefinition) userFieldDefinitionEnumeration);
                    }
                };
            case CURRENCY:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator currencyEnumeration) {
                        return currencyDtoToDBEntity(account, enumeration,
                                (Currency) currencyEnumeration);
                    }
                };
            // The TARIFF type is fed with Allowance records, mirroring the ALLOWANCE to TARIFF
            // step in convertType.
            case TARIFF:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator allowanceEnumeration) {
                        return allowanceDtoToDBEntity(account, enumeration,
                                (Allowance) allowanceEnumeration);
                    }
                };
            case COUNTRY:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator countryEnumeration) {
                        return countryDtoToDBEntity(account, enumeration,
                                (Country) countryEnumeration);
                    }
                };
            case CREDIT_CARD:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator creditCardEnumeration) {
                        return creditCardDtoToDBEntity(account, enumeration,
                                (CreditCard) creditCardEnumeration);
                    }
                };
            case MCG:
                return new Function<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator mcgEnumeration) {
                        return mcgDtoToDBEntity(account, enumeration, (MCG) mcgEnumeration);
                    }
                };
            // Local types with no mapping method here, such as CARD_STATEMENT or GEOZONE, end up
            // in this branch.
            default:
                throw new IllegalArgumentException("unsupported type: " + enumeration);
        }
    }

}
