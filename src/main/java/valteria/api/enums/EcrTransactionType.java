/*
 * Assigns each transaction kind a byte code from 0x00 to 0x0D in declaration order, and
 * getInstance maps codes back through a linear scan.
 */
package valteria.api.enums;

public enum EcrTransactionType {
    TRANS_SALE                         (0x00),
    TRANS_CASHBACK                     (0x01),
    TRANS_PREAUTH                      (0x02),
    TRANS_COMPLETION                   (0x03),
    TRANS_REFUND                       (0x04),
    TRANS_REVERSAL                     (0x05),
    TRANS_GIFT_ACTIVATION              (0x06),
    TRANS_GIFT_BALANCE                 (0x07),
    TRANS_RECONCILE                    (0x08),
    TRANS_TEST_CONNECTION              (0x09),
    TRANS_TMS                          (0x0A),
    TRANS_GIFT_TOPUP                   (0x0B),
    TRANS_EV_SALE                      (0x0C),
    /**
     * TRANS_UNKNOWN is an ordinary code, 0x0D, not a catch-all: getInstance returns it only for 13
     * and returns null for 14 or any other unlisted value.
     */
    TRANS_UNKNOWN                      (0x0D),
;

    private final byte id;

    /**
     * Because the ids match declaration order, ordinal() equals getId() for every entry here.
     */
    EcrTransactionType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static EcrTransactionType getInstance(int id)
    {
        for (EcrTransactionType type: EcrTransactionType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
