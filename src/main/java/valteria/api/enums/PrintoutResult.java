/*
 * Lists printout operation results as byte codes 0x00 to 0x05, with PRINTOUT_OK as zero.
 * getInstance returns null for any other code, so a null result needs handling before comparing or
 * switching on it.
 */
package valteria.api.enums;

public enum PrintoutResult
{
    PRINTOUT_OK						      (0x00),
    PRINTOUT_CTX_NOT_INITIALIZED	      (0x01),
    PRINTOUT_INSUFFICIENT_MEMORY          (0x02),
    PRINTOUT_INVALID_ARGUMENT		      (0x03),
    PRINTOUT_INVALID_DATA			      (0x04),
    PRINTOUT_NO_MORE_LINES			      (0x05)
;

    private final byte id;

    PrintoutResult(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static PrintoutResult getInstance(int id)
    {
        for (PrintoutResult result: PrintoutResult.values()) {
            if (result.id == id) {
                return result;
            }
        }
        return null;
    }
}
