/*
 * Pairs a themed loadable with a fallback and presents the themed one as itself. Path, URL, id,
 * existence, bundling, the icon flag and the load callbacks all forward to the themed loadable,
 * and give null, 0 or false when it is absent. The fallback is only stored and handed back by
 * getFallback. Installing a fallback that extends BaseLoadable marks it as a fallback.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * * This class represents images that will either be: bundled or downloaded.
 */
public class PendingLoadable extends BaseLoadable {

    /**
     * Either reference may be null, because the constructor and setters accept null.
     */
    ILoadable _fallback, _themed;

    public PendingLoadable(ILoadable themed, ILoadable fallback) {
        this.setThemed(themed);
        this.setFallback(fallback);
    }

    public void setFallback(ILoadable fallback) {
        this._fallback = fallback;
        // instanceof is false for null, so a null fallback is stored without being marked.
        if (this._fallback instanceof BaseLoadable) {
            ((BaseLoadable) this._fallback).setIsFallback(true);
        }
    }

    public ILoadable getFallback() {
        return _fallback;
    }

    public void setThemed(ILoadable themed) {
        this._themed = themed;
    }

    public ILoadable getThemed() {
        return _themed;
    }

    @Override
    public String getAssetPath() {
        return _themed != null ? _themed.getAssetPath() : null;
    }

    @Override
    public String getAssetUrl() {
        return _themed != null ? _themed.getAssetUrl() : null;
    }

    @Override
    public int getId() {
        return _themed != null ? _themed.getId() : 0;
    }

    @Override
    public boolean exists() {
        return _themed != null && _themed.exists();
    }

    @Override
    public boolean isBundled() {
        return _themed != null && _themed.isBundled();
    }

    @Override
    public boolean isIcon() {
        return (getThemed() != null && getThemed().isIcon());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PendingLoadable)) {
            // BaseLoadable does not override equals, so comparison with any other type falls back
            // to reference identity.
            return super.equals(o);
        }

        PendingLoadable p = (PendingLoadable) o;

        boolean loadFieldsEq;
        // Two null paths count as equal, and a null on only one side does not.
        if (p.getAssetPath() == null) {
            loadFieldsEq = getAssetPath() == null;
        } else {
            loadFieldsEq = p.getAssetPath().equals(getAssetPath());
        }
        if (!loadFieldsEq) {
            return false;
        }

        if (p.getAssetUrl() == null) {
            loadFieldsEq = getAssetUrl() == null;
        } else {
            loadFieldsEq = p.getAssetUrl().equals(getAssetUrl());
        }
        if (!loadFieldsEq) {
            return false;
        }

        // PendingLoadable inherits BaseLoadable.isTintable, which returns false, so this matches
        // unless a subclass overrides it. The fallback and the tint colour are not compared.
        boolean equals = isTintable() == p.isTintable();
        return equals;
    }

    @Override
    public void didStartLoad(boolean fromLocal) {
        // Load events reach only the themed loadable, never the fallback.
        if (getThemed() != null) {
            getThemed().didStartLoad(fromLocal);
        }
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
        if (getThemed() != null) {
            getThemed().didFinishLoad(fromLocal);
        }
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
        if (getThemed() != null) {
            getThemed().didFailLoad(fromLocal);
        }
    }
}
