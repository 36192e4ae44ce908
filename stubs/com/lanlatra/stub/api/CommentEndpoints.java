// Part of the API stand-in server (see ApiServer): the endpoints the comment screens call.
package com.lanlatra.stub.api;

final class CommentEndpoints {
    static void register(ApiServer server) {
    }
}
