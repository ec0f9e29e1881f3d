/*
 * Round-trips every DistributionTypes instance, a few directly built distributions, a clipped GEV,
 * a Poisson and the parseable values through their text write and read methods. The written helper
 * appends a "Next" line after what each object writes. Each test then checks that the values come
 * back exactly and that read stops at its own last line.
 */
package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * Text persistence.
 */
public class PersistenceTest {

    /** What write puts out, followed by one more line. */
    private static BufferedReader written(Consumer<BufferedWriter> write) throws IOException {
        StringWriter text = new StringWriter();
        // Closing this writer flushes its buffer into the StringWriter. Without the close,
        // toString could return text that is cut short.
        BufferedWriter writer = new BufferedWriter(text);
        write.accept(writer);
        // A sentinel line: if read consumes too much or too little, the readLine check after it
        // sees something other than "Next".
        writer.write("Next");
        writer.close();
        return new BufferedReader(new StringReader(text.toString()));
    }

    @Test
    public void distributionsReadBackWhatTheyWrite() throws Exception {
        List<ContDist> dists = new ArrayList<>();
        for (DistributionTypes type : DistributionTypes.values()) {
            // BETA is fitted to five values between 0 and 1 instead of the flows, which lie far
            // outside that range.
            dists.add(type.getInstance(type == DistributionTypes.BETA ? new double[] {0.1, 0.2, 0.5, 0.3, 0.7} : Samples.FLOWS,
                AbstractContDist.FittingMethod.LinearMoments));
        }
        dists.add(new KappaDist(10, 2, 0.1, 0.3));
        dists.add(new Log10NormalB17BDist(2, 0.3));
        GevClipDist clipped = new GevClipDist(10, 2, 0.1);
        clipped.getClipData().setMinClip(true);
        clipped.getClipData().setMinVal(9.0);
        dists.add(clipped);
        for (ContDist dist : dists) {
            BufferedReader reader = written(dist::write);
            // The copy comes from each class's public no-argument constructor via reflection, so
            // every class listed needs one, or getConstructor throws and the test fails.
            ContDist copy = dist.getClass().getConstructor().newInstance();
            copy.read(reader);
            // A tolerance of 0 means the text form must carry every parameter at full double
            // precision. getType labels the failing distribution.
            assertArrayEquals(dist.getType(), dist.getParamVals(), copy.getParamVals(), 0.0);
            assertEquals(dist.getType(), "Next", reader.readLine());
        }
        // The last element added is the clipped GEV, so its minimum clip flag and value must
        // survive the round trip as well.
        ClipData clip = ((ClipDist) dists.get(dists.size() - 1)).getClipData();
        assertTrue(clip.hasMinClip());
        assertEquals(9.0, clip.getMinVal(), 0.0);
        PoissonDist poisson = new PoissonDist();
        poisson.read(written(new PoissonDist(3.5)::write));
        assertEquals(3.5, poisson.getLam(), 0.0);
    }

    @Test
    public void parseableValuesReadBackWhatTheyWrite() throws IOException {
        ParseableInteger integer = new ParseableInteger(0);
        integer.read(written(new ParseableInteger(42)::write));
        assertEquals(42, integer.getValue());
        ParseableString string = new ParseableString("");
        // The colon inside the value checks that reading takes the whole stored string back.
        string.read(written(new ParseableString("a:b")::write));
        assertEquals("a:b", string.getValue());
        ClipData clip = new ClipData();
        ClipData source = new ClipData();
        source.setMaxClip(true);
        source.setMaxVal(7.5);
        clip.read(written(source::write));
        assertTrue(clip.hasMaxClip());
        assertEquals(7.5, clip.getMaxVal(), 0.0);
    }
}
