package valteria.api;

import valteria.api.enums.PrinoutFiscalFormatId;
import valteria.api.enums.PrintoutDictionaryEntry;
import valteria.api.enums.PrintoutResult;
import valteria.terminal.NativeEcrPaymentTerminal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/* <b>Class information:</b> <br>
 * A base class for all printout types.<br>
 * This class can not be content of more than a single printout at a time.*/
public abstract class PrintoutHandler 
{
	/**
	 * Static and shared by every handler. setNativeTerminal must run before any handler is
	 * constructed, or the constructor throws NullPointerException.
	 */
	protected static NativeEcrPaymentTerminal terminal_;
	protected boolean isBlocked_;
	
	/**
	 * Every new handler initialises the one shared native printout context. This is why only one
	 * printout can be in progress at a time.
	 */
	PrintoutHandler()
	{
		terminal_.initializePrintout();
		isBlocked_ = false;
	}
	
	/**
	 * The context is cleaned up only if setInactive has not already done so, so cleanupPrintout
	 * runs at most once per handler.
	 */
	@Override
	public void finalize()
	{
		if (!isBlocked_)
		{
			terminal_.cleanupPrintout();
		}
	}
	
	static void setNativeTerminal(NativeEcrPaymentTerminal terminal)
	{
		terminal_ = terminal;
	}
	
	/**
	 * Once called, instance methods stop reaching the terminal. They return
	 * PRINTOUT_CTX_NOT_INITIALIZED, 0 or null instead.
	 */
	void setInactive()
	{
		isBlocked_ = true;
		terminal_.cleanupPrintout();
	}
	
	/**
	 * Sets the maximum number of characters of a normal line of printout.
	 * @param lineLength the length of a normal line.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public final PrintoutResult setNormalLineLength(int lineLength)
	{
		// Returns early for a blocked handler, so a closed context is never reconfigured.
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		int result = terminal_.setNormalLineLength(lineLength);
		return PrintoutResult.getInstance(result);
	}
	
	/**
	 * Sets the maximum number of characters of a small line of printout.
	 * @param lineLength the length of a small line.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public final PrintoutResult setSmallLineLength(int lineLength)
	{
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		int result = terminal_.setSmallLineLength(lineLength);
		return PrintoutResult.getInstance(result);
	}
	
	/**
	 * Sets the maximum number of characters of a big line of printout.
	 * @param lineLength the length of a big line.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public final PrintoutResult setBigLineLength(int lineLength)
	{
		if (isBlocked_)
		{
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		
		int result = terminal_.setBigLineLength(lineLength);
		return PrintoutResult.getInstance(result);
	}
	
	/**
	 * Sets the content of a specific printout dictionary phrase. 
	 * @param phrase the phrase which content is to be set.
	 * @param text the new content of the phrase.
	 */
	public static void setDictionaryPhrase(PrintoutDictionaryEntry phrase, String text)
	{
		// Static methods ignore isBlocked_ and call the terminal directly. A null text throws
		// NullPointerException.
		try
		{
			// The terminal takes Cp1250 bytes with a trailing zero byte.
			byte[] convertedText = text.getBytes("Cp1250");
			byte[] nullTerminatedText = getNullTerminatedString(convertedText);
			
			terminal_.setDictionaryPhrase(phrase.getId(), nullTerminatedText);
		}
		catch(UnsupportedEncodingException ex)
		{
			// the phrase is left unchanged when Cp1250 is not available
		}
	}
	
	/**
	 * This function can be used to set more than one phrase of the dictionary with one
	 * and only one call.
	 * @param phrases the list of the phrases which content is to be altered.
	 * @param texts the new content of these phrases.
	 * @return a value form {@link valteria.api.enums.PrintoutResult}.
	 */
	public static PrintoutResult setupDictionary(PrintoutDictionaryEntry[] phrases, String[] texts)
	{
		// texts[i] pairs with phrases[i], so texts must have at least as many entries as phrases.
		int[] phraseIds = new int[phrases.length];
		ArrayList<byte[]> rawTexts = new ArrayList<byte[]>();
		
		for (int i = 0; i < phrases.length; i++)
		{
			phraseIds[i] = phrases[i].getId();
			
			try
			{
				byte[] convertedText = texts[i].getBytes("Cp1250");
				byte[] nullTerminatedText = getNullTerminatedString(convertedText);
				
				rawTexts.add(nullTerminatedText);
			}
			catch(UnsupportedEncodingException ex)
			{
				// Unlike setDictionaryPhrase, this falls back to the platform default charset
				// instead of skipping the phrase.
				byte[] convertedText = texts[i].getBytes();
				byte[] nullTerminatedText = getNullTerminatedString(convertedText);
				
				rawTexts.add(nullTerminatedText);
			}
		}
		
		int result = terminal_.setupDictionary(phraseIds, rawTexts.toArray(new byte[phrases.length][]));
		return PrintoutResult.getInstance(result);
	}
	
	/**
	 * Copies the bytes and appends a zero byte: three bytes become a four-byte array ending in 0.
	 * An empty input gives a single zero byte.
	 */
	private static byte[] getNullTerminatedString(byte[] originalBuffer)
	{
		byte[] nullTerminatedText = new byte[originalBuffer.length + 1];
		System.arraycopy(originalBuffer, 0, nullTerminatedText, 0, originalBuffer.length);
		nullTerminatedText[originalBuffer.length] = 0;
		
		return nullTerminatedText;
	}
	
	/**
	 * Static, with no null check on formatId or line.
	 */
	public static void setFiscalFormatLine(PrinoutFiscalFormatId formatId, FiscalFormatLine line)
	{
		terminal_.setFiscalFormatLine(formatId.getId(), line.getLineId(), line.getLineLength());
	}
	
	public static void setHidingAddress(boolean hideAddress)
	{
		terminal_.setHidingAddress(hideAddress);
	}
	
	public static void setUsingSignatureVerifiedLine(boolean useSignatureVerifiedLine)
	{
		terminal_.setUsingSignatureVerifiedLine(useSignatureVerifiedLine);
	}
	
	/**
	 * This method must be called only in case the underlying printout has been 
	 * already prepared with a 'prepare' method and not when the printout has been
	 * instantly printed.
	 * Returns the number of lines which the underlying printout contains.
	 * @return the number of lines.
	 */
	public final int getNumberOfLines()
	{
		// A blocked handler reports 0, the same value as a printout with no lines.
		if (isBlocked_)
		{
			return 0;
		}
		
		return terminal_.getNumberOfLines();
	}
	
	/**
	 * This method must be called only in case the underlying printout has been 
	 * already prepared with a 'prepare' method and not when the printout has been
	 * instantly printed.
	 * @return the next line of the printout or null in case there are no more lines to return.
	 */
	public final EcrPrintoutLine getNextLine()
	{
		// A blocked handler returns null, the same value that marks the end of the lines.
		if (isBlocked_)
		{
			return null;
		}
		
		return terminal_.getNextLine();
	}
}
