/*
 * Looks up a theme attribute in the theme of the context from OptimumApplication.app(). It returns
 * the resource the attribute points to as a drawable, a color, a color state list or a bare
 * resource id. Each method repeats the same resolveAttribute step with reference following turned
 * on, so chained theme references end at a concrete resource.
 */
package ru.pelraro.android.optimum.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import ru.pelraro.android.optimum.OptimumApplication;

public class ThemeResources {
	
	public static Drawable getDrawable(int themeAttribute) {
		Context _context = OptimumApplication.app();
		TypedValue value = new TypedValue();
		_context.getTheme().resolveAttribute(themeAttribute, value, true);
		return _context.getResources().getDrawable(value.resourceId);
	}
	
	public static int getColor(int themeAttribute) {
		Context _context = OptimumApplication.app();
		TypedValue value = new TypedValue();
		_context.getTheme().resolveAttribute(themeAttribute, value, true);
		return _context.getResources().getColor(value.resourceId);
	}
	
	public static ColorStateList getColorStateList(int themeAttribute) {
		Context _context = OptimumApplication.app();
		TypedValue value = new TypedValue();
		_context.getTheme().resolveAttribute(themeAttribute, value, true);
		return _context.getResources().getColorStateList(value.resourceId);
	}
		
	public static int getResId(int themeAttribute) {
		Context _context = OptimumApplication.app();
		TypedValue value = new TypedValue();
		_context.getTheme().resolveAttribute(themeAttribute, value, true);
		// Stays 0 when the attribute is not defined in the theme.
		return value.resourceId;
	}
}
