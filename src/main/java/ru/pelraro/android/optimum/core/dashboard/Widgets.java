/*
 * Holds the integer ids of the dashboard widgets. The values are mostly consecutive from 5001 but
 * are not declared in numeric order; for example, MessagesList is 5008 yet sits after EventsList,
 * and TeamVisits stands apart at 6000.
 */
package ru.pelraro.android.optimum.core.dashboard;

/**
 * Identifiers of the dashboard widgets.
 */
public final class Widgets {

	public static class ID {

		public static final int LastSync     = 5001;
		public static final int SummaSales   = 5002;
		public static final int TodayRoute   = 5003;
		public static final int RoutesChart  = 5004;
		public static final int NeхtRoute    = 5005;
		public static final int TargetsList  = 5006;
		public static final int MessagesChart= 5007;
		public static final int EventsChart  = 5009;
		public static final int EventsList   = 5010;
		public static final int MessagesList = 5008;		
		public static final int LastDocs     = 5011;
		public static final int TopClients   = 5012;
		public static final int TopProducts  = 5013;
		public static final int CoursesChart = 5014;
		public static final int EducationResult = 5016;	
		public static final int TestsChart   = 5015;
		public static final int TeamVisits   = 6000;
		
	}
}
