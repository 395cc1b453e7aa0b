/*
 * Maps native TLV status codes 0 to 5 onto named results.
 */
package valteria.api.tlv;

public enum TlvResult {

	TLV_RESULT_OK(0),
	TLV_RESULT_INVALID(1),
	TLV_RESULT_MISSING(2),
	TLV_RESULT_ALREADY_PRESENT(3),
	TLV_RESULT_CORRUPTED(4),
	TLV_RESULT_BUFFER_OVERFLOW(5);

	private final byte id;
	
	private TlvResult(int id) {
		this.id = (byte)id;
	}

	public byte getId() {
		return id;
	}
	
	/**
	 * Searches linearly through the six constants. Any unmatched code, such as 6 or -1, returns
	 * null.
	 */
	public static TlvResult getInstance(int id) {
		for(TlvResult result: TlvResult.values()) {
			if(result.id==id)
				return result;
		}
		return null;
	}
}
