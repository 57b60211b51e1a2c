/*
 * Wraps one Random instance that callers draw uniform doubles from to spread automatic syncs.
 */
package ru.pelraro.android.optimum.sync.util;

import java.util.Random;

/**
 * Random values for spreading automatic syncs in time.
 */
public class RandomUtils {

	private final Random _random = new Random();

	/**
	 * A value in [0, 1).
	 */
	public double getDouble() {
		return _random.nextDouble();
	}
}
