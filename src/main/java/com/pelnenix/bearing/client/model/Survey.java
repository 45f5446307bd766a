/*
 * Survey record kept in the surveys table through SyncObject's key/value storage, with typed
 * accessors, a Parcelable creator and helpers for choosing surveys. propertyNamesAndTypes extends
 * the parent's column map, and published_at and end_at are listed as UTC date columns.
 * getRelatedSurveys works in two steps. A query first finds live surveys whose related_entities
 * text names the entity's class, then each survey's rules JSON is parsed to test the specific
 * entity and its tags. generateSurveyContext derives a response-context UUID that is the same for
 * the same inputs.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "surveys")
public class Survey extends SyncObject implements Parcelable {
    
    private static final String TAG = Survey.class.getSimpleName();
	
	/**
	 * value() returns the string that the survey_type filter in
	 * getRelatedActiveSurveysForEntityType compares against.
	 */
	public static enum SurveyType {
		SIMPLE("SIMPLE"), 
		STANDARD("STANDARD"), 
		POLLING("POLLING"), 
		UNKNOWN("UNKOWN");
		
		String name;
		private SurveyType(String name){
			this.name= name;
		}
		
		public String value(){
			return name;
		}
	}
    
    /**
     * Survey(Parcel) leaves all reading to the SyncObject constructor.
     */
    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        public Survey createFromParcel(Parcel parcel) {
            return new Survey(parcel);
        }
        
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
    
    /**
     * Create a new, empty Survey.
     */
    public Survey() { 
        super(); 
    }
    
    public Survey(final Parcel parcel) {
    	super(parcel);
    }
    
    /**
     * Appends this table's columns after the parent's, in insertion order. propertyNames and
     * propertyType rebuild this map on each call, so propertyType returns null for any other name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> map = super.propertyNamesAndTypes();
		map.put("name", String.class);
		map.put("cvent_survey_id", Long.class);
		map.put("status", String.class);
		map.put("published_at", Date.class);
		map.put("end_at", Date.class);
		map.put("related_entities", String.class);
		map.put("survey_type", String.class);
    	map.put("caption", String.class);
    	map.put("sequence_number", Integer.class);
    	map.put("context_uuid_generator_type", String.class);
        
        return map;
    }
    
    /**
     * Lists the two window dates among the UTC date columns.
     */
    @Override
    public Set<String> propertyNamesForUTCDateColumns() {
    	Set<String> propertyNames = super.propertyNamesForUTCDateColumns();
    	propertyNames.add("published_at");
    	propertyNames.add("end_at");
    	return propertyNames;
    }
    
    @Override
    public Set<String> propertyNames() {
        return this.propertyNamesAndTypes().keySet();
    }
    
    @Override
    public Class<?> propertyType(String name) {
        return this.propertyNamesAndTypes().get(name);
    }
    public void setName(String name){
		put("name", name);
	}
	
	public String getName(){
		return getAsString("name");
	}
	
	public void setCventSurveyId(Long cvent_survey_id){
		put("cvent_survey_id", cvent_survey_id);
	}
	
	public Long getCventSurveyId(){
		return getAsLong("cvent_survey_id");
	}
	
	public void setRelatedEntities(String related_entities){
		put("related_entities", related_entities);
	}
	
	public String getRelatedEntities(){
		return getAsString("related_entities");
	}
	
	public void setStatus(String status){
		put("status", status);
	}
	
	public String getStatus(){
		return getAsString("status");
	}
	
	public void setPublishedAt(Date publishedAt){
		putUTC("published_at", publishedAt);
	}
	
	public Date getPublishedAt(){
		return getAsUTCDate("published_at");
	}
	
	public void setEndAt(Date endAt){
		putUTC("end_at", endAt);
	}
	
	public Date getEndAt(){
		return getAsUTCDate("end_at");
	}
	
	public void setSurveyType(String survey_type){
		put("survey_type", survey_type);
	}
	
	public String getSurveyType(){
		return getAsString("survey_type");
	}
	
	public void setCaption(String caption){
		put("caption", caption);
	}
	
	public String getSurveyCaption(){
		return getAsString("caption");
	}
	
	public int getSequenceNumber(){
		return getAsIntPrimitive("sequence_number");
	}
	
	public void setSequenceNumber(Integer sequence_number){
		put("sequence_number", sequence_number);
	}
	
	public String getContextUuidGeneratorType() {
		return getAsString("context_uuid_generator_type");
	}
	
	public void setContextUUIDGeneratorType(String uuid_type) {
		put("context_uuid_generator_type", uuid_type);
	}
    
    /**
     * True if published_at <= current time && current time <= end_at
     * 
     * @return True if the Survey is currently available to be taken
     */
	@SuppressWarnings("deprecation")
	public boolean isLive() {
		Date now = new Date();
		Date published = getPublishedAt();
		Date end = getEndAt();
		
		// A survey missing either date is never live. A survey published at exactly the current
		// instant still counts as live.
		return published != null && end != null && !published.after(now) && !end.before(now);
	}
	
	/**
	 * The external_ref_id is used as the UUID itself when the generator type is "external_ref" and
	 * the id is non-empty; UUID.fromString throws IllegalArgumentException if it is not in UUID
	 * form. Otherwise a name-based UUID is built from event_id + surveyId, plus question when it
	 * is non-empty. For example, event "E1", survey "S2" and an empty question hash the bytes of
	 * "E1S2".
	 */
	public static UUID generateSurveyContext(String event_id, String surveyId, String question, String context_uuid_generator_type, String external_ref_id) {
		UUID surveyContext = null;
		if("external_ref".equals(context_uuid_generator_type) && !TextUtils.isEmpty(external_ref_id)){
			surveyContext = UUID.fromString(external_ref_id);
		}
		else if(TextUtils.isEmpty(question)) {
			surveyContext = UUID.nameUUIDFromBytes((event_id + surveyId).getBytes());
		} else {
			surveyContext = UUID.nameUUIDFromBytes((event_id + surveyId + question).getBytes());
		}
		return surveyContext;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
    
    /**
     * Get the active surveys of the given type whose related-entity rules match the entity or one of the tags.
     * 
     * @param entity The entity in which the survey is contained.
     * @return Survey
     */
    public static List<Survey> getRelatedSurveys(SyncObject entity, Set<String> tags, SurveyType surveyType){
		// The query only finds the class name as text, so each candidate is checked against its
		// parsed rules; the query's sequence order is kept.
		List<Survey> allSurveys = getRelatedActiveSurveysForEntityType(entity.getClass().getSimpleName(), surveyType);
		List<Survey> matches = new ArrayList<Survey>();
		
		for (Survey eachSurvey : allSurveys) {
			if (isSurveyContainedInEntity(eachSurvey, entity, tags)) {
				matches.add(eachSurvey);
			}
		}
		
		return matches;
	}
    
    /**
     * Session is searched as "Activity". Example: className "Session" binds the pattern
     * %"Activity"%, which matches the quoted name anywhere in the related_entities JSON text.
     */
    public static List<Survey> getRelatedActiveSurveysForEntityType(String className, SurveyType surveyType) {
    	className = className.equals("Session") ? "Activity" : className;
    	List<Survey> surveys = new ArrayList<Survey>();
    	String criteria = "";
    	String[] arg = null;
    	
    	// Rows with a null sequence_number sort after every numbered row, and the numbered rows
    	// follow in ascending order.
    	String sequenceNumberClause = " ORDER BY "
				+ String.format("CASE WHEN %s Is NULL Then 1 Else 0 End, %s",
						"sequence_number",
						"sequence_number") + " ASC ";
    	
    	// SQLite's CURRENT_TIMESTAMP is in UTC, which matches the UTC date columns; both ends of
    	// the window are inclusive.
    	String livePredicate = String.format("datetime(%s) <= datetime(CURRENT_TIMESTAMP) AND datetime(CURRENT_TIMESTAMP) <= datetime(%s) ",
    			"published_at", "end_at");
    	
    	if (surveyType == null) {
			criteria = livePredicate + " AND related_entities LIKE ?" + sequenceNumberClause;
			arg = new String[1];
			arg[0] = "%\"" + className + "\"%";
			surveys = findByCriteria(Survey.class, criteria, arg); 
		} else {
			criteria = livePredicate + " AND related_entities LIKE ? AND survey_type = ?" + sequenceNumberClause;
			arg = new String[2];
			arg[0] = "%\"" + className + "\"%";
			arg[1] = surveyType.value();
			surveys = findByCriteria(Survey.class, criteria, arg);

		}
    	return surveys;
    }
    
    /**
     * Returns true when any rule whose "collection" equals the class name passes
     * isFilterArrayContainedInEntity. A missing "rules" key, a rules value that is not an array,
     * or unparsable JSON all give false; parse errors are logged.
     */
    public static boolean isSurveyContainedInEntity(Survey surveyToMatch, SyncObject entity, Set<String> tags) {

		try {
			String className = entity.getClass().getSimpleName();
			className = className.equals(Session.class.getSimpleName()) ? "Activity" : className;
			
			JSONObject relatedEntitiesObj = new JSONObject(surveyToMatch.getRelatedEntities());
			
			if (!relatedEntitiesObj.has("rules")) {
				return false;
			}
			
			JSONArray rulesArray = relatedEntitiesObj.optJSONArray("rules");
			
			if (rulesArray != null ) {
				// check each filter in array
				JSONObject eachFilter;
				for (int i=0; i<rulesArray.length(); i++) {
					eachFilter = (JSONObject)rulesArray.optJSONObject(i);
					if (eachFilter != null) {
						if (eachFilter.optString("collection").equals(className)) {
							if (isFilterArrayContainedInEntity(eachFilter, entity, tags)) {
								return true;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			CCLogger.error(TAG, "isSurveyContainedInEntity", "error parse rules to JSON. rule = " 
							+ surveyToMatch.getRelatedEntities() + " JSONException = " + e.getMessage());
		}

		return false;
	}

	/**
	 * The filters are alternatives, so the first match returns true, and a rule with no "filter"
	 * key matches every entity of its collection. A byField filter matches when its name is "oid"
	 * and the entity's oid is in matchValue. A byTagName filter matches when any string in its
	 * "any" list is in tags. A filter holding both keys is judged by byField alone.
	 */
	private static boolean isFilterArrayContainedInEntity(JSONObject filterArray, SyncObject entityToMatch, 
			Set<String> tags) {
		
		if(!filterArray.has("filter")) {
			return true;
		}
		
		JSONArray filters = filterArray.optJSONArray("filter");
		
		if (filters != null) {
			
			JSONObject eachFilter;
			for (int i=0; i<filters.length(); i++) {
				eachFilter = filters.optJSONObject(i);
				if (eachFilter != null) {
					
					if (eachFilter.has("byField"))
					{
						JSONObject byField = eachFilter.optJSONObject("byField");
						if (byField != null && byField.opt("name").equals("oid")) {
							
							JSONArray oidsArray = byField.optJSONArray("matchValue");
							if (oidsArray != null) {
								String matchValue = entityToMatch.getOid();
								for (int z=0; z<oidsArray.length(); z++) {
									if (oidsArray.optString(z).equals(matchValue))
										return true;
								}
							}
						}
					} else if (eachFilter.has("byTagName")) {
						// An empty tag set can never match, so the list is not read.
						if (!tags.isEmpty()) {
							JSONObject tagObject = eachFilter.optJSONObject("byTagName");
							if (tagObject != null) {
								JSONArray anyStringsArray = tagObject.optJSONArray("any");
								if (anyStringsArray != null) {
									for (int z=0; z<anyStringsArray.length(); z++) {
										if (tags.contains(anyStringsArray.optString(z)))
											return true;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return false;
	}
}
