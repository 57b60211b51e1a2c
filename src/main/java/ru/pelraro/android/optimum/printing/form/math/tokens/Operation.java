/*
 * Wraps a single operator or brace symbol as a token. The constructor maps the symbol to an
 * Operations constant, and getText turns that constant back into its symbol.
 */
package ru.pelraro.android.optimum.printing.form.math.tokens;

public class Operation extends Token
{
	protected Operations _value = Operations.ADDITION;
	
	public Operation(String value)
	{
		super(Type.OPERATION);
		// An unmatched string leaves the default ADDITION in place, and the token type stays
		// OPERATION.
		if (value.equals(String.valueOf(Operations.ADDITION.symbol)))
			_value = Operations.ADDITION;
		else if (value.equals(String.valueOf(Operations.SUBTRACTION.symbol)))
			_value = Operations.SUBTRACTION;
		else if (value.equals(String.valueOf(Operations.MULTIPLICATION.symbol)))
			_value = Operations.MULTIPLICATION;
		else if (value.equals(String.valueOf(Operations.DIVISION.symbol)))
			_value = Operations.DIVISION;
		// Braces are checked after the operator chain and switch the type to BRACE, so getType()
		// separates them from arithmetic operators.
		if (value.equals(String.valueOf(Operations.BRACE_OPEN.symbol)))
		{
			_value = Operations.BRACE_OPEN;
			_type = Type.BRACE;
		}
		else if (value.equals(String.valueOf(Operations.BRACE_CLOSE.symbol)))
		{
			_value = Operations.BRACE_CLOSE;
			_type = Type.BRACE;
		}
	}
	
	public Operations getValue()
	{
		return _value;
	}
	
	@Override
	public String getText()
	{
		return String.valueOf(_value.symbol);
	}
	
}
