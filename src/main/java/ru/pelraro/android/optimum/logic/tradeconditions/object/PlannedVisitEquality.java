/*
 * Condition that asks whether the document's client is on the current agent's route for today, and
 * whether that route point was planned or added on the device. The stored object id chooses which
 * of the two kinds counts as a match. check replaces the inherited attribute lookup completely.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.RoutePoints;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public class PlannedVisitEquality extends AttributeValueEquality {
	
	public static final int TYPE_ID = 40000105;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		return doc.getAttributes();
	}
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		Person client = doc.getClient();
		if (client == null)
			// Document without client can't be planned
			return false;

		// Fetches the route for the current date and agent id; the result is used with no null
		// test, so such a route must exist.
		Route route = Routes.getRouteAtDate(DateUtils.nowDate(), Persons.getAgentId());
		RoutePoints points = route.getPoints();
		// Scans every point. The first point whose client equals the document's client and whose
		// kind fits the object id returns true. A point of the other kind does not stop the scan,
		// so a later point can still pass.
		for(RoutePoint rp : points) {
			if (client.equals(rp.getClient())) {
				
				if (rp.isPdaCreated()) {
					
					// point added on the device
					if (_objectId == 40000104)
						return true;
				} else {

					// planned point
					if (_objectId == 40000103)
						return true;
				}
		    } 
		}
		
		// Reached when no point matches, which includes any object id other than the two handled
		// values.
		return false;
	}

}
