/*
 * Holds two integer tokens persisted under CHECKCODE1 and CHECKCODE2 in the options manager.
 * Construction loads both, defaulting to EMPTY_CODE, and every change writes both back at once.
 */
package ru.pelraro.android.optimum.sync;

import java.security.SecureRandom;
import java.util.Random;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;

/**
 * Keeps the check code tokens and stores them in the options.
 */
public final class CheckCode {
	public final static String CHECKCODE1 = "CheckCode1"; //$NON-NLS-1$
	public final static String CHECKCODE2 = "CheckCode2"; //$NON-NLS-1$
	final static private int EMPTY_CODE = 0;

	private Random _randomizer;
	private IOptionsManager _optionManager;

	private int _token1;
	private int _token2;

	private void save() {
		_optionManager.set(CHECKCODE1, new OptionValue(_token1));
		_optionManager.set(CHECKCODE2, new OptionValue(_token2));
	}

	public CheckCode(IOptionsManager optionManager) {
		_optionManager = optionManager;

		_token1 = _optionManager.get(CHECKCODE1, new OptionValue(EMPTY_CODE))
				.getInteger();

		_token2 = _optionManager.get(CHECKCODE2, new OptionValue(EMPTY_CODE))
				.getInteger();
	}

	/**
	 * Replaces only the first token with a fresh non-negative random value below
	 * Integer.MAX_VALUE; the second keeps its stored value. The SecureRandom is created on first
	 * use.
	 */
	int generateToken() {
		if (_randomizer == null)
			_randomizer = new SecureRandom();

		_token1 = _randomizer.nextInt(Integer.MAX_VALUE);
		save();
		return _token1;
	}

	int token1() {
		return _token1;
	}

	int token2() {
		return _token2;
	}

	/**
	 * Sets both tokens to the same value.
	 */
	void setToken(int value) {
		_token2 = value;
		_token1 = value;
		save();
	}

	void reset() {
		setToken(EMPTY_CODE);
	}
}
