/*
 * Keeps two lists of Asset photos, planner-created and user-created, plus a flag for each list
 * recording whether it has been supplied, and carries them through a Parcel. The setters store the
 * given list itself and mark it loaded, while clearUserCreatedPhotos empties the user list and
 * resets its flag. getAllSortedPhotos merges both lists into a new list ordered by compareByDate,
 * and getAllPhotosCount sums their sizes. A session callback reference rides along but is left out
 * of the parcel.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DetailPhotosModel implements Parcelable {

    /**
     * Both lists start empty and non-null, so counts are 0 before any setter runs; the Parcel
     * constructor depends on this because readTypedList fills these existing lists.
     */
    private List<Asset> plannerCreatedPhotos = new ArrayList<Asset>();
    private List<Asset> userCreatedPhotos = new ArrayList<Asset>();
    private SessionDetailMainCallback callback;
    private boolean userPhotosLoaded = false;
    private boolean plannerPhotosLoaded = false;

    /**
     * Reads in the same order writeToParcel writes: planner list, user list, planner flag, user
     * flag.
     */
    protected DetailPhotosModel(Parcel in) {
        in.readTypedList(plannerCreatedPhotos, Asset.CREATOR);
        in.readTypedList(userCreatedPhotos, Asset.CREATOR);
        plannerPhotosLoaded = in.readByte() != 0;
        userPhotosLoaded = in.readByte() != 0;
    }

    public DetailPhotosModel() {

    }

    public int plannerPhotosCount() {
        return plannerCreatedPhotos.size();
    }

    // newest first; photos without a date sort ahead of dated ones
    private int compareByDate(Date first, Date second) {
        // With times 100 and 200, compare(100, 200) returns 1 and compare(200, 100) falls through
        // to -1, so 200 sorts first; compare(null, 200) returns -1, so the undated asset sorts
        // first.
        if (first != null) {
            if (second == null) {
                return 1;
            }
            if (first.before(second)) {
                return 1;
            } else if (first.equals(second)) {
                return 0;
            }
        } else if (second == null) {
            return 0;
        }
        return -1;
    }

    /**
     * Method for retrieving a sorted list of both user and planner created photos
     * @return a sorted list of assets
     */
    public List<Asset> getAllSortedPhotos() {
        // Building a new list leaves the stored lists unreordered. Collections.sort is stable, so
        // assets with equal or both-missing dates keep planner photos ahead of user photos.
        List<Asset> allPhotos = new ArrayList<Asset>();
        if (plannerCreatedPhotos != null) {
            allPhotos.addAll(plannerCreatedPhotos);
        }
        if (userCreatedPhotos != null) {
            allPhotos.addAll(userCreatedPhotos);
        }
        Collections.sort(allPhotos, new Comparator<Asset>() {
            @Override
            public int compare(Asset a, Asset b) {
                return compareByDate(a.getCreatedAt(), b.getCreatedAt());
            }
        });

        return allPhotos;
    }

    /**
     * @return  - sum of the user-created photo list and the planner-uploaded photo list
     */
    public int getAllPhotosCount() {
        int count = 0;

        if (plannerCreatedPhotos != null) {
            count += plannerCreatedPhotos.size();
        }

        if (userCreatedPhotos != null) {
            count += userCreatedPhotos.size();
        }

        return count;
    }

    public boolean isPlannerPhotosLoaded() {
        return plannerPhotosLoaded;
    }

    public boolean isUserPhotosLoaded() {
        return userPhotosLoaded;
    }

    /**
     * Stores the caller's list by reference; passing null still marks it loaded, and the count and
     * sort methods then treat it as empty.
     */
    public void setPlannerCreatedPhotos(List<Asset> plannerCreatedPhotos) {
        this.plannerPhotosLoaded = true;
        this.plannerCreatedPhotos = plannerCreatedPhotos;
    }

    public SessionDetailMainCallback getSessionDetailMainCallback() {
        return callback;
    }

    public void setSessionDetailMainCallback(SessionDetailMainCallback c) {
        this.callback = c;
    }

    public void setUserCreatedPhotos(List<Asset> userCreatedPhotos) {
        this.userPhotosLoaded = true;
        this.userCreatedPhotos = userCreatedPhotos;
    }

    /**
     * clear empties the very list object given to setUserCreatedPhotos, and the reset flag makes
     * isUserPhotosLoaded report false until the next set.
     */
    public void clearUserCreatedPhotos() {
        userCreatedPhotos.clear();
        userPhotosLoaded = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The callback is not written, so a restored instance has a null callback until
        // setSessionDetailMainCallback is called.
        parcel.writeTypedList(plannerCreatedPhotos);
        parcel.writeTypedList(userCreatedPhotos);
        parcel.writeByte((byte) (plannerPhotosLoaded ? 1 : 0));
        parcel.writeByte((byte) (userPhotosLoaded ? 1 : 0));
    }

    public static final Creator<DetailPhotosModel> CREATOR = new Creator<DetailPhotosModel>() {
        @Override
        public DetailPhotosModel createFromParcel(Parcel in) {
            return new DetailPhotosModel(in);
        }

        @Override
        public DetailPhotosModel[] newArray(int size) {
            return new DetailPhotosModel[size];
        }
    };
}
