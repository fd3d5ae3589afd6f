/*
 * Creates daemon threads named from a prefix and a counter starting at 0, such as prefix-0 and
 * prefix-1; synchronization keeps the numbers unique.
 */
package app.iconpack;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    private final String name;

    private int threadNumber;

    NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name + "-" + threadNumber++);
        thread.setDaemon(true);
        return thread;
    }
}
