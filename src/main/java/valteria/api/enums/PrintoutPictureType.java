/*
 * Codes the printout pictures as bytes, from PIC_NONE at 0x00 to PIC_LINE at 0x07. getInstance
 * maps a code back by linear search and returns null, not PIC_NONE, for codes above 0x07.
 */
package valteria.api.enums;

public enum PrintoutPictureType {
    PIC_NONE                (0x00),
    PIC_LOGO_SMALL		    (0x01),
    PIC_LOGO_NORMAL		    (0x02),
    PIC_LOGO_BIG		    (0x03),
    PIC_MASTERCARD_CTLS	    (0x04),
    PIC_MAESTRO_CTLS	    (0x05),
    PIC_VISA_CTLS		    (0x06),
    PIC_LINE			    (0x07),
;

    private final byte id;

    PrintoutPictureType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutPictureType getInstance(int id)
    {
        for (PrintoutPictureType type: PrintoutPictureType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
