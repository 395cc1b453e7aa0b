package valteria.api;

import valteria.api.enums.PrintoutBackground;
import valteria.api.enums.PrintoutFontType;
import valteria.api.enums.PrintoutLineSize;
import valteria.api.enums.PrintoutLineType;
import valteria.api.enums.PrintoutPictureType;

/* <b>Class information:</b> <br>
 * This class represents a line of a printout.<br>
 * It contains information about the text to be printed and how 
 * the line of printout would look like on the final printed paper.*/
public class EcrPrintoutLine 
{	
	/**
	 * All fields are final, so a line cannot change after construction and needs no
	 * synchronisation when shared.
	 */
	private final int lineNumber_;
	private final String text_;
	private final PrintoutLineSize size_;
	private final PrintoutBackground background_;
	private final PrintoutLineType lineType_;
	private final PrintoutPictureType picType_;
	private final PrintoutFontType fontType_;
	
	/**
	 * Constructs an instance representing a line of a printout.
	 * @param lineNumber the number (index) of the line.
	 * @param text the text to be printed.
	 * @param size the size (length) of the line.
	 * @param background the background of the text.
	 * @param lineType the service type of the line (see {@link valteria.api.enums.PrintoutLineType}).
	 * @param picType the picture code.
	 * @param fontType the type of the font of the line (see {@link valteria.api.enums.PrintoutFontType}). 
	 */
	public EcrPrintoutLine(int lineNumber, byte[] text, int size, int background, int lineType, int picType, int fontType) 
	{
		// The line number is stored as given, with no range check.
		lineNumber_ = lineNumber;
		// The raw text bytes are decoded as Cp1250 once here, so getText always returns the
		// already decoded string.
		text_ = EcrPaymentTerminal.convertCp1250bytes(text);
		// Each raw int code is mapped to its enum once, at construction. Which instance an
		// unrecognised code yields is decided by that enum's getInstance, not by this class.
		size_ = PrintoutLineSize.getInstance(size);
		background_ = PrintoutBackground.getInstance(background);
		lineType_ = PrintoutLineType.getInstance(lineType);
		picType_ = PrintoutPictureType.getInstance(picType);
		fontType_ = PrintoutFontType.getInstance(fontType);
	}

	/**
	 * Gets the number of the line to be printed (index).
	 * @return the index of the line.
	 */
	public int getLineNumber()
	{
		return lineNumber_;
	}
	
	/**
	 * Gets the text to be printed.
	 * @return the text to be printed.
	 */
	public String getText()
	{
		return text_;
	}
	
	/**
	 * Gets the size (length) of the line.
	 * @return the size of the line (see {@link valteria.api.enums.PrintoutLineSize}).
	 */
	public PrintoutLineSize getLineSize()
	{
		return size_;
	}
	
	/**
	 * Gets the background of the line.
	 * @return the background of the line (see {@link valteria.api.enums.PrintoutBackground}).
	 */
	public PrintoutBackground getBackground()
	{
		return background_;
	}
	
	/**
	 * Gets the service type of the line.
	 * @return the service type of the line (see {@link valteria.api.enums.PrintoutLineType}).
	 */
	public PrintoutLineType getLineType()
	{
		return lineType_;
	}
	
	/**
	 * Gets the code of a picture to be printed.
	 * @return the code of the picture (see {@link valteria.api.enums.PrintoutPictureType}).
	 */
	public PrintoutPictureType getPictureType()
	{
		return picType_;
	}
	
	/**
	 * Gets the type of font of the line.
	 * @return the font type of the line (see {@link valteria.api.enums.PrintoutFontType}).
	 */
	public PrintoutFontType getFontType()
	{
		return fontType_;
	}
}
