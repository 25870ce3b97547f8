package com.yr.gamesdk.utils;

public class IDUtils {
    public static final int CARDINAL_NUMBER = 3;

    public static long getSingleID() {
        return getSingleID(1);
    }

    public static long getSingleID(int dataCenterId) {
        return new IdWorker(CARDINAL_NUMBER * dataCenterId, 1).nextId();
    }

}
