/*
 * Plain mutable holder for one int, a twelve-entry int array and two more int values, read and
 * written through getters and setters.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

public class Otved
{
	private int Strok1;

	private int[] Ot1 = new int[12];

	private int nkat_w;

	private int ecg_type;

	public int getStrok1()
	{
		return Strok1;
	}

	public void setStrok1(int strok1)
	{
		Strok1 = strok1;
	}

	public int[] getOt1()
	{
		return Ot1;
	}

	public void setOt1(int[] ot1)
	{
		Ot1 = ot1;
	}

	/**
	 * otId must lie inside the current array, 0 to 11 unless setOt1 swapped in another length; any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	public void setOt(int otId, int Ot)
	{
		Ot1[otId] = Ot;
	}

	public int getNkat_w()
	{
		return nkat_w;
	}

	public void setNkat_w(int nkat_w)
	{
		this.nkat_w = nkat_w;
	}

	public int getEcg_type()
	{
		return ecg_type;
	}

	public void setEcg_type(int ecg_type)
	{
		this.ecg_type = ecg_type;
	}
}
