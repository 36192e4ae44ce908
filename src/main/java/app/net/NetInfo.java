/*
 * An immutable snapshot of the network type code and the operator name, built by NetInfoProvider.
 */
package app.net;

/**
 * The network in use: type -1 none, 0 wifi, 1 2g, 2 3g, 3 4g, 4 5g, 5 other; and the operator name.
 */
public final class NetInfo {
    private final int networkType;
    private final String operator;

    NetInfo(int networkType, String operator) {
        this.networkType = networkType;
        this.operator = operator;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getOperator() {
        return operator;
    }
}
