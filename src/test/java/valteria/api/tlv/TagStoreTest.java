/*
 * Exercises TagStore: adding, replacing, finding and removing tags, serializing the whole store
 * with readBuffer, and loading or appending raw buffers. The error test checks the result code
 * each failing case returns, and that a rejected buffer leaves the store unchanged.
 */
package valteria.api.tlv;

import org.junit.Test;
import valteria.api.EcrPaymentTerminal;
import valteria.api.enums.TlvTag;

import static org.junit.Assert.*;
import static valteria.api.tlv.TlvResult.*;

/**
 * TLV tag store.
 */
public class TagStoreTest {

	static {
		// loads libecrjava, as a caller's EcrPaymentTerminal does
		new EcrPaymentTerminal();
	}

	/**
	 * Ints are cut to bytes so that values such as 0xA0 can be written as unsigned.
	 */
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte)values[i];
		return b;
	}

	@Test
	public void storesTags() {
		TagStore store = new TagStore();
		assertEquals(TLV_RESULT_OK, store.addTag(new Tag(TlvTag.TAG_APP_LABEL.getId(), "VISA".getBytes())));
		assertEquals(TLV_RESULT_OK, store.addTag(new Tag(TlvTag.TAG_AID.getId(), bytes(0xA0, 0, 0, 0, 3))));
		assertEquals(TLV_RESULT_OK, store.addTag(new Tag(TlvTag.TAG_TRANSACTION_ID.getId(), new byte[200])));
		assertEquals("VISA", new String(store.readTag(TlvTag.TAG_APP_LABEL).getData()));
		assertEquals(TLV_RESULT_OK, store.replaceTag(new Tag(TlvTag.TAG_APP_LABEL.getId(), "MC".getBytes())));
		assertEquals(TLV_RESULT_OK, store.findTag(TlvTag.TAG_AID));
		// Removing the 200-byte transaction ID leaves only the label, now "MC", and the five-byte
		// AID in the buffer. Each is written as tag, length and value, in the order added.
		assertEquals(TLV_RESULT_OK, store.removeTag(TlvTag.TAG_TRANSACTION_ID));
		assertNull(store.readTag(TlvTag.TAG_TRANSACTION_ID).getData());
		byte[] buffer = store.readBuffer();
		assertArrayEquals(bytes(0x50, 2, 'M', 'C', 0x9F, 0x06, 5, 0xA0, 0, 0, 0, 3), buffer);

		assertEquals(TLV_RESULT_OK, store.clearStore());
		assertEquals(0, store.readBuffer().length);
		assertEquals(TLV_RESULT_OK, store.setBuffer(buffer));
		assertEquals(TLV_RESULT_OK, store.addBuffer(bytes(0x9C, 1, 4)));
		assertEquals(4, store.readTag(TlvTag.TAG_TRANSACTION_TYPE).getData()[0]);
		// The appended header gives the transaction ID a 256-byte value, which the next check
		// reads back.
		assertEquals(TLV_RESULT_OK, store.setBuffer(concat(buffer, bytes(0x9F, 0xD2, 0x01, 0x82, 0x01, 0x00), new byte[256])));
		assertEquals(256, store.readTag(TlvTag.TAG_TRANSACTION_ID).getData().length);
		assertEquals("MC", new String(store.readTag(TlvTag.TAG_APP_LABEL).getData()));
	}

	static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] part: parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	@Test
	public void finalizingAnotherStoreKeepsTags() {
		new TagStore();
		TagStore store = new TagStore();
		assertEquals(TLV_RESULT_OK, store.addTag(new Tag(TlvTag.TAG_APP_LABEL.getId(), "VISA".getBytes())));
		// A discarded store is collected and finalized while another store holds a tag, and that
		// tag must still be found afterwards.
		System.gc();
		System.runFinalization();
		assertEquals(TLV_RESULT_OK, store.findTag(TlvTag.TAG_APP_LABEL));
	}

	@Test
	public void errorResults() {
		TagStore store = new TagStore();
		Tag label = new Tag(TlvTag.TAG_APP_LABEL.getId(), "VISA".getBytes());
		assertEquals(TLV_RESULT_INVALID, store.addTag(new Tag(0, "X".getBytes())));
		assertEquals(TLV_RESULT_MISSING, store.replaceTag(label));
		assertEquals(TLV_RESULT_MISSING, store.removeTag(TlvTag.TAG_APP_LABEL));
		assertEquals(TLV_RESULT_MISSING, store.findTag(TlvTag.TAG_APP_LABEL));
		assertEquals(TLV_RESULT_OK, store.addTag(label));
		// addTag refuses a duplicate, and forceAddTag stores it anyway, giving two copies in the
		// buffer.
		assertEquals(TLV_RESULT_ALREADY_PRESENT, store.addTag(label));
		assertEquals(TLV_RESULT_OK, store.forceAddTag(label));
		assertArrayEquals(bytes(0x50, 4, 'V', 'I', 'S', 'A', 0x50, 4, 'V', 'I', 'S', 'A'), store.readBuffer());

		byte[] before = store.readBuffer();
		assertEquals(TLV_RESULT_CORRUPTED, store.setBuffer(bytes(0x50, 5, 'V')));
		// The second tag in this buffer is already present, so none of the buffer is added, not
		// even the first tag. forceAddBuffer then adds both, and 12 bytes plus 6 gives 18.
		assertEquals(TLV_RESULT_ALREADY_PRESENT, store.addBuffer(bytes(0x9C, 1, 0, 0x50, 1, 'X')));
		assertArrayEquals(before, store.readBuffer());
		assertEquals(TLV_RESULT_OK, store.forceAddBuffer(bytes(0x9C, 1, 0, 0x50, 1, 'X')));
		assertEquals(18, store.readBuffer().length);

		assertEquals(TLV_RESULT_OK, store.forceAddTag(new Tag(TlvTag.TAG_TRANSACTION_ID.getId(), new byte[4000])));
		// With 4000 bytes already held, 100 more overflow, and so does loading a 5000-byte buffer.
		assertEquals(TLV_RESULT_BUFFER_OVERFLOW, store.forceAddTag(new Tag(TlvTag.TAG_AID.getId(), new byte[100])));
		assertEquals(TLV_RESULT_BUFFER_OVERFLOW, store.setBuffer(new byte[5000]));
	}
}
