/*
 * Runs one sale on a payment terminal reached over TCP and prints the link status, each terminal
 * prompt with its answer, the sale result and the customer receipt. It creates an
 * EcrPaymentTerminal, sets the link, then registers an anonymous EcrCallbacks through
 * EcrCallbacksManager, so the prompts raised while startTransaction runs are printed and answered
 * with fixed values. The transaction type and amount are set before startTransaction. The read*
 * calls and the receipt handler then read what that transaction left, and cleanup comes last.
 */
import valteria.api.EcrCallbackDataInput;
import valteria.api.EcrCallbacks;
import valteria.api.EcrCallbacksManager;
import valteria.api.EcrPaymentTerminal;
import valteria.api.EcrPrintoutLine;
import valteria.api.SimplePrintoutHandler;
import valteria.api.enums.EcrTerminalStatus;
import valteria.api.enums.EcrTransactionType;

/**
 * A short example: a sale of the amount given on the command line (in minor units, 1250 is 12.50),
 * its result and the customer receipt. The README tells how to run it.
 */
public class SaleExample {

	public static void main(String[] args) {
		EcrPaymentTerminal terminal = new EcrPaymentTerminal();
		// The arguments are address, port and timeout, here 30. The printed value is the status
		// code of the link setup.
		System.out.println("link: " + terminal.setTcpIpLink("127.0.0.1", 5000, 30));
		// The manager is registered before the sale starts, so these handlers are in place when
		// the terminal asks for something.
		new EcrCallbacksManager(new EcrCallbacks() {
			public void handleDevLog(String text) { }
			public void handleCommLog(String text) { }
			public void handleBusLog(String text) { }
			public void handleStatusChange(EcrTerminalStatus status) { System.out.println("status: " + status); }
			public boolean askForSignature(String amount) { return asked("signature for " + amount, true); }
			public boolean askForCopy(String title) { return asked(title, true); }
			// Index 0 picks the first offered currency; the list is only joined for printing.
			public int askForCurrency(String[] currencies) { return asked(String.join(" / ", currencies), 0); }
			public int askForSelection(String[] options, String title) { return asked(title, 0); }
			public boolean waitForCard(String title) { return asked(title, true); }
			public void waitForCardRemoval(String text) { asked(text, true); }
			public boolean waitForPin(String text) { return asked(text, true); }
			public void showOkScreen(String text) { asked(text, true); }
			public boolean showYesNoScreen(String text) { return asked(text, true); }
			public void showPromptScreen(String text) { asked(text, true); }
			public String getCashbackAmount(String text, int min, int max) { return asked(text, ""); }
			public String getAuthorizationCode(String text, int min, int max) { return asked(text, "123456"); }
			public String getUserData(String text, int min, int max, EcrCallbackDataInput input) { return asked(text, ""); }
			public String getAmount(String text, int min, int max) { return asked(text, "100"); }

			// Prints the prompt with its fixed answer and returns the answer unchanged, so one
			// generic helper serves the boolean, int and String callbacks.
			private <T> T asked(String prompt, T answer) {
				System.out.println("terminal asks: " + prompt + " -> " + answer);
				return answer;
			}
		}).register();

		terminal.setTransactionType(EcrTransactionType.TRANS_SALE);
		// Without an argument the sale is for 1000 minor units, that is 10.00.
		System.out.println("amount: " + terminal.setTransactionAmount(args.length > 0 ? args[0] : "1000"));
		System.out.println("sale: " + terminal.startTransaction() + ", " + terminal.readTransactionResult()
				+ ", amount " + terminal.readTransactionAmount() + " " + terminal.readTransactionCurrencyLabel());

		SimplePrintoutHandler receipt = terminal.getTransactionCustomerPrintoutHandler();
		System.out.println("receipt: " + receipt.preparePrintout() + ", " + receipt.getNumberOfLines() + " lines");
		// getNextLine returns null after the last line, which ends the loop. The line count
		// printed above comes from getNumberOfLines after preparePrintout.
		for (EcrPrintoutLine line = receipt.getNextLine(); line != null; line = receipt.getNextLine())
			System.out.println("| " + line.getText());
		terminal.cleanup();
	}
}
