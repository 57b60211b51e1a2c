/*
 * Maps a numeric sync command identifier to a label read from the application's string resources.
 * The method returns null when the identifier has no case.
 */
package ru.pelraro.android.optimum.sync.common;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class SyncUtils {
	
	/**
	 * Looks up the resource for the matching case and returns its text, or null when commandID has
	 * no case. For example, 57 gives the sync_items string and 44 gives null.
	 */
	public static String getCommandDescription(int commandID) {
		
		// Strings are read through the application object, so the labels follow its current
		// resource configuration.
		OptimumApplication app = OptimumApplication.app();
		// Stays null unless a case below assigns it.
		String description = null;
		
		// The cases are not contiguous: some identifiers inside the covered range, such as 54, 71
		// and 83, have no case and fall to default.
		switch (commandID) {
			case 52:
				// Each call fetches the string again rather than caching it, so labels reflect any
				// configuration change between calls.
				description = app.getString(R.string.sync_sql_queries);
				break;
			case 53:
				description = app.getString(R.string.sync_faces);
				break;
			case 55:
				description = app.getString(R.string.sync_mob_faces);
				break;
			case 56:
				description = app.getString(R.string.sync_faces_pricelists);
				break;
			case 57:
				description = app.getString(R.string.sync_items);
				break;
			case 58:
				description = app.getString(R.string.sync_items_prices);
				break;
			case 59:
				description = app.getString(R.string.sync_items_amounts);
				break;
			case 60:
				description = app.getString(R.string.sync_items_types);
				break;
			case 61:
				description = app.getString(R.string.sync_items_groups);
				break;
			case 62:
				description = app.getString(R.string.sync_pricelists);
				break;
			case 63:
				description = app.getString(R.string.sync_payment_type);
				break;
			case 64:
				description = app.getString(R.string.sync_items_attributes);
				break;
			case 65:
				description = app.getString(R.string.sync_objects_paymenttypes);
				break;
			case 66:
				description = app.getString(R.string.sync_units);
				break;
			case 67:
				description = app.getString(R.string.sync_balances);
				break;
			case 68:
				description = app.getString(R.string.sync_balances_documents);
				break;
			case 69:
				description = app.getString(R.string.sync_document_types);
				break;
			case 70:
				description = app.getString(R.string.sync_document_types_attriubetes);
				break;
			case 72:
				description = app.getString(R.string.sync_own_firms);
				break;
			case 73:
				description = app.getString(R.string.sync_document_number);
				break;
			case 74:
				description = app.getString(R.string.sync_document_number_prefixes);
				break;
			case 75:
				description = app.getString(R.string.sync_script_items);
				break;
			case 76:
				description = app.getString(R.string.sync_messages);
				break;
			case 77:
				description = app.getString(R.string.sync_message_histor);
				break;
			case 78:
				description = app.getString(R.string.sync_targets);
				break;
			case 79:
				description = app.getString(R.string.sync_attributes);
				break;
			case 80:
				description = app.getString(R.string.sync_attributes_values);
				break;
			case 81:
				description = app.getString(R.string.sync_faces_items);
				break;
			case 82:
				description = app.getString(R.string.sync_faces_attributes);
				break;
			case 84:
				description = app.getString(R.string.sync_faces_discounts);
				break;
			case 85:
				description = app.getString(R.string.sync_fields);
				break;
			case 86:
				description = app.getString(R.string.sync_document_debts);
				break;
			// 87 and 227 share one label, and 206 maps to this same resource in its own case
			// below.
			case 87:
			case 227:
				description = app.getString(R.string.sync_mer_points);
				break;
			case 88:
				description = app.getString(R.string.sync_schedule);
				break;
			case 89:
				description = app.getString(R.string.sync_mer_objects);
				break;
			// These six identifiers all return the sync_unknown text, which is a non-null string,
			// unlike identifiers with no case, which return null.
			case 90:
			case 94:
			case 96:
			case 207:
			case 223:
			case 226:
				description = app.getString(R.string.sync_unknown);
				break;
			case 91:
				description = app.getString(R.string.sync_forest);
				break;
			case 92:
				description = app.getString(R.string.sync_orders);
				break;
			case 93:
				description = app.getString(R.string.sync_document_attributes);
				break;
			case 95:
				description = app.getString(R.string.sync_forest_nodes);
				break;
			case 97:
				description = app.getString(R.string.sync_print_forms);
				break;
			case 98:
				description = app.getString(R.string.sync_documents);
				break;
			case 116:
				description = app.getString(R.string.sync_agents);
				break;
			case 128:
				description = app.getString(R.string.sync_licenses);
				break;
			// Same resource as 87 and 227, so all three identifiers give the same label.
			case 206:
				description = app.getString(R.string.sync_mer_points);
				break;
			case 208:
				description = app.getString(R.string.sync_stock);
				break;
			case 209:
				description = app.getString(R.string.sync_objects_attributes);
				break;
			case 210:
				description = app.getString(R.string.sync_units_items);
				break;
			case 211:
				description = app.getString(R.string.sync_mer_points_gps);
				break;
			// 212 and 213 give the same label.
			case 212:
			case 213:
				description = app.getString(R.string.sync_document_attachments);
				break;
			case 218:
				description = app.getString(R.string.sync_events);
				break;
			case 219:
				description = app.getString(R.string.sync_event_files);
				break;
			case 220:
				description = app.getString(R.string.sync_faces_contact);
				break;
			case 222:
				description = app.getString(R.string.sync_osago);
				break;
			case 224:
				description = app.getString(R.string.sync_attr_conditions);
				break;
			case 225:
				description = app.getString(R.string.sync_objects_images);
				break;
			case 228:
				description = app.getString(R.string.sync_schema);
				break;
			case 229:
				description = app.getString(R.string.sync_update_files);
				break;
			case 230:
				description = app.getString(R.string.sync_sales_rules);
				break;
			case 231:
				description = app.getString(R.string.sync_sales_object);
				break;
			case 232:
				description = app.getString(R.string.sync_sales_conditions);
				break;
			case 233:
				description = app.getString(R.string.sync_sales_used);
				break;
			case 236:
				description = app.getString(R.string.sync_parts);
				break;
			case 237:
				description = app.getString(R.string.sync_mobile_scripts);
				break;
			case 238:
				description = app.getString(R.string.sync_sales_rules_bulk);
				break;
			case 239:
				description = app.getString(R.string.sync_targets_result);
				break;
			// 241 and 242 give the same label.
			case 241:
			case 242:
				description = app.getString(R.string.sync_routes);
				break;
			case 243:
				description = app.getString(R.string.sync_ids);
				break;
			case 247:
				description = app.getString(R.string.sync_scripts_used);
				break;
			case 250:
				description = app.getString(R.string.sync_mobile_users);
				break;
			case 255:
				description = app.getString(R.string.sync_client_versions);
				break;
			case 261:
				description = app.getString(R.string.sync_request_report);
				break;
			// Any identifier without a case, including negative values and values above 261,
			// leaves description null, so callers must handle a missing label.
			default:
				break;
		}
		
		return description;
	}
	

}
