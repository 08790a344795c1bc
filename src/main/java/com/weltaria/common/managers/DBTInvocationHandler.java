/*
 * Forwards every call made on a DBTClient proxy, including equals, hashCode and toString, to the
 * wrapped target by reflection.
 */
package com.weltaria.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DBTInvocationHandler implements InvocationHandler {
    private Object target;

    public DBTInvocationHandler(Object target) {
            this.target = target;
        }

    @Override
    final public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(target, args);
    }
}
