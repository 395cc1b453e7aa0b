/*
 * Codes printout line sizes as bytes 0x00 to 0x02, with SIZE_SMALL at 0x01 and SIZE_BIG at 0x02,
 * so the codes do not follow size order; getInstance returns null for any other code.
 */
package valteria.api.enums;

public enum PrintoutLineSize {
    SIZE_NORMAL				(0x00),
    SIZE_SMALL				(0x01),
    SIZE_BIG                (0x02),
;

    private final byte id;

    PrintoutLineSize(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutLineSize getInstance(int id)
    {
        for (PrintoutLineSize size: PrintoutLineSize.values()) {
            if (size.id == id) {
                return size;
            }
        }
        return null;
    }
}
