/*
 * Field-only classes holding an import: five top-level lists, each starting as an empty list, plus
 * nested DTOs. Each kind that others point at has a link DTO with its identifying fields and a
 * full DTO that extends it, so a full record can stand where a link is expected. Times are plain
 * Long or long numbers that the mappers convert, as AttachmentMapper does with addedAt.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a data import archive (its first entry, JSON): accounts, enumerators, payment
 * media, zones with their triggers, and items with their attachments. Entities refer to each
 * other by link DTOs that carry the fields identifying the target.
 */
public class DataImport {
    public List<AccountDto> accounts = new ArrayList<>();
    public List<EnumeratorDto> enumerators = new ArrayList<>();
    public List<PaymentMediumDto> paymentMedia = new ArrayList<>();
    public List<ZoneDto> zones = new ArrayList<>();
    public List<ItemDto> items = new ArrayList<>();

    /** Identifies an account. */
    public static class AccountLinkDto {
        /**
         * A numeric account type. AccountSelectionHelper compares it with
         * AbaCliKAccount.Type.ABACUS.id to tell which accounts can be connected.
         */
        public int type;
        /**
         * When either side has a global id, AccountMatcher compares only the global ids.
         */
        public String globalId;
        /**
         * Together with type, mandant and remote user id, this identifies accounts that have no
         * global id, and describe prints it.
         */
        public String verificationCode;
        public Integer mandant;
        public String remoteUserId;
        /**
         * Used in warnings and descriptions; AccountMatcher does not compare it.
         */
        public String name;
    }

    /**
     * AccountMapper.map copies these extra fields onto the new entity; mapLink ignores them.
     */
    public static class AccountDto extends AccountLinkDto {
        public boolean business;
        public String url;
        public String username;
        public String description;
        public String eMail;
    }

    /** Identifies an enumerator. */
    public static class EnumeratorLinkDto {
        /**
         * Each enumerator belongs to an account, named here by its link.
         */
        public AccountLinkDto account;
        public int type;
        public String globalId;
        public String remoteId;
        public String label;
        public Integer subType;
    }

    public static class EnumeratorDto extends EnumeratorLinkDto {
        public String remoteCustomId;
        public String secondaryLabel;
        public String description;
        public String valueUnitCode;
        public String valueUnitDescriptiveName;
        public boolean deleted;
        public boolean readonly;
    }

    /**
     * Points at its enumerator through a link rather than embedding a full EnumeratorDto.
     */
    public static class PaymentMediumDto {
        public EnumeratorLinkDto enumerator;
        public String bank;
        public String cardNumber;
        public String comment;
        public String defaultCurrency;
        public Long expirationDate;
    }

    /** Identifies a zone. */
    public static class ZoneLinkDto {
        public AccountLinkDto account;
        public boolean deleted;
        public String number;
        public String remoteId;
    }

    public static class ZoneDto extends ZoneLinkDto {
        public String comment;
        public boolean enabled;
        /**
         * Unlike enabled, this is a boxed Boolean, so it can be absent.
         */
        public Boolean enabledLocally;
        public Long maxDuration;
        public Long minDuration;
        public String name;
        public Integer ordinal;
        /**
         * Triggers travel inside their zone rather than in a top-level list.
         */
        public List<ZoneTriggerDto> triggers = new ArrayList<>();
    }

    public static class ZoneTriggerDto {
        public int action;
        public String barcodeId;
        public boolean deleted;
        public boolean enabled;
        public Boolean enabledLocally;
        public Double geofenceLatitude;
        public Double geofenceLongitude;
        public Float geofenceRadius;
        public String name;
        public String nfcId;
        public String remoteId;
        public int type;
    }

    public static class GeoObjectDto {
        public String uid;
        public String authority;
        public String name;
        public String street;
        public String houseNumber;
        public String postcode;
        public String city;
        public String country;
        public String countryCode;
        public Double latitude;
        public Double longitude;
    }

    public static class AttachmentDto {
        public int type;
        public String label;
        public String file;
        public String mimeType;
        public String remoteId;
        /**
         * Epoch milliseconds; AttachmentMapper turns a non-null value into a Date.
         */
        public Long addedAt;
    }

    public static class ItemDto {
        public AccountLinkDto account;
        public EnumeratorLinkDto activityType;
        public EnumeratorLinkDto category;
        public EnumeratorLinkDto folder;
        public EnumeratorLinkDto paymentMedium;
        public EnumeratorLinkDto project;
        public EnumeratorLinkDto workPackage;
        public ZoneLinkDto zone;
        /**
         * The place is embedded in full in each item, not referenced by a link.
         */
        public GeoObjectDto location;
        public Long amount;
        public String barcodeId;
        public String comment;
        public String currency;
        /**
         * A primitive, so every item has a date; unlike statusDate and posTime, it cannot be
         * absent.
         */
        public long date;
        public String externalText;
        public Long hourlyRate;
        public String internalText;
        public Double posLat;
        public Double posLon;
        public Long posTime;
        public Long quantity;
        public int quantityType;
        public String remoteId;
        public Integer status;
        public Long statusDate;
        public String taxIdentifier;
        public int type;
        /**
         * An item's attachments travel inside the item rather than in a top-level list.
         */
        public List<AttachmentDto> attachments = new ArrayList<>();
    }
}
