/*
 * Codes the serial framing settings as byte indexes 0x00 to 0x03. getInstance walks values() to
 * map an index back and returns null for anything else, such as 4.
 */
package valteria.api.enums;

public enum CommSerialDataMode {
    SERIAL_COM_8N1         (0x00),
    SERIAL_COM_7E1         (0x01),
    SERIAL_COM_7O1         (0x02),
    SERIAL_COM_7N1         (0x03),
  ;

    private final byte id;

    CommSerialDataMode(int id) { this.id = (byte)id; }
    public byte getId() { return id; }

    public static CommSerialDataMode getInstance(int id)
    {
        for (CommSerialDataMode mode: CommSerialDataMode.values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
