// Part of the API stand-in server (see ApiServer): the endpoints the user screens call.
package com.lanlatra.stub.api;

final class UserEndpoints {
    static void register(ApiServer server) {
    }
}
