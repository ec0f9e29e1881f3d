/*
 * Fills qlim with the first nq medians, each shifted by (0.5 - climit) times its error.
 */
package hec.statistics;

public class Uniform {

    public static void compute(int nq, int kq, double climit, double qmed[], double qerr[], double qlim[]) {
        double c = 0.5 - climit;
        for (int i = 0; i < nq; i++) {
            qlim[i] = qmed[i] + c * qerr[i];
        }
    }
}
