/*
 * Lists the result codes of ECR operations as bytes 0x00 to 0x09, with ECR_OK as 0x00. getInstance
 * scans values() and returns null for codes outside that range, so callers must handle null before
 * they switch on the result.
 */
package valteria.api.enums;

public enum EcrStatus {
    ECR_OK                    (0x00),
    ECR_FAIL                  (0x01),
    ECR_CANCEL                (0x02),
    ECR_TIMEOUT               (0x03),
    ECR_ARGUMENT_INVALID      (0x04),
    ECR_DATA_MISSING          (0x05),
    ECR_UNINITIALIZED         (0x06),
    ECR_UNSUPPORTED           (0x07),
    ECR_LOGGING_FAIL          (0x08),
    ECR_NO_TERMINAL_DATA      (0x09),
;

    private final byte id;

    EcrStatus(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static EcrStatus getInstance(int id)
    {
        for (EcrStatus ecrStatus: EcrStatus.values()) {
            if (ecrStatus.id == id) {
                return ecrStatus;
            }
        }
        return null;
    }
}
