package com.PecosCore.Data;

/**
 * The value types of table columns and header entries. The order is the order of the type choices
 * that the SEG-Y dictionary page offers (it maps a choice to a type by ordinal).
 */
public enum DataType
{
	Short("Short", 2),
	Int("Int", 4),
	Float("Float", 4),
	Long("Long", 8),
	FloatIBM("FloatIBM", 4),
	Double("Double", 8),
	Bool("Bool", 1),
	Text("Text", 32);

	/** The name shown and saved for the type */
	public final String Description;

	/** The bytes one value takes in a fixed-size row (text is cut to this length) */
	public final int bytes;

	private DataType(String description, int bytes)
	{
		this.Description = description;
		this.bytes = bytes;
	}

	/** The type with this description (case ignored), or null: a null description names no type */
	public static DataType typeFromDescription(String description)
	{
		if (description == null)
			return null;
		for (DataType type : values())
		{
			if (type.Description.equalsIgnoreCase(description.trim()))
				return type;
		}
		return null;
	}

}
