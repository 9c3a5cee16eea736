package com.dornefen.util;

/**
 * A Runnable that is handed a value before it runs, e.g. the result of a background task.
 */
public abstract class RunnableWithParameter implements Runnable {
    public Object parameter;
}
