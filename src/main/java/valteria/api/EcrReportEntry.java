package valteria.api;

import valteria.api.enums.EcrStatus;

/* <b>Class information:</b> <br>
 * This class represents an entry of an ECR report.*/
public class EcrReportEntry 
{	
	/**
	 * All fields are final, so an entry cannot change after construction.
	 */
	private final EcrStatus status_;
	private final String entryName_;
	private final int transCount_;
	/**
	 * The amount is kept as a long, as received, with no unit conversion.
	 */
	private final long summaryAmount_;
	
	/**
	 * Constructs an instance of a single EcrReportEntry.
	 * @param stat the EcrStatus of the entry.
	 * @param name the name of the report entry.
	 * @param trCount the number of transactions included.
	 * @param sumAmount the total summed amount of that report entry.
	 */
	public EcrReportEntry(int stat, byte[] name, int trCount, long sumAmount) 
	{
		// The raw status code is mapped to an EcrStatus once, here.
		status_ = EcrStatus.getInstance(stat);
		// The entry name arrives as Cp1250 bytes and is decoded once.
		entryName_ = EcrPaymentTerminal.convertCp1250bytes(name);
		transCount_ = trCount;
		summaryAmount_ = sumAmount;
	}

	/**
	 * Gets the number of transactions in the entry.
	 * @return the number of transactions in the report entry.
	 */
	public int getTransactionCount()
	{
		return transCount_;
	}
	
	/**
	 * Gets the status of the entry.
	 * @return the status of the report entry (see {@link valteria.api.enums.EcrStatus}).
	 */
	public EcrStatus getEcrStatus()
	{
		return status_;
	}
	
	/**
	 * A name assigned to the report entry.
	 * @return the name of the entry.
	 */
	public String getEntryName()
	{
		return entryName_;
	}
	
	/**
	 * The summed amount of an entry.
	 * @return the total amount of the entry.
	 */
	public long getSummaryAmount()
	{
		return summaryAmount_;
	}
}
