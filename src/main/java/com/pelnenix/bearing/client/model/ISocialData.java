package com.pelnenix.bearing.client.model;

/**
 * Social network links of an entity, and the entity they belong to.
 */
public interface ISocialData {

    String getSocialDataEntityOid();

    String getSocialDataEntityTableName();

    String getLinkedinUrl();

    String getFacebookUrl();

    String getTwitterUrl();
}
