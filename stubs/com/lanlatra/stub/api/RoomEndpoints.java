// Part of the API stand-in server (see ApiServer): the endpoints the room screens call.
package com.lanlatra.stub.api;

final class RoomEndpoints {
    static void register(ApiServer server) {
    }
}
