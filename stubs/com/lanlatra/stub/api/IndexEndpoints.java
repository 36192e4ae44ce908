// Part of the API stand-in server (see ApiServer): the endpoints the index screens call.
package com.lanlatra.stub.api;

final class IndexEndpoints {
    static void register(ApiServer server) {
    }
}
