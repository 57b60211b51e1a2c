/*
 * Draws a radar chart straight onto a Canvas. setData stores a label-to-value map and copies its
 * keys into an ordered list, and the setters adjust colors, scale and ring count. draw paints in
 * layers: spokes, level rings, ring labels, the value polygon with dots, then axis labels. All
 * layers share one Paint, and each sets the style, color and alignment it needs. setData must run
 * before draw, and applyKeysComparator must run after setData, because setData rebuilds the key
 * list.
 */
package ru.pelraro.android.optimum.core.charts.radar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class RadarChartDrawer {

	private Map<String, Float> data;
	/**
	 * Key i goes on spoke i, so sorting this list moves labels and values together around the
	 * chart.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	
	private int levels = 4;
	private float max = 2f;
	private float textSize = 12f;
	private float valuesTextSize = 9f;
	private int webColor = Color.GRAY;
	private int textColor = Color.BLACK;
	private int levelsColor = Color.GRAY;
	private int valuesColor = Color.BLUE;
	private int valuesFillColor = Color.argb(100,0,0,255);
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	
	public RadarChartDrawer() {
		this(null);
	}
	
	public RadarChartDrawer(Map<String, Float> data) {
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		if(data != null)
			this.setData(data);		
	}
	
	public void setData(Map<String, Float> data) {
		this.data = data;
		keys.clear();
		for(String k : data.keySet())
			keys.add(k);
	}	
	
	public void applyKeysComparator(Comparator<String> comparator) {
		Collections.sort(keys, comparator);
	}
	
	public void setValuesColor(int color) {
		this.valuesColor = color;
	}
	
	/**
	 * With alpha above zero, the color's own alpha is replaced, so blue with 100 gives the default
	 * fill. With zero or below, the color is used with its own alpha.
	 */
	public void setValuesFillColor(int color, int alpha) {
		if(alpha > 0)
			this.valuesFillColor = Color.argb(alpha,Color.red(color),Color.green(color),Color.blue(color));
		else
			this.valuesFillColor = color;
	}
	
	public void setWebColor(int color) {
		this.webColor = color;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	public void setMaxValue(float max) {
		this.max = max;
	}
	
	public void setLevels(int levels) {
		this.levels = levels;
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	public void draw(Canvas target) {
        
		float w = target.getWidth()/2f;
		float h = target.getHeight()/2f;
		// The chart takes three quarters of the smaller half-size: a 400x300 canvas gives w 200, h
		// 150 and radius 112.5.
		float radius = 3f*Math.min(w, h)/4f;
		int count = data.keySet().size();
		SparseArray<Pair<Double,Double>> vectors = new SparseArray<Pair<Double,Double>>();
		        
        target.translate(w, h);
        
        paint.setStrokeWidth(0.5f);
        paint.setStyle(Style.STROKE);
        paint.setColor(webColor);
        
        double angle = 0;
        for(int i=0; i<count; i++) {
        	// Spoke 0 points straight up, because of the minus pi/2 and Android's downward y axis,
        	// and the rest follow clockwise; with 4 keys the spokes point up, right, down and
        	// left.
        	angle = 2d*Math.PI/count*i-Math.PI/2d;
        	double c = Math.cos(angle);
        	double s = Math.sin(angle);
        	vectors.append(i, new Pair<Double,Double>(c, s));
        	target.drawLine(0, 0, (float)(radius*c), (float)(radius*s), paint);
        }
                            
        for(int i=1; i<=levels; i++) {
        	Path web = new Path();
        	// Rings are evenly spaced: with 4 levels and radius 112.5 they sit at about 28.1,
        	// 56.3, 84.4 and 112.5.
        	float r = radius/levels*i;
        	Pair<Double,Double> v = vectors.get(0);
        	web.moveTo((float)(r*v.first), (float)(r*v.second));
        	web.setLastPoint((float)(r*v.first), (float)(r*v.second));
        	for(int j=1; j<count; j++) {
        		v = vectors.get(j);
        		web.lineTo((float)(r*v.first), (float)(r*v.second));
        	}
        	web.close();
        	
        	target.drawPath(web, paint);
        }
                
        /* clear small spots on the vertical axis under the level labels */
        paint.setStyle(Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for(int i=1; i<=levels; i++) {
        	target.drawCircle(0, -(radius/levels*i), 7f, paint);
        }
        paint.setXfermode(null);
        
        /* levels descriptions */
        paint.setStrokeWidth(0.5f);
        paint.setColor(levelsColor);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(valuesTextSize);
        for(int i=1; i <= levels; i++) {
        	// Each label shows the value its ring stands for, max*i/levels; with the defaults of
        	// levels 4 and max 2 they read 0.5, 1.0, 1.5, 2.0.
        	String t = String.format("%.1f", max*i/levels);
        	target.drawText(t, 0f, -(radius/levels*i)+3f, paint);
        }
        
        /* data */
        if(keys.size() > 0) {
	        ArrayList<PointF> values = new ArrayList<PointF>();
	        
	        String k = keys.get(0);
	        // Distance from the centre is value*radius/max, so with max 2 and radius 112.5 a value
	        // of 1 lands at 56.25, on the second ring. Every key must map to a non-null value,
	        // since the Float is unboxed here.
	        float r = data.get(k)*radius/max;
	        Pair<Double,Double> v = vectors.get(0);
	        float x = (float)(r*v.first);
	        float y = (float)(r*v.second);
	        values.add(new PointF(x,y));
	        for(int i=1; i<count; i++) {
	        	k = keys.get(i);
	        	r = data.get(k)*radius/max;
	        	v = vectors.get(i);
		        x = (float)(r*v.first);
		        y = (float)(r*v.second);
		        values.add(new PointF(x,y));
	        }
	        
	        // One point cannot form a polygon, so with a single key only its dot is drawn. With
	        // more keys, the polygon is filled and then outlined in valuesColor.
	        if(values.size() > 1) {
				paint.setStyle(Style.FILL);
				paint.setColor(valuesFillColor);
				this.drawValuesPath(target, count, values);
	
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(4f);
				paint.setColor(valuesColor);
				this.drawValuesPath(target, count, values);
			} else {
				paint.setColor(valuesColor);
			}
	        
	        paint.setStyle(Style.FILL);
	        for(PointF p : values) {
	        	target.drawCircle(p.x, p.y, 4, paint);
	        }
        }
        
        /* key descriptions */
        paint.setStrokeWidth(0.5f);
        paint.setColor(textColor);
        paint.setStyle(Style.FILL);
        paint.setTextSize(textSize);
        for(int i=0; i<count; i++) {
        	Pair<Double,Double> v = vectors.get(i);
        	float r = radius+10f;
	        float x = (float)(r*v.first);
	        float y = (float)(r*v.second);
	        
	        String k = keys.get(i);
	        // Left-side labels are right-aligned so they grow away from the chart, and right-side
	        // ones left-aligned. Labels within 5 pixels of the vertical axis are centred, and the
	        // bottom one moves 10 pixels down to clear the ring.
	        if(x < -5f) {
	        	paint.setTextAlign(Align.RIGHT);
	        	// If the label would come within 10 pixels of the canvas edge, it is split: the
	        	// second half is drawn one text line lower here, and the first half at the usual
	        	// spot below.
	        	if(x - paint.measureText(k) < -w + 10f) {
	        		String[] s = this.splitTextBySpace(k);
	        		if (s != null) {
		        		k=s[0];
		        		target.drawText(s[1], x, paint.descent()+y-paint.ascent(), paint);
	        		}
	        	}
	        } else if(x > 5f) {
	        	paint.setTextAlign(Align.LEFT);
	        	if(x+paint.measureText(k) > w - 10f) {
	        		String[] s = this.splitTextBySpace(k);
	        		if (s != null) {
		        		k=s[0];
		        		target.drawText(s[1], x, paint.descent()+y-paint.ascent(), paint);
	        		}
	        	}
	        } else {
	        	paint.setTextAlign(Align.CENTER);
	        	y = y > 0 ? y+10f : y;
	        }
        	target.drawText(k, x, y, paint);
        }
    }
	
	/**
	 * Looks for a split point near the middle, checking the middle character first and then
	 * stepping outward, left before right. A space is dropped, while a period stays with the first
	 * half. For example, "Main road" has a space at index 4 and gives "Main" and "road", and
	 * "ab.cdef" finds the period at 2 and gives "ab." and "cdef". With no delimiter in range it
	 * cuts at the middle. Text shorter than 2 returns null, and the caller then draws it whole.
	 */
	private String[] splitTextBySpace(String text) {
		if (text.length() < 2) {
			return null;
		}
		
		String values[] = new String[2];
		char[] delimiters = new char[] {' ', '.'};
		
		int index = text.length() / 2;
		int diff = 1;
		
		for (int i = 0; i < delimiters.length; ++i) {
			char delimiter = delimiters[i];
			int sub = i == 0 ? 1 : 0; 
			int add = i > 0 ? 1 : 0;
			
			if (text.charAt(index) == delimiter) {
				int n = index + add;
				values[0] = text.substring(0, n);
				values[1] = text.substring(n + sub);
				return values;
			}
		}
		
		// The outward search stops short of both ends: for a 9-character label, only positions 2
		// to 6 are checked.
		while (diff < index - 1) {
			
			for (int k = -1; k <= 1; k += 2) {
				int next = k * diff + index;
				
				for (int i = 0; i < delimiters.length; ++i) {
					char delimiter = delimiters[i];
					int sub = i == 0 ? 1 : 0; 
					int add = i > 0 ? 1 : 0;
					
					if (text.charAt(next) == delimiter) {
						int n = next + add;
						values[0] = text.substring(0, n);
						values[1] = text.substring(n + sub);
						return values;
					}
				}
			}
			diff++;
		}
		
		values[0] = text.substring(0, index);
		values[1] = text.substring(index);
		return values;
	}
	
	/**
	 * Joins the first count points in order and closes back to the first, giving the outline that
	 * both the fill and the stroke passes draw.
	 */
	private void drawValuesPath(Canvas target, int count, ArrayList<PointF> values) {
		Path valuesPath = new Path();
		PointF p = values.get(0);
		valuesPath.moveTo(p.x, p.y);
		valuesPath.setLastPoint(p.x, p.y);
		for(int i=1; i<count; i++) {
			p = values.get(i);
			valuesPath.lineTo(p.x, p.y);
		}
		valuesPath.close();
		
		target.drawPath(valuesPath, paint);
	}
	
}
