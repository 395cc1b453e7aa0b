/*
 * Codes the printout line kinds LINE_TEXT, LINE_PIC_OR_TEXT and LINE_PIC as bytes 0x00 to 0x02,
 * and getInstance maps a code back, or returns null for an unknown code.
 */
package valteria.api.enums;

public enum PrintoutLineType {
    LINE_TEXT               (0x00),
    LINE_PIC_OR_TEXT        (0x01),
    LINE_PIC                (0x02),
;

    private final byte id;

    PrintoutLineType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutLineType getInstance(int id)
    {
        for (PrintoutLineType type: PrintoutLineType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
