package com.galvitia.eos.listener;

/**
 * Implemented by the library's caller to sign transactions itself: it gets the encoded transaction
 * and returns the finished signature string.
 */
public interface SignEventListener {
    String signEvent(SignEvent signEvent);
}
