/*
 * Maps each authorization method to a one-byte code and back again. getInstance scans values() for
 * a matching id and returns null when there is no match, so an unlisted code never falls back to
 * AUTH_METHOD_UNKNOWN.
 */
package valteria.api.enums;

public enum AuthorizationMethod {
    AUTH_METHOD_UNKNOWN                 (0x00),
    AUTH_METHOD_PIN                     (0x01),
    AUTH_METHOD_SIGN                    (0x02),
    AUTH_METHOD_PIN_SIGN                (0x03),
    AUTH_METHOD_NO_CVM                  (0x04),
    AUTH_METHOD_NO_CVM_SIGNATURE_ON_FILE(0x05),
    AUTH_METHOD_CDCVM                   (0x06),
    ;

    private final byte id;

    /**
     * Every id here is at most 0x06, so the narrowing cast keeps each value unchanged.
     */
    AuthorizationMethod(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static AuthorizationMethod getInstance(int id)
    {
        for (AuthorizationMethod type: AuthorizationMethod.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
