// Stand-in for the IM SDK's core enums (RongCloud; see ImServer).
package io.rong.imlib;

public interface IRongCoreEnum {
    enum CoreErrorCode {
        /**
         * Only three of the SDK's codes exist.
         */
        RC_CHATROOM_NOT_EXIST(23410), RC_CHATROOM_KV_NOT_EXIST(23427), NOT_IN_CHATROOM(23406);

        public final int code;

        CoreErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    enum ChatRoomDestroyType { MANUAL, AUTO }
}
