/*
 * Callback interface whose implementation EcrCallbacksManager hands to NativeEcrCallbacks. It
 * bundles log sinks for three channels, a terminal status notification, and prompts that return a
 * boolean, a chosen index or entered text, with minLength and maxLength passed in.
 */
package valteria.api;

import valteria.api.enums.EcrTerminalStatus;

public interface EcrCallbacks {

	void handleDevLog(String text);

	void handleCommLog(String text);

	void handleBusLog(String text);

	void handleStatusChange(EcrTerminalStatus status);

	boolean askForSignature(String amount);

	boolean askForCopy(String title);

	int askForCurrency(String[] currencies);

	int askForSelection(String[] options, String title);

	boolean waitForCard(String title);

	void waitForCardRemoval(String text);

	boolean waitForPin(String text);

	void showOkScreen(String text);

	boolean showYesNoScreen(String text);

	void showPromptScreen(String text);

	String getCashbackAmount(String text, int minLength, int maxLength);

	String getAuthorizationCode(String text, int minLength, int maxLength);

	/**
	 * dataToInput lets the implementer test each entered character before accepting it.
	 */
	String getUserData(String text, int minLength, int maxLength, EcrCallbackDataInput dataToInput);

	String getAmount(String text, int minLength, int maxLength);

}
