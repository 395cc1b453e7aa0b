/*
 * Answers per-character input checks by delegating each one to native code.
 */
package valteria.terminal;

import valteria.api.EcrCallbackDataInput;

public class NativeInputValidator implements EcrCallbackDataInput {

	private native boolean native_isAllowed(char character);

	@Override
	public boolean isCharacterAllowed(char character) {
		return native_isAllowed(character);
	}
}
