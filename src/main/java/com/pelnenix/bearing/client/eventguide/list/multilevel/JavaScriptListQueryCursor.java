package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.exception.DatabaseException;
import com.pelnenix.exception.JavascriptUndefinedException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ThreadSafeToast;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Instances of this object should be used to expose functions for building a cursor and
 * mapping queried data to a javascript <code>Function</code> object.
 * <p/>
 * The mapping javascript function should accept 2 variables.
 */
public class JavaScriptListQueryCursor extends ScriptableObject {

    private static final String TAG = JavaScriptListQueryCursor.class.getSimpleName();
    private static boolean DEBUG = false;
    Map<String, Object> _listParams;
    String _tableName;
    Map<String, Object> _queryParams;
    Function _callback;
    private static Map<String, String> columnNameReplacements = null;
    public static final String OID = "oid";
    String scriptTextString;
    Map<String,Object> bindVariables;
    private boolean hasAssets;

    public Map<String, Object> getListParams() {
        return _listParams;
    }

    public String getTableName() {
        return _tableName;
    }

    public void setTableName(String tableName) {
        _tableName = tableName;
    }

    public Map<String, Object> getQueryParams() {
        return _queryParams;
    }

    public Function getCallback() {
        return _callback;
    }

    public void setCallback(Function callback) {
        _callback = callback;
    }

    @Override
    public String getClassName() {
        // Rhino uses this as the constructor name seen by scripts.
        return getClass().getSimpleName();
    }

    /**
     * Rhino's defineClass requires a public no-argument constructor.
     */
    public JavaScriptListQueryCursor() {
        super();
    }

