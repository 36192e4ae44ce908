// Stand-in for the IM SDK's receive details (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.model;

public class ReceivedProfile {
}
