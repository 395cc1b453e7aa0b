/*
 * Enumerates terminal states as byte codes, with a linear reverse lookup through getInstance.
 */
package valteria.api.enums;

public enum EcrTerminalStatus
{
    STATUS_READY_FOR_NEW_TRAN            (0x00),
    STATUS_WAITING_FOR_CARD              (0x01),
    STATUS_WAITING_FOR_PIN               (0x02),
    STATUS_WAITING_FOR_EMV_CHOICE        (0x03),
    STATUS_WAITING_FOR_HOST              (0x04),
    STATUS_WAITING_FOR_SINGATURE         (0x05),
    STATUS_WAITING_FOR_TRAN_END          (0x06),
    STATUS_WAITING_FOR_CARD_REMOVAL      (0x07),
    STATUS_BUSY                          (0x08),
    STATUS_IN_PROGRESS                   (0x09),
    STATUS_WAITING_FOR_COPY              (0x0A),
    STATUS_WAITING_FOR_AUTH_CODE         (0x0B),
    STATUS_WAITING_FOR_USER_ACTION       (0x0C),
    STATUS_BATCH_COMPLETED               (0x0D),
    STATUS_SELECTING_CURRENCY            (0x0E),
    STATUS_WAITING_FOR_CASHBACK          (0x0F),
    STATUS_TRAN_ACCEPTED                 (0x10),
    STATUS_WAITING_FOR_AMOUNT            (0x11),
    STATUS_WAITING_FOR_SELECTION         (0x12),
    STATUS_APP_ERROR                     (0x13),
    STATUS_RECON_NEEDED                  (0x14),
    STATUS_UNKNOWN                       (0xFF)
;

    /**
     * Codes 0x00 to 0x14 are stored unchanged, while the 0xFF of STATUS_UNKNOWN narrows to -1.
     */
    private final byte id;

    EcrTerminalStatus(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    /**
     * Each call copies values() and compares the widened ids. So getInstance(0x14) returns
     * STATUS_RECON_NEEDED and getInstance(-1) returns STATUS_UNKNOWN, but getInstance(0xFF) or
     * getInstance(0x15) returns null rather than STATUS_UNKNOWN.
     */
    public static EcrTerminalStatus getInstance(int id)
    {
        for (EcrTerminalStatus status: EcrTerminalStatus.values()) {
            if (status.id == id) {
                return status;
            }
        }
        return null;
    }
}
