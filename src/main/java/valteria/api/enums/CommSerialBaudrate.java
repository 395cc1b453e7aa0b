/*
 * Encodes the serial baud rate choices as one-byte indexes from 0x00 to 0x05, not as the rates
 * themselves, and getInstance maps an index back by linear search.
 */
package valteria.api.enums;

public enum CommSerialBaudrate {
    SERIAL_COM_BR_9600    (0x00),
    SERIAL_COM_BR_19200   (0x01),
    SERIAL_COM_BR_38400   (0x02),
    SERIAL_COM_BR_56000   (0x03),
    SERIAL_COM_BR_57600   (0x04),
    SERIAL_COM_BR_115200  (0x05),
  ;

    private final byte id;

    CommSerialBaudrate(int baudrate_id) { this.id = (byte)baudrate_id; }
    public byte getId() { return id; }

    /**
     * getInstance(5) returns SERIAL_COM_BR_115200, while getInstance(115200) or any index above 5
     * returns null.
     */
    public static CommSerialBaudrate getInstance(int id)
    {
        for (CommSerialBaudrate baud: CommSerialBaudrate.values()) {
            if (baud.id == id) {
                return baud;
            }
        }
        return null;
    }
}