    public static JavaScriptListQueryCursor createUsingListTemplateAndBindVariables(ListTemplate listTemplate,
                                                                                    Map<String, Object> bindVariables) {

        if (listTemplate == null) {
            return null;
        }

        // If the bindVariables is null, then create an empty Map. This is so bind variables not present in the ListDefinition don't
        // have to add an empty map to the bindVariables map. Bind values are optional.
        if (null == bindVariables) {
            // Substituting an empty map means later containsKey calls never see null.
            bindVariables = new HashMap<String, Object>();
        }

        JavaScriptListQueryCursor cursor = new JavaScriptListQueryCursor();
        JavaScriptListQueryCursor result = null;

        Context cx = Context.enter();
        try {
            // Run in interpreted mode; scripts can't be compiled to Dalvik byte codes.
            cx.setOptimizationLevel(-1);
            cx.setLocale(Locale.US);
            cx.setLanguageVersion(Context.VERSION_1_7);
            ScriptableObject scope = cx.initStandardObjects();

            // NOTE: we need to declare the class here to provide access to class constructors
            try {
                // This registration makes "new JavaScriptListQueryCursor()" resolvable in the
                // script below. A failure is only logged, and the script's constructor call then
                // fails into the catch that shows a toast.
                ScriptableObject.defineClass(scope, JavaScriptListQueryCursor.class);
            } catch (InvocationTargetException e) {
                CCLogger.log(e.getLocalizedMessage());
            } catch (InstantiationException e) {
                CCLogger.log(e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                CCLogger.log(e.getLocalizedMessage());
            }

            // JavaScript function to create a new object
            StringBuilder sb = new StringBuilder();
            sb.append("function createQueryCursor(params) {");
            // The constructor name here must match getClassName(), which Rhino uses as the
            // script-visible name when defineClass runs.
            sb.append(" var cursor = new JavaScriptListQueryCursor();");
            // replaceFirst takes a regex and rewrites only the first "queryCursor" in the
            // template, so that call becomes a method call on the new cursor object. The template
            // must return that call's value; otherwise the cast of the call result below fails,
            // and the catch block shows the toast and returns null.
            sb.append(listTemplate.getJavascriptTemplate().replaceFirst("queryCursor", "cursor.queryCursor"));
            sb.append("}");
            String js = sb.toString();

            Function createQueryCursor = cx.compileFunction(scope, js, "createQueryCursor", 0, null);

            // The first parameter to a Javascript function will always need to be the bind values.
            NativeObject params = new NativeObject();
            // get the values
            for (String key : bindVariables.keySet()) {
                Object o = bindVariables.get(key);
                // Some of the value types need to the converted to collections so we force their
                // conversions and use the collection.
                if (o instanceof String[]) {
                    // String arrays are passed to the script as List copies. Every other value is
                    // passed as-is.
                    List<String> tmpList = new ArrayList<String>(((String[]) o).length);
                    String[] values = (String[]) o;
                    Collections.addAll(tmpList, values);
                    params.put(key, params, tmpList);
                } else {
                    params.put(key, params, o);
                }
            }
            // Call our function to create the new QueryCursor.
            result = (JavaScriptListQueryCursor) createQueryCursor.call(cx, scope, cursor, new Object[]{params});
            // The full script text and bind variables are kept so generateHasAssets can later scan
            // the script and build its count query.
            result.bindVariables = bindVariables;
            result.scriptTextString = js;
        } catch(Exception e){
            new ThreadSafeToast(R.string.universal_error_not_found, Toast.LENGTH_LONG).show();
            result = null;
        } finally{
            // Exit pairs with the enter above on the same thread and runs on every path.
            Context.exit();
        }
        return result;
    }


    /**
     * Convert the object to a java object.  Javascript objects become maps and javascript
     * arrays become lists.
     *
     * @param o Object to convert.
     * @return Converted object.
     */
    public static Object toJava(Object o) {
        Object result = null;
        if (o instanceof NativeObject) {
            Object[] ids = ((NativeObject) o).getIds();
            Map<String, Object> m = new HashMap<String, Object>();
            for (Object id : ids) {
                String key = id.toString();
                try {
                    // Entries whose converted value is null are dropped from the map. A
                    // RuntimeException for one key, such as an undefined member, is logged and
                    // only that key is skipped.
                    Object object = toJava(((NativeObject) o).get(key, null));
                    if(object != null){
                        m.put(key, object);
                    }
                } catch(RuntimeException e) {
                    String errorMessage = e.getLocalizedMessage() + ": Exception in Map, key '" + key + "'";
                    CCLogger.error("CCLogger.error(String): " + errorMessage + " errorMessage: " + e.getMessage());
                }
            }
            result = m;
        } else if (o instanceof NativeArray) {
            List<Object> l = new ArrayList<Object>();
            Object[] ids = ((NativeArray) o).getIds();
            for (Object id : ids) {
                // NativeArray ids are Integer indices. Unlike the map case, one failing element
                // aborts the whole conversion.
                Integer index = (Integer) id;
                try {
                    Object object = toJava(((NativeArray) o).get(index, null));
                    l.add(object);
                } catch (RuntimeException e) {
                    String errorMessage = e.getLocalizedMessage() + ": Exception in List, index '" + index + "'";
                    CCLogger.error("Logger.error(String): " + errorMessage + " errorMessage: " + e.getMessage());
                    throw new RuntimeException(errorMessage);
                }
            }
            result = l;
        } else if (o instanceof Undefined) {
            // Undefined is rejected here, so an undefined array element or top-level value throws,
            // while an undefined map member is only skipped.
            throw new RuntimeException("Throwing Exception: A variable in the params array was undefined for object: " + o);
        } else {
            result = o;
        }
        return result;
    }


    /**
     * Convert the object to a JSON object.  Javascript objects become JSON objects and javascript
     * arrays become JSON arrays.
     * If a Javascript object is undefined, then convert it to a JSON Null and warn the user.
     *
     * @param o Object to convert.
     * @return Converted object.
     * @throws JavascriptUndefinedException
     */
    public static Object toJSON(Object o) throws JavascriptUndefinedException{
        Object result = null;
        if (o instanceof NativeObject) {
            Object[] ids = ((NativeObject) o).getIds();
            JSONObject m = new JSONObject();
            for (Object id : ids) {
                String key = id.toString();
                try {
                    // A nested object that fails conversion returns null and is stored as
                    // JSONObject.NULL, so the key is kept.
                    Object object = toJSON(((NativeObject) o).get(key, null));
                    if (object == null){
                        object = JSONObject.NULL;
                    }
                    m.put(key, object);
                } catch (JSONException e) {
                    // JSONObject.put rejects NaN and infinite numbers. One such value at this
                    // level makes the whole object convert to null.
                    CCLogger.error(TAG, "toJSON", String.format("encountered exception %s for key %s",e,key),e);
                    return null;
                } catch (JavascriptUndefinedException e){
                    CCLogger.error(TAG, "toJSON", String.format("encountered exception %s for key %s",e,key),e);
                    try {
                        m.put(key, JSONObject.NULL);
                    } catch (JSONException e1) {
                        // This should never occur
                        CCLogger.error(TAG, "toJSON: failed to convert null to json for key="+key);
                        throw new JavascriptUndefinedException(String.format("Javascript unbound for key %s.  %s",key,e.getMessage()));
                    }
                }
            }
            result = m;
        } else if (o instanceof NativeArray) {
            JSONArray l = new JSONArray();
            NativeArray nativeArray = (NativeArray) o;
            Object[] ids = nativeArray.getIds();
            for (Object id : ids) {
                Integer index = (Integer) id;
                l.put(toJSON(nativeArray.get(index,null)));
            }
            result = l;
        } else if (o instanceof Undefined) {
            CCLogger.warn(TAG, "toJSON: A variable in the params array was undefined for object: " + o);
            // Undefined becomes JSONObject.NULL with a warning instead of throwing, unlike toJava.
            result = JSONObject.NULL;
        } else {
            result = o;
        }
        return result;
    }

    /**
     * This is the entry point for executing a query on behalf a javascript call to
     * <code>queryCursor(listParams, tableName, queryParams, callback)</code>.
     *
     * @param listParams Map of value that be used within the <code>callback</code> at runtime.  This map
     *                   is populated from the javascript call to <code>queryCursor</code>.  All keys and
     *                   values are defined by the author of the the javascript code.
     * @param tableName Specific table to query.
     * @param queryParams Map of values that will be used to build an sql query.  Identified
     *                    keys are used to construct the query clauses.
     * @param callback Function that should be executed upon successful construction of the query.
     */
    public JavaScriptListQueryCursor jsFunction_queryCursor(ScriptableObject listParams,
                                       String tableName,
                                       ScriptableObject queryParams,
                                       Function callback) {

        // Convert possible Rhino objects to java objects.
        Map<String,Object> listParamsMap = null;
        try{
            // A ScriptableObject that is not a NativeObject comes back from toJava as a List or
            // the object itself. The Map cast then throws ClassCastException and the map stays
            // null, and initialize swaps it for an empty map.
            listParamsMap = (Map<String, Object>) toJava(listParams);
        } catch (ClassCastException e){
            CCLogger.warn(JavaScriptListQueryCursor.class, "jsFunction_queryCursor", e.getMessage());
        }
        Map<String,Object> queryParamsMap = null;
        try {
            queryParamsMap = (Map<String, Object>) toJava(queryParams);
        } catch (ClassCastException e){
            CCLogger.warn(JavaScriptListQueryCursor.class, "jsFunction_queryCursor", e.getMessage());
        }

        // Initialize the local variables.
        initialize(listParamsMap,
                tableName,
                queryParamsMap,
                callback);

        return this;
    }

    protected void initialize(Map<String, Object> listParams, String tableName,
                              Map<String, Object> queryParams, Function callback){
        // Null maps are replaced with empty ones so every getQueryParams().get(...) below can run
        // without a null check. The table name and callback may stay null.
        if(listParams==null){
            _listParams = new HashMap<String, Object>();
        } else{
            _listParams = listParams;
        }
        if(queryParams==null){
            _queryParams = new HashMap<String, Object>();
        } else{
            _queryParams = queryParams;
        }

        _tableName = tableName;
        _callback = callback;
    }

    /**
     * Helper method to grab the included columns from the query parameters.
     *
     * @return Columns that should be returned to <code>callback</code>
     */
    protected Map<String, String> includeOnlyColumns(){
        Map<String,String> result;
        try{
            // Only the Map type is checked at runtime, not its entry types. A non-Map value is
            // logged and treated as absent.
            result = (Map<String,String>)getQueryParams().get("includeOnlyColumns");
        } catch(ClassCastException e){
            CCLogger.warn(JavaScriptListQueryCursor.class, "includeOnlyColumns", e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Helper method to grab the included columns in addition to the default columns
     * from the query parameters.
     *
     * @return Columns that should be included in addition to defaults in <code>callback</code>
     */
    protected Map<String, String> includeExtraColumns(){
        Map<String,String> result;
        try{
            result = (Map<String,String>)getQueryParams().get("includeExtraColumns");
        } catch(ClassCastException e){
            CCLogger.warn(JavaScriptListQueryCursor.class, "includeExtraColumns", e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     *
     * @return Map of column names to query values whose keys are the column names
     */
    protected static Map<String, String> columnsForTable(String tableName){
        Map<String,String> result=null;
        if(tableName!=null){
            result = new HashMap<String, String>();
            String query = "PRAGMA table_info('"+tableName+"')";
            DatabaseQueryHelper dbQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
            List<ContentValues> queryResults = dbQueryHelper.resultsForQuery(query);
            for(ContentValues cv : queryResults) {
                String column = cv.getAsString("name");
                result.put(column, column);
            }
        }
        return result;
    }

    /**
     *
     * @return Preset list of sql functions and their decomposed values
     */
    protected static Map<String, String> columnNameReplacements(){
        // The replacement map is built once and shared by all instances. Its HashMap iteration
        // order is unspecified.
        if (null == columnNameReplacements) {
            columnNameReplacements = new HashMap<String, String>();
            // Each pattern matches only upper-case names, and the greedy group runs to the last
            // ')' in the string. For example, "YEAR(start_datetime)" becomes "strftime('%Y',
            // start_datetime)". The lower-case strftime output is not re-matched by later
            // patterns.
            columnNameReplacements.put("YEAR *\\((.*)\\)", "strftime('%Y', $1)");
            columnNameReplacements.put("MONTH *\\((.*)\\)", "strftime('%m', $1)");
            columnNameReplacements.put("DAY *\\((.*)\\)", "strftime('%d', $1)");
            columnNameReplacements.put("HOUR *\\((.*)\\)", "strftime('%H', $1)");
            columnNameReplacements.put("MINUTE *\\((.*)\\)", "strftime('%M', $1)");
            columnNameReplacements.put("DAYOFWEEK *\\((.*)\\)", "strftime('%w', $1)");
            columnNameReplacements.put("DATE *\\((.*)\\)", "strftime('%Y-%m-%d', $1)");
            columnNameReplacements.put("TIME *\\((.*)\\)", "strftime('%H:%M:%S', $1)");
        }
        return columnNameReplacements;
    }

    /**
     * Uses the replacement map, and finds any matching SQL functions in the input string, and
     * replaces it with the replacement string.
     *
     * @param in String that may contain an SQL function to be replaced.
     * @return An SQL string without any of the SQL functions present.
     */
    protected String translateSqlFunctionInColumn(String in){
        String result;
        Map<String, String> replaceMap = columnNameReplacements();
        result = in;
        // "in" must not be null. Patterns are applied one after another to the running result.
        for (String key : replaceMap.keySet()) {
            String needle = key;
            String replacement = replaceMap.get(key);
            result = result.replaceAll(needle, replacement);
        }
        return result;
    }

    /**
     * Iterate over the passed-in Map, and replace SQL functions with their replacement SQL strings.
     * If any of the string replacements return a null result, that mapping will be
     * removed from the resulting Map.
     *
     * @param in Map of column aliases to column expressions.
     * @return Translated map, or null if <code>in</code> is null.
     */
    protected Map<String, String> translateSqlFunctionsInColumns(Map<String, String> in){
        Map<String, String> result = null;
        if (in != null){
            result = new HashMap<String, String>();
            for (String key : in.keySet()) {
                String value = translateSqlFunctionInColumn(in.get(key));
                if (value != null) {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    /**
     *
     * @return Map of column aliases to the column expressions to return.
     */
    protected Map<String, String> getQueryColumns(){

        Map<String,String> result = new HashMap<String, String>();

        // Get only these columns if they are provided.
        Map<String,String> onlyColumns = includeOnlyColumns();
        if(onlyColumns!=null){
            result = translateSqlFunctionsInColumns(onlyColumns);
            return result;
        }

        // Add all the table columns
        Map<String,String> queryColumns = columnsForTable(getTableName());
        // Note that queryColumns can be null. No need to call putAll if so.
        if(queryColumns != null) {
            result.putAll(queryColumns);
        }

        // Get these columns in addition to the table columns
        Map<String,String> extraColumns = includeExtraColumns();
        // Skip adding this if extraColumns is null.
        if(extraColumns != null) {
            // Extra columns go in after the table columns, so an extra alias equal to a column
            // name replaces that column's expression.
            result.putAll(translateSqlFunctionsInColumns(extraColumns));
        }
        return result;
    }

    /**
     *
     * @return String representation of the columns that should be queried.
     */
    protected String getQueryColumnString(){
        Map<String,String> queryColumns = getQueryColumns();
        StringBuilder result = new StringBuilder();
        if (queryColumns != null) {
            boolean firstTime = true;

            // Each entry becomes "expr AS alias", joined with ", ". For example, {yr:
            // "strftime('%Y', d)"} gives "strftime('%Y', d) AS yr". Column order follows HashMap
            // iteration and is unspecified.
            for(String key : queryColumns.keySet()) {
                String columnName = queryColumns.get(key);
                if (!firstTime) {
                    result.append(", ");
                }
                firstTime = false;
                result.append(columnName);
                result.append(" AS ");
                result.append(key);
            }
        }
        return result.toString();
    }

    public String selectClause(){
        String template = "SELECT DISTINCT %s FROM %s ";
        return String.format(template,
                getQueryColumnString(),
                getTableName());
    }

    public String selectCountClause(){
        // The parenthesis opened here is closed by queryCount after the where clause is appended.
        // The count covers the same DISTINCT rows as query(), without ORDER BY or LIMIT.
        String template = "SELECT COUNT(*) AS %s FROM (SELECT DISTINCT %s FROM %s";
        return String.format(template,
                "result_count",
                getQueryColumnString(),
                getTableName());
    }

    protected List<String> getQueryParamListStringValue(String key) {
        List<String> result;
        try {
            // The generic cast checks only that the value is a List. A value of another type
            // yields null, which callers treat as no filter.
            result = (List<String>)getQueryParams().get(key);
        } catch (ClassCastException e) {
            CCLogger.warn(JavaScriptListQueryCursor.class, "getQueryParamListStringValue", e.getMessage());
            result = null;
        }
        return result;
    }

    protected Map<String,String> getQueryParamMapStringStringValue(String key) {
        Map<String,String> result = null;
        if (key != null) {
            try {
                result = (Map<String, String>) getQueryParams().get(key);
            } catch (ClassCastException e) {
                CCLogger.warn(JavaScriptListQueryCursor.class, "getQueryParamMapStringStringValue", e.getMessage());
            }
        }
        return result;
    }

    protected Map<String,List<String>> getQueryParamMapStringListValue(String key) {
        Map<String,List<String>> result = null;
        if (key != null) {
            try {
                result = (Map<String, List<String>>) getQueryParams().get(key);
            } catch (ClassCastException e) {
                CCLogger.warn(JavaScriptListQueryCursor.class, "getQueryParamMapStringListValue", e.getMessage());
            }
        }
        return result;
    }

    protected String groomAlphaValueForSql(String in){
        String result = null;
        if (in != null) {
            // For example, " O'Neil " becomes "O''Neil". A null input stays null.
            result = in.trim().replaceAll("'", "''"); // Escape single quotes for SQL
        }
        return result;
    }

    protected String multiValueRHSWhereClauseFor(String methodName,String sqlOperator, boolean isAlpha){
        StringBuilder result = new StringBuilder();
        if (methodName != null && sqlOperator != null) {
            Map<String, List<String>> andIn = getQueryParamMapStringListValue(methodName);
            if (andIn == null) {
                return result.toString();
            }
            // Each key with a non-empty list adds one term. For example, whereInAlpha {type:
            // ["a","b'c"]} gives " AND type IN ('a','b''c')". Alpha values are always quoted, even
            // when empty. Numeric values that are empty after trimming are left out of the list.
            for (String key : andIn.keySet()) {
                List<String> values = andIn.get(key);
                if (values != null && values.size() > 0) {
                    result.append(" AND ");
                    result.append(key);
                    result.append(" ");
                    result.append(sqlOperator);
                    result.append(" (");
                    int commaCount = 0;
                    for (String value : values) {
                        value = groomAlphaValueForSql(value);
                        commaCount++;
                        if (isAlpha) {
                            if (commaCount != 1) {
                                result.append(",");
                            }
                            result.append("'");
                            result.append(value);
                            result.append("'");
                        } else if (value.length() > 0) {
                            if (commaCount != 1) {
                                result.append(",");
                            }
                            result.append(value);
                        }
                    }
                    result.append(")");
                }
            }
        }
        return result.toString();
    }

    protected String unaryValueWhereClauseFor(String methodName,String sqlOperator){
        StringBuilder result = new StringBuilder();
        if (methodName != null && sqlOperator != null) {
            List<String> andNulls = getQueryParamListStringValue(methodName);
            if (andNulls == null) {
                return result.toString();
            }
            // Each entry is a column expression with SQL functions translated. For example,
            // "YEAR(d)" with IS NULL gives " AND strftime('%Y', d) IS NULL ".
            for (String value : andNulls) {
                String cleansedValue = translateSqlFunctionInColumn(value);
                result.append(" AND ");
                result.append(cleansedValue);
                result.append(" ");
                result.append(sqlOperator);
                result.append(" ");
            }
        }
        return result.toString();
    }

    protected String singleValueRHSWhereClauseFor(String methodName,String sqlOperator, boolean isAlpha){
        StringBuilder result = new StringBuilder();
        if (methodName != null && sqlOperator != null) {
            Map<String, String> andLike = getQueryParamMapStringStringValue(methodName);
            if (andLike == null) {
                return result.toString();
            }
            for (String key : andLike.keySet()) {
                String cleansedValue = andLike.get(key);
                String cleansedKey = translateSqlFunctionInColumn(key);
                // The value is translated and then escaped for output. cleansedValue3 only decides
                // whether a numeric term is skipped for being empty. Alpha terms are always
                // emitted, so "" produces " AND key LIKE ''".
                String cleansedValue2 = groomAlphaValueForSql(translateSqlFunctionInColumn(cleansedValue));
                String cleansedValue3 = groomAlphaValueForSql(cleansedValue);
                if (isAlpha) {
                    result.append(" AND ");
                    result.append(cleansedKey);
                    result.append(" ");
                    result.append(sqlOperator);
                    result.append(" '");
                    result.append(cleansedValue2);
                    result.append("'");
                } else if (cleansedValue3.length() > 0) {
                    result.append(" AND ");
                    result.append(cleansedKey);
                    result.append(" ");
                    result.append(sqlOperator);
                    result.append(" ");
                    result.append(cleansedValue2);
                }
            }
        }
        return result.toString();
    }

    protected String whereLikeClause(){
        return singleValueRHSWhereClauseFor("whereLike", "LIKE", true);
    }

    protected String whereNotLikeClause(){
        return singleValueRHSWhereClauseFor("whereNotLike", "NOT LIKE", true);
    }

    protected String whereEqualsNumericClause(){
        return singleValueRHSWhereClauseFor("whereEqualsNumeric", "=", false);
    }

    protected String whereNotEqualsNumericClause(){
        return singleValueRHSWhereClauseFor("whereNotEqualsNumeric", "<>", false);
    }

    protected String whereEqualsAlphaClause(){
        return singleValueRHSWhereClauseFor("whereEqualsAlpha", "=", true);
    }

    protected String whereNotEqualsAlphaClause(){
        return singleValueRHSWhereClauseFor("whereNotEqualsAlpha", "<>", true);
    }

    protected String whereNullClause(){
        return unaryValueWhereClauseFor("whereNull", "IS NULL");
    }

    protected String whereNotNullClause(){
        return unaryValueWhereClauseFor("whereNotNull", "IS NOT NULL");
    }

    protected String whereInNumericClause(){
        return multiValueRHSWhereClauseFor("whereInNumeric", "IN", false);
    }

    protected String whereNotInNumericClause(){
        return multiValueRHSWhereClauseFor("whereNotInNumeric", "NOT IN", false);
    }

    protected String whereInAlphaClause(){
        return multiValueRHSWhereClauseFor("whereInAlpha", "IN", true);
    }

    protected String whereNotInAlphaClause(){
        return multiValueRHSWhereClauseFor("whereNotInAlpha", "NOT IN", true);
    }

    protected String whereClause(){

        StringBuilder result = new StringBuilder();
        // 0=0 is always true, so every fragment below can start with " AND " no matter which
        // filters are present. Because all fragments are ANDed, their order does not change the
        // rows returned.
        result.append(" WHERE 0=0 ");

        // Like
        result.append(whereLikeClause());
        result.append(whereNotLikeClause());
        // Numbers
        result.append(whereEqualsNumericClause());
        result.append(whereNotEqualsNumericClause());
        // Alpha
        result.append(whereEqualsAlphaClause());
        result.append(whereNotEqualsAlphaClause());
        // Null
        result.append(whereNullClause());
        result.append(whereNotNullClause());
        // In
        result.append(whereInNumericClause());
        result.append(whereNotInNumericClause());
        result.append(whereInAlphaClause());
        result.append(whereNotInAlphaClause());

        return result.toString();
    }

    protected List<String> orderByColumns(){
        List<String> result;
        try{
            // A missing or non-List orderBy yields an empty list, leaving only ORDER BY NULL.
            result = (List<String>)getQueryParams().get("orderBy");
        } catch(ClassCastException e){
            CCLogger.warn(JavaScriptListQueryCursor.class, "orderByColumns", e.getMessage());
            result = null;
        }
        if(result==null){
            result = new ArrayList<String>();
        }
        return result;
    }

    protected String orderClause(){
        List<String> orderByColumns = orderByColumns();
        StringBuilder result = new StringBuilder();
        // ORDER BY NULL is a constant first key, so each real column can be appended with a
        // leading comma. With no orderBy columns, row order is unspecified.
        result.append(" ORDER BY NULL ");
        for(String column : orderByColumns){
            // Integer values sort numerically and everything else sorts by UPPER(), so text
            // ordering ignores case. SQLite places integers before text when a column mixes types.
            // For example, "name" becomes ", case typeof(name) when 'integer' then name else
            // UPPER(name) end".
            String caseClause = ", case typeof(%1$s) when 'integer' then %1$s else UPPER(%1$s) end";
            result.append(String.format(caseClause, column));
        }
        return result.toString();
    }

    protected String query(MLLDefinition mllDefinition){

        StringBuilder result = new StringBuilder();
        // Clauses must be appended in SQL grammar order: select, where, order, then limit.
        result.append(selectClause());
        result.append(whereClause());
        result.append(orderClause());
        result.append(limitClause(mllDefinition));

        if (DEBUG) CCLogger.log(TAG, "query: "+result.toString());

        return result.toString();
    }

    /**
     * Builds the limit and offset clause for a page of results.
     * @param mllDefinition Definition providing the offset; no clause if null.
     * @return Limit clause, or an empty string.
     */
    private String limitClause(MLLDefinition mllDefinition){
        String result = "";
        if(mllDefinition==null){
            return result;
        }
        // Pages hold 25 rows. For example, offset 50 gives " LIMIT 25 OFFSET 50", which is rows 51
        // to 75. A null definition returns every row.
        int pageSize = 25;
        int offset = mllDefinition.getOffset();
        return " LIMIT "+pageSize+" OFFSET "+offset;
    }

    public int totalResultsCount(){

        String countQuery = queryCount();
        DatabaseQueryHelper dbQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        List<ContentValues> queryResults = dbQueryHelper.resultsForQuery(countQuery);
        int count = 0;
        // Exactly one row is expected from the count query. Any other row count, or a null
        // result_count, yields 0.
        if(queryResults.size()==1){
            ContentValues cv = queryResults.get(0);
            Integer countInt = cv.getAsInteger("result_count");
            if(countInt != null) {
                count = countInt;
            }
        }

        if (DEBUG) CCLogger.log(TAG,"totalResultsCount: "+count);

        return count;
    }

    protected String queryCount(){
        // The trailing ")" closes the subquery opened in selectCountClause. The result has the
        // form "SELECT COUNT(*) AS result_count FROM (SELECT DISTINCT ... FROM t  WHERE 0=0 ...)".
        String template = "%s %s)";
        return String.format(template, selectCountClause(),whereClause());
    }

    /**
     * @return Cursor with resulting rows.
     */
    public Cursor queryResults(MLLDefinition mllDefinition){

        String query = query(mllDefinition);
        DatabaseQueryHelper dbQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
        Cursor cursor = dbQueryHelper.cursorForRawQuery(query);

        // NOTE: cursor.getCount() is called here before evaluating the cursor
        if (cursor != null) {
            // An Android SQLite cursor runs its query lazily. getCount() forces the query to
            // execute and fill the window here rather than on first row access. The caller owns
            // the returned cursor and must close it.
            cursor.getCount();
        }

        return cursor;
    }

    /**
     * Use this method to move the cursor to the requested position.
     * The cursor is then evaluated by the listItemResult callback
     * method to obtain the values for JSONObject object with the
     * header, footer, and favorite object.
     * @param cursor Cursor holding the query results.
     * @param position Row position to evaluate.
     * @return JSON representation of the row, or null.
     */
    protected synchronized JSONObject listItemResult(Cursor cursor, int position) throws JavascriptUndefinedException {
        JSONObject result = null;

        // Make sure cursor is open
        if ((cursor != null) && !cursor.isClosed()) {
            
            // A Context stores information about the execution environment of a script. Among other things,
            // the Context is used to turn source text into executable code (see compileFunction), and to set up the JavaScript
            // call stack (see call) before running a script. Different forms of evaluate allow for source text, Reader objects,
            // or pre-compiled scripts to be used in a particular scope.
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                // Run in interpreted mode; scripts can't be compiled to Dalvik byte codes.
                cx.setOptimizationLevel(-1);
    
                // Scopes are typically placed into a place which works for Javascript
                ScriptableObject scope = cx.initStandardObjects();

                // initialize the ContentValues to be populated by the cursor row evaluated below
                ContentValues contentValues = new ContentValues();

                // ensure the cursor being evaluated is at the correct row position.
                if (cursor.moveToPosition(position)) {
                    // Build the contentValues object from the cursor row.
                    try {
                        DatabaseQueryHelper.cursorRowToContentValues(cursor, contentValues);
                    } catch (DatabaseException e) {
                        // After a copy failure the row may be partly filled or empty. The callback
                        // still runs, and the warning below reports an empty row.
                        CCLogger.warn(TAG, "listItemResult: attempting to load list while cursor is invalid e=", e.getLocalizedMessage());
                    }
                } else {
                    // The finally block still exits the Context on this early return.
                    CCLogger.warn(TAG, String.format("listItemResult: moved to position %d but size was %d",position, cursor.getCount()));
                    return result;
                }

                // This is the first parameter in the javascript callback.  The javascript uses it
                // to populate the display items returned the callback.
                NativeObject params = new NativeObject();

                if (contentValues.valueSet().isEmpty()) {
                    CCLogger.warn(TAG, "listItemResult: row contents were empty.  Database query resulted in no columns. position = "+position);
                }

                // If the database returned data, then parse it out of the contentValues object
                // and initialize the javascript param object with it.
                for (Map.Entry<String,Object> entry : contentValues.valueSet()) {
                    // Keys are the query's column aliases (the AS names), so the callback reads
                    // values by alias.
                    params.put(entry.getKey(), params, entry.getValue());
                }
    
                // This is the second param to the Javascript context. The javascript populates it
                // upon callback execution such that it can be used to create the new JSON object.
                NativeObject returnedData = new NativeObject();

                // execute the javascript function with the necessary variable bindings
                Object[] functionParams = {params, returnedData};
    
                if (DEBUG) CCLogger.log(TAG, "position: "+position+" listItemResult contentvalues = "+contentValues);
                // toJSON(params) is evaluated only when DEBUG is on.
                if (DEBUG) CCLogger.log(TAG, "position: "+position+" listItemResult javascript params = "+toJSON(params));

                // Execute the javascript function.
                try {
                    // The callback runs with this cursor as "this". A script error shows a toast
                    // but does not stop conversion, so data the callback filled before failing is
                    // still returned.
                    getCallback().call(cx, scope, this, functionParams);
                } catch (Exception e) {
                    new ThreadSafeToast(R.string.universal_error_not_found, Toast.LENGTH_LONG).show();
                    CCLogger.error(TAG, "listItemResult: ", "javascript execution error", e);
                }

                // Convert the returned data from javascript to its JSON representation.
                Object jsonObject = toJSON(returnedData);
                
                if(!(jsonObject instanceof JSONObject)){
                    return result;
                }
    
                // Replace the result with the JSON representation, and ensure it has an oid
                try {

                    // get the updated JSONObject
                    result = (JSONObject) jsonObject;
                    // The row's oid is copied only when the callback did not set one. For example,
                    // row oid 42 gives {"oid":"42", ...}.
                    if (!result.has(OID) && contentValues.containsKey(OID)) {
                        result.put(OID, contentValues.getAsString(OID));
                    }
    
                    if (DEBUG) CCLogger.log(TAG,"position: "+position+" displayItemJSONObject = "+result);

                } catch (JSONException ex) {
                    CCLogger.error(TAG, "listItemResult", "encountered error "+ex.getMessage(), ex);
                    return null;
                }
    
            } finally{
                // NOTE: exit the context started above.
                Context.exit();
            }

        } else {
            CCLogger.warn(TAG, "listItemResult: result was requested but cursor is closed.");
        }

        return result;
    }


    /**
     * Parse a list object script and build a SQL query.  Only support a few objects that have direct
     * mappings to database tables.  Also filter for bookmarks if the script uses whereNotNull.
     *
     * Separate values are used for activity schedule list so that the count is day-specific.
     *
     * @param listScript The script from the list object
     * @param bindVariables Bind variables used to narrow the query
     * @return SQL query
     */
    protected String buildQuery(String listScript, Map<String,Object> bindVariables) {
        // This flag can be overwritten by executeQuery. It stays true only when the script
        // mentions asset_path and no count query is built or run.
        if (listScript.contains("asset_path")) {
            this.hasAssets = true;
        }

        final boolean filterForBookmarkNotNull = listScript.contains("whereNotNull");

        final String SQL = "SELECT count(*) FROM tableName WHERE IFNULL(asset_path, '') != ''";
        StringBuilder sql = new StringBuilder();
        if (listScript.contains("v_all_activities")) {
            sql.append(SQL.replace("tableName", "v_all_activities"));
        } else if (listScript.contains("v_activities") && !listScript.contains("v_activities_people")) {
            boolean filterForDate = bindVariables.containsKey("activity_date");

            // With neither a bookmark filter nor an activity_date bind variable, no query is built
            // and hasAssets is left as set earlier.
            if (filterForBookmarkNotNull || filterForDate) {
                sql.append(SQL.replace("tableName", "v_activities"));
            }
            if (filterForDate) {
                sql.append(String.format(" AND DATE(start_datetime)='%s'", bindVariables.get("activity_date")));
            }
        } else if (listScript.contains("v_activity_tracks") && bindVariables.containsKey("track_oid")) {
            sql.append(SQL.replace("tableName", "v_activity_tracks"));
            sql.append(String.format(" AND track_oid='%s'", bindVariables.get("track_oid")));
        } else if (listScript.contains("v_activities_people") && bindVariables.containsKey("person_oid")) {
            sql.append(SQL.replace("tableName", "v_activities_people"));
            sql.append(String.format(" AND person_oid='%s'", bindVariables.get("person_oid")));
        } else if (listScript.contains("v_activity_topic_tags") && bindVariables.containsKey("tag_oid")) {
            sql.append(SQL.replace("tableName", "v_activity_topic_tags"));
            sql.append(String.format(" AND tag_oid='%s'", bindVariables.get("tag_oid")));
        } else if (listScript.contains("v_organizations")) {
            sql.append(SQL.replace("tableName", "v_organizations"));
        } else if (listScript.contains("v_organization_category_tags") && bindVariables.containsKey("tag_oid")) {
            sql.append(SQL.replace("tableName", "v_organization_category_tags"));
            sql.append(String.format(" AND tag_oid='%s'", bindVariables.get("tag_oid")));
        } else if (listScript.contains("v_presenters")) {
            sql.append(SQL.replace("tableName","v_presenters"));
        } else if (listScript.contains("v_people")) {
            sql.append(SQL.replace("tableName", "v_people"));
        }

        // The bookmark filter is appended only when a base query was chosen. An empty string means
        // no query is run.
        if (filterForBookmarkNotNull && !TextUtils.isEmpty(sql)) {
            sql.append(" AND IFNULL(bookmark_oid, '') != ''");
        }

        return sql.toString();
    }

    /**
     * Call to set the hasAssets property
     */
    public void generateHasAssets() {
        setHasAssets(scriptTextString, bindVariables);
    }

    /**
     * Determine if there are assets associated with a selected list item
     *
     * @param script The initial script stored on the JavaScriptListQueryCursor
     * @param bindVariables Bind variables encapsulated in the JavaScriptListQueryCursor
     */
    private void setHasAssets(String script, Map<String, Object> bindVariables) {
        // Resetting first means a skipped or failed query leaves false, unless buildQuery sets it
        // from the script text.
        hasAssets = false;

        // Cursors not made by the factory have no script text and stop here, before buildQuery
        // reads the bind variables.
        if (TextUtils.isEmpty(script)) return;

        String query = buildQuery(script, bindVariables);
        executeQuery(query);
    }

    private void executeQuery(String query) {
        if (TextUtils.isEmpty(query)) return;

        Cursor cursor = null;
        try {
            DatabaseQueryHelper dbqh = StorageManager.getInstance().getDatabaseQueryHelper();
            // This count runs against the EVENT database. Its first column is the count, and any
            // positive count means assets exist.
            cursor = dbqh.cursorForRawQuery(query, DBContext.DBContextType.EVENT);
            if (null != cursor && cursor.moveToFirst()) {
                hasAssets = cursor.getInt(0) > 0;
            }
        } catch (DatabaseException e) {
            // On failure hasAssets keeps its previous value. The cursor is closed on every path.
            CCLogger.error(TAG, "executeQuery", String.format("Unable to execute query: %s", query), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public boolean hasAssets() {
        // This stays false until generateHasAssets has run.
        return hasAssets;
    }

}
