package com.fenrovia.engine;

import java.text.DecimalFormat;

class AngleEstimator {
    static boolean enabled = false;

    static int[] slotCounts = new int[4];

    /**
     * Filled by findZeroRows with the row that holds 0.0 in each antenna column (6, 11, 15, 19,
     * 23, 29 and 33 for this table). computeTheta uses these rows to bound its searches.
     */
    static int[] zeroRow = new int[7]; // Index of zero-value rows for theoretical power pattern
    static boolean tablesReady = false; // Set once the static lookup tables have been initialized

    /**
     * Antenna gain pattern in dB: 41 rows by 7 columns, one column per antenna. Row p stands for a
     * tilt of 3*p - 60 degrees, so the rows run from -60 to +60 in 3-degree steps. Each column
     * holds exactly one 0.0, at the row where that antenna peaks.
     */
    final static double[][] patternTable = {
            {-2.880376544, -10.3886507, -15.22088029, -20.30708564, -21.45859512, -18.58081562, -13.69454574},
            {-2.130754207, -8.941970021, -15.52147921, -19.15329748, -21.54123424, -18.51524881, -14.94109379},
            {-1.495070324, -7.563470308, -16.4543678, -18.44692602, -22.07354013, -18.69404038, -16.85706893},
            {-0.936430506, -6.32547211, -18.93890915, -17.77718041, -21.57748386, -18.84800121, -19.75583687},
            {-0.466630233, -5.064240865, -22.44038045, -17.59175116, -18.61844175, -18.63931636, -23.84561162},
            {-0.15515676, -3.915531561, -20.41936448, -17.94678575, -16.04793711, -18.50319171, -23.0276764},
            {0, -2.880489586, -16.60433695, -18.61533592, -13.78607121, -18.46034242, -20.82536996},
            {-0.064486306, -1.928116884, -12.56852166, -19.02692175, -12.1492033, -18.47653503, -17.92814049},
            {-0.3820536, -1.157862664, -9.315263771, -17.5430745, -10.80033723, -18.41642709, -15.5781263},
            {-1.102542709, -0.557514111, -6.686915781, -14.63852513, -10.0217022, -18.28978414, -14.04225322},
            {-2.288543151, -0.204609544, -4.649579731, -11.71198731, -9.627560335, -18.5070378, -13.27965452},
            {-4.00920413, 0, -2.966685562, -9.000051114, -9.959588704, -18.93352945, -13.27862576},
            {-6.595763705, -0.028310982, -1.697361757, -6.693318389, -10.95781613, -19.61291174, -14.34319653},
            {-10.53889273, -0.264574354, -0.785601686, -4.773662151, -13.28713683, -20.57592921, -16.7709553},
            {-17.04312083, -0.764808864, -0.216587337, -3.237994829, -18.2396622, -22.54638552, -22.4047857},
            {-22.22022133, -1.504768749, 0, -1.969546617, -23.80205491, -25.20402924, -20.97181294},
            {-14.67802683, -2.561299712, -0.152098667, -1.067236922, -15.31159073, -28.63806359, -16.21955506},
            {-11.19828397, -3.971895317, -0.735040351, -0.447800342, -9.708383026, -25.79419975, -12.36187627},
            {-9.67282711, -5.80560064, -1.772712562, -0.088323068, -6.258887652, -19.53219193, -9.726444213},
            {-9.382092464, -8.004821998, -3.303552084, 0, -3.912021459, -15.11050565, -8.239823114},
            {-10.37406768, -10.6542236, -5.499085578, -0.133403488, -2.242195807, -11.50144297, -7.663895897},
            {-12.57231195, -13.66673136, -8.587511556, -0.471323068, -1.061255903, -8.723957612, -8.008382218},
            {-17.26692221, -16.90409763, -13.39176576, -1.051182334, -0.345681115, -6.372664443, -9.386136065},
            {-24.09968962, -19.93729742, -21.16658488, -1.853426964, 0, -4.461533342, -12.5435017},
            {-18.02955905, -21.64323496, -21.66140729, -2.920778656, -0.003637021, -2.977639869, -19.66363417},
            {-12.95294214, -21.82522176, -16.23505376, -4.1892049, -0.360901427, -1.837833506, -17.62285726},
            {-10.23025414, -21.34727341, -13.9012353, -5.736739898, -1.065529877, -1.002083144, -10.68277734},
            {-8.726104929, -20.44816233, -13.01304335, -7.477141726, -2.100439035, -0.439185546, -6.557913513},
            {-8.180031357, -19.36936488, -13.32540811, -9.448274817, -3.460797997, -0.134927624, -3.940389176},
            {-8.401797603, -18.72868233, -14.37296288, -11.52810282, -5.221652895, 0, -2.213030378},
            {-9.27473975, -18.15506601, -16.40667678, -13.70046761, -7.299349274, -0.069582681, -1.096228214},
            {-10.83989025, -18.27538042, -19.33235186, -15.66267787, -9.995988409, -0.329471383, -0.405211546},
            {-13.21397584, -18.40937826, -22.50023315, -17.64357521, -13.15642041, -0.751605682, -0.067143584},
            {-16.08565881, -19.2666751, -25.07235418, -19.03285778, -17.48517759, -1.371661617, 0},
            {-16.94469993, -20.47915094, -23.08238384, -20.53036779, -23.33951421, -2.083233838, -0.178027294},
            {-15.50947532, -22.00212326, -19.56547758, -21.91150389, -25.59416777, -2.964908209, -0.588743288},
            {-13.18870651, -23.82630033, -17.34858855, -22.57584495, -21.86272001, -3.964187043, -1.117288228},
            {-11.08886077, -24.93670645, -15.98449067, -23.48733076, -19.37125924, -5.089097341, -1.810260171},
            {-9.387007082, -24.36279738, -15.22221481, -24.59505455, -17.98221216, -6.37162484, -2.611594906},
            {-8.215550565, -22.62103401, -14.81604177, -25.15239716, -17.17432852, -7.730041116, -3.61402908},
            {-7.46670587, -20.40546122, -14.80867698, -26.31375858, -16.81751761, -9.259667346, -4.672135387}
    };

