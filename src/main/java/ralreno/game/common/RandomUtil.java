/*
 * Hands out random ints in 0..range-1 from one shared Random, which is created on the first call
 * and reused after that.
 */
package ralreno.game.common;

import java.util.Random;

public final class RandomUtil {
    static Random random = null;

    public static final int randomPositiveInt(int range) {
        if (random == null) {
            random = new Random();
        }

        if (range <= 0) {
            System.out.println("EBaseUse::randomPositiveInt: range must > 0.");
            throw new IllegalArgumentException("EBaseUse::randomPositiveInt: range must > 0.");
        }

        // The remainder can be negative, so it is flipped: with nextInt() = -7 and range 5 the
        // remainder is -2, which is returned as 2.
        int value = random.nextInt() % range;
        if (value < 0) {
            value = -value;
        }
        return value;
    }
}
