/*
 * Builds each map tile address from a template read from the default shared preferences. The
 * preference is read again for every tile, so a change affects the next tiles asked for. Returning
 * null tells the map there is no tile.
 */
package ru.pelraro.android.optimum.core.map;

import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import ru.pelraro.android.optimum.logic.common.LogicService;

/**
 * OpenStreetMap tiles for the map when the OSM map provider is chosen in the settings. The tile
 * server is a setting too ({@link #PREF_TILE_URL}, an address with {z}, {x} and {y} in it, for
 * example a server of the company); without it no tile is asked for.
 */
public class OsmTileProvider extends UrlTileProvider {

	public static final String PREF_TILE_URL = "pref_osm_tile_url";

	public OsmTileProvider(int width, int height) {
		super(width, height);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		String template = PreferenceManager.getDefaultSharedPreferences(LogicService.getContext())
				.getString(PREF_TILE_URL, "");
		if (template.length() == 0)
			return null;
		try {
			// For example, "{z}/{x}/{y}.png" at zoom 5, x 17, y 10 becomes "5/17/10.png".
			return new URL(template
					.replace("{z}", String.valueOf(zoom))
					.replace("{x}", String.valueOf(x))
					.replace("{y}", String.valueOf(y)));
		} catch (MalformedURLException e) {
			// A template that does not form a URL gives no tile instead of an error.
			return null;
		}
	}
}
