package com.veldevel.standin;

import com.sun.net.httpserver.HttpExchange;

/**
 * One service of the stand-in; answers the calls it knows and returns false for the others.
 */
public interface StandInHandler {
    boolean handle(HttpExchange exchange, StandInState state) throws Exception;
}
