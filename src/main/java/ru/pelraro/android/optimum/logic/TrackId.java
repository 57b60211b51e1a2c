/*
 * Pairs an integer with a date as one value.
 */
package ru.pelraro.android.optimum.logic;

import android.util.Pair;

import java.util.Date;

public class TrackId extends Pair<Integer, Date>
{
    public TrackId(Integer first, Date second)
	{
		super(first, second);
	}
}
