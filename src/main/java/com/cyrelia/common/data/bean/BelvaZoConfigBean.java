package com.cyrelia.common.data.bean;

/**
 * The game's platform config from the manifest meta-data: partner id, game id, platform host.
 */
public class BelvaZoConfigBean {
    private final String partner;
    private final String gameId;
    private final String host;

    public BelvaZoConfigBean(String partner, String gameId, String host) {
        this.partner = partner;
        this.gameId = gameId;
        this.host = host;
    }

    public String getPartner() {
        return partner;
    }

    public String getGameId() {
        return gameId;
    }

    public String getHost() {
        return host;
    }
}
