/*
 * Stores an XMP property value as a primitive int. It accepts an Integer or a decimal string, and
 * it writes the value back as a decimal string.
 */
package org.apache.xmpbox.type;

import org.apache.xmpbox.XMPMetadata;

public class IntegerType extends AbstractSimpleProperty
{

	public IntegerType(XMPMetadata metadata, String namespaceURI, String prefix, String propertyName,
			Object value)
	{
		super(metadata, namespaceURI, prefix, propertyName, value);
	}



	private int integerValue;

	@Override
	public Integer getValue()
	{
		return integerValue;
	}

	@Override
	public void setValue(Object value)
	{
		if(value instanceof Integer) {
			integerValue = (Integer)value;
		}
		else if(value instanceof String) {
			// parseInt rejects text such as "12.5" or "2147483648" (beyond int range) with
			// NumberFormatException. A null value falls through to the IllegalArgumentException
			// branch.
			integerValue = Integer.parseInt((String)value);
		}
		else {
			throw new IllegalArgumentException("Value given is not allowed for the Integer type: "+value);				
		}
	}

	@Override
	public String getStringValue()
	{
		return Integer.toString(integerValue);
	}

}
