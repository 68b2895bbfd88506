/*
 * Stand-in for the R8-renamed pool setting of the HTTP library's network; it only holds the
 * number it is given.
 */
package E;

public class t_2 {
    public final int a;

    public t_2(int size) {
        a = size;
    }
}
