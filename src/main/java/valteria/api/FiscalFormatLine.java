/*
 * Holds an unchangeable line id and line length, which PrintoutHandler.setFiscalFormatLine hands
 * to the terminal together with a fiscal format id.
 */
package valteria.api;

public class FiscalFormatLine 
{
	private final int lineId_;
	private final int lineLen_;
	
	/**
	 * Neither value is range-checked here, so any int is stored and later passed on as given.
	 */
	public FiscalFormatLine(int lineId, int lineLen) 
	{
		lineId_ = lineId;
		lineLen_ = lineLen;
	}
	
	public int getLineId()
	{
		return lineId_;
	}
	
	public int getLineLength()
	{
		return lineLen_;
	}
}
