package ru.pelraro.android.optimum.printing.form.math.tokens;

/**
 * Plain token holding a type and raw text; operators and braces use the Operation subclass, whose
 * getText comes from the enum symbol.
 */
public class Token
{
	/**
	 * Enumeration of token types: operation, variable, brace or plane.
	 */
	public enum Type
	{
		OPERATION, VARIABLE, BRACE, PLANE
	}
	
	/**
	 * Type of token.
	 */
	protected Type _type = Type.PLANE;
	
	/**
	 * The value of token, e.g. name of variable for {@link Type#VARIABLE}
	 * token.
	 */
	private String _value = null;
	
	/**
	 * Constructor.
	 * 
	 * @param type
	 *            Type of token.
	 * @param value
	 *            Tokens value.
	 */
	Token(Type type, String value)
	{
		_type = type;
		_value = value;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param type
	 *            Type of token.
	 */
	Token(Type type)
	{
		this(type, null);
	}
	
	/**
	 * @return Token type.
	 */
	public Type getType()
	{
		return _type;
	}
	
	public String getText()
	{
		return _value;
	}
	
	/**
	 * Builds a token from a single character, e.g. create(Type.OPERATION, '+').
	 */
	public static Token create(Type type, char value)
	{
		return create(type, String.valueOf(value));
	}
	
	public static Token create(Type type, String value)
	{
		Token token;
		switch (type)
		{
		case VARIABLE:
			token = new Token(type, value);
			break;
		// BRACE and OPERATION both produce an Operation; the final type depends on the symbol, not
		// on the requested type.
		case BRACE:
			token = new Operation(value);
			break;
		case OPERATION:
			token = new Operation(value);
			break;
		case PLANE:
		// PLANE and any unlisted type become a plain token carrying the given text unchanged.
		default:
			token = new Token(type, value);
			break;
		}
		return token;
	}
	
	public enum Braces
	{
		/**
		 * Opening brace symbol.
		 */
		OPEN('('),
		
		/**
		 * Closing brace symbol.
		 */
		CLOSE(')');
		
		/**
		 * Symbol of brace.
		 */
		public final char	brace;
		
		/**
		 * Base constructor. Defines the symbol field.
		 */
		private Braces(char ch)
		{
			brace = ch;
		}
	}
	
}
