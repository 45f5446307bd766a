// Stand-in for com.google.firebase.appindexing.Indexable (firebase-appindexing, not served here):
// the item handed to FirebaseAppIndex.update, with the builder calls the app makes; nothing is indexed.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setImage(String url) {
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadataBuilder) {
            return this;
        }

        public Indexable build() {
            return new Indexable() {
            };
        }
    }

    interface Metadata {
        class Builder {
            public Builder setWorksOffline(boolean worksOffline) {
                return this;
            }
        }
    }
}
