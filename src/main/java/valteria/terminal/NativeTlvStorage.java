/*
 * Declares the native TLV store entry points. TagStore calls tlvInit on construction and tlvClean
 * when its last instance is finalized. The int returns are status codes that TagStore maps to
 * TlvResult.
 */
package valteria.terminal;

public class NativeTlvStorage {

	public native void tlvInit();
	public native void tlvClean();
	public native int addTag(int type, byte[]data, int length);
	public native int forceAddTag(int type, byte[]data, int length);
	public native int replaceTag(int type, byte[]data, int length);
	final public native byte[] readTag(int tag);
	public native int removeTag(int tag);
	public native int findTag(int tag);
	public native int setBuffer(byte[]data, int length);
	public native int addBuffer(byte[]data, int length);
	public native int forceAddBuffer(byte[]data, int length);
	final public native byte[] readBuffer();
	public native int clearStore();
}
