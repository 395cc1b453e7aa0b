/*
 * Codes the modes for handling terminal requests as bytes 0x00 to 0x02, and getInstance maps a
 * byte back to its mode, or to null for any other value.
 */
package valteria.api.enums;

public enum EcrHandlingTerminalRequestsMode {
    REQUESTS_HANDLE_ALL                    (0x00),
    REQUESTS_HANDLE_NONE                   (0x01),
    REQUESTS_HANDLE_CHOSEN_BY_TERMINAL     (0x02),


    ;

    private final byte id_;

    EcrHandlingTerminalRequestsMode(int id) { id_ = (byte)id; }
    /**
     * Returns the byte widened to int, while getInstance takes a byte, so an int code needs a cast
     * before lookup.
     */
    public int getId() { return id_; }

    public static EcrHandlingTerminalRequestsMode getInstance(byte id)
    {
        for (EcrHandlingTerminalRequestsMode mode: EcrHandlingTerminalRequestsMode.values()) {
            if (mode.id_ == id) {
                return mode;
            }
        }
        return null;
    }
}
