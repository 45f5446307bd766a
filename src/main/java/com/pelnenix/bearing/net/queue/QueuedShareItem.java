package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.JSONStringUtility;
import com.pelnenix.util.date.DateUtility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents extra information about a {@link com.pelnenix.bearing.client.model.SyncObject}
 * in order to queue a request made against it.
 *
 */
public class QueuedShareItem {

	/**
	 * Static constant intended for use with the logger.
	 */
	private static final String TAG = QueuedShareItem.class.getSimpleName();

	/**
	 * The oid for the SyncObject that this information is attached to
	 */
	private String _oid;

	/*
	 * update url
	 */
	private String _url;

	/**
	 * The updated at date for this item
	 */
	private Date _updatedAt;

	/**
	 * The method to use
	 */
	private Method _method;

	/**
	 * The table name
	 */
	private String _tableName;

	/**
	 * Represents the Http operation that this object will perform
	 */
	public static enum Method {
		/**
		 * Stored items are read back with Method.valueOf, so renaming a constant stops older
		 * queued JSON from loading.
		 */
		PUT, POST, GET, DELETE
	}

	/**
	 * Constructs a QueuedShareItem
	 *
	 * @param method a {@link com.pelnenix.bearing.net.queue.QueuedShareItem.Method method}
	 * @param url the url that the request gets made against
	 */
	public QueuedShareItem(Method method, String url) {
		super();
		this._url = url;
		this._method = method;
		// Every new item is stamped with its creation time; fromJson later replaces this with the
		// stored time.
		this._updatedAt = new Date();
	}

	/**
	 * Constructs a QueuedShareItem
	 *
	 * @param method a {@link com.pelnenix.bearing.net.queue.QueuedShareItem.Method method}
	 * @param url the url that the request gets made against
	 * @param syncObj the {@link SyncObject} that the request gets made against
	 */
	public QueuedShareItem(Method method, String url, SyncObject syncObj) {
		this(method, url);
		// syncObj must be non-null, since its oid and class are read here.
		this._oid = syncObj.getOid();
		this._tableName = EntityMetadata.tableNameForClass(syncObj.getClass());
	}

	/**
	 * Create a queued item for when we have only the table name and oid for the object.
	 *
	 * @param method
	 * @param url
	 * @param oid
	 * @param tableName
	 */
	public QueuedShareItem(Method method, String url, String oid, String tableName) {
		this(method, url);
		this._oid = oid;
		this._tableName = tableName;
	}

	/*
	 * Getters and setters
	 */
	public Date getUpdatedAt() {
		return _updatedAt;
	}

	public String getOid() {
		return _oid;
	}

	public String getTableName() {
		return _tableName;
	}

	public Method getMethod() {
		return _method;
	}

	public String getUrl() {
		return _url;
	}

	private void setDate(Date date) {
		_updatedAt = date;
	}

	/**
	 * Sets this queue items date equal to the current date.
	 */
	public void setUpdateDateToCurrentDate() {
		_updatedAt = new Date();
	}

	/**
	 * Gets the SyncObject that this information is attached to.
	 */
	public SyncObject getItem() {
		Class<? extends SyncObject> itemClass = null;
		String modelClassName = EntityMetadata.modelClassNameForTableName(getTableName());
		modelClassName = JSONStringUtility.stringToClassName(modelClassName);
		itemClass = ClassUtility.classWithRelativeString(modelClassName);

		// A table name with no matching model class yields null instead of an exception.
		if (itemClass == null) {
			CCLogger.error(QueuedShareItem.class.getSimpleName(), "getItem", "Failed to get metadata for class, where the class name is " + modelClassName);
			return null;
		}

		SyncObject obj = SyncObject.findFirstByOid(itemClass, getOid());
		return obj;
	}

	/**
	 * Converts this data item into a JSON Object
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.put("table_name", this._tableName);
			result.put("oid", this._oid);
			result.put("url", this._url);
			result.put("method", this._method);
			result.put("last_updated", DateUtility.formatDatetimeForRESTURL(this._updatedAt));
		} catch (JSONException e) {
			CCLogger.error(TAG, "toJSON", String.format("Error parsing json. Error message = %s", e.getLocalizedMessage()), e);
		}
		return result;
	}

	public static QueuedShareItem fromJson(JSONObject json) throws JSONException {
		String url = json.getString("url");
		// The oid and table name may be absent or null. The url, last_updated and method fields
		// are required, and a missing one throws JSONException.
		String oid = json.isNull("oid") ? null : json.getString("oid");
		String tableName = json.isNull("table_name") ? null : json.getString("table_name");
		Date date = DateUtility.stringToDate(json.getString("last_updated"));
		// An unknown method name throws IllegalArgumentException, not JSONException.
		Method method = Method.valueOf(json.getString("method"));
		QueuedShareItem result = new QueuedShareItem(method, url, oid, tableName);
		// This runs after construction so the stored time replaces the current time set by the
		// constructor.
		result.setDate(date);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append("[tableName=").append(this._tableName);
		result.append(" oid=").append(this._oid);
		result.append(" method=").append(this._method);
		result.append(" url=").append(this._url);
		result.append("]");

		return result.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof QueuedShareItem) {
			QueuedShareItem that = (QueuedShareItem) o;

			String thatUpdatedAt = DateUtility.formatDatetimeForRESTURL(that.getUpdatedAt());
			String thisUpdatedAt = DateUtility.formatDatetimeForRESTURL(getUpdatedAt());

			// Dates compare by their formatted REST string, so two times that format alike count
			// as equal. The table name is not compared, and method and url are dereferenced on
			// this item.
			return (this.getMethod().equals(that.getMethod()) &&
					this.getUrl().equals(that.getUrl()) &&
					thisUpdatedAt.equals(thatUpdatedAt) &&
					(this.getOid() == null ? that.getOid() == null : this.getOid().equals(that.getOid())));
		}
		// An object of any other type is never this object, so Object.equals returns false.
		return super.equals(o);
	}
}
