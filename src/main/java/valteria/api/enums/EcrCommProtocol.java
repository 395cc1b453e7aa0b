/*
 * Tags the two communication protocols with byte codes 0x00 and 0x01. getInstance maps a code back
 * to its protocol and returns null for any other value.
 */
package valteria.api.enums;

public enum EcrCommProtocol {
    PROTOCOL_ESERVICE           (0x00),
    PROTOCOL_MCX                (0x01),
    ;

    private final byte id;

    EcrCommProtocol(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static EcrCommProtocol getInstance(int id)
    {
        for (EcrCommProtocol proto: EcrCommProtocol.values()) {
            if (proto.id == id) {
                return proto;
            }
        }
        return null;
    }
}
