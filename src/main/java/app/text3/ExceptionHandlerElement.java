/*
 * Coroutine context element that registers under the given key. Its exception handler ignores
 * every throwable, so errors routed to it are dropped without logging.
 */
package app.text3;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import coroutines.ExceptionHandler;

public final class ExceptionHandlerElement extends AbstractCoroutineContextElement implements ExceptionHandler {
	@Override
	public final void handleException(CoroutineContext coroutineContext, Throwable throwable) {
	}

	public ExceptionHandlerElement(CoroutineContext.Key key) {
		super(key);
	}
}
