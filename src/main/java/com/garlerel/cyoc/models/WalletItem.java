package com.garlerel.cyoc.models;

/**
 * One saved note in the wallet. The title is the path of the saved image file.
 */
public class WalletItem {

    private final String id;
    private final String title;

    public WalletItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
