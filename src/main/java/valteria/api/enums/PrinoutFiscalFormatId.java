/*
 * Numbers the fiscal printout format items with byte codes that run from 0x00 to 0x2A without
 * gaps. getInstance maps a code back by scanning values() from the start, so its cost grows with
 * an entry's position, and any code past 0x2A gives null.
 */
package valteria.api.enums;

public enum PrinoutFiscalFormatId {
    FFI_SLIP_NUMBER			     (0x00),
    FFI_TRANSACTION_NUMBER		 (0x01),
    FFI_TID_MID			         (0x02),
    FFI_CARD_DATA	             (0x03),
    FFI_CARD_LABEL	             (0x04),
    FFI_AMOUNT_SALE			     (0x05),
    FFI_AMOUNT_REFUND			 (0x06),
    FFI_AMOUNT_PREAUTH			 (0x07),
    FFI_AMOUNT_CASHBACK     	 (0x08),
    FFI_AMOUNT_TOTAL			 (0x09),
    FFI_AUTH_CODE			     (0x0A),
    FFI_AOSA			         (0x0B),
    FFI_CHARGE_MY_ACCOUNT		 (0x0C),
    FFI_REFUND_MY_ACCOUNT		 (0x0D),
    FFI_TRANSACTION_VOIDED		 (0x0E),
    FFI_PIN_OK		             (0x0F),
    FFI_SIG_LINE			     (0x10),
    FFI_SIG_HERE		         (0x11),
    FFI_MERCHANT_COPY			 (0x12),
    FFI_CUSTOMER_COPY			 (0x13),
	FFI_AID			             (0x14),
	FFI_TC			             (0x15),
	FFI_AAC			             (0x16),
	FFI_ARQC			         (0x17),
    FFI_TRANSACION_DECLINED      (0x18),
	FFI_HOST_MESSAGE          	 (0x19),
	/**
	 * Entries with a _DCC suffix have codes of their own, apart from the unsuffixed names. For
	 * example, FFI_AMOUNT_SALE is 0x05 and FFI_AMOUNT_SALE_DCC is 0x1D, so looking up one never
	 * yields the other.
	 */
	FFI_TRANSACTION_NUMBER_DCC   (0x1A),
	FFI_CARD_DATA_DCC	         (0x1B),
	FFI_CARD_LABEL_DCC	         (0x1C),
	FFI_AMOUNT_SALE_DCC			 (0x1D),
	FFI_AMOUNT_REFUND_DCC		 (0x1E),
	FFI_AMOUNT_PREAUTH_DCC		 (0x1F),
	FFI_AMOUNT_CASHBACK_DCC  	 (0x20),
	FFI_AMOUNT_TOTAL_DCC		 (0x21),
	FFI_AUTH_CODE_DCC		     (0x22),
	FFI_AOSA_DCC			     (0x23),
	FFI_PIN_OK_DCC			     (0x24),
	FFI_SIG_HERE_DCC			 (0x25),
	FFI_HOST_MESSAGE_DCC      	 (0x26),
	FFI_PROVIDER_DCC			 (0x27),
	FFI_CUSTOM			         (0x28),
	FFI_AMOUNT_OF_TIP            (0x29),
	FFI_AMOUNT_OF_TIP_DCC        (0x2A),

;

    private final byte id;

    PrinoutFiscalFormatId(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    /**
     * Every code stays below 0x80, so the byte cast keeps it positive and an unsigned code passed
     * as int matches directly.
     */
    public static PrinoutFiscalFormatId getInstance(int id)
    {
        for (PrinoutFiscalFormatId formatId: PrinoutFiscalFormatId.values()) {
            if (formatId.id == id) {
                return formatId;
            }
        }
        return null;
    }
}
