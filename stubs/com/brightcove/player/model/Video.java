// Stand-in for the Brightcove player SDK's com.brightcove.player.model.Video: the video a Catalog
// finds, known by its id and the account it belongs to.
package com.brightcove.player.model;

public class Video {

    private final String id;
    private final String accountId;

    public Video(String id, String accountId) {
        this.id = id;
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "Video " + id + " (account " + accountId + ")";
    }
}