    /**
     * For each row, the share of linear power expected in the peak column plus its adjacent
     * columns. computeTheta compares measured shares against this value.
     */
    private static double[] normFactors = new double[patternTable.length];

    static String formatDbm(double dBm) {
        DecimalFormat formatter = new DecimalFormat("#.#");

        // Exactly 0 is treated as no reading and shown as a placeholder. Any other value is
        // printed with one decimal, so -63.27 gives "-63.3 dBm".
        if (dBm == 0.0) {
            return "-XX.X dBm";
        } else {
            return formatter.format(dBm) + " dBm";
        }
    }

    static String formatDbm(int dBm) {
        if (dBm == 0) {
            return "-XX dBm";
        } else {
            return Integer.toString(dBm) + " dBm";
        }
    }

    AccessPoint ap; // Reference to the AccessPoint the antenna is attached to

    /* 0-indexed array (corresponds to each unique antenna connected to the Access Point) for holding smoothed signal strengths
     * Stores the current reading for each antenna */
    double[] rssi;

    /* Array that stores the previous timestamp of an update to the RSSI of each antenna in milliseconds */
    private long[] lastUpdated;

    /* Aggregate received power of all antennas */
    double powerSum;

    /* Number of samples added since the last reset */
    byte count;

    double theta; // Angle of the incoming signal to the device
    double phi;
    double tilt; // Angle interpolated from the pattern table
    double sumSquares;
    double sumLinear;
    double peakPower;
    double lastPower;
    String label = new String();
    boolean complete = false; // Set to true if signal strengths have been received from all antennas
    double accuracy = 0;
    boolean fresh = true;
    boolean valid = false;
    boolean locked = false;

    /********************************* METHODS *********************************/
    void computeNormFactors() {
        int i, j, indexMaxPower;
        double largestPower, total;

        for (i = 0; i < patternTable.length; i++) {
            total = 0;
            largestPower = -Double.MAX_VALUE;
            indexMaxPower = 0;
            for (j = 0; j < 7; j++) {
                total += Math.pow(10, patternTable[i][j] / 10);
                // Uses >= so that on a tie the later column counts as the peak.
                if (patternTable[i][j] >= largestPower) {
                    largestPower = patternTable[i][j];
                    indexMaxPower = j;
                }
            }

            // A peak at either edge has only one neighbor, so the share sums two columns instead
            // of three.
            if (indexMaxPower == 0) {
                normFactors[i] = (Math.pow(10, patternTable[i][indexMaxPower] / 10)
                        + Math.pow(10, patternTable[i][indexMaxPower + 1] / 10)) / total;
            } else if (indexMaxPower == 6) {
                normFactors[i] = (Math.pow(10, patternTable[i][indexMaxPower] / 10)
                        + Math.pow(10, patternTable[i][indexMaxPower - 1] / 10)) / total;
            } else {
                normFactors[i] = (Math.pow(10, patternTable[i][indexMaxPower - 1] / 10)
                        + Math.pow(10, patternTable[i][indexMaxPower] / 10)
                        + Math.pow(10, patternTable[i][indexMaxPower + 1] / 10)) / total;
            }
        }
    }

