/*
 * Exposes a native TLV store through Tag and TlvTag objects and converts each native integer
 * status into a TlvResult. Tag calls pass the tag's type, its data and that data's length. Buffer
 * calls pass the raw array and its length. Reads either return the native bytes as they are or
 * wrap them in a Tag carrying the requested id.
 */
package valteria.api.tlv;

import valteria.api.enums.TlvTag;
import valteria.terminal.NativeTlvStorage;

public class TagStore {
	
	/**
	 * Static: each constructor replaces the store for all instances, and only finalizing the last
	 * instance cleans it.
	 */
	private static NativeTlvStorage storage_;
	/**
	 * Counts instances not yet finalized. It is guarded by the class lock, so the constructor's
	 * increment and the storage swap cannot interleave with finalize's decrement.
	 */
	private static int instances_;
	
	public TagStore() {
		synchronized (TagStore.class) {
			instances_++;
			storage_ = new NativeTlvStorage();
			storage_.tlvInit();
		}
	}

	@Override
	public void finalize() {
		synchronized (TagStore.class) {
			if (--instances_ == 0) {
				storage_.tlvClean();
			}
		}
	}

	public TlvResult addTag(Tag tag) {
		// A native status code outside 0 to 5 yields null, not a TlvResult. A null tag or null
		// data throws before the native call.
		return TlvResult.getInstance(storage_.addTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	public TlvResult forceAddTag(Tag tag) {
		return TlvResult.getInstance(storage_.forceAddTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	public TlvResult replaceTag(Tag tag) {
		return TlvResult.getInstance(storage_.replaceTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	final public Tag readTag(TlvTag tag) {
		// The returned Tag pairs the requested id with whatever bytes the native store gives back
		// for it.
		return new Tag(
				tag.getId(),
				storage_.readTag(tag.getId())
		);
	}

	public TlvResult removeTag(TlvTag tag) {
		return TlvResult.getInstance(storage_.removeTag(tag.getId()));
	}

	public TlvResult findTag(TlvTag tag) {
		return TlvResult.getInstance(storage_.findTag(tag.getId()));
	}

	public TlvResult setBuffer(byte[] data) {
		// The length passed is always the full array length, so no sub-range of a buffer can be
		// stored.
		return TlvResult.getInstance(storage_.setBuffer(data, data.length));
	}

	public TlvResult addBuffer(byte[] data) {
		return TlvResult.getInstance(storage_.addBuffer(data, data.length));
	}

	public TlvResult forceAddBuffer(byte[] data) {
		return TlvResult.getInstance(storage_.forceAddBuffer(data, data.length));
	}

	final public byte[] readBuffer() {
		return storage_.readBuffer();
	}

	public TlvResult clearStore() {
		return TlvResult.getInstance(storage_.clearStore());
	}

}
