/*
 * Replacement for the poster API, which cannot be reached from here; filled in with the posters.
 */
package com.ralnenix.stubs;

import com.sun.net.httpserver.HttpServer;

class PosterApi {
    static void register(HttpServer server) {
    }
}
