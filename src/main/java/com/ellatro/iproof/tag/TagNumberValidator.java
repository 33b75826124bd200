package com.ellatro.iproof.tag;

import java.util.Locale;

public class TagNumberValidator
{
    // the letter classes leave out 'I', 'L' and 'O'
	private static String[] PATTERNS = 
	{
		"^[ABCDEFGHJKMNPQRSTUVWXYZ]{1}[0-9]{2}[ABCDEFGHJKMNPQRSTUVWXYZ]{1}[0-9]{2}[ABCDEFGHJKMNPQRSTUVWXYZ]{1}[0-9]{6}$", 
		"^[0-9A-Z]{1}[ABCDEFGHJKMNPQRSTUVWXYZ]{2}[0-9]{2}[ABCDEFGHJKMNPQRSTUVWXYZ]{4}[0-9]{5}$", 
		"^[ABCDEFGHJKMNPQRSTUVWXYZ]{2}[0-9]{2}[0-9A-Z]{10}$", 
		"^[0-9A-Z]{1}[A-Z]{2}[0-9]{2}[0-9A-Z]{10}$" 
	};
	
	// check digit position for each pattern, -1 means the pattern has no check digit
	private static final int[] CHECK_DIGIT_POSITIONS = new int[] { 1, 0, -1, 0 };
	
	public TagNumberValidator() { }
	
	public static String validateTagNumber(String fullTagNumber, byte[] checkDigit)
	{
		if (checkDigit.length == 1)
		{
			checkDigit[0] = -1;
		}
		else
		{
			return null;
		}
	
		// extract tag number from full tag number
		int fragmentPos = fullTagNumber.lastIndexOf('/');
		
		// we take whatever is after fragment character
		String tagNumber =  fullTagNumber.substring(fragmentPos + 1);
		
		// convert string to uppercase string
		tagNumber = tagNumber.toUpperCase(Locale.US);
	
		for (int i = 0; i < PATTERNS.length; ++i)
		{
			if (tagNumber.matches(PATTERNS[i]))
			{
				// extract check digit
				if (CHECK_DIGIT_POSITIONS[i] != -1)
				{
					int c = tagNumber.getBytes()[CHECK_DIGIT_POSITIONS[i]];
					if (c >= 48 && c <= 57)
					{
						c -= 48; // '0'
						checkDigit[0] = (byte)c;
					}
					else if (c >= 65) // letter
					{
						c -= 65; // 'A'
						checkDigit[0] = (byte)(10 + c);
					}				
				}
				return tagNumber;
			}
		}
		return null;
	}
}
