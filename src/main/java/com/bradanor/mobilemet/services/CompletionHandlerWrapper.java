/*
 * Passes failure and success callbacks unchanged to the handler given at construction.
 */
package com.bradanor.mobilemet.services;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

/**
 * Forwards completion callbacks to the wrapped handler.
 */
class CompletionHandlerWrapper implements CompletionHandler {
    /**
     * Every callback goes here, so a null handler throws on the first call.
     */
    final CompletionHandler handler;

    CompletionHandlerWrapper(final BSFirebaseMessagingService service, final CompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(final Throwable throwable) {
        handler.onFailure(throwable);
    }

    @Override
    public void onSuccess() {
        handler.onSuccess();
    }
}
