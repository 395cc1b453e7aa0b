package valteria.api.tlv;

/**
 * One TLV tag: its id, as TlvTag holds it, and its value bytes.
 */
public class Tag {

	private final int type_;
	private final byte[] data_;

	public Tag(int type, byte[] data) {
		type_ = type;
		data_ = data;
	}

	public int getType() {
		return type_;
	}

	public byte[] getData() {
		return data_;
	}
}
