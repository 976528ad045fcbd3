package oracle.iam.platform.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out identities (numbers) unique in this process and past runs.
 */
public final class IdentityGenerator {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    private IdentityGenerator() {
    }

    public static long nextIdentity() {
        return NEXT.incrementAndGet();
    }
}
