/*
 * Stand-in for the host's database helper: generates long ids.
 */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId(String tableName) {
        return NEXT_ID.incrementAndGet();
    }
}
