/*
 * Mutable list entry holding a target's identity, texts, template and date range.
 */
package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

public class TargetItem implements Item
{
	public int id;
	public String name;
	public String description;
	public String template;
	public Date dateBegin;
	public Date dateEnd;
	
	public boolean isAchived;
}
