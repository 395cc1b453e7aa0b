/*
 * Implements the terminal's callback interface for tests. Each prompt, log and screen call is
 * appended to calls as the method name plus the text it received, and status changes go to
 * statuses. Each question returns the answer field a test set beforehand; the boolean answers
 * default to true and the strings to empty. A test sets these fields, runs a transaction on the
 * terminal from register, then checks calls with called.
 */
package valteria.api;

import valteria.api.enums.EcrHandlingTerminalRequestsMode;
import valteria.api.enums.EcrStatus;
import valteria.api.enums.EcrTerminalStatus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import static org.junit.Assert.assertEquals;

/**
 * The tests' own callbacks: they record each call and give the answers that a test set.
 */
class TestCallbacks implements EcrCallbacks {

	/**
	 * Each entry starts with the callback's name and a space, which is what called matches on.
	 */
	final List<String> calls = new ArrayList<String>();
	final List<EcrTerminalStatus> statuses = new ArrayList<EcrTerminalStatus>();
	boolean card = true, pin = true, yes = true, signature = true, copy = true;
	int currency, selection;
	String amount = "", cashback = "", authorizationCode = "";
	final Queue<String> userData = new ArrayDeque<String>();
	/** what the validator said of each character of the last user data prompt's answer */
	String allowed = "";
	/**
	 * Runs inside waitForPin before it answers, so a test can act on the terminal while a
	 * transaction waits for the PIN.
	 */
	Runnable onPin;

	/**
	 * Registers these callbacks and returns a terminal on a TCP link, all requests handled by them.
	 */
	EcrPaymentTerminal register() {
		EcrPaymentTerminal terminal = new EcrPaymentTerminal();
		// The manager's register must return 0. Each call builds a new terminal, so two calls give
		// two terminals that share these callbacks.
		assertEquals(0, new EcrCallbacksManager(this).register());
		assertEquals(EcrStatus.ECR_OK, terminal.setTcpIpLink("127.0.0.1", 5000, 30));
		terminal.setHandleTerminalRequests(EcrHandlingTerminalRequestsMode.REQUESTS_HANDLE_ALL);
		return terminal;
	}

	/**
	 * Matches by prefix, so "askForCurrency PLN 25.00" is found in that exact entry or in any
	 * longer entry that begins with it.
	 */
	boolean called(String name) {
		for (String call: calls)
			if (call.startsWith(name))
				return true;
		return false;
	}

	public void handleDevLog(String text) { calls.add("handleDevLog " + text); }
	public void handleCommLog(String text) { calls.add("handleCommLog " + text); }
	public void handleBusLog(String text) { calls.add("handleBusLog " + text); }
	public void handleStatusChange(EcrTerminalStatus status) { statuses.add(status); }
	public boolean askForSignature(String amount) { calls.add("askForSignature " + amount); return signature; }
	public boolean askForCopy(String title) { calls.add("askForCopy " + title); return copy; }

	public int askForCurrency(String[] currencies) {
		calls.add("askForCurrency " + String.join(",", currencies));
		return currency;
	}

	public int askForSelection(String[] options, String title) {
		calls.add("askForSelection " + title + ": " + String.join(",", options));
		return selection;
	}

	public boolean waitForCard(String title) { calls.add("waitForCard " + title); return card; }
	public void waitForCardRemoval(String text) { calls.add("waitForCardRemoval " + text); }

	public boolean waitForPin(String text) {
		calls.add("waitForPin " + text);
		if (onPin != null)
			onPin.run();
		return pin;
	}

	public void showOkScreen(String text) { calls.add("showOkScreen " + text); }
	public boolean showYesNoScreen(String text) { calls.add("showYesNoScreen " + text); return yes; }
	public void showPromptScreen(String text) { calls.add("showPromptScreen " + text); }

	public String getCashbackAmount(String text, int min, int max) {
		calls.add("getCashbackAmount " + text);
		return cashback;
	}

	public String getAuthorizationCode(String text, int min, int max) {
		calls.add("getAuthorizationCode " + text);
		return authorizationCode;
	}

	public String getUserData(String text, int min, int max, EcrCallbackDataInput input) {
		calls.add("getUserData " + text);
		// Each prompt takes one queued answer, so a test must queue one answer per expected
		// prompt; poll gives null on an empty queue.
		String answer = userData.poll();
		// Reset first so that allowed holds one y or n for each character of this answer only; for
		// example, "59012341" gives eight letters.
		allowed = "";
		for (char c: answer.toCharArray())
			allowed += input.isCharacterAllowed(c) ? "y" : "n";
		return answer;
	}

	public String getAmount(String text, int min, int max) { calls.add("getAmount " + text); return amount; }
}
