/*
 * Maps EMV cryptogram kinds to byte codes, with a reverse lookup that returns null on a miss.
 */
package valteria.api.enums;

public enum EmvCryptogramType {
    CRYPT_AAC                  (0x00),
    CRYPT_TC                   (0x01),
    CRYPT_ARQC                 (0x02),
    /**
     * Stored as byte -1, so getInstance(-1) finds this entry but getInstance(0xFF) returns null.
     */
    CRYPT_UNKNOWN              (0xFF),
    ;

    private final byte id;

    EmvCryptogramType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static EmvCryptogramType getInstance(int id)
    {
        for (EmvCryptogramType type: EmvCryptogramType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
