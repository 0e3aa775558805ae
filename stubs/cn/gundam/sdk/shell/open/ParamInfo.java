/*
 * Stand-in for the channel SDK's game params, not the real one.
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;
    private int serverId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "ParamInfo{gameId=" + gameId + ", serverId=" + serverId + ", orientation=" + orientation + "}";
    }
}
