/*
 * Stand-in for an R8-renamed pair holder of the HTTP and local broadcast libraries the app was
 * built with. The app uses it as the network (a = E.t_2, b = O.a_2), as the cache-dir holder
 * (b = Context) and as a pending broadcast (a = Intent, b = list of s.b_2).
 */
package E;

public class d_2 {
    public Object a;
    public Object b;

    public d_2() {
    }

    public d_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
