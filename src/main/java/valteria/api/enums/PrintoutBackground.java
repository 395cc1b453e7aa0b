/*
 * Selects a printout background, none or negative, by byte code 0x00 or 0x01, and getInstance
 * returns null for any other code.
 */
package valteria.api.enums;

public enum PrintoutBackground {
    BG_NONE           (0x00),
    BG_NEGATIVE       (0x01),
;

    private final byte id;

    PrintoutBackground(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutBackground getInstance(int id)
    {
        for (PrintoutBackground type: PrintoutBackground.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
