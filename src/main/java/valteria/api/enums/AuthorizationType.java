/*
 * Pairs each authorization type with a byte code. getInstance is the reverse lookup, a linear scan
 * that returns null for any code outside 0x00 to 0x03, such as getInstance(4).
 */
package valteria.api.enums;

public enum AuthorizationType {
    AUTH_UNKNOWN                  (0x00),
    AUTH_ONLINE                   (0x01),
    AUTH_OFFLINE                  (0x02),
    AUTH_REFERRAL                 (0x03),
    ;

    private final byte id;

    AuthorizationType(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static AuthorizationType getInstance(int id)
    {
        for (AuthorizationType type: AuthorizationType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
