package com.iss.taporic.model.filters;

/**
 * Haar wavelet packet decomposition. Samples are gathered across calls into frames of 256; each
 * full frame is split three times, every node into a low half ((a + b) / sqrt 2) and a high half
 * ((a - b) / sqrt 2), and the energies of the 8 leaves are reported in a DspDwptEvent. The leaves
 * come in the tree's natural order (low-low-low first), which is not frequency order past the
 * first split. The transform keeps energy, so the bands add up to the frame's mean power.
 */
public class DspDwpt extends Dsp {
    private final String tag = DspDwpt.class.getSimpleName();

    private static final int FRAME = 256;
    private static final int LEVELS = 3;
    private static final double SQRT_1_2 = Math.sqrt(0.5);

    public static class DspDwptEvent extends DspEvent {
        /**
         * Mean power per band over the frame, full scale being 1.0.
         */
        public float[] energies;

        public DspDwptEvent(float[] energies) {
            what = 2;
            this.energies = energies;
        }
    }

    private double[] frame = new double[FRAME];
    private double[] work = new double[FRAME];
    private int count;

    /**
     * Drops the samples of the frame being gathered.
     */
    public void reset() {
        count = 0;
    }

    @Override
    public void processData(short[] data, int size) {
        for (int n = 0; n < size; n++) {
            frame[count++] = data[n] / 32768.0;
            if (count == FRAME) {
                count = 0;
                fireEvent(new DspDwptEvent(decompose()));
            }
        }
    }

    /**
     * At each level the nodes lie one after another in the array, each len samples long; the
     * frame's samples are overwritten.
     */
    private float[] decompose() {
        for (int len = FRAME; len > FRAME >> LEVELS; len >>= 1) {
            int half = len / 2;
            for (int node = 0; node < FRAME; node += len) {
                for (int i = 0; i < half; i++) {
                    double a = frame[node + 2 * i];
                    double b = frame[node + 2 * i + 1];
                    work[node + i] = (a + b) * SQRT_1_2;
                    work[node + half + i] = (a - b) * SQRT_1_2;
                }
            }
            double[] t = frame;
            frame = work;
            work = t;
        }

        int bands = 1 << LEVELS;
        int len = FRAME / bands;
        float[] energies = new float[bands];
        for (int band = 0; band < bands; band++) {
            double sum = 0;
            for (int i = band * len; i < (band + 1) * len; i++) {
                sum += frame[i] * frame[i];
            }
            energies[band] = (float) (sum / FRAME);
        }
        return energies;
    }
}
