/*
 * Keeps two integer tokens in memory, loaded once from the options manager (0 when absent), and
 * writes both back after every change. generateToken replaces only token1 with a random value,
 * while setToken and reset set both tokens to the same value.
 */
package ru.pelraro.android.optimum.sync.core;

import java.util.Random;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;

public final class CheckCode {

    private static final int EMPTY_CODE = 0;
    public static final String CHECKCODE1 = "CheckCode1";
    public static final String CHECKCODE2 = "CheckCode2";
	private IOptionsManager _optionManager;
	private Random _randomizer;
	
	private int _token1;
	private int _token2;

	private void save(){
		_optionManager.set(CHECKCODE1, new OptionValue(_token1));
        _optionManager.set(CHECKCODE2, new OptionValue(_token2));
		
	}
	
	public CheckCode(IOptionsManager optionManager)
	{
		super();
		_optionManager = optionManager;
		
		_token1 = _optionManager.get(CHECKCODE1, new OptionValue(EMPTY_CODE)).getInteger();
		_token2 = _optionManager.get(CHECKCODE2, new OptionValue(EMPTY_CODE)).getInteger();
	}

	
	public int generateToken() {
		// The generator is created on the first generateToken call and reused, so it is seeded
		// from the clock only once per instance.
		if (_randomizer == null)
			_randomizer = new Random(System.currentTimeMillis());

		// nextInt(bound) returns 0 to bound - 1, so the token is never negative but may be 0, the
		// same value as EMPTY_CODE.
		_token1 = _randomizer.nextInt(0x7fffffff); // Hex maximum value
		save();
		return _token1;
	}

	
	public int token1() {
		return _token1;
	}

	
	public int token2() {
		return _token2;
	}

	public void setToken(int token) {
		_token2 = token;
		_token1 = token;

		save();
	}

	
	public void reset() {
		setToken(EMPTY_CODE);
	}
}
