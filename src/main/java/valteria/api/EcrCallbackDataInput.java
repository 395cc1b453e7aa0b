/*
 * Per-character predicate that EcrCallbacks.getUserData receives alongside its prompt and length
 * limits.
 */
package valteria.api;

public interface EcrCallbackDataInput {

	boolean isCharacterAllowed(char c);

}
