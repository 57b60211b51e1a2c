/*
 * Builds an HTML map page from a list of GPS coordinates. It joins three asset templates, read
 * once in the constructor, around generated script text: first an array of latitude and longitude
 * pairs, then one marker call per point. A caller constructs it with a Context and then calls
 * writeToHtmlFile with each output path.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.gps.Coordinate;

public class VisualizerCreator {
	
	private Context _context;
	
	/**
	 * Template pieces; each is "" or partial when its asset cannot be read, because readFile only
	 * prints the error.
	 */
	private String begin;
	private String middle;
	private String end;
	
	public VisualizerCreator (Context context) {
		_context = context;
		begin = readFile("gps/template_start.txt");
		middle = readFile("gps/template_middle.txt");
		end = readFile("gps/template_end.txt");
	}
	
	public void writeToHtmlFile(ArrayList<Coordinate> list, String path) {
		
		BufferedWriter bw = null;
		
		try {
			// Append flag false, so any existing file at the path is overwritten.
			bw = new BufferedWriter(new FileWriter(path, false));
			bw.append(begin);
			
			// Every point is emitted with a trailing comma, the last one included; two points give
			// "[55.7,37.6],[55.8,37.5],".
			for (Coordinate loc : list) {
				bw.append("[");
				bw.append(String.valueOf(loc.getLatitude()));
				bw.append(",");
				bw.append(String.valueOf(loc.getLongitude()));
				bw.append("],");
			}
			
			bw.append(middle);
			
			for (Coordinate loc : list) {
				bw.append("GV_Draw_Marker({lat:");
				bw.append(String.valueOf(loc.getLatitude()));
				bw.append(",lon:");
				bw.append(String.valueOf(loc.getLongitude()));
				bw.append(",name:'");
				// The marker name is the fix time formatted by DateUtils.dbDate; the name and
				// description are written between single quotes.
				bw.append(DateUtils.dbDate(new Date(loc.getTimeMills())));
				bw.append("',desc:'Speed: ");
				bw.append(String.valueOf(loc.getSpeed()));
				bw.append(" Type: ");
				bw.append(loc.getRecvType().getDescription());
				bw.append(" Accuracy: ");
				bw.append(String.valueOf(loc.getAccuracy()));
				bw.append("'");
				
				// Standing points are drawn red and moving points blue.
				if (loc.isStand()) {
					bw.append(",color:'#FF0000'");
				}
				else {
					bw.append(",color:'#0000FF'");
				}
				
				bw.append("});\n");
			}
			
			bw.append(end);
			
			bw.flush();
		} catch (IOException e) {
			// write errors are ignored; the writer is closed below
		} finally {
			if (bw!=null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the asset line by line and ends every line, the last included, with "\n". On an
	 * IOException it returns whatever was read so far, possibly "".
	 */
	private String readFile(String pathInAssets){
		 StringBuffer stringBuffer = new StringBuffer();
		 String line = null; 
		 BufferedReader bufferedReader=null;
		 
		 try{
					
		  	bufferedReader = new BufferedReader(new InputStreamReader(_context.getAssets().open(pathInAssets)));
            while((line=bufferedReader.readLine())!=null) {
               stringBuffer.append(line).append("\n");
            }
            
          }catch (IOException ioe){
        	  ioe.printStackTrace();
          }finally{
              if(bufferedReader!=null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
          }
		 
		 return stringBuffer.toString();
	 }
}
