/**
 * Integer maths for the phone.
 */
public class MathTwistLib {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * The integer square root: the largest r with r * r <= value. 0 for a negative value.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int root = 0;
        // Digit-by-digit root. bit is the largest power of four not above value. For example, 17
        // gives 4 and 15 gives 3.
        int bit = 1 << 30;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }
}
