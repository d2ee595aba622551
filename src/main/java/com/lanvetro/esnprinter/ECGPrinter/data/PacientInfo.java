/*
 * Patient record whose details, dates and ECG data sit in public fields that callers read and
 * write directly; every other reference field starts null.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

public class PacientInfo
{
	public int PacientNum;
	public String SexS;
	public short BirthYear;
	public OleDate Birthday;
	public short InputDay;
	public short InputMonth;
	public short InputYear;
	public String FIO;
	public String BirthDate;
	public String PolicyNum;
	public String Address;
	public String Card;
	public String Doctor;
	public short MedicamentCode;
	public OleDate InputDate;
	public Otved FOtved;
	public int LenghtECGSec;
	public boolean Alton;

	public short Constitution;
	public short ADS;
	public short Add;

	public ECG FECG;
	public Ishod_d FInfoEx;

	public int TestNeb;
	/**
	 * These sample arrays stay null until assigned, and nothing here fixes either dimension.
	 */
	public short[][] t_with_filter;
	public short[][] t_without_filter;
	public int LongLeadType;
	public int frequency;
	public int digitMax;
	public int valueMax;
	public int ivr = 0;

	/**
	 * Only these three objects are created, so FOtved, FECG and FInfoEx start non-null.
	 */
	public PacientInfo()
	{
		FOtved = new Otved();
		FECG = new ECG();
		FInfoEx = new Ishod_d();
	}
}
