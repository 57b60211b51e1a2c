/*
 * Exposes a map marker's title and snippet as tagged info-string fields, evaluated against the
 * marker given at construction.
 */
package ru.pelraro.android.optimum.logic.infostring;

import com.androidmapsextensions.Marker;

/**
 * Info string fields for a map marker
 * 
 */
public class MarkerStorage extends Storage<Marker>{
	private Marker _marker = null;

	public MarkerStorage(Marker marker) {
		_marker = marker;
	}

	
	@Override
	protected EvaluableField<Marker>[] createItems() {
		return Fields.values();
	}
	
	/**
	 * Ignores the parameter strings, so every field reads the stored marker, which is null if null
	 * was passed in.
	 */
	@Override
	protected Marker createParams(String[] params) {
		return _marker ;
	}
	
	/**
	 * Each constant pairs a tag with the marker getter it reads.
	 */
	private static enum Fields implements EvaluableField<Marker> {
		Title("Marker.Title") {
			@Override public String evaluate(Marker data) {return data.getTitle();}

		},
		Snippet("Marker.Snippet") {
			@Override public String evaluate(Marker data) {return data.getSnippet();}

		};

		private final String _tag;

		private Fields(String tag) {_tag = tag;};

		@Override public String tag() {return _tag;};
	}
}
