/*
 * Checks library loading, link handling and terminal identity through EcrPaymentTerminal. Link
 * setters check their arguments. Status requests fail until a TCP or serial link is set, succeed
 * while it is open, and fail again after closeConnection. Identity getters return null until
 * readTerminalInformationData succeeds, and they work only with terminal index 0 selected.
 */
package valteria.api;

import org.junit.Test;
import valteria.api.enums.CommSerialBaudrate;
import valteria.api.enums.CommSerialDataMode;
import valteria.api.enums.EcrCommProtocol;
import valteria.api.enums.EcrTerminalStatus;

import static org.junit.Assert.*;
import static valteria.api.enums.EcrStatus.*;

/**
 * Library and link, terminal status and identity.
 */
public class TerminalLinkTest {

	@Test
	public void libraryLoadsAndLinks() {
		EcrPaymentTerminal terminal = new EcrPaymentTerminal();
		assertTrue(terminal.getLibVersion().length() > 0);
		terminal.setProtocol(EcrCommProtocol.PROTOCOL_ESERVICE);
		assertSame(EcrCommProtocol.PROTOCOL_MCX, EcrCommProtocol.getInstance(EcrCommProtocol.PROTOCOL_MCX.getId()));
		assertEquals(ECR_OK, terminal.setCashRegisterId("KASA 1"));
		// An empty address is rejected and no link is set, so the status request fails.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTcpIpLink("", 5000, 30));
		assertEquals(ECR_FAIL, terminal.getTerminalStatus());
		assertEquals(ECR_OK, terminal.setTcpIpLink("127.0.0.1", 5000, 30));
		assertEquals(ECR_OK, terminal.getTerminalStatus());
		assertEquals(ECR_OK, terminal.closeConnection());
		assertEquals(ECR_FAIL, terminal.getTerminalStatus());
		// After the TCP link is closed, a serial link can be set in its place.
		assertEquals(ECR_OK, terminal.setSerialLink("/dev/ttyS0", CommSerialDataMode.SERIAL_COM_8N1,
				CommSerialBaudrate.SERIAL_COM_BR_115200, 30));
		assertEquals(ECR_OK, terminal.getTerminalStatus());
		// After cleanup there is no connection left, so closeConnection fails.
		terminal.cleanup();
		assertEquals(ECR_FAIL, terminal.closeConnection());
	}

	@Test
	public void linkArgumentsAreChecked() {
		EcrPaymentTerminal terminal = new EcrPaymentTerminal();
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setCashRegisterId(""));
		// Ports 0 and 65536 and a timeout of -1 are rejected, while port 5000 with timeout 30 is
		// accepted in the other tests.
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTcpIpLink("127.0.0.1", 0, 30));
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTcpIpLink("127.0.0.1", 65536, 30));
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTcpIpLink("127.0.0.1", 5000, -1));
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setSerialLink("", CommSerialDataMode.SERIAL_COM_7E1,
				CommSerialBaudrate.SERIAL_COM_BR_9600, 30));
		// No link was accepted, so there is nothing to close.
		assertEquals(ECR_FAIL, terminal.closeConnection());
	}

	@Test
	public void statusAndIdentity() {
		EcrPaymentTerminal terminal = new EcrPaymentTerminal();
		assertEquals(ECR_ARGUMENT_INVALID, terminal.setTcpIpLink("127.0.0.1", 70000, 30));
		assertEquals(ECR_FAIL, terminal.readTerminalInformationData());
		assertEquals(ECR_OK, terminal.setTcpIpLink("127.0.0.1", 5000, 30));
		assertNull(terminal.readTerminalId());
		assertNull(terminal.readMerchantId());
		// Before the information read, the address is three null lines.
		assertArrayEquals(new String[3], terminal.readTerminalAddress());

		assertEquals(ECR_OK, terminal.getTerminalStatus());
		assertEquals(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN, terminal.readTerminalStatus());
		// With index 1 the information and status reads fail; switching back to 0 makes them work
		// again.
		assertEquals(ECR_OK, terminal.setTerminalIndex((byte)1));
		assertEquals(ECR_FAIL, terminal.readTerminalInformationData());
		assertEquals(ECR_FAIL, terminal.getTerminalStatus());
		assertEquals(ECR_OK, terminal.setTerminalIndex((byte)0));

		assertEquals(ECR_OK, terminal.readTerminalInformationData());
		assertEquals("10012345", terminal.readTerminalId());
		assertEquals("000000123456789", terminal.readMerchantId());
		assertArrayEquals(new String[] {"Sklep Testowy", "ul. Źródlana 5", "90-001 Łódź"},
				terminal.readTerminalAddress());
	}
}
