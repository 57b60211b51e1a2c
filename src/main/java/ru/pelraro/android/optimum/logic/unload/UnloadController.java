/*
 * Exports the documents picked by a date into one text file per unload type, then packs those
 * files into a zip. unload fixes a timestamp and a folder, fetches (document id, master face id)
 * pairs, and builds one SELECT per document for each type from that type's field ids. Each query's
 * rows are appended to the type's file. Empty files are dropped, the rest are zipped, and the zip
 * path is returned; null means nothing was exported.
 */
package ru.pelraro.android.optimum.logic.unload;

import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Compress;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.unload.fields.IField;
import ru.pelraro.android.optimum.logic.unload.model.mappers.DocumentDraftMapper;

public class UnloadController {
	
	private static final String DELIMITER = "_";
	private static final String PATH = "OptimumDocs";
	private static final String DELIMITER_FIELDS = ", ";
	
	private static final String SELECT = "SELECT ";
	private static final String FROM = " FROM ";
	private static final String WHERE = " WHERE ";
	
	private Date _currentDate = null;
	private String _path = null;
	
	public String unload(Date date) throws IOException {
		// Must be set before getPath, which names the folder from this moment.
		_currentDate = Calendar.getInstance().getTime();
		_path = getPath();
		
		DocumentDraftMapper mapper = new DocumentDraftMapper(date);
		PersistentFacade.getInstance().execQuery(mapper);
		List<Pair<Integer, Integer>> list = mapper.getValues();
		if (list == null) return null;
		
		List<File> files = new ArrayList<File>();
		
		for(UnloadTypes unloadType : UnloadTypes.values()) {
			int[] ids = unloadType.getFieldIds();
			for(Pair<Integer, Integer> doc : list) {
				unload(date, unloadType, ids, doc);
			}
			File file = new File(_path, unloadType.getFileName());
			if (file.exists()) {
				// A type whose queries returned no rows can leave a zero-length file, since the
				// stream creates it on open; such a file is deleted and not zipped.
				if (file.length() == 0l) file.delete();
				else files.add(file);
			}
		}
		
		if (files.isEmpty()) {
			FileUtils.deleteFileIfExists(_path);
			return null;
		}
		
		String zipName = _path+".zip";
		// The source files and the folder are removed only when zipping succeeds.
		if (Compress.zip(files, zipName)) {
			for(File f:files) {
				f.delete();
			}
			FileUtils.deleteFileIfExists(_path);
		}
		
		return zipName;
	}
	
	
	/**
	 * Builds the columns and extra joins for one document of one type. Ids are 1-based positions
	 * in the field array, ids past its end are skipped, and null ids write nothing for the type.
	 */
	private void unload(Date date, UnloadTypes unloadType,
			int[] ids, Pair<Integer, Integer> doc) throws IOException {
		
		IField[] fields = unloadType.getStorage().getFields();
		
		if (ids != null){
			StringBuilder selected = new StringBuilder();
			StringBuilder from = new StringBuilder();
			
			List<JoinTypes> joins = new ArrayList<JoinTypes>();
			
			for(int id : ids) {
				int index = id - 1;
				if (index < fields.length){
					IField field = fields[index];
					// Each field returns a column expression and an optional join fragment, and
					// all fields in this pass share one joins list.
					Pair<String, String> result = field.getSQL(doc.first, joins);
					
					if (selected.length() > 0)
						selected.append(DELIMITER_FIELDS);
					
					selected.append(result.first);
					
					if (result.second != null)
						from.append(result.second);
				}
			}
			writeToFile(unloadType, selected, from, doc);
		}
	}
	
	private void writeToFile(
			UnloadTypes unloadType, 
			StringBuilder selected, 
			StringBuilder from, 
			Pair<Integer, Integer> doc) throws IOException {
		// For Documents this gives SELECT <columns> FROM DS_Orders AS Orders <joins> WHERE
		// Orders.orId = ? AND Orders.MasterFid = ?, with doc.first and doc.second passed for the
		// two placeholders.
		StringBuilder sql = new StringBuilder(SELECT)
			.append(selected).append(FROM)
			.append(unloadType.getFrom()).append(from)
			.append(WHERE).append(unloadType.getWhere());
		
		DbOperation query = new DbOperation(sql.toString(), doc.first, doc.second);
		File file = new File(_path, unloadType.getFileName());
		
		CursorOutputStream stream = null;
		
		try {
			
			stream = new CursorOutputStream(file);
			UnloadQueryMapper mapper = new UnloadQueryMapper(stream, query);
			PersistentFacade.getInstance().execQuery(mapper);
			// Clearing stream before close stops the finally block from closing it twice. A close
			// failure here is logged and rethrown, while one in finally is swallowed so the
			// earlier exception survives.
			CursorOutputStream written = stream;
			stream = null;
			written.close();
			
		} catch (IOException ex) {
			Logger.error("UnloadController", "Could not unload documents. " + ex.getMessage());
			throw ex;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch(Exception e) {}
			}
		}
	}
	
	private String getPath() throws IOException {
		String agentId = String.valueOf(Persons.getAgentId());
		// Gives <external storage>/OptimumDocs/<agentId>_<date>_<time>, created if missing; the
		// zip goes beside it with .zip appended.
		StringBuilder builder = new StringBuilder(
				Environment.getExternalStorageDirectory().toString())
				.append(File.separator).append(PATH)
				.append(File.separator)
				.append(agentId).append(DELIMITER)
				.append(ToString.getDBDate(_currentDate))
				.append(DELIMITER)
				.append(ToString.getDBTime(_currentDate));
		
		File file = new File(builder.toString());
		
		if (!file.exists())
			file.mkdirs();

		return file.getPath();
	}
		
}
