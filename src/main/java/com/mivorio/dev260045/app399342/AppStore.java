package com.mivorio.dev260045.app399342;

public enum AppStore {
    /**
     * With the ids as given, current() always returns GOOGLE_PLAY.
     */
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int id;

    private AppStore(int value) {
        this.id = value;
    }

    // The store whose id is 0; Google Play if none matches.
    public static AppStore current() {
        return GOOGLE_PLAY.id == 0?GOOGLE_PLAY:(AMAZON_APP_STORE.id == 0?AMAZON_APP_STORE:(SAMSUNG_APP_STORE.id == 0?SAMSUNG_APP_STORE:GOOGLE_PLAY));
    }
}
