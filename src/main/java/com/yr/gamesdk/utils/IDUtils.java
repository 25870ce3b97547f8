/*
 * Hands out IDs from one IdWorker per dataCenterId, created on first use and kept in a map. The
 * synchronized method serializes both worker creation and the nextId calls.
 */
package com.yr.gamesdk.utils;

import java.util.HashMap;
import java.util.Map;

public class IDUtils {
    public static final int CARDINAL_NUMBER = 3;
    private static final Map<Integer, IdWorker> workers = new HashMap<Integer, IdWorker>();

    public static long getSingleID() {
        return getSingleID(1);
    }

    public static synchronized long getSingleID(int dataCenterId) {
        IdWorker worker = workers.get(dataCenterId);
        if (worker == null) {
            // Built with 3 × dataCenterId and 1, so the default dataCenterId 1 gives 3.
            worker = new IdWorker(CARDINAL_NUMBER * dataCenterId, 1);
            workers.put(dataCenterId, worker);
        }
        return worker.nextId();
    }

}
