package com.pelnenix.bearing.client.model;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A model whose properties (names and types) can be listed, so that it can be read from and
 * written to JSON and the database.
 */
public interface IJSONSerializable {

    LinkedHashMap<String, Class<?>> propertyNamesAndTypes();

    Set<String> propertyNames();

    Class<?> propertyType(String propertyName);
}
