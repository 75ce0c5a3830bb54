/*
 * Maps the TruePriceUnit model onto a Realm table named "class_TruePriceUnit" with eleven columns,
 * and reads and writes every field straight through a table row instead of through Java fields.
 * Static methods build the schema entry and the table, check an existing file against the expected
 * columns, and produce a TruePriceUnitColumnInfo whose column indexes each proxy instance then
 * uses for every access. An instance takes its realm, row, column info and construction flags from
 * the thread-local BaseRealm.objectContext, either in its constructor or on the first accessor
 * call. Further static methods fill objects from JSON, copy unmanaged objects into a realm, and
 * build detached unmanaged copies.
 */
package io.realm;

import com.belrilio.features.shared.models.TruePriceUnit;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TruePriceUnitRealmProxy extends com.belrilio.features.shared.models.TruePriceUnit
    implements RealmObjectProxy, TruePriceUnitRealmProxyInterface {

    /**
     * Holds the column index of each of the eleven persisted fields for one opened table, so
     * accessors can address a cell by index rather than look up a name on every read or write.
     */
    static final class TruePriceUnitColumnInfo extends ColumnInfo
        implements Cloneable {

        /**
         * Column positions in the table, filled by the constructor or by copyColumnInfoFrom; every
         * accessor reads exactly one of these.
         */
        public long unitSummaryAreaIndex;
        public long UnitSummaryCarpetAreaIndex;
        public long unitAreaUidIndex;
        public long floorIdIndex;
        public long floorNumIndex;
        public long unitSummaryBedroomsIndex;
        public long maxParkingAvailableIndex;
        public long propertyTypeIndex;
        public long areaMeasuringUnitIndex;
        public long pricePerSqftIndex;
        public long unitLandAreaIndex;

        /**
         * Looks up each field's column by name through getValidColumnIndex, passing the realm path
         * for error messages, and records the same name-to-index pairs in a map sized for the
         * eleven entries. The field order here matches FIELD_NAMES and the column order used by
         * initTable.
         */
        TruePriceUnitColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.unitSummaryAreaIndex = getValidColumnIndex(path, table, "TruePriceUnit", "unitSummaryArea");
            indicesMap.put("unitSummaryArea", this.unitSummaryAreaIndex);
            this.UnitSummaryCarpetAreaIndex = getValidColumnIndex(path, table, "TruePriceUnit", "UnitSummaryCarpetArea");
            indicesMap.put("UnitSummaryCarpetArea", this.UnitSummaryCarpetAreaIndex);
            this.unitAreaUidIndex = getValidColumnIndex(path, table, "TruePriceUnit", "unitAreaUid");
            indicesMap.put("unitAreaUid", this.unitAreaUidIndex);
            this.floorIdIndex = getValidColumnIndex(path, table, "TruePriceUnit", "floorId");
            indicesMap.put("floorId", this.floorIdIndex);
            this.floorNumIndex = getValidColumnIndex(path, table, "TruePriceUnit", "floorNum");
            indicesMap.put("floorNum", this.floorNumIndex);
            this.unitSummaryBedroomsIndex = getValidColumnIndex(path, table, "TruePriceUnit", "unitSummaryBedrooms");
            indicesMap.put("unitSummaryBedrooms", this.unitSummaryBedroomsIndex);
            this.maxParkingAvailableIndex = getValidColumnIndex(path, table, "TruePriceUnit", "maxParkingAvailable");
            indicesMap.put("maxParkingAvailable", this.maxParkingAvailableIndex);
            this.propertyTypeIndex = getValidColumnIndex(path, table, "TruePriceUnit", "propertyType");
            indicesMap.put("propertyType", this.propertyTypeIndex);
            this.areaMeasuringUnitIndex = getValidColumnIndex(path, table, "TruePriceUnit", "areaMeasuringUnit");
            indicesMap.put("areaMeasuringUnit", this.areaMeasuringUnitIndex);
            this.pricePerSqftIndex = getValidColumnIndex(path, table, "TruePriceUnit", "pricePerSqft");
            indicesMap.put("pricePerSqft", this.pricePerSqftIndex);
            this.unitLandAreaIndex = getValidColumnIndex(path, table, "TruePriceUnit", "unitLandArea");
            indicesMap.put("unitLandArea", this.unitLandAreaIndex);

            // Publishes the name-to-index map to the ColumnInfo base class, so lookups by field
            // name see the same indexes as the typed fields above.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites every index and the name map with those of another info object. The cast
         * fails with ClassCastException if other is a different ColumnInfo subclass, so callers
         * must pass info built for this same table.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final TruePriceUnitColumnInfo otherInfo = (TruePriceUnitColumnInfo) other;
            this.unitSummaryAreaIndex = otherInfo.unitSummaryAreaIndex;
            this.UnitSummaryCarpetAreaIndex = otherInfo.UnitSummaryCarpetAreaIndex;
            this.unitAreaUidIndex = otherInfo.unitAreaUidIndex;
            this.floorIdIndex = otherInfo.floorIdIndex;
            this.floorNumIndex = otherInfo.floorNumIndex;
            this.unitSummaryBedroomsIndex = otherInfo.unitSummaryBedroomsIndex;
            this.maxParkingAvailableIndex = otherInfo.maxParkingAvailableIndex;
            this.propertyTypeIndex = otherInfo.propertyTypeIndex;
            this.areaMeasuringUnitIndex = otherInfo.areaMeasuringUnitIndex;
            this.pricePerSqftIndex = otherInfo.pricePerSqftIndex;
            this.unitLandAreaIndex = otherInfo.unitLandAreaIndex;

            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Narrows the base clone to this type; the index fields are primitive longs, so the copy
         * gets its own values.
         */
        @Override
        public final TruePriceUnitColumnInfo clone() {
            return (TruePriceUnitColumnInfo) super.clone();
        }

    }
    /**
     * Column indexes shared with the realm's info for this table; set only by injectObjectContext
     * and read by every accessor.
     */
    private TruePriceUnitColumnInfo columnInfo;
    /**
     * Links this proxy to its realm and row and carries the construction-time flags; null until
     * injectObjectContext runs.
     */
    private ProxyState<com.belrilio.features.shared.models.TruePriceUnit> proxyState;
    /**
     * Field names in the same order as the table columns, wrapped unmodifiable so the shared
     * static list cannot be changed.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("unitSummaryArea");
        fieldNames.add("UnitSummaryCarpetArea");
        fieldNames.add("unitAreaUid");
        fieldNames.add("floorId");
        fieldNames.add("floorNum");
        fieldNames.add("unitSummaryBedrooms");
        fieldNames.add("maxParkingAvailable");
        fieldNames.add("propertyType");
        fieldNames.add("areaMeasuringUnit");
        fieldNames.add("pricePerSqft");
        fieldNames.add("unitLandArea");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The superclass constructor runs before this body and may already call accessors that inject
     * the context, so the null check keeps that state from being injected twice. Marking
     * construction finished afterwards switches every setter from the default-value branch to the
     * normal write branch.
     */
    TruePriceUnitRealmProxy() {
        if (proxyState == null) {
            injectObjectContext();
        }
        proxyState.setConstructionFinished();
    }

    @SuppressWarnings("cast")
    private void injectObjectContext() {
        // Reads the thread-local context; the realm code is expected to fill it with this object's
        // realm, row and column info before the proxy is instantiated, otherwise the cast and the
        // later accessors have nothing to work with.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (TruePriceUnitColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.belrilio.features.shared.models.TruePriceUnit>(com.belrilio.features.shared.models.TruePriceUnit.class, this);
        // Copies the realm, row, default-value flag and excluded fields from the context, so later
        // accessor calls no longer depend on the thread-local, which may be reused for another
        // object.
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$unitSummaryArea() {
        // The same lazy injection as the constructor, needed when the model's own constructor
        // reads a field before this class's constructor body has run.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Throws if the realm is closed or used from the wrong thread, before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a 64-bit long and the cast keeps only the low 32 bits; for example a
        // stored 4294967301 (2^32 + 5) comes back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.unitSummaryAreaIndex);
    }

    @Override
    public void realmSet$unitSummaryArea(int value) {
        // Setters inject the context lazily too, because field initializers in the model
        // constructor call them before construction is finished.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // While constructing, a value written by the model's initializer is kept only when the
        // context allows default values; otherwise the call returns and the column keeps the value
        // the row already holds.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // During construction the write goes through the Table with a trailing true flag,
            // which records it as a default value rather than an ordinary row update.
            row.getTable().setLong(columnInfo.unitSummaryAreaIndex, row.getIndex(), value, true);
            return;
        }
        // After construction every write first checks the realm is open and on the right thread,
        // then writes into the row.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.unitSummaryAreaIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$UnitSummaryCarpetArea() {
        // Reads the carpet-area column through the same lazy-injection and validity-check path as
        // every other getter.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.UnitSummaryCarpetAreaIndex);
    }

    @Override
    public void realmSet$UnitSummaryCarpetArea(int value) {
        // Same two-branch write as every integer setter: the default-value path during
        // construction, the normal row write afterwards.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.UnitSummaryCarpetAreaIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.UnitSummaryCarpetAreaIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$unitAreaUid() {
        // The unitAreaUid column is a plain integer column without a search index or primary key,
        // so nothing here enforces that its values are distinct.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.unitAreaUidIndex);
    }

    @Override
    public void realmSet$unitAreaUid(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for unitAreaUid; skipped when the context does not accept
        // default values.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.unitAreaUidIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.unitAreaUidIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$floorId() {
        // Reads the floorId column; like every int getter it narrows the stored long to int.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.floorIdIndex);
    }

    @Override
    public void realmSet$floorId(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for floorId, stored as a long in the table.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.floorIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.floorIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$floorNum() {
        // Reads the floorNum column as a narrowed int.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.floorNumIndex);
    }

    @Override
    public void realmSet$floorNum(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for floorNum, subject to the same acceptDefaultValue rule.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.floorNumIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.floorNumIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public double realmGet$unitSummaryBedrooms() {
        // unitSummaryBedrooms is stored in a DOUBLE column, so a value such as 2.5 is kept as is,
        // with no narrowing.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (double) proxyState.getRow$realm().getDouble(columnInfo.unitSummaryBedroomsIndex);
    }

    @Override
    public void realmSet$unitSummaryBedrooms(double value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // The double variant of the construction-time write, using setDouble on the table with the
        // same default flag.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.unitSummaryBedroomsIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Normal double write after construction; the value goes into the row unchanged.
        proxyState.getRow$realm().setDouble(columnInfo.unitSummaryBedroomsIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$maxParkingAvailable() {
        // Reads maxParkingAvailable as a narrowed int.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.maxParkingAvailableIndex);
    }

    @Override
    public void realmSet$maxParkingAvailable(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for maxParkingAvailable.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.maxParkingAvailableIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.maxParkingAvailableIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$propertyType() {
        // propertyType is the one column with a search index (see initTable and validateTable), so
        // equality queries on it can use that index.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.propertyTypeIndex);
    }

    @Override
    public void realmSet$propertyType(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for propertyType; the search index needs no extra step here.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.propertyTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.propertyTypeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$areaMeasuringUnit() {
        // The string column is declared non-nullable, so this getter is expected to return a
        // string rather than null for a valid row.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.areaMeasuringUnitIndex);
    }

    @Override
    public void realmSet$areaMeasuringUnit(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // A null value is rejected in both branches, but only after the acceptDefaultValue test,
        // so during construction with defaults not accepted, null is silently ignored rather than
        // thrown.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'areaMeasuringUnit' to null.");
            }
            row.getTable().setString(columnInfo.areaMeasuringUnitIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Outside construction the validity check runs before the null test, so a closed realm
        // reports that error first even when value is null.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'areaMeasuringUnit' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.areaMeasuringUnitIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$pricePerSqft() {
        // Reads pricePerSqft; the value is a whole number because the column type is INTEGER.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.pricePerSqftIndex);
    }

    @Override
    public void realmSet$pricePerSqft(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for pricePerSqft.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.pricePerSqftIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.pricePerSqftIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$unitLandArea() {
        // Reads unitLandArea as a narrowed int.
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.unitLandAreaIndex);
    }

    @Override
    public void realmSet$unitLandArea(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time write for unitLandArea, the last of the eleven columns.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.unitLandAreaIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.unitLandAreaIndex, value);
    }

    /**
     * Registers the TruePriceUnit class in the schema once; if the schema already has it, the
     * existing entry is returned untouched and no properties are checked or added.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.contains("TruePriceUnit")) {
            realmObjectSchema = realmSchema.create("TruePriceUnit");
            // Each property is added with the same name, type and order as the columns in
            // initTable; only propertyType passes true as the fourth argument, matching its search
            // index there.
            realmObjectSchema.add(new Property("unitSummaryArea", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("UnitSummaryCarpetArea", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("unitAreaUid", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("floorId", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("floorNum", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("unitSummaryBedrooms", RealmFieldType.DOUBLE, false, false, true));
            realmObjectSchema.add(new Property("maxParkingAvailable", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("propertyType", RealmFieldType.INTEGER, false, true, true));
            realmObjectSchema.add(new Property("areaMeasuringUnit", RealmFieldType.STRING, false, false, true));
            realmObjectSchema.add(new Property("pricePerSqft", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("unitLandArea", RealmFieldType.INTEGER, false, false, true));
        } else {
            realmObjectSchema = realmSchema.get("TruePriceUnit");
        }
        return realmObjectSchema;
    }

    /**
     * Creates the table and its eleven non-nullable columns only when the file lacks it; an
     * existing table is returned as found, and checking it is left to validateTable.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        Table table;
        if (!sharedRealm.hasTable("class_TruePriceUnit")) {
            // getTable on a missing name yields a new empty table, which the following calls fill
            // with columns in FIELD_NAMES order.
            table = sharedRealm.getTable("class_TruePriceUnit");
            table.addColumn(RealmFieldType.INTEGER, "unitSummaryArea", false);
            table.addColumn(RealmFieldType.INTEGER, "UnitSummaryCarpetArea", false);
            table.addColumn(RealmFieldType.INTEGER, "unitAreaUid", false);
            table.addColumn(RealmFieldType.INTEGER, "floorId", false);
            table.addColumn(RealmFieldType.INTEGER, "floorNum", false);
            table.addColumn(RealmFieldType.DOUBLE, "unitSummaryBedrooms", false);
            table.addColumn(RealmFieldType.INTEGER, "maxParkingAvailable", false);
            table.addColumn(RealmFieldType.INTEGER, "propertyType", false);
            table.addColumn(RealmFieldType.STRING, "areaMeasuringUnit", false);
            table.addColumn(RealmFieldType.INTEGER, "pricePerSqft", false);
            table.addColumn(RealmFieldType.INTEGER, "unitLandArea", false);
            // The search index on propertyType is what validateTable later requires, so removing
            // this line makes any newly created file fail validation.
            table.addSearchIndex(table.getColumnIndex("propertyType"));
            table.setPrimaryKey("");
        } else {
            table = sharedRealm.getTable("class_TruePriceUnit");
        }
        return table;
    }

    /**
     * Checks an existing table against what this class expects and returns column info for it,
     * throwing RealmMigrationNeededException on the first mismatch. The checks run field by field:
     * present, right type, not nullable, plus a search index on propertyType.
     */
    public static TruePriceUnitColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_TruePriceUnit")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'TruePriceUnit' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_TruePriceUnit");
        final long columnCount = table.getColumnCount();
        // Fewer than eleven columns always throws. More than eleven only logs when
        // allowExtraColumns is true; for example 12 columns with the flag set logs "expected 11
        // but was 12" and validation goes on, while 12 without it throws.
        if (columnCount != 11) {
            if (columnCount < 11) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 11 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 11 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 11 but was " + columnCount);
            }
        }
        // Builds a name-to-type map of every column so each field check below is a lookup by name,
        // independent of column position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column info is built before the per-field checks, and its indexes are used by the
        // nullability tests that follow.
        final TruePriceUnitColumnInfo columnInfo = new TruePriceUnitColumnInfo(sharedRealm.getPath(), table);

        // Presence, then type, then nullability: each later test relies on the earlier one having
        // passed for that field.
        if (!columnTypes.containsKey("unitSummaryArea")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'unitSummaryArea' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unitSummaryArea") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'unitSummaryArea' in existing Realm file.");
        }
        // A nullable column cannot back a primitive int field, so this check rejects it even when
        // the name and type match.
        if (table.isColumnNullable(columnInfo.unitSummaryAreaIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'unitSummaryArea' does support null values in the existing Realm file. Use corresponding boxed type for field 'unitSummaryArea' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("UnitSummaryCarpetArea")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'UnitSummaryCarpetArea' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("UnitSummaryCarpetArea") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'UnitSummaryCarpetArea' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.UnitSummaryCarpetAreaIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'UnitSummaryCarpetArea' does support null values in the existing Realm file. Use corresponding boxed type for field 'UnitSummaryCarpetArea' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unitAreaUid")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'unitAreaUid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unitAreaUid") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'unitAreaUid' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unitAreaUidIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'unitAreaUid' does support null values in the existing Realm file. Use corresponding boxed type for field 'unitAreaUid' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("floorId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'floorId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("floorId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'floorId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.floorIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'floorId' does support null values in the existing Realm file. Use corresponding boxed type for field 'floorId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("floorNum")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'floorNum' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("floorNum") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'floorNum' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.floorNumIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'floorNum' does support null values in the existing Realm file. Use corresponding boxed type for field 'floorNum' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unitSummaryBedrooms")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'unitSummaryBedrooms' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // unitSummaryBedrooms is the only field checked against DOUBLE; all other numeric fields
        // must be INTEGER.
        if (columnTypes.get("unitSummaryBedrooms") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'double' for field 'unitSummaryBedrooms' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unitSummaryBedroomsIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'unitSummaryBedrooms' does support null values in the existing Realm file. Use corresponding boxed type for field 'unitSummaryBedrooms' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("maxParkingAvailable")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'maxParkingAvailable' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("maxParkingAvailable") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'maxParkingAvailable' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.maxParkingAvailableIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'maxParkingAvailable' does support null values in the existing Realm file. Use corresponding boxed type for field 'maxParkingAvailable' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("propertyType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'propertyType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("propertyType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'propertyType' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.propertyTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'propertyType' does support null values in the existing Realm file. Use corresponding boxed type for field 'propertyType' or migrate using RealmObjectSchema.setNullable().");
        }
        // The index check uses the table's own lookup of the column by name rather than the index
        // stored in columnInfo.
        if (!table.hasSearchIndex(table.getColumnIndex("propertyType"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'propertyType' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("areaMeasuringUnit")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'areaMeasuringUnit' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // areaMeasuringUnit is the only STRING column, and it must also be non-nullable.
        if (columnTypes.get("areaMeasuringUnit") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'areaMeasuringUnit' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.areaMeasuringUnitIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'areaMeasuringUnit' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'areaMeasuringUnit' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("pricePerSqft")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'pricePerSqft' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pricePerSqft") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'pricePerSqft' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.pricePerSqftIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'pricePerSqft' does support null values in the existing Realm file. Use corresponding boxed type for field 'pricePerSqft' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unitLandArea")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'unitLandArea' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unitLandArea") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'unitLandArea' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unitLandAreaIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'unitLandArea' does support null values in the existing Realm file. Use corresponding boxed type for field 'unitLandArea' or migrate using RealmObjectSchema.setNullable().");
        }

        // Reached only when every field passed; the caller keeps this info and it is what later
        // reaches proxies through the object context.
        return columnInfo;
    }

    /**
     * Returns the same literal that initTable and validateTable use to find the table.
     */
    public static String getTableName() {
        return "class_TruePriceUnit";
    }

    /**
     * Always creates a new row through createObjectInternal with default values accepted, then
     * overwrites only the keys present in json; absent keys keep whatever the row got during
     * construction. For example {"floorNum": 3} sets floorNum to 3 and leaves the other ten
     * columns at their constructed values.
     */
    @SuppressWarnings("cast")
    public static TruePriceUnit createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.emptyList();
        // The row exists from this point, so an exception thrown by a later key leaves it in the
        // realm, holding the fields already set.
        TruePriceUnit obj = realm.createObjectInternal(TruePriceUnit.class, true, excludeFields);
        // For every numeric field an explicit JSON null throws IllegalArgumentException, while a
        // missing key is simply skipped.
        if (json.has("unitSummaryArea")) {
            if (json.isNull("unitSummaryArea")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unitSummaryArea' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$unitSummaryArea((int) json.getInt("unitSummaryArea"));
            }
        }
        if (json.has("UnitSummaryCarpetArea")) {
            if (json.isNull("UnitSummaryCarpetArea")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'UnitSummaryCarpetArea' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$UnitSummaryCarpetArea((int) json.getInt("UnitSummaryCarpetArea"));
            }
        }
        if (json.has("unitAreaUid")) {
            if (json.isNull("unitAreaUid")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unitAreaUid' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$unitAreaUid((int) json.getInt("unitAreaUid"));
            }
        }
        if (json.has("floorId")) {
            if (json.isNull("floorId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'floorId' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$floorId((int) json.getInt("floorId"));
            }
        }
        if (json.has("floorNum")) {
            if (json.isNull("floorNum")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'floorNum' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$floorNum((int) json.getInt("floorNum"));
            }
        }
        // Read with getDouble because the target column is DOUBLE.
        if (json.has("unitSummaryBedrooms")) {
            if (json.isNull("unitSummaryBedrooms")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unitSummaryBedrooms' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$unitSummaryBedrooms((double) json.getDouble("unitSummaryBedrooms"));
            }
        }
        if (json.has("maxParkingAvailable")) {
            if (json.isNull("maxParkingAvailable")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'maxParkingAvailable' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$maxParkingAvailable((int) json.getInt("maxParkingAvailable"));
            }
        }
        if (json.has("propertyType")) {
            if (json.isNull("propertyType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'propertyType' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$propertyType((int) json.getInt("propertyType"));
            }
        }
        // A JSON null for the string field is forwarded to the setter, which throws
        // IllegalArgumentException because the column is non-nullable; the result is the same as
        // for the numeric fields, thrown one step later.
        if (json.has("areaMeasuringUnit")) {
            if (json.isNull("areaMeasuringUnit")) {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$areaMeasuringUnit(null);
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$areaMeasuringUnit((String) json.getString("areaMeasuringUnit"));
            }
        }
        if (json.has("pricePerSqft")) {
            if (json.isNull("pricePerSqft")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'pricePerSqft' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$pricePerSqft((int) json.getInt("pricePerSqft"));
            }
        }
        if (json.has("unitLandArea")) {
            if (json.isNull("unitLandArea")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unitLandArea' to null.");
            } else {
                ((TruePriceUnitRealmProxyInterface) obj).realmSet$unitLandArea((int) json.getInt("unitLandArea"));
            }
        }
        // Returned as the managed proxy created above, already attached to the realm.
        return obj;
    }

    /**
     * Objects managed by a realm on another thread are refused; objects already in a realm with
     * the same path are returned as they are; anything else is looked up in cache and, if absent,
     * copied into a new row.
     */
    public static TruePriceUnit copyOrUpdate(Realm realm, TruePriceUnit object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Comparing paths makes an object from another instance of the same file count as already
        // present, so no second row is made.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to the proxies already made for them in this operation, so
        // the same source is never copied twice.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TruePriceUnit) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row with default values not accepted, so the model's initializers do not
     * write, then copies all eleven fields from newObject through the accessor interface.
     */
    public static TruePriceUnit copy(Realm realm, TruePriceUnit newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TruePriceUnit) cachedRealmObject;
        } else {
            TruePriceUnit realmObject = realm.createObjectInternal(TruePriceUnit.class, false, Collections.<String>emptyList());
            // The source is cached before its fields are copied, so a repeated call with the same
            // source during this operation gets this same proxy instead of a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$unitSummaryArea(((TruePriceUnitRealmProxyInterface) newObject).realmGet$unitSummaryArea());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$UnitSummaryCarpetArea(((TruePriceUnitRealmProxyInterface) newObject).realmGet$UnitSummaryCarpetArea());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$unitAreaUid(((TruePriceUnitRealmProxyInterface) newObject).realmGet$unitAreaUid());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$floorId(((TruePriceUnitRealmProxyInterface) newObject).realmGet$floorId());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$floorNum(((TruePriceUnitRealmProxyInterface) newObject).realmGet$floorNum());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$unitSummaryBedrooms(((TruePriceUnitRealmProxyInterface) newObject).realmGet$unitSummaryBedrooms());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$maxParkingAvailable(((TruePriceUnitRealmProxyInterface) newObject).realmGet$maxParkingAvailable());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$propertyType(((TruePriceUnitRealmProxyInterface) newObject).realmGet$propertyType());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$areaMeasuringUnit(((TruePriceUnitRealmProxyInterface) newObject).realmGet$areaMeasuringUnit());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$pricePerSqft(((TruePriceUnitRealmProxyInterface) newObject).realmGet$pricePerSqft());
            ((TruePriceUnitRealmProxyInterface) realmObject).realmSet$unitLandArea(((TruePriceUnitRealmProxyInterface) newObject).realmGet$unitLandArea());
            // Each setter above ran after construction finished, so every write went through
            // checkIfValid and straight into the new row.
            return realmObject;
        }
    }

    /**
     * Builds a plain TruePriceUnit holding the current values of a managed one. It returns null
     * when realmObject is null or currentDepth exceeds maxDepth; for example with maxDepth 0 a
     * call at depth 0 copies while a call at depth 1 returns null.
     */
    public static TruePriceUnit createDetachedCopy(TruePriceUnit realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        TruePriceUnit unmanagedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        // If the object was already copied at a depth no deeper than this one, the earlier copy is
        // returned as it is; if it was first reached deeper, the same copy is refilled and its
        // recorded depth lowered. For example, first seen at depth 2 and now at depth 1, minDepth
        // becomes 1 and the fields are copied again.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (TruePriceUnit) cachedObject.object;
            }
            unmanagedObject = (TruePriceUnit) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A plain model instance, not a proxy, so its values are no longer tied to the realm
            // once filled.
            unmanagedObject = new TruePriceUnit();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$unitSummaryArea(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$unitSummaryArea());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$UnitSummaryCarpetArea(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$UnitSummaryCarpetArea());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$unitAreaUid(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$unitAreaUid());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$floorId(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$floorId());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$floorNum(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$floorNum());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$unitSummaryBedrooms(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$unitSummaryBedrooms());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$maxParkingAvailable(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$maxParkingAvailable());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$propertyType(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$propertyType());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$areaMeasuringUnit(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$areaMeasuringUnit());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$pricePerSqft(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$pricePerSqft());
        ((TruePriceUnitRealmProxyInterface) unmanagedObject).realmSet$unitLandArea(((TruePriceUnitRealmProxyInterface) realmObject).realmGet$unitLandArea());
        return unmanagedObject;
    }

    /**
     * Renders the values as "TruePriceUnit = [{unitSummaryArea:5},{UnitSummaryCarpetArea:4},...]"
     * with fields in FIELD_NAMES order. An invalid object returns "Invalid object" first because
     * each getter would otherwise throw on checkIfValid.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TruePriceUnit = [");
        stringBuilder.append("{unitSummaryArea:");
        stringBuilder.append(realmGet$unitSummaryArea());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{UnitSummaryCarpetArea:");
        stringBuilder.append(realmGet$UnitSummaryCarpetArea());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unitAreaUid:");
        stringBuilder.append(realmGet$unitAreaUid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{floorId:");
        stringBuilder.append(realmGet$floorId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{floorNum:");
        stringBuilder.append(realmGet$floorNum());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unitSummaryBedrooms:");
        stringBuilder.append(realmGet$unitSummaryBedrooms());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxParkingAvailable:");
        stringBuilder.append(realmGet$maxParkingAvailable());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{propertyType:");
        stringBuilder.append(realmGet$propertyType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{areaMeasuringUnit:");
        // The string is appended as stored, with no quoting, so a value containing commas or
        // braces makes the output ambiguous to parse.
        stringBuilder.append(realmGet$areaMeasuringUnit());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pricePerSqft:");
        stringBuilder.append(realmGet$pricePerSqft());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unitLandArea:");
        stringBuilder.append(realmGet$unitLandArea());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes this proxy's state to realm code, for example the realm-thread and path checks in
     * copyOrUpdate.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines realm path, table name and row index using the 17/31 scheme, so proxies that equals
     * treats as the same row hash alike. The long row index is folded by xoring its halves; for
     * row 5 the last term adds 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folding high and low halves keeps row indexes above 2^32 from being truncated to their
        // low bits alone.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: same realm path, same table name,
     * same row index; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain unmanaged TruePriceUnit never equals a proxy,
        // even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        TruePriceUnitRealmProxy aTruePriceUnit = (TruePriceUnitRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTruePriceUnit.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely: two null paths count as equal, while one null and one
        // set do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTruePriceUnit.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is the last test; once path and table agree, it alone decides whether the two
        // proxies refer to the same record.
        if (proxyState.getRow$realm().getIndex() != aTruePriceUnit.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
