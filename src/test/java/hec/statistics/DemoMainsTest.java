/*
 * Runs the static main methods of several library classes with no arguments and checks fragments
 * of the output. For most of them, standard output is captured into a buffer and searched.
 * NormalDist's main writes a file in the working directory instead, which the test reads back and
 * always deletes.
 */
package hec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The demo mains run and print, or for NormalDist write, their results.
 */
public class DemoMainsTest {

    /**
     * A functional type whose run may throw, so that static main methods which declare checked
     * exceptions can be passed as method references.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    private static String printed(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Autoflush is on, so every print reaches the buffer before it is decoded.
        System.setOut(new PrintStream(text, true, "UTF-8"));
        try {
            main.run(new String[0]);
        } finally {
            System.setOut(out);
        }
        return text.toString("UTF-8");
    }

    @Test
    public void mainsPrintTheirResults() throws Exception {
        assertTrue(printed(GevDist::main).contains("Loc=32010.92551903349 Scl=40428.72826170748 Shp=-0.103482546630497"));
        assertTrue(printed(GammaDist::main).startsWith("0.0,4.33447559"));
        // The product-moment and the L-moment fits.
        String kappa = printed(KappaDist::main);
        assertTrue(kappa.contains("Shp1=0.2963") && kappa.contains("Loc=6295.46"));
        assertTrue(printed(GoodnessOfFit::main).startsWith("X2 = "));
        // The sample drawn from loctn 2, scale 1.5 and shape 0.55 fits back to those parameters.
        assertTrue(printed(GenLogisticDist::main).startsWith("Loctn=2.00"));
        assertTrue(printed(StandardNormalDistribution::main).contains("= 0.0100"));
        assertTrue(printed(CompositeDistribution::main).contains("50.0% exceedance: individual=10.0 combined=12.99"));
    }

    @Test
    public void normalDistMainWritesItsSample() throws Exception {
        // A relative path, so the file is looked up in the working directory.
        File file = new File("BenData2014.txt");
        try {
            NormalDist.main(new String[0]);
            List<String> lines = Files.readAllLines(file.toPath());
            assertEquals(1000, lines.size());
            // Each line holds a probability and a value separated by one space; the value must be
            // the NormalDist(300, 50) quantile of that probability.
            String[] first = lines.get(0).split(" ");
            assertEquals(new NormalDist(300, 50).invCDF(Double.parseDouble(first[0])), Double.parseDouble(first[1]), 1e-9);
        } finally {
            // The file is deleted even when an assertion fails.
            file.delete();
        }
    }
}
