package ru.pelraro.android.optimum.printing.form.math.tokens;

import java.math.BigDecimal;
import java.math.MathContext;

import ru.pelraro.android.optimum.printing.utils.Utils;

/**
 * Enumeration of the possible expression operations. Defines the operations
 * symbols, priority in expression.
 */
public enum Operations
{
	/**
	 * Operation for opening brace.
	 */
	BRACE_OPEN('(', -1)
	{
		// Braces only steer the parser and have no result, so evaluate returns null.
		@Override
		public String evaluate(Token op1, Token op2)
		{
			return null;
		}
	},
	/**
	 * Operation for closing brace.
	 */
	BRACE_CLOSE(')', -1)
	{
		@Override
		public String evaluate(Token op1, Token op2)
		{
			return null;
		}
	},
	/**
	 * Operation for summing.
	 */
	ADDITION('+', 0)
	{
		@Override
		public String evaluate(Token op1, Token op2)
		{
			// Addition is the only operation that falls back instead of throwing.
			String s;
			try
			{
				BigDecimal fop1 = Utils.parseBigDecimal(op1.getText());
				BigDecimal fop2 = Utils.parseBigDecimal(op2.getText());
				s = fop1.add(fop2).toString();
			}
			catch (Exception e)
			{
				// When either operand is not a number, the texts are concatenated, e.g. "ab" + "1"
				// gives "ab1".
				s = op1.getText() + op2.getText();
			}
			
			return s;
		}
	},
	/**
	 * Operation for subtraction.
	 */
	SUBTRACTION('-', 0)
	{
		@Override
		public String evaluate(Token op1, Token op2)
		{
			try
			{
				BigDecimal fop1 = Utils.parseBigDecimal(op1.getText());
				BigDecimal fop2 = Utils.parseBigDecimal(op2.getText());
				return fop1.subtract(fop2).toString();
			}
			catch (Exception e)
			{
				// Parse or arithmetic failures are rethrown without the original cause or message.
				throw new IllegalArgumentException();
			}
		}
	},
	/**
	 * Operation for multiplication.
	 */
	MULTIPLICATION('*', 1)
	{
		@Override
		public String evaluate(Token op1, Token op2)
		{
			try
			{
				BigDecimal fop1 = Utils.parseBigDecimal(op1.getText());
				BigDecimal fop2 = Utils.parseBigDecimal(op2.getText());
				return fop1.multiply(fop2).toString();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException();
			}
		}
	},
	/**
	 * Operation for division.
	 */
	DIVISION('/', 1)
	{
		@Override
		public String evaluate(Token op1, Token op2)
		{
			try
			{
				BigDecimal fop1 = Utils.parseBigDecimal(op1.getText());
				BigDecimal fop2 = Utils.parseBigDecimal(op2.getText());
				// A non-terminating quotient such as 1/3 is rounded by the MathContext; a zero
				// divisor makes divide throw, which ends up as IllegalArgumentException.
				return fop1.divide(fop2, MathContext.DECIMAL128).toString();
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException();
			}
		}
	};
	
	/**
	 * Symbol of operation.
	 */
	public final char	symbol;
	
	/**
	 * Priority of operation.
	 */
	public final int	priority;
	
	/**
	 * Base constructor. Defines the symbol and priority fields.
	 */
	private Operations(char ch, int priority)
	{
		symbol = ch;
		this.priority = priority;
	}
	
	/**
	 * Methods evaluates result of operation with given arguments.
	 * 
	 * @param op1
	 *            First operand.
	 * @param op2
	 *            Second operand.
	 * @return Returns result of operation with given operands; null for
	 *         braces.
	 */
	public abstract String evaluate(Token op1, Token op2);
}
