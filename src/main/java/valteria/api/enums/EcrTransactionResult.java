/*
 * Maps transaction results to byte codes, and getInstance returns the entry whose id matches, or
 * null.
 */
package valteria.api.enums;

public enum EcrTransactionResult {
    RESULT_TRANS_ACCEPTED                    (0x00),
    RESULT_TRANS_REFUSED                     (0x01),
    RESULT_NO_CONNECTION                     (0x02),
    /**
     * Codes 0x03 to 0x06 are not assigned, so getInstance(3) returns null.
     */
    RESULT_TRANS_INTERRUPTED_BY_USER         (0x07),
  ;

    private final byte id;

    EcrTransactionResult(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static EcrTransactionResult getInstance(int id)
    {
        for (EcrTransactionResult result: EcrTransactionResult.values()) {
            if (result.id == id) {
                return result;
            }
        }
        return null;
    }
}
