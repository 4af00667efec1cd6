package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The table and columns last chosen for a record (ModelPanel2: the x and y columns and the table).
 */
public class ColumnSelection
{
	public String getFirst()
	{
		return first;
	}

	public void setFirst(String first)
	{
		this.first = first;
	}

	public String getSecond()
	{
		return second;
	}

	public void setSecond(String second)
	{
		this.second = second;
	}

	public String getThird()
	{
		return third;
	}

	public void setThird(String third)
	{
		this.third = third;
	}

	protected String first, second, third;
}
