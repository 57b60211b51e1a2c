/*
 * Drives one schema migration between two UUID-keyed table maps. migrate first runs
 * OrphanVariableCleaner, then three StepRunner plans: tables only in the old map, tables only in
 * the new map, and tables in both whose definitions differ. These three key sets are disjoint, so
 * no table is handled by two plans. Each plan pairs a SchemaDiff with a StepPlanner that turns
 * every change into DbAction steps, and every step runs on the same database in list order.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.Table;

/**
 * Выполнение миграции
 */
class MigrationRunner {
	private final ActionFactory factory;
	private final Map<UUID,Table> oldSchemas;
	private final Map<UUID,Table> newSchemas;
	/**
	 * Built once from the column UUID map and reused by every table rebuilt in alterPlan.
	 */
	private final UuidSchemaMatcher matcher;

	MigrationRunner(
			@NonNull IdentityHashMap<Column,UUID> uuids,
			@NonNull Map<UUID,Table> oldSchemas,
			@NonNull Map<UUID,Table> newSchemas) {
		factory = new SqlActionFactory();
		this.oldSchemas = oldSchemas;
		this.newSchemas = newSchemas;
		matcher = new UuidSchemaMatcher(uuids);
	}

	void migrate(SQLiteDatabase sqLiteDatabase) {
		// All three diffs are computed here, before any action runs, from the in-memory maps only.
		List<DbAction> plan = Arrays.asList(
				new OrphanVariableCleaner(),
				dropPlan(), createPlan(), alterPlan());
		for (DbAction action : plan) {
			action.execute(sqLiteDatabase);
		}
	}

	private DbAction dropPlan() {
		SchemaDiff diff = SchemaDiff.ofDropped(oldSchemas, newSchemas);
		DropTableFactory drop = new DropTableFactory(factory);
		return new StepRunner(diff, drop);
	}
	private DbAction createPlan() {
		SchemaDiff diff = SchemaDiff.ofCreated(oldSchemas, newSchemas);
		CreateTableFactory create = new CreateTableFactory(factory);
		return new StepRunner(diff, create);
	}
	private DbAction alterPlan() {
		SchemaDiff diff = SchemaDiff.ofChanged(oldSchemas, newSchemas);
		TableRebuildFactory rebuild = new TableRebuildFactory(factory, matcher);
		return new StepRunner(diff, rebuild);
	}
}
