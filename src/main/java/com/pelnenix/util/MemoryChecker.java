package com.pelnenix.util;

/**
 * Checks, before a large allocation, that the heap has room for it.
 */
public final class MemoryChecker {

    private static final int BYTES_PER_PIXEL = 4;
    private static final int BYTES_PER_CHAR = 2;

    private MemoryChecker() {
    }

    /**
     * Thrown when an allocation would not fit in the memory left.
     */
    public static class MemoryCheckError extends Exception {
        public MemoryCheckError(String message) {
            super(message);
        }
    }

    /**
     * @throws MemoryCheckError if an ARGB bitmap of that size would not fit
     */
    public static void canAllocateBitmap(int width, int height) throws MemoryCheckError {
        canAllocate((long) width * height * BYTES_PER_PIXEL, "bitmap " + width + "x" + height);
    }

    /**
     * @throws MemoryCheckError if another copy of the string would not fit
     */
    public static void canAllocateString(String string) throws MemoryCheckError {
        if (string != null) {
            canAllocate((long) string.length() * BYTES_PER_CHAR, "string of " + string.length() + " chars");
        }
    }

    private static void canAllocate(long bytes, String what) throws MemoryCheckError {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long available = runtime.maxMemory() - used;
        if (bytes > available) {
            throw new MemoryCheckError("not enough memory for " + what + ": needs " + bytes + " bytes, " + available + " available");
        }
    }
}
