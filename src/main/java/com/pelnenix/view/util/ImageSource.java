package com.pelnenix.view.util;

/**
 * Where an icon comes from: a remote asset, and the name of the icon it stands for.
 */
public class ImageSource {

    private final String assetUrl;
    private final String iconName;

    private ImageSource(Builder builder) {
        this.assetUrl = builder.assetUrl;
        this.iconName = builder.iconName;
    }

    /**
     * @return the url of the image, or null if there is none
     */
    public String getAssetUrl() {
        return assetUrl;
    }

    /**
     * @return the name of the icon, or null
     */
    public String getIconName() {
        return iconName;
    }

    public static class Builder {
        private String assetUrl;
        private String iconName;

        public Builder assetUrl(String assetUrl) {
            this.assetUrl = assetUrl;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(this);
        }
    }
}
