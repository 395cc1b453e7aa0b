/*
 * Selects a normal or bold printout font by byte code 0x00 or 0x01, and getInstance returns the
 * matching entry or null.
 */
package valteria.api.enums;

public enum PrintoutFontType {
    FONT_NORMAL             (0x00),
    FONT_BOLD               (0x01),
;

    private final byte id;

    PrintoutFontType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutFontType getInstance(int id)
    {
        for (PrintoutFontType type: PrintoutFontType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
