/*
 * Parses an arithmetic string into a postfix token list using an operator stack, then evaluates
 * that list by folding each operator with the two tokens before it. Spaces are stripped before
 * parsing, while the original text is kept and returned when there is nothing to compute.
 * Subclasses can override getTokenValue to turn plain tokens into values. The static helpers only
 * test for the variable marker or an operation symbol.
 */
package ru.pelraro.android.optimum.printing.form.math;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Stack;

import ru.pelraro.android.optimum.printing.form.math.tokens.Operation;
import ru.pelraro.android.optimum.printing.form.math.tokens.Operations;
import ru.pelraro.android.optimum.printing.form.math.tokens.Token;
import ru.pelraro.android.optimum.printing.form.math.tokens.Token.Braces;
import ru.pelraro.android.optimum.printing.form.math.tokens.Token.Type;

public class Expression
{
	public static final char VAR_START = '$';
	/**
	 * Tokens in postfix order; the constructor fills the list once, and evaluate only copies it.
	 */
	protected List<Token> _list = new ArrayList<Token>();
	protected String _value = null;
	protected String _expression = null;

	public Expression(String value)
	{
		_expression = value;

		String expression = value.replaceAll(" ", "");

		parseExpression(expression);
	}

	private void parseExpression(String expression)
	{
		Stack<Operation> stack = new Stack<Operation>();
		StringBuilder builder = new StringBuilder();
		Type type = Type.PLANE;
		Operation cur;

		for (int i = 0; i < expression.length(); i++)
		{
			char ch = expression.charAt(i);
			
			if (ch == Braces.CLOSE.brace)
			{
				if (builder.length() > 0)
				{
					_list.add(Token.create(type, builder.toString()));
					builder = new StringBuilder();
				}

				// A closing brace emits operators down to the matching open brace and drops
				// that brace, so outer pending operators stay on the stack.
				while (!stack.isEmpty() && stack.peek().getType() != Type.BRACE)
					_list.add(stack.pop());
				if (!stack.isEmpty())
					stack.pop();

				type = Type.PLANE;
			}
			else if (ch == Braces.OPEN.brace)
			{
				if (builder.length() != 0)
					throw new InvalidParameterException("Start of variable in the middle of the word.");

				stack.add((Operation) Token.create(Type.BRACE, ch));
			}
			else if (ch == Operations.ADDITION.symbol
					|| ch == Operations.MULTIPLICATION.symbol
					|| ch == Operations.DIVISION.symbol
					|| ch == Operations.SUBTRACTION.symbol)
			{
				if (builder.length() > 0)
				{
					_list.add(Token.create(type, builder.toString()));
					builder = new StringBuilder();
				}

				cur = (Operation) Token.create(Type.OPERATION, ch);

				if (!stack.isEmpty())
				{
					// An operator of equal priority first pops just that one stack entry, so
					// equal-priority operators apply left to right. A higher-priority operator is
					// pushed without popping anything.
					if (cur.getValue().priority == stack.peek().getValue().priority)
					{
						_list.add(stack.pop());
					}
					else if (cur.getValue().priority < stack.peek().getValue().priority)
					{
						// A lower-priority operator flushes everything down to an open brace, so
						// 2*3+4 becomes 2 3 * 4 +.
						while (!stack.isEmpty() && stack.peek().getType() != Type.BRACE)
							_list.add(stack.pop());
					}
				}

				stack.add(cur);

				type = Type.PLANE;
			}
			else
			{
				builder.append(ch);
			}
		}

		if (builder.length() > 0)
		{
			_list.add(Token.create(type, builder.toString()));
			builder = new StringBuilder();
		}

		pushOperations(stack);
	}

	private void pushOperations(Stack<Operation> stack)
	{
		// Remaining operators are emitted from the top of the stack first, and unmatched open
		// braces are dropped.
		while (!stack.isEmpty())
		{
			if (stack.peek().getType() == Type.BRACE)
				stack.pop();
			else
				_list.add(stack.pop());
		}
	}

	public String getExpressionString()
	{
		return _expression;
	}

	/**
	 * The value a plain token stands for; its text unless a subclass resolves it otherwise.
	 */
	protected String getTokenValue(Token token)
	{
		return token.getText();
	}

	/**
	 * Works on a copy of the postfix list, so the expression can be evaluated again.
	 */
	public String evaluate() throws IllegalArgumentException
	{
		List<Token> list = new ArrayList<Token>(_list);
		ListIterator<Token> iterator = list.listIterator();

		// A single plain token is its value; with no operation to apply otherwise, the original
		// text with spaces is returned unchanged.
		if (list.size() == 1 && list.get(0).getType() == Type.PLANE)
			return getTokenValue(list.get(0));
		if (list.size() < 2)
			return _expression;
		
		// Walking forward, each operator and the two operands before it are replaced by one plain
		// result token, and the walk continues after it. E.g. 2 3 * 4 + becomes [2*3] 4 + and then
		// a single token.
		while (list.size() > 1)
		{
			Token cur = iterator.next();

			if (cur instanceof Operation)
			{
				try
				{
					Operation operation = (Operation) cur;
					// This first previous() returns the operator just read, so the next two calls
					// reach the right operand and then the left one. next() then lands on the
					// operator again, which is removed and replaced by the result.
					iterator.previous();

					Token right = iterator.previous();
					iterator.remove();

					Token left = iterator.previous();
					iterator.remove();

					if (left.getType() == Type.PLANE && right.getType() == Type.PLANE)
					{
						String tmp = operation.getValue().evaluate(
								Token.create(Type.PLANE, getTokenValue(left)),
								Token.create(Type.PLANE, getTokenValue(right)));
						iterator.next();
						iterator.remove();
						iterator.add(Token.create(Type.PLANE, tmp));
					}
				}
				catch (NoSuchElementException e)
				{
					throw new IllegalArgumentException();
				}
			}
		}

		String result = null;

		if (list.size() >= 1)
			result = list.get(0).getText();
		return result;
	}

	public static boolean containsVariables(String expression)
	{
		return expression.contains(String.valueOf(VAR_START));
	}
	
	public static boolean containsSigns(String expression)
	{
		// Any occurrence of an operation symbol counts, with no check that it stands between
		// operands.
		for (Operations oper: Operations.values())
		{
			if (expression.contains(String.valueOf(oper.symbol)))
				return true;
		}

		return false;
	}
}
