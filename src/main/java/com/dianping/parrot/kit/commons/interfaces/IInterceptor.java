package com.dianping.parrot.kit.commons.interfaces;

/**
 * Looks at each received message after its translator made it: may change it or add tip rows to
 * it. Returning true drops the message.
 *
 * @param <MESSAGE> the translated message
 * @param <DATA>    the message as received
 */
public interface IInterceptor<MESSAGE, DATA> {
    boolean interceptorTranslator(MESSAGE message, DATA data);
}
