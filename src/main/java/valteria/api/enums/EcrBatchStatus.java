/*
 * Maps batch outcomes to byte codes, with a linear-scan reverse lookup that returns null when no
 * entry matches.
 */
package valteria.api.enums;

public enum EcrBatchStatus {
    BATCH_SUCCESS                    (0x00),
    BATCH_SUCCESS_INCOMPLETED_PREAUTH(0x01),
    BATCH_SUCCESS_CONNECT_TO_TMS     (0x02),
    BATCH_ERROR                      (0x03),
    BATCH_UNKNOWN                    (0xFF),
    ;

    private final byte id;

    EcrBatchStatus(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    /**
     * BATCH_UNKNOWN holds byte -1, so only an argument of -1 reaches it; getInstance(0xFF)
     * compares -1 with 255 and returns null.
     */
    public static EcrBatchStatus getInstance(int id)
    {
        for (EcrBatchStatus status: EcrBatchStatus.values()) {
            if (status.id == id) {
                return status;
            }
        }
        return null;
    }
}