    AngleEstimator(AccessPoint ap) {
        int m;

        // The tables are static and filled once by the first instance. Later instances reuse them.
        if (!tablesReady) {
            findZeroRows();
            tablesReady = true;

            computeNormFactors();
        }

        this.ap = ap;
        rssi = new double[this.ap.channelCount];
        lastUpdated = new long[this.ap.channelCount];

        for (m = 0; m < this.ap.channelCount; m++) {
            // Each antenna starts at -100 dBm with the timestamp set to now, so a sample that
            // arrives soon after construction is blended with -100. For example, a -60 reading 500
            // ms later gives 0.75*-100 + 0.25*-60 = -70.
            rssi[m] = -100;
            lastUpdated[m] = System.currentTimeMillis();
        }
        count = 0;
    }

    /**
     * Add a signal strength sample to the antenna estimator
     *
     * @param newDbm    Received signal strength in dBm power
     * @param antennaId The antenna ID.
     * @return true if the sample belongs to one of the antennas of this access point
     */
    boolean addSample(double newDbm, String antennaId) {
        int id = 0;

        // Antenna ids are 1-based decimal strings of at most two characters, so "7" maps to index
        // 6. A null id throws NullPointerException here.
        if (antennaId.length() > 2) return false;

        try {
            id = Integer.valueOf(antennaId) - 1;
        } catch (NumberFormatException nfe) {
            return false;
        }

        // The packet came from an unrecognized antenna
        if ((id < 0) || (id >= this.ap.channelCount)) return false;

        long now = System.currentTimeMillis();
        double timedifference = now - lastUpdated[id];
        /* Amount of time to switch completely from the previous value to the new one.
         * Weight is given to the previous value if the time since update is less than weightDuration. */
        double weightDuration = 2000.0;

	/* Compute the relative contribution of the new power value to the total */
        double fractionNew = timedifference / weightDuration;
        // The new reading's weight grows linearly with the gap since the last update and is capped
        // at 1. After 2 s it replaces the old value outright, and a repeat within the same
        // millisecond leaves the value unchanged.
        if (fractionNew > 1.0) {
            fractionNew = 1.0;
        }
	
	/* Place a weighted average sample of the RSSI of the antenna using recency weighting,
	 * ie. a new sample has a different weight from previous values */
        this.rssi[id] = (1 - fractionNew) * this.rssi[id] + fractionNew * newDbm;

	/* Update the timestamp slot for the antenna */
        this.lastUpdated[id] = now;

	/* Accumulate the linear power and count the sample */
        this.powerSum += Math.pow(10, (this.rssi[id] / 10));
        // Counts samples, not distinct antennas: repeated samples from one antenna also move count
        // toward channelCount. count is a byte and wraps to -128 after 127 samples without a
        // reset.
        this.count++;

        if (this.count == this.ap.channelCount) {
            this.complete = true;
            if (this.ap.model == AccessPoint.MODEL_1) {

            } else if (this.ap.model == AccessPoint.MODEL_2) {

            }
        }

        return true;
    }

    String getMac() {
        return ap.mac;
    }

    /**
     * Leaves rssi and lastUpdated untouched, so smoothing carries over into the next round.
     */
    void reset() {
        count = 0;
        powerSum = 0;
        accuracy = 0;
        fresh = false;
        valid = false;
        complete = false;
    }

    void findZeroRows() {
        int i, p;

        for (i = 0; i < 7; i++) {
            for (p = 0; p < patternTable.length; p++) {
                if (patternTable[p][i] == 0.0) {
                    zeroRow[i] = p;
                }
            }
        }
    }

    String serialize() {
        int i;
        String rssi_string = new String();

        // Fields are tab-separated: MAC, power, one field per antenna, theta and phi, with a
        // trailing tab. Power is still the linear sum until computeMeanPower has run.
        rssi_string = ap.mac + "\t";

        rssi_string += formatDbm(powerSum) + "\t";

        for (i = 0; i < ap.channelCount; i++) {
            rssi_string += formatDbm(rssi[i]) + "\t";
        }

        rssi_string += Double.toString(theta) + "\t";

        rssi_string += Double.toString(phi) + "\t";

        return rssi_string;
    }

