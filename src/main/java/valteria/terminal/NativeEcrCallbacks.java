/*
 * Bridges native terminal callbacks to a Java EcrCallbacks handler. Native text arrives as
 * Windows-1250 byte arrays, which are decoded to String before each call is forwarded. The
 * handler's answer goes back to native code unchanged. The handler must be set through
 * setCallbacks before any cb_ method runs, since each one dereferences it. register() is native.
 */
package valteria.terminal;

import valteria.api.EcrCallbackDataInput;
import valteria.api.EcrCallbacks;
import valteria.api.enums.EcrTerminalStatus;

import java.io.UnsupportedEncodingException;

public class NativeEcrCallbacks {

	/**
	 * Stays null until setCallbacks is called. It is package-private.
	 */
	EcrCallbacks callbacks;

	public void setCallbacks(EcrCallbacks callbacksHandler) {
		this.callbacks = callbacksHandler;
	}

	public native int register();

	public void cb_DevLog(byte[] log) {
		callbacks.handleDevLog(convertCp1250bytes(log));
	}

	public void cb_CommLog(byte[] log) {
		callbacks.handleCommLog(convertCp1250bytes(log));
	}

	public void cb_BusLog(byte[] log) {
		callbacks.handleBusLog(convertCp1250bytes(log));
	}

	public void cb_StatusChange(int status) {
		// The native int status is converted with EcrTerminalStatus.getInstance before it reaches
		// the handler.
		callbacks.handleStatusChange(EcrTerminalStatus.getInstance(status));
	}

	public boolean cb_SignatureRequest(byte[] promptText) {
		return callbacks.askForSignature(convertCp1250bytes(promptText));
	}

	public boolean cb_CopyRequest(byte[] promptText) {
		return callbacks.askForCopy(convertCp1250bytes(promptText));
	}

	public int cb_AskForCurrency(String[] currencyList) {
		// The currency list already arrives as Strings, so it is passed on without decoding.
		return callbacks.askForCurrency(currencyList);
	}

	public int cb_AskForSelection(byte[][] optionList, byte[] promptText) {
		// Each option is decoded on its own. The converted array keeps the original length and
		// order, so positions in it match positions in the native list.
		String[] convertedOptionList = new String[optionList.length];
		for(int i = 0; i < optionList.length; i++)
			convertedOptionList[i] = convertCp1250bytes(optionList[i]);

		return callbacks.askForSelection(convertedOptionList, convertCp1250bytes(promptText));
	}

	public boolean cb_WaitForCard(byte[] promptText) {
		return callbacks.waitForCard(convertCp1250bytes(promptText));
	}

	public void cb_WaitForCardRemoval(byte[] promptText) {
		callbacks.waitForCardRemoval(convertCp1250bytes(promptText));
	}

	public boolean cb_WaitForPin(byte[] promptText) {
		return callbacks.waitForPin(convertCp1250bytes(promptText));
	}

	public void cb_ShowOkScreen(byte[] promptText) {
		callbacks.showOkScreen(convertCp1250bytes(promptText));
	}

	public boolean cb_ShowYesNoScreen(byte[] promptText) {
		return callbacks.showYesNoScreen(convertCp1250bytes(promptText));
	}

	public void cb_ShowPromptScreen(byte[] promptText) {
		callbacks.showPromptScreen(convertCp1250bytes(promptText));
	}

	public String cb_GetCashbackAmount(byte[] promptText, int minLen, int maxLen) {
		return callbacks.getCashbackAmount(convertCp1250bytes(promptText), minLen, maxLen);
	}

	public String cb_GetAuthorizationCode(byte[] promptText, int minLen, int maxLen) {
		return callbacks.getAuthorizationCode(convertCp1250bytes(promptText), minLen, maxLen);
	}

	public String cb_GetUserData(byte[] promptText, int minLen, int maxLen) {

		// A fresh validator is made on each call, so the handler can check typed characters
		// against the native rules.
		EcrCallbackDataInput validator = new NativeInputValidator();

		return callbacks.getUserData(convertCp1250bytes(promptText), minLen, maxLen, validator);
	}

	public String cb_GetAmount(byte[] promptText, int minLen, int maxLen) {
		return callbacks.getAmount(convertCp1250bytes(promptText), minLen, maxLen);
	}

	/**
	 * Decodes with Cp1250. If that charset is unsupported, it falls back to the platform default
	 * charset. A null array yields an empty string, caught through the NullPointerException.
	 */
	private String convertCp1250bytes(byte[] text) {

		try {
			return new String(text, "Cp1250");
		}
		catch(UnsupportedEncodingException exception) {
			return new String(text);
		}
		catch(NullPointerException exception) {
			return "";
		}
	}
}
