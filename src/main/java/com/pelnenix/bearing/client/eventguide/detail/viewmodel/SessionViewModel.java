/*
 * Caches the already built pieces of a session's detail page in an androidx ViewModel. Because a
 * ViewModel outlives configuration changes such as rotation, the page can read these pieces back
 * instead of building them again. Each field is a plain reference with a getter and a setter. Each
 * getter returns null until its setter has been called, and each setter stores what it is given
 * without copying or checking it.
 */
package com.pelnenix.bearing.client.eventguide.detail.viewmodel;

import androidx.lifecycle.ViewModel;

import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.Tag;

import java.util.List;

/**
 * The sections of a session's detail page, kept across configuration changes so that they are built once
 */
public class SessionViewModel extends ViewModel {

    /**
     * The main section and the description are single objects, as is the photos model; the
     * remaining fields are lists.
     */
    private SessionDetailMainSection relatedMainData;
    private ExpandableText descriptionData;
    private List<Presenter> relatedPresenters;
    private List<Tag> relatedTags;
    /**
     * Polls and surveys share the Survey type but are held in separate lists, so the caller
     * decides which list each survey belongs in.
     */
    private List<Survey> relatedPolls;
    private List<Survey> relatedSurveys;
    /**
     * Subsessions and related sessions are both lists of SessionRow and are kept apart in the same
     * way.
     */
    private List<SessionRow> relatedSubsessions;
    private List<SessionRow> relatedSessions;
    private DetailPhotosModel relatedPhotos;

    public SessionDetailMainSection getRelatedMainData() {
        return relatedMainData;
    }

    public void setRelatedMainData(SessionDetailMainSection relatedMainData) {
        this.relatedMainData = relatedMainData;
    }

    public ExpandableText getDescriptionData() {
        return descriptionData;
    }

    public void setDescriptionData(ExpandableText descriptionData) {
        this.descriptionData = descriptionData;
    }

    public List<Presenter> getRelatedPresenters() {
        return relatedPresenters;
    }

    public void setRelatedPresenters(List<Presenter> relatedPresenters) {
        this.relatedPresenters = relatedPresenters;
    }

    public List<Tag> getRelatedTags() {
        return relatedTags;
    }

    public void setRelatedTags(List<Tag> relatedTags) {
        this.relatedTags = relatedTags;
    }

    public List<Survey> getRelatedPolls() {
        return relatedPolls;
    }

    public void setRelatedPolls(List<Survey> relatedPolls) {
        this.relatedPolls = relatedPolls;
    }

    public List<Survey> getRelatedSurveys() {
        return relatedSurveys;
    }

    public void setRelatedSurveys(List<Survey> relatedSurveys) {
        this.relatedSurveys = relatedSurveys;
    }

    public List<SessionRow> getRelatedSubsessions() {
        return relatedSubsessions;
    }

    public void setRelatedSubsessions(List<SessionRow> relatedSubsessions) {
        this.relatedSubsessions = relatedSubsessions;
    }

    public List<SessionRow> getRelatedSessions() {
        return relatedSessions;
    }

    public void setRelatedSessions(List<SessionRow> relatedSessions) {
        this.relatedSessions = relatedSessions;
    }

    public DetailPhotosModel getRelatedPhotos() {
        return relatedPhotos;
    }

    public void setRelatedPhotos(DetailPhotosModel relatedPhotos) {
        this.relatedPhotos = relatedPhotos;
    }
}
