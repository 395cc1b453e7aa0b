/*
 * Gives each card reader kind a byte code, and getInstance scans values() for the reverse mapping,
 * returning null when nothing matches.
 */
package valteria.api.enums;

public enum CardReaderType {
    READER_CTLS        (0x00),
    READER_MANUAL      (0x01),
    READER_MAGSTRIPE   (0x02),
    READER_ICC         (0x03),
    READER_UNKNOWN     (0xFF),
    ;

    private final byte id;

    CardReaderType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    /**
     * READER_UNKNOWN is stored as byte -1 and widened to int -1 in the comparison, so
     * getInstance(-1) finds it while getInstance(0xFF) returns null.
     */
    public static CardReaderType getInstance(int id)
    {
        for (CardReaderType type: CardReaderType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
