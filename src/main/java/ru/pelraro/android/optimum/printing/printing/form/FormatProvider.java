/*
 * Keeps an ordered list of line formatters, switches them on and off from control lines, and runs
 * them over each text line. parse tries each Format's start and end patterns in enum order: a
 * start match builds a formatter through FormatFactory with the page width, and an end match
 * removes the first formatter of that type. apply then passes the line through the list in order,
 * each result feeding the next. The order is set by addFormat: SPLIT and STRETCH go to the front,
 * ALIGN goes right after the first STRETCH, and the rest go to the end.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.ArrayList;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.printing.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.printing.form.format.IFormat;

public class FormatProvider implements IFormatProvider{
	
	protected ArrayList<IFormat> _formatters = new ArrayList<IFormat>();
	
	public boolean parse(String line, Page page){
		
		if (line == null)
			return false;
		
		Matcher matcher;
		for (Format format : Format.values()) {
			matcher =  format.pStart.matcher(line);
			if (matcher.find()) {			
				// With the default start pattern, group 1 is the text inside the braces and group
				// 2 is whatever follows them, such as a split width expression.
				addFormat(FormatFactory.create(format, matcher.group(1), matcher.group(2), page.getWidth()));
				return true;
			}
			matcher =  format.pEnd.matcher(line);
			if (matcher.find()) {
				removeFormat(format);
				return true;
			}			
		}
		
		return false;
	}
	
	public String apply(String line, int width){
		int n = _formatters.size();
		
		for(int i = 0; i < n; i++){
			// A null result means the formatter declined, so the line passes on unchanged.
			String res = _formatters.get(i).format(line, width);
			if(res != null)
				line = res;
			// a split line is finished by the underline formatter, if there is one
			if(_formatters.get(i).getType() == Format.SPLIT && line.equals(res))
				for(IFormat f : _formatters)
					if(f.getType() == Format.UNDERLINE){
						// Only the first UNDERLINE formatter runs here, and the method returns at
						// once, so formatters after the SPLIT one are skipped for this line; with
						// no UNDERLINE formatter the loop carries on.
						res = f.format(line, width);
						if(res != null)
							line = res;
						return line;
					}
		}
		
		return line;
	}
	
	public void addFormat(IFormat format){
		switch (format.getType()) {
		case SPLIT:
			_formatters.add(0, format);
			break;
		case STRETCH: 
			_formatters.add(0, format);
			break;
		case ALIGN:
			// Placing ALIGN after STRETCH makes stretching run before alignment; with no STRETCH
			// present, ALIGN goes to the front.
			for(int i = 0; i < _formatters.size(); i++){
				if(_formatters.get(i).getType() == Format.STRETCH){
					_formatters.add(i+1, format);
					return;
				}
			}
			_formatters.add(0, format);
			break;
		default: 
			_formatters.add(format);
			break;
		}
	}
	
	public void removeFormat(Format format){
		for(int i = 0; i < _formatters.size(); i++)
			if(_formatters.get(i).getType() == format){
				_formatters.remove(i);
				break;
			}
	}
	
	public ArrayList<IFormat> getFormats(){
		return _formatters;
	}
	
	public IFormatProvider clone(){
		FormatProvider copy = new FormatProvider();
		// ArrayList.clone copies the list but not its elements, so both providers share the same
		// formatter objects while adding or removing in one leaves the other's list alone.
		copy._formatters = (ArrayList<IFormat>)_formatters.clone();
		return copy;
	}
}