    void computeMeanPower() {
        // Turns the linear sum into the mean power in dBm, floored to 0.1 dB. For example, samples
        // of -60 and -70 dBm give (1e-6 + 1e-7)/2 mW, which is -62.596 dBm and is stored as -62.6.
        // After this call powerSum holds dBm and must be reset before accumulating again.
        if (count == 0) {
            powerSum = 0;
        } else {
            powerSum = Math.floor((100 * Math.log10(powerSum / count))) / 10;
        }

        return;
    }

    double computeTheta() {
        int k, p, neighbor, indexMaxPower = 0;
        double maxPower = rssi[0], actualDiff, sumPowers = Math.pow(10, rssi[0] / 10);

        // A single antenna gives no angle (and has no neighbour to compare with).
        if (ap.channelCount < 2) {
            tilt = Double.NaN;
            return 0;
        }

        /* Reset tilt if not all antennas have reported */
        if (!complete) {
            tilt = Double.NaN;
        }

        // Scans only the first count readings, at most one per antenna. sumPowers starts from
        // rssi[0].
        for (k = 0; k < (Math.min(count, ap.channelCount) - 1); k++) {
            sumPowers += Math.pow(10, rssi[k + 1] / 10);
            /* Find index of strongest reading using simple linear search */
            if (rssi[k + 1] > maxPower) {
                maxPower = rssi[k + 1];
                indexMaxPower = k + 1;
            }
        }

        /* Match the power difference between the strongest antenna and its stronger neighbor
         * against the pattern table */
        if (indexMaxPower == 0) {
            neighbor = 1;
            actualDiff = maxPower - rssi[1]; // Only the neighbor of the max
            int p_min = 0;
            // Keeps p+1 whenever row p+1 fits actualDiff at least as well as row p. p_min
            // therefore ends at the last such row in range, which is not necessarily the closest
            // row overall.
            for (p = 0; p < zeroRow[1]; p++) { // Only go up to the row where the neighbor peaks
                if (Math.abs(patternTable[p + 1][indexMaxPower] - patternTable[p + 1][1] - actualDiff)
                        <= Math.abs(patternTable[p][indexMaxPower] - patternTable[p][1] - actualDiff)) {
                    p_min = p + 1;
                }
            }

            // Accuracy is 100 * (1 - |observed share - expected share| / expected share). For
            // example, an observed share of 0.90 against normFactors 0.95 gives about 94.7.
            accuracy = (1 - Math.abs((Math.pow(10, rssi[indexMaxPower] / 10) + Math.pow(10, rssi[1] / 10))
                    / sumPowers - normFactors[p_min]) / normFactors[p_min]) * 100;

            p = p_min;
        } else if (indexMaxPower == 6) {
            neighbor = 5;
            actualDiff = maxPower - rssi[5];
            int p_min = zeroRow[6];
            for (p = zeroRow[5]; p < (patternTable.length - 1); p++) { // Stop at the second-last row
                if (Math.abs(patternTable[p + 1][indexMaxPower] - patternTable[p + 1][5] - actualDiff)
                        <= Math.abs(patternTable[p][indexMaxPower] - patternTable[p][5] - actualDiff)) {
                    p_min = p + 1;
                }
            }

            accuracy = (1 - Math.abs((Math.pow(10, rssi[5] / 10) + Math.pow(10, rssi[6] / 10))
                    / sumPowers - normFactors[p_min]) / normFactors[p_min]) * 100;

            p = p_min;
        } else { // General case:
            // A tie goes to the higher-index neighbor. The search covers the rows between the two
            // antennas' peaks.
            if (rssi[indexMaxPower + 1] >= rssi[indexMaxPower - 1]) { // Neighbor with max power
                neighbor = indexMaxPower + 1;
                actualDiff = maxPower - rssi[indexMaxPower + 1];
                int p_min = zeroRow[indexMaxPower];
                for (p = zeroRow[indexMaxPower]; p < zeroRow[indexMaxPower + 1]; p++) {
                    if (Math.abs(patternTable[p + 1][indexMaxPower] - patternTable[p + 1][indexMaxPower + 1]
                            - actualDiff) <= Math.abs(patternTable[p][indexMaxPower] - patternTable[p][indexMaxPower + 1]
                            - actualDiff)) {
                        p_min = p + 1;
                    }
                }

                // The observed share sums all three antennas around the peak, whichever neighbor
                // was chosen, which matches the three-column sum in normFactors.
                accuracy = (1 - Math.abs((Math.pow(10, rssi[indexMaxPower - 1] / 10)
                        + Math.pow(10, rssi[indexMaxPower] / 10) + Math.pow(10, rssi[indexMaxPower + 1] / 10))
                        / sumPowers - normFactors[p_min]) / normFactors[p_min]) * 100;

                p = p_min;
            } else if (rssi[indexMaxPower - 1] >= rssi[indexMaxPower + 1]) {
                neighbor = indexMaxPower - 1;
                actualDiff = maxPower - rssi[indexMaxPower - 1];
                int p_min = zeroRow[indexMaxPower - 1];
                for (p = zeroRow[indexMaxPower - 1]; p < zeroRow[indexMaxPower]; p++) {
                    if (Math.abs(patternTable[p + 1][indexMaxPower] - patternTable[p + 1][indexMaxPower - 1]
                            - actualDiff) <= Math.abs(patternTable[p][indexMaxPower] - patternTable[p][indexMaxPower - 1]
                            - actualDiff)) {
                        p_min = p + 1;
                    }
                }

                accuracy = (1 - Math.abs((Math.pow(10, rssi[indexMaxPower - 1] / 10)
                        + Math.pow(10, rssi[indexMaxPower] / 10) + Math.pow(10, rssi[indexMaxPower + 1] / 10))
                        / sumPowers - normFactors[p_min]) / normFactors[p_min]) * 100;

                p = p_min;
            } else { // Readings cannot be compared (NaN)
                // Reached only when a comparison involves NaN, since otherwise one of the two >=
                // tests holds.
                actualDiff = 0;
                p = 0;
                neighbor = 0;
            }
        }

        /* Interpolate between neighboring rows of the pattern table */
        if ((p == 0) || (p == (patternTable.length - 1))) {
            tilt = (double) (3000 * p);
        } else {
            // A product of zero or less means actualDiff lies between the differences of rows p
            // and p+1. The code then interpolates linearly over the 3 degrees between those rows.
            if ((actualDiff - (patternTable[p][indexMaxPower] - patternTable[p][neighbor])) *
                    (actualDiff - (patternTable[p + 1][indexMaxPower] - patternTable[p + 1][neighbor])) <= 0) {
                tilt = (3 * p + 3 / (patternTable[p + 1][indexMaxPower] - patternTable[p + 1][neighbor]
                        - (patternTable[p][indexMaxPower] - patternTable[p][neighbor])) *
                        (actualDiff - (patternTable[p][indexMaxPower] - patternTable[p][neighbor])));
                // Tilt is held in thousandths of a degree and truncated toward zero, then
                // converted back and shifted by 60 below. For example, p = 10 halfway to row 11
                // gives 31.5, then 31500, then 31.5 - 60 = -28.5 degrees.
                tilt = (double) ((int) (tilt * 1000));
            } else if ((actualDiff - (patternTable[p][indexMaxPower] - patternTable[p][neighbor])) *
                    (actualDiff - (patternTable[p - 1][indexMaxPower] - patternTable[p - 1][neighbor])) <= 0) {
                tilt = (3 * p - 3 / (patternTable[p][indexMaxPower] - patternTable[p][neighbor]
                        - (patternTable[p - 1][indexMaxPower] - patternTable[p - 1][neighbor])) *
                        (patternTable[p][indexMaxPower] - patternTable[p][neighbor] - actualDiff));
                tilt = (double) ((int) (tilt * 1000));
            } else {
                // actualDiff lies outside both adjacent intervals, so the row's own angle is used.
                tilt = 3000 * p;
            }
        }

        tilt /= 1000;
        tilt -= 60;

        complete = true;
        // Truncates accuracy to two decimals toward zero, so 94.7368 becomes 94.73.
        return ((int) (accuracy * 100)) / 100.0;
    }

    @Override
    public String toString() {
        String s = new String();

        DecimalFormat df = new DecimalFormat("00");

        int i;

        s = "MAC: " + ap.mac + "\n";
        s += "Power: " + formatDbm(powerSum) + "\n";

        for (i = 0; i < ap.channelCount; i++) {
            // Antennas are labeled from 1, so rssi[0] appears as E01.
            s += "E" + df.format(i + 1) + ": " + formatDbm(rssi[i]) + "\n";
        }

        s += "Theta: " + Double.toString(theta) + " deg\n";
        s += "Phi: " + Double.toString(phi) + " deg\n";

        return s;
    }
}
