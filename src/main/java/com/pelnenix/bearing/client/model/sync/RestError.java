/*
 * Error sent by the server in place of sync content. Its code and message are kept in plain fields
 * set through setters, not in the inherited property storage. The declared properties are built
 * from scratch rather than from the superclass, so "code" and "message" are the only ones
 * declared.
 */
package com.pelnenix.bearing.client.model.sync;

import com.pelnenix.bearing.client.model.SyncObject;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An error the server sends in place of sync content, as {@code {"rest_error": {"code": …, "message": …}}};
 * {@link com.pelnenix.bearing.client.model.ObjectJSONSerializer} makes it from that JSON.
 */
public class RestError extends SyncObject
{

    String _code;
    String _message;

    public RestError()
    {
        super();
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        // A new map is used instead of super.propertyNamesAndTypes(), so no inherited properties
        // are declared for this class.
        LinkedHashMap<String, Class<?>> properties = new LinkedHashMap<String, Class<?>>();
        properties.put("code", String.class);
        properties.put("message", String.class);
        return properties;
    }

    public Set<String> propertyNames()
    {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName)
    {
        return propertyNamesAndTypes().get(propertyName);
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        _code = code;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public String toString()
    {
        // A field that was never set prints as "null", for example "code=E1 message=null".
        return "code=" + getCode() + " message=" + getMessage();
    }
}
