/*
 * Map from integer keys to double prices, with no added behaviour.
 */
package ru.pelraro.android.optimum.logic;

import java.util.HashMap;

public class ProductsPrices extends HashMap<Integer, Double> { private static final long serialVersionUID = -6809249246740011761L; }
