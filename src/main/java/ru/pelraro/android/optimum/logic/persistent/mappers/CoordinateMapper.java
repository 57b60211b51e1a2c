/*
 * Loads map coordinates for a given list of clients and writes them onto those Person objects. The
 * constructor stores the list and runs itself through PersistentFacade.execQuery, with getQuery
 * and handleRecord serving as the QueryMapper hooks for that run. It then calls updateClients to
 * apply the coordinates collected in _coordinates. All the work happens during construction, and
 * _coordinates must be filled before updateClients runs.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;

public class CoordinateMapper extends QueryMapper {

	private List<Person> _clients;
	private Map<Integer, LatLng> _coordinates;

	public CoordinateMapper(List<Person> clients) {
		_clients = clients;
		_coordinates = new HashMap<Integer, LatLng>();
		PersistentFacade.getInstance().execQuery(this);
		updateClients();
	}

	@Override
	protected DbOperation getQuery() {
		int[] ids = new int[_clients.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = _clients.get(i).id();
		}
		
		// Each person's pair comes wholly from the PermLat/PermLong joins when both of those are
		// present, otherwise wholly from TempLat/TempLong, so latitude and longitude never mix
		// sources. Example: PermLat present but PermLong missing gives both values from the Temp
		// joins. Each join skips attribute rows whose AttrState is one of the three listed values.
		DbOperation request = new DbOperation(
				  "SELECT Person.fID,"
				+ "  CASE WHEN PermLat.AttrText IS NOT NULL AND PermLong.AttrText IS NOT NULL"
				+ " THEN PermLat.AttrText ELSE TempLat.AttrText END AS Latitude,"
				+ "  CASE WHEN PermLat.AttrText IS NOT NULL AND PermLong.AttrText IS NOT NULL"
				+ " THEN PermLong.AttrText ELSE TempLong.AttrText END AS Longitude "
				+ " FROM DS_Faces AS Person "
				+ " LEFT JOIN DS_FacesAttributes AS PermLat ON"
				+ " PermLat.fID = Person.fID AND PermLat.AttrID = ? AND PermLat.AttrState not in (?, ?, ?) "
				+ " LEFT JOIN DS_FacesAttributes AS PermLong ON"
				+ " PermLong.fID = Person.fID AND PermLong.AttrID = ? AND PermLong.AttrState not in (?, ?, ?) "
				+ " LEFT JOIN DS_FacesAttributes AS TempLat ON"
				+ " TempLat.fID = Person.fID AND TempLat.AttrID = ? AND TempLat.AttrState not in (?, ?, ?) "
				+ " LEFT JOIN DS_FacesAttributes AS TempLong ON"
				+ " TempLong.fID = Person.fID AND TempLong.AttrID = ? AND TempLong.AttrState not in (?, ?, ?) ",
				
				360, 8, 14, 13,
				361, 8, 14, 13,
				1071, 8, 14, 13,
				1072, 8, 14, 13
				);
		
		// Filters on the result aliases, which SQLite accepts in WHERE; a person with no complete
		// pair yields no row, so that client is left untouched.
		request.addText(
				" WHERE Latitude IS NOT NULL AND Longitude IS NOT NULL ");
		return request;
	}

	@Override
	protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
		int personId = cursor.getInt(0);
		// Coordinates are kept as text attributes, so they are parsed here.
		double lat = Convert.toDouble(cursor.getString(1));
		double lng = Convert.toDouble(cursor.getString(2));
		LatLng coordinate = new LatLng(lat, lng);
		// A later row with the same person id replaces the earlier entry in the map.
		_coordinates.put(personId, coordinate);
		return true;
	}

	private void updateClients() {
		for (Person client : _clients) {
			LatLng coordinates = _coordinates.get(client.id());
			// Clients without a row keep whatever coordinates they already had.
			if (coordinates != null)
				client.forceCoordinates(coordinates);
		}
	}
}
