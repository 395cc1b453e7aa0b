/*
 * Exercises transaction kinds other than a plain card sale, and the raw command channel. Each test
 * registers TestCallbacks, sets the inputs that kind needs, starts it and reads the results,
 * mostly from TLV tags through TransactionTest.tag. The fleet-card test uses TagStore to build
 * nested TLV buffers: seven-field item records, wrapped as items and then as a list. It later
 * unwraps the product list from the terminal's answer the same way.
 */
package valteria.api;

import org.junit.Test;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;
import valteria.api.tlv.TagStore;

import static org.junit.Assert.*;
import static valteria.api.TransactionTest.tag;
import static valteria.api.enums.EcrStatus.*;
import static valteria.api.enums.EcrTransactionResult.*;
import static valteria.api.enums.EcrTransactionType.*;
import static valteria.api.enums.TlvTag.*;

/**
 * BLIK, e-voucher, fleet card, raw command.
 */
public class SpecialTransactionTest {

	@Test
	public void blikPayment() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		// A five-digit code is rejected and six digits are accepted. With the code set, the sale
		// never asks for a card or PIN and shows a prompt instead.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTransactionBlikCode("12345"));
		assertEquals(ECR_OK, terminal.setTransactionBlikCode("123456"));
		terminal.setTransactionType(TRANS_SALE);
		terminal.setTransactionAmount("2599");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertFalse(callbacks.called("waitForCard"));
		assertFalse(callbacks.called("waitForPin"));
		assertTrue(callbacks.called("showPromptScreen"));
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertEquals("123456", tag(terminal, TAG_BLIK_ENTERED_CODE));
		// The reference code comes back as exactly ten digits.
		assertTrue(tag(terminal, TAG_BLIK_REFERENCE_CODE).matches("\\d{10}"));
	}

	@Test
	public void evoucher() {
		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		// An EAN with a letter in it is rejected, and a 13-digit numeric one is accepted.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setEvoucherEan("590123412345A"));
		assertEquals(ECR_OK, terminal.setEvoucherOperationType(0));
		assertEquals(ECR_OK, terminal.setEvoucherEan("5901234123457"));
		terminal.setTransactionAmount("5000");
		// Operation type 0 with an EAN starts a coupon sale without asking for a selection.
		assertEquals(ECR_OK, terminal.startEvoucherTransaction());
		assertFalse(callbacks.called("askForSelection"));
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertEquals(TRANS_EV_SALE, terminal.readTransactionType());
		assertEquals(0, terminal.readTag(TAG_EV_OPERATION_TYPE).getData()[0]);
		assertEquals("COUPON SALE", tag(terminal, TAG_EV_TRANSACTION_TYPE));
		assertTrue(tag(terminal, TAG_EV_STAN).matches("\\d{6}"));
		assertEquals("5000", tag(terminal, TAG_EV_COUPON_VALUE));
		int serial = Integer.parseInt(tag(terminal, TAG_EV_COUPON_SERIAL_NUMBER));
		String code = tag(terminal, TAG_EV_COUPON_CODE);
		assertTrue(code.matches("\\d{12}"));

		// For the second coupon run, the queued user-data answer contains a letter, and the
		// transaction ends refused.
		callbacks.userData.add("5901234A");
		callbacks.amount = "5000";
		assertEquals(ECR_OK, terminal.startEvoucherTransaction());
		assertEquals("yyyyyyyn", callbacks.allowed);
		assertEquals(RESULT_TRANS_REFUSED, terminal.readTransactionResult());

		terminal.setEvoucherEan("5901234123457");
		terminal.setTransactionAmount("5000");
		assertEquals(ECR_OK, terminal.startEvoucherTransaction());
		// Each accepted coupon sale takes the next serial number and a new 12-digit code.
		assertEquals(serial + 1, Integer.parseInt(tag(terminal, TAG_EV_COUPON_SERIAL_NUMBER)));
		assertNotEquals(code, tag(terminal, TAG_EV_COUPON_CODE));
	}

	/**
	 * Builds one sale-item record of seven tags with consecutive ids from 0xDF01 and returns its
	 * encoded buffer. clearStore runs first so the buffer holds only this record.
	 */
	static byte[] item(TagStore store, String id, String product) {
		store.clearStore();
		String[] values = {id, product, "10000", "L", "599", "1669", "A"};
		for (int i = 0; i < values.length; i++)
			store.addTag(new Tag(0xDF01 + i, values[i].getBytes()));
		return store.readBuffer();
	}

	@Test
	public void fleetCard() {
		TagStore store = new TagStore();
		byte[] known = item(store, "1", "01"), unknown = item(store, "2", "99");
		store.clearStore();
		// Both items share one tag id and go into a single buffer, and they are added with
		// forceAddTag.
		store.forceAddTag(new Tag(TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM.getId(), known));
		store.forceAddTag(new Tag(TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM.getId(), unknown));
		byte[] items = store.readBuffer();
		store.clearStore();
		store.addTag(new Tag(TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM_LIST.getId(), items));

		TestCallbacks callbacks = new TestCallbacks();
		EcrPaymentTerminal terminal = callbacks.register();
		// The bare item list is rejected; only the buffer with the list-tag wrapper is accepted.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.addFleetCardData(items));
		assertEquals(ECR_OK, terminal.addFleetCardData(store.readBuffer()));
		terminal.setTransactionAmount("10000");
		// Queued answers for the two user-data prompts: vehicle number first, then mileage, as the
		// reads below confirm.
		callbacks.userData.add("WA12345");
		callbacks.userData.add("123456");
		assertEquals(ECR_OK, terminal.startTransaction());
		assertEquals(RESULT_TRANS_ACCEPTED, terminal.readTransactionResult());
		assertTrue(callbacks.called("getUserData VEHICLE NUMBER"));
		assertTrue(terminal.readIfIsFleetCardIndicator());
		assertFalse(terminal.readIfIsFleetCardSignature());
		assertEquals("WA12345", new String(terminal.readFleetCardData(TAG_FLEET_CARD_TAG_VEHICLE_NR).getData()));
		assertEquals("123456", new String(terminal.readFleetCardData(TAG_FLEET_CARD_TAG_MILEAGE).getData()));
		assertEquals("PB95", new String(terminal.readFleetCardData(TAG_FLEET_CARD_TAG_PRODUCT_NAMES).getData()));
		// Product number 01, the known item, resolves to a name, while 99 has none.
		assertEquals("PB95", terminal.readFleetCardProductName("01"));
		assertNull(terminal.readFleetCardProductName("99"));

		// The product list is unwrapped in two steps, first the outer list tag and then its
		// content. Only the known item is in it, so removing that item leaves an empty buffer.
		store.setBuffer(terminal.readFleetCardProductData(TAG_CONSTRUCTED_OUT_FLEET_CARD_PRODUCT_LIST.getId()));
		Tag products = store.readTag(TAG_CONSTRUCTED_OUT_FLEET_CARD_PRODUCT_LIST);
		store.setBuffer(products.getData());
		assertArrayEquals(known, store.readTag(TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM).getData());
		store.removeTag(TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM);
		assertEquals(0, store.readBuffer().length);
	}

	@Test
	public void rawCommand() {
		EcrPaymentTerminal terminal = new TestCallbacks().register();
		TagStore store = new TagStore();
		store.clearStore();
		store.addTag(new Tag(TAG_TID.getId(), new byte[0]));
		store.addTag(new Tag(TAG_TERMINAL_ADDRESS_3.getId(), new byte[0]));
		store.addTag(new Tag(TAG_RESET_REPORT.getId(), new byte[0]));
		// This two-byte request gets null instead of a reply.
		assertNull(terminal.cmdExchange(new byte[] {(byte)0x9F, 0x1C}));
		// The three tags go out with empty values. The reply fills in the identifier and the
		// address line, which is decoded as CP1250, while the reset-report tag comes back with no
		// data.
		assertEquals(valteria.api.tlv.TlvResult.TLV_RESULT_OK, store.setBuffer(terminal.cmdExchange(store.readBuffer())));
		assertEquals("10012345", new String(store.readTag(TAG_TID).getData()));
		assertEquals("90-001 Łódź", new String(store.readTag(TAG_TERMINAL_ADDRESS_3).getData(), TransactionTest.CP1250));
		assertNull(store.readTag(TAG_RESET_REPORT).getData());
	}
}
