/*
 * Keeps one lazily loaded object in memory and mirrors it into the settings store under a
 * subclass-chosen key and database context. getCache restores the stored value on first use or
 * falls back to newCache. Changes made to that object are written back by save, which persists its
 * toString form.
 */
package com.pelnenix.bearing.client.eventdirectory.event.cache;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SettingsHelper;

public abstract class ADataModelCache<T> 
{
	private T _cache = null;
	
	protected ADataModelCache()
	{
		super();
	}
	
	public T getCache()
	{
		if(_cache == null)
		{
			_cache = restoreCache();
			if ( _cache == null )
			{
				_cache = newCache();
			}
		}
		return _cache;
	}

	protected abstract String getCacheKey();
	
	protected abstract DBContext.DBContextType getDBContext();
	
	protected abstract T newCache();

	@SuppressWarnings("unchecked")
	protected T restoreCache()
	{
		return (T)SettingsHelper.settingJSONForName(getCacheKey(), getDBContext());
	}
	
	protected void save()
	{
		setCache(_cache);
	}
	
	protected void setCache(T cache)
	{
		if(cache == null)
		{
			cache = newCache();
		}
		_cache = cache;
		if(_cache != null)
		{
			switch(getDBContext())
			{
				case APP:
					SettingsHelper.saveAppSettingValueForName(_cache.toString(), getCacheKey());
					break;
				case EVENT:
					SettingsHelper.saveEventSettingValueForName(_cache.toString(), getCacheKey(), true);
					break;
				// Contexts other than APP and EVENT keep the value in memory only.
				default:
					break;
			}
		}
	}
}
