/*
 * Catalogues the printout dictionary entries, each identified by a one-byte code, and maps them to
 * and from those codes. The codes run from 0x00 to 0x8B without gaps and in declaration order, so
 * each entry's ordinal() equals its unsigned code. getId gives the stored byte, and getInstance
 * turns a code back into an entry by scanning values(), returning null when nothing matches. Codes
 * from 0x80 up do not fit a signed byte, which changes how getInstance must be called for them.
 */
package valteria.api.enums;

public enum PrintoutDictionaryEntry {
    /**
     * Code 0x00 is an entry of its own, and getInstance never puts it in place of an unmatched
     * code; it returns null instead.
     */
    DICT_UNKNOWN			                       (0x00),
    DICT_MERCHANT_COPY		                       (0x01),
    DICT_CUSTOMER_COPY			                   (0x02),
    DICT_TID				                       (0x03),
    DICT_MID				                       (0x04),
    DICT_AID				                       (0x05),
    DICT_TC                                        (0x06),
    DICT_ARQC                                      (0x07),
    DICT_AAC                                       (0x08),
    DICT_REFERENCE_CODE                            (0x09),
    DICT_BLIK_OPERATOR	                           (0x0A),
    DICT_PASSWORD_CORRECT		                   (0x0B),
    DICT_DATE					                   (0x0C),
    DICT_TIME				                       (0x0D),
    DICT_DEFAULT_CURRENCY                          (0x0E),
    DICT_DEFAULT_EXPONENT                          (0x0F),
    DICT_RECEIPT_NUMBER		             	       (0x10),
    DICT_VOID_FOR_RECEIPT_NUMBER			       (0x11),
    DICT_AUTH_CODE				                   (0x12),
    DICT_EXPIRES				                   (0x13),
    DICT_SALE				                       (0x14),
    DICT_CASHBACK				                   (0x15),
    DICT_PREAUTH				                   (0x16),
    DICT_COMPLETION			                       (0x17),
    DICT_REFUND				                       (0x18),
    DICT_REVERSAL				                   (0x19),
    DICT_AOSA				                       (0x1A),
    DICT_GIFT_ACTIVATION                           (0x1B),
    DICT_GIFT_BALANCE			                   (0x1C),
    DICT_RECONCILE				                   (0x1D),
    DICT_CONNECTION_TEST                           (0x1E),
    DICT_TMS				                       (0x1F),
    DICT_CTLS				                       (0x20),
    DICT_ICC				                       (0x21),
    DICT_MAGSTRIPE				                   (0x22),
    DICT_MANUAL				                       (0x23),
    DICT_PAYPASS			                       (0x24),
    DICT_PAYWAVE				                   (0x25),
    DICT_AMOUNT                                    (0x26),
    DICT_AMOUNT_CASHBACK                           (0x27),
    DICT_AMOUNT_FULL			                   (0x28),
    DICT_DECIMAL_MARK                              (0x29),
    DICT_CHARGE_ME		                           (0x2A),
    DICT_REFUND_ME				                   (0x2B),
    DICT_SIGNATURE_HERE		                       (0x2C),
    DICT_SIGNATURE_NOT_REQUIRED                    (0x2D),
    DICT_SIGNATURE_VERIFIED	                       (0x2E),
    DICT_PIN_VERIFIED			                   (0x2F),
    DICT_VOICE_AUTHORIZATION	                   (0x30),
    DICT_ONLINE					                   (0x31),
    DICT_OFFLINE				                   (0x32),
    DICT_REFERRAL				                   (0x33),
    DICT_DECLINE				                   (0x34),
    DICT_NO_CONNECTION                             (0x35),
    DICT_VOIDED				                       (0x36),
    DICT_TRANSACTION_TITLE                         (0x37),
    DICT_SUMMARY				                   (0x38),
    DICT_ANALYSIS				                   (0x39),
    DICT_DCC_ANALYSIS			                   (0x3A),
    DICT_CLOSE_DAY				                   (0x3B),
    DICT_VOIDS_INCLUDED			                   (0x3C),
    DICT_SHORT_VERSION			                   (0x3D),
    DICT_LONG_VERSION			                   (0x3E),
    DICT_FIRST_SLIP		                           (0x3F),
    DICT_LAST_SLIP				                   (0x40),
    DICT_KEEP_RECEIPT			                   (0x41),
    DICT_KEEP_BILL				                   (0x42),
    DICT_THANK_YOU_FOR_PAYMENT                     (0x43),
    DICT_CARD_SUPPORTS_ESERVICE_PAYMENTS           (0x44),
    DICT_SENDING_OK			                       (0x45),
    DICT_SENDING_FAILED	                           (0x46),
    DICT_BALANCE_OK			                       (0x47),
    DICT_BALANCE_FAILED			                   (0x48),
    DICT_NO_TRANSACTIONS		                   (0x49),
    DICT_POS_READY				                   (0x4A),
    DICT_SALE_REPORT			                   (0x4B),
    DICT_VOIDED_SALE_REPORT                        (0x4C),
    DICT_REFUND_REPORT			                   (0x4D),
    DICT_VOIDED_REFUND_REPORT                      (0x4E),
    DICT_COMPLETION_REPORT				           (0x4F),
    DICT_VOIDED_COMPLETION_REPORT                  (0x50),
    DICT_PREAUTH_REPORT			                   (0x51),
    DICT_VOIDED_PREAUTH_REPORT                     (0x52),
    DICT_CASHBACK_REPORT                           (0x53),
    DICT_TOTAL_REPORT				               (0x54),
    DICT_SUMMARY_REPORT				               (0x55),
    DICT_NUMBER				                       (0x56),
    /**
     * From here to 0x82 the entries carry a _DCC suffix, and each has its own code apart from the
     * unsuffixed entry. For example, DICT_SALE is 0x14 and DICT_SALE_DCC is 0x62, so a lookup of
     * one never returns the other.
     */
    DICT_MERCHANT_COPY_DCC                         (0x57),
    DICT_CUSTOMER_COPY_DCC		                   (0x58),
    DICT_REFERENCE_CODE_DCC			               (0x59),
    DICT_BLIK_OPERATOR_DCC		                   (0x5A),
    DICT_PASSWORD_CORRECT_DCC                      (0x5B),
    DICT_DATE_DCC				                   (0x5C),
    DICT_TIME_DCC					               (0x5D),
    DICT_RECEIPT_NUMBER_DCC		                   (0x5E),
    DICT_VOID_FOR_RECEIPT_NUMBER_DCC           	   (0x5F),
    DICT_AUTH_CODE_DCC			                   (0x60),
    DICT_EXPIRES_DCC				               (0x61),
    DICT_SALE_DCC					               (0x62),
    DICT_CASHBACK_DCC				               (0x63),
    DICT_PREAUTH_DCC				               (0x64),
    DICT_COMPLETION_DCC			                   (0x65),
    DICT_REFUND_DCC				                   (0x66),
    DICT_REVERSAL_DCC				               (0x67),
    DICT_AOSA_DCC					               (0x68),
    DICT_GIFT_ACTIVATION_DCC		                   (0x69),
    DICT_GIFT_BALANCE_DCC			               (0x6A),
    DICT_RECONCILE_DCC				               (0x6B),
    DICT_CONNECTION_TEST_DCC		                   (0x6C),
    DICT_TMS_DCC					                   (0x6D),
    DICT_AMOUNT_DCC					               (0x6E),
    DICT_AMOUNT_CASHBACK_DCC                       (0x6F),
    DICT_AMOUNT_FULL_DCC			                   (0x70),
    DICT_CHARGE_ME_DCC				               (0x71),
    DICT_REFUND_ME_DCC				               (0x72),
    DICT_SIGNATURE_HERE_DCC		                   (0x73),
    DICT_SIGNATURE_VERIFIED_DCC                    (0x74),
    DICT_PIN_VERIFIED_DCC		                   (0x75),
    DICT_VOICE_AUTHORIZATION_DCC                   (0x76),
    DICT_DECLINE_DCC			                   (0x77),
    DICT_NO_CONNECTION_DCC			               (0x78),
    DICT_VOIDED_DCC					               (0x79),
    DICT_TRANSACTION_TITLE_DCC                     (0x7A),
    /**
     * The DCC entries from 0x7B to 0x81 have no unsuffixed counterpart among the entries above.
     */
    DICT_AMOUNT_IN_MERCHANT_CURRENCY_DCC	       (0x7B),
    DICT_EXCHANGE_RATE_DCC			               (0x7C),
    DICT_FEE_MAKUP_DCC				               (0x7D),
    DICT_DEFAULT_FEE_MAKUP_DCC	                   (0x7E),
    DICT_RATE_EXCHANGE_RATE_BASED_ON_DCC           (0x7F),
    /**
     * 0x80 is the first code above 127, so the constructor's cast stores it as byte -128, and the
     * entries after it become -127 through -117.
     */
    DICT_PROVIDER_DCC				               (0x80),
    DICT_RATE_AT_DATE_DCC			               (0x81),
    DICT_THANK_YOU_FOR_PAYMENT_DCC	               (0x82),
    /**
     * After 0x82 the list alternates an unsuffixed entry with its _DCC twin, such as
     * DICT_GIFT_TOPUP at 0x83 and DICT_GIFT_TOPUP_DCC at 0x84. The exception is the last entry,
     * 0x8B, whose unsuffixed form is 0x2D.
     */
    DICT_GIFT_TOPUP                                (0x83),
    DICT_GIFT_TOPUP_DCC                            (0x84),
    DICT_AMOUNT_OF_TIP                             (0x85),
    DICT_AMOUNT_OF_TIP_DCC                         (0x86),
    DICT_SIGNATURE_ON_FILE                         (0x87),
    DICT_SIGNATURE_ON_FILE_DCC                     (0x88),
    DICT_VERIFIED_BY_DEVICE                        (0x89),
    DICT_VERIFIED_BY_DEVICE_DCC                    (0x8A),
    DICT_SIGNATURE_NOT_REQUIRED_DCC                (0x8B),
;

    /**
     * Holds the code as a signed byte, so getId returns -128 to -117 for codes 0x80 to 0x8B;
     * getId() & 0xFF gives 0x80 back for DICT_PROVIDER_DCC.
     */
    private final byte id;

    /**
     * Narrowing int to byte keeps the low eight bits, so 0x87 becomes -121 and 0x2D stays 45.
     */
    PrintoutDictionaryEntry(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    /**
     * Each call copies values() and compares the widened stored byte with id, so getInstance(0x56)
     * returns DICT_NUMBER after 87 checks. For DICT_PROVIDER_DCC the stored -128 equals id only
     * when the caller passes -128 or a byte variable holding it. getInstance(0x80) returns null,
     * as does any code above 0x8B.
     */
    public static PrintoutDictionaryEntry getInstance(int id)
    {
        for (PrintoutDictionaryEntry entry: PrintoutDictionaryEntry.values()) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
