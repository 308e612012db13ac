/*
 * Ranks how well a measured radio scan matches the fingerprint stored at one latitude and
 * longitude. load fills the scan list from beacon readings, sorted by level. mergeFrom averages
 * the cell lists of several models into a target model, then fills this model's extra and residual
 * lists. The score methods compare each measured level's drop from a reference sample against the
 * stored drop, and return an Estimate whose error is the root of the mean squared gap. Estimates
 * sort by smaller error, and Candidate objects sort by squared distance. The static cellStore is
 * shared by all instances and must be assigned before mergeFrom, buildExtraCells or any Candidate
 * distance method runs.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each list pair below is parallel: a waypoint or beacon and its level share an index, and every
 * reader indexes the weight list with the position found in the item list.
 */
class CellPositionModel {
    final static int TYPE_PRIMARY = 0, TYPE_SECONDARY = 1;
    /**
     * Static and shared by every instance and by Candidate; its accessPoints list and distance
     * method are read here.
     */
    static MapCore cellStore;
    /**
     * Filled by load in descending level order, so index 0 holds the strongest beacon, which
     * scoreWeighted uses as its anchor.
     */
    List<Beacon> scanEntries;
    List<Double> scanWeights;
    /**
     * Filled by mergeFrom on the target model in descending average level. scoreUnweighted and
     * scoreByLevel treat index 0 as the strongest cell.
     */
    List<Waypoint> cells;
    List<Double> cellWeights;
    /**
     * Appended to by buildExtraCells and never cleared here, so repeated merges accumulate
     * entries.
     */
    List<Waypoint> extraCells;
    List<Double> extraWeights;
    /**
     * Holds this model's cells that match no access point in cellStore, followed by the extra
     * cells when any were built.
     */
    List<Waypoint> residualCells;
    List<Double> residualWeights;
    /**
     * offset holds the given offset minus spread, not the raw offset.
     */
    double latitude, longitude, offset, spread;
    int startCount, endCount;
    boolean fixed;

    /**
     * While no reference sample has been found, scoreUnweighted and scoreByLevel search only cells
     * 0 to 5, which is six cells.
     */
    private static int sampleLimit = 5;
    /**
     * scoreWeighted checks at most this many samples for the strongest entry, and searches 13
     * stored entries (0 to 12) before a reference exists.
     */
    private static int entryLimit = 12;

    /**
     * Creates every list empty. offset, spread and fixed keep their defaults until load or
     * mergeFrom sets them.
     */
    CellPositionModel(double latitude, double longitude){
        cells = new ArrayList<>();
        cellWeights = new ArrayList<>();
        scanEntries = new ArrayList<>();
        scanWeights = new ArrayList<>();
        extraCells = new ArrayList<>();
        extraWeights = new ArrayList<>();
        residualCells = new ArrayList<>();
        residualWeights = new ArrayList<>();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Natural order is descending weight, so Collections.sort puts the strongest cell first.
     */
    class WeightedCell implements Comparable{
        final Waypoint cell;
        final double weight;
        WeightedCell(Waypoint cell, double weight){
            this.cell = cell;
            this.weight = weight;
        }
        /**
         * Returns -1 when this weight is larger, which reverses the usual ascending order. Equal
         * weights return 0, so a stable sort keeps their input order.
         */
        public int compareWeight(WeightedCell other){
            if(this.weight > other.weight)
                return -1;
            else if(this.weight == other.weight)
                return 0;
            else
                return 1;
        }
        public int compareTo(Object another) {
            return compareWeight((WeightedCell) another);
        }
    }

    /**
     * Same descending order as WeightedCell, for scan beacons.
     */
    class WeightedScan implements Comparable{
        final Beacon entry;
        final double weight;
        WeightedScan(Beacon entry, double weight){
            this.entry = entry;
            this.weight = weight;
        }
        public int compareWeight(WeightedScan other){
            if(this.weight > other.weight)
                return -1;
            else if(this.weight == other.weight)
                return 0;
            else
                return 1;
        }
        public int compareTo(Object another) {
            return compareWeight((WeightedScan) another);
        }
    }
    // Maps a signal level to a weight: 10 at -110, rising by 1.25 every 0.625 up to 210 above -10.
    double weightForRssi(double w){
        // Each band is open at its lower end and closed at its upper end. For example, -85 falls
        // in (-85.625, -85] and gives 58.75, while -55 gives 118.75. A level below -110, or NaN,
        // matches no band and reaches Double.MAX_VALUE.
        if(w >= -110 && w <= -109.375) return 10;else if(w > -109.375 && w <= -108.75) return 11.25;else if(w > -108.75 && w <= -108.125) return 12.5;
        else if(w > -108.125 && w <= -107.5) return 13.75;else if(w > -107.5 && w <= -106.875) return 15;else if(w > -106.875 && w <= -106.25) return 16.25;
        else if(w > -106.25 && w <= -105.625) return 17.5;else if(w > -105.625 && w <= -105) return 18.75;else if(w > -105 && w <= -104.375) return 20;
        else if(w > -104.375 && w <= -103.75) return 21.25;else if(w > -103.75 && w <= -103.125) return 22.5;else if(w > -103.125 && w <= -102.5) return 23.75;
        else if(w > -102.5 && w <= -101.875) return 25;else if(w > -101.875 && w <= -101.25) return 26.25;else if(w > -101.25 && w <= -100.625) return 27.5;
        else if(w > -100.625 && w <= -100.0) return 28.75;else if(w > -100 && w <= -99.375) return 30;
        else if(w > -99.375 && w <= -98.75) return 31.25;else if(w > -98.75 && w <= -98.125) return 32.5;
        else if(w > -98.125 && w <= -97.5) return 33.75;else if(w > -97.5 && w <= -96.875) return 35;
        else if(w > -96.875 && w <= -96.25) return 36.25;else if(w > -96.25 && w <= -95.625) return 37.5;
        else if(w > -95.625 && w <= -95) return 38.75;else if(w > -95 && w <= -94.375) return 40;
        else if(w > -94.375 && w <= -93.75) return 41.25;else if(w > -93.75 && w <= -93.125) return 42.5;
        else if(w > -93.125 && w <= -92.5) return 43.75;else if(w > -92.5 && w <= -91.875) return 45;
        else if(w > -91.875 && w <= -91.25) return 46.25;else if(w > -91.25 && w <= -90.625) return 47.5;
        else if(w > -90.625 && w <= -90.0) return 48.75;else if(w > -90.0 && w <= -89.375) return 50;
        else if(w > -89.375 && w <= -88.75) return 51.25;else if(w > -88.75 && w <= -88.125) return 52.5;
        else if(w > -88.125 && w <= -87.5) return 53.75; else if(w > -87.5 && w <= -86.875) return 55; else if(w > -86.875 && w <= -86.25) return 56.25;
        else if(w > -86.25 && w <= -85.625) return 57.5; else if(w > -85.625 && w <= -85) return 58.75; else if(w > -85 && w <= -84.375) return 60;
        else if(w > -84.375 && w <= -83.75) return 61.25; else if(w > -83.75 && w <= -83.125) return 62.5; else if(w > -83.125 && w <= -82.5) return 63.75;
        else if(w > -82.5 && w <= -81.875) return 65; else if(w > -81.875 && w <= -81.25) return 66.25; else if(w > -81.25 && w <= -80.625) return 67.5;
        else if(w > -80.625 && w <= -80.0) return 68.75; else if(w > -80.0 && w <= -79.375) return 70;  else if(w > -79.375 && w <= -78.75) return 71.25;
        else if(w > -78.75 && w <= -78.125) return 72.5; else if(w > -78.125 && w <= -77.5) return 73.75; else if(w > -77.5 && w <= -76.875) return 75;
        else if(w > -76.875 && w <= -76.25) return 76.25; else if(w > -76.25 && w <= -75.625) return 77.5; else if(w > -75.625 && w <= -75.0) return 78.75;
        else if(w > -75.0 && w <= -74.375) return 80;  else if(w > -74.375 && w <= -73.75) return 81.25;else if(w > -73.75 && w <= -73.125) return 82.5;
        else if(w > -73.125 && w <= -72.5) return 83.75;  else if(w > -72.5 && w <= -71.875) return 85; else if(w > -71.875 && w <= -71.25) return 86.25;
        else if(w > -71.25 && w <= -70.625) return 87.5;else if(w > -70.625 && w <= -70.0) return 88.75; else if(w > -70 && w <= -69.375) return 90;
        else if(w > -69.375 && w <= -68.75) return 91.25;else if(w > -68.75 && w <= -68.125) return 92.5;else if(w > -68.125 && w <= -67.5) return 93.75;
        else if(w > -67.5 && w <= -66.875) return 95;else if(w > -66.875 && w <= -66.25) return 96.25;else if(w > -66.25 && w <= -65.625) return 97.5;
        else if(w > -65.625 && w <= -65.0) return 98.75;else if(w > -65 && w <= -64.375) return 100;  else if(w > -64.375 && w <= -63.75) return 101.25;
        else if(w > -63.75 && w <= -63.125) return 102.5;else if(w > -63.125 && w <= -62.5) return 103.75; else if(w > -62.5 && w <= -61.875) return 105;
        else if(w > -61.875 && w <= -61.25) return 106.25; else if(w > -61.25 && w <= -60.625) return 107.5; else if(w > -60.625 && w <= -60) return 108.75;
        else if(w > -60 && w <= -59.375) return 110; else if(w > -59.375 && w <= -58.75) return 111.25; else if(w > -58.75 && w <= -58.125) return 112.5;
        else if(w > -58.125 && w <= -57.5) return 113.75;  else if(w > -57.5 && w <= -56.875) return 115; else if(w > -56.875 && w <= -56.25) return 116.25;
        else if(w > -56.25 && w <= -55.625) return 117.5; else if(w > -55.625 && w <= -55.0) return 118.75; else if(w > -55 && w <= -54.375) return 120;
        else if(w > -54.375 && w <= -53.75) return 121.25;else if(w > -53.75 && w <= -53.125) return 122.5; else if(w > -53.125 && w <= -52.5) return 123.75;
        else if(w > -52.5 && w <= -51.875) return 125;else if(w > -51.875 && w <= -51.25) return 126.25; else if(w > -51.25 && w <= -50.625) return 127.5;
        else if(w > -50.625 && w <= -50.0) return 128.75; else if(w > -50.0 && w <= -49.375) return 130;  else if(w > -49.375 && w <= -48.75) return 131.25;
        else if(w > -48.75 && w <= -48.125) return 132.5; else if(w > -48.125 && w <= -47.5) return 133.75; else if(w > -47.5 && w <= -46.875) return 135;
        else if(w > -46.875 && w <= -46.25) return 136.25; else if(w > -46.25 && w <= -45.625) return 137.5; else if(w > -45.625 && w <= -45.0) return 138.75;
        else if(w > -45 && w <= -44.375) return 140;  else if(w > -44.375 && w <= -43.75) return 141.25; else if(w > -43.75 && w <= -43.125) return 142.5;
        else if(w > -43.125 && w <= -42.5) return 143.75;  else if(w > -42.5 && w <= -41.875) return 145; else if(w > -41.875 && w <= -41.25) return 146.25;
        else if(w > -41.25 && w <= -40.625) return 147.5;  else if(w > -40.625 && w <= -40.0) return 148.75;else if(w > -40 && w <= -39.375) return 150;
        else if(w > -39.375 && w <= -38.75) return 151.25;else if(w > -38.75 && w <= -38.125) return 152.5;else if(w > -38.125 && w <= -37.5) return 153.75;
        else if(w > -37.5 && w <= -36.875) return 155;else if(w > -36.875 && w <= -36.25) return 156.25;else if(w > -36.25 && w <= -35.625) return 157.5;
        else if(w > -35.625 && w <= -35.0) return 158.75;else if(w > -35 && w <= -34.375) return 160;  else if(w > -34.375 && w <= -33.75) return 161.25;
        else if(w > -33.75 && w <= -33.125) return 162.5;else if(w > -33.125 && w <= -32.5) return 163.75; else if(w > -32.5 && w <= -31.875) return 165;
        else if(w > -31.875 && w <= -31.25) return 166.25; else if(w > -31.25 && w <= -30.625) return 167.5;else if(w > -30.625 && w <= -30.0) return 168.75;
        else if(w > -30.0 && w <= -29.375) return 170; else if(w > -29.375 && w <= -28.75) return 171.25; else if(w > -28.75 && w <= -28.125) return 172.5;
        else if(w > -28.125 && w <= -27.5) return 173.75; else if(w > -27.5 && w <= -26.875) return 175; else if(w > -26.875 && w <= -26.25) return 176.25;
        else if(w > -26.25 && w <= -25.625) return 177.5; else if(w > -25.625 && w <= -25.0) return 178.75; else if(w > -25 && w <= -24.375) return 180;
        else if(w > -24.375 && w <= -23.75) return 181.25; else if(w > -23.75 && w <= -23.125) return 182.5; else if(w > -23.125 && w <= -22.5) return 183.75;
        else if(w > -22.5 && w <= -21.875) return 185;else if(w > -21.875 && w <= -21.25) return 186.25; else if(w > -21.25 && w <= -20.625) return 187.5;
        else if(w > -20.625 && w <= -20.0) return 188.75; else if(w > -20.0 && w <= -19.375) return 190; else if(w > -19.375 && w <= -18.75) return 191.25;
        else if(w > -18.75 && w <= -18.125) return 192.5; else if(w > -18.125 && w <= -17.5) return 193.75; else if(w > -17.5 && w <= -16.875) return 195;
        else if(w > -16.875 && w <= -16.25) return 196.25; else if(w > -16.25 && w <= -15.625) return 197.5; else if(w > -15.625 && w <= -15) return 198.75;
        else if(w > -15 && w <= -14.375) return 200;  else if(w > -14.375 && w <= -13.75) return 201.25; else if(w > -13.75 && w <= -13.125) return 202.5;
        else if(w > -13.125 && w <= -12.5) return 203.75; else if(w > -12.5 && w <= -11.875) return 205; else if(w > -11.875 && w <= -11.25) return 206.25;
        else if(w > -11.25 && w <= -10.625) return 207.5; else if(w > -10.625 && w <= -10) return 208.75; else if(w > -10) return 210;else
            return Double.MAX_VALUE;
    }
    /**
     * Appends to the existing scan lists rather than replacing them, and returns this instance so
     * calls can be chained.
     */
    CellPositionModel load(List<BeaconWrapper> beacons, double offset, float spread, boolean fixed){
        List<WeightedScan> weightedScan = new ArrayList<>();
        for(BeaconWrapper ap:beacons)
            weightedScan.add(new WeightedScan(ap.beacon, ap.getRssi()));
        // After sorting, index 0 is the strongest reading, which becomes the reference for the
        // 20-unit window.
        Collections.sort(weightedScan);
        int i=0;
        double startWeight=-1023;
        // Keeps entries within 20 of the strongest one, or until 50 are collected
        for(WeightedScan ws:weightedScan){
            if(i==0) {
                scanEntries.add(ws.entry);
                scanWeights.add(ws.weight);
                startWeight = ws.weight;
            }else if((startWeight - ws.weight) < 20 || scanWeights.size()<50) {
                scanEntries.add(ws.entry);
                scanWeights.add(ws.weight);
            }
            i++;
        }
        // With offset 3 and spread 1.5, the stored offset is 1.5.
        this.offset = offset - spread;
        this.spread = spread;
        this.fixed = fixed;
        return this;
    }
    /**
     * Writes the merged cells into grp and returns it. The extra and residual lists are filled on
     * this instance instead, so the caller decides which object keeps which result.
     */
    CellPositionModel mergeFrom(CellPositionModel grp, List<CellPositionModel> paths, double offset, float spread, boolean fixed){
        List<WeightedCell> weightList = new ArrayList<>();
        // Duplicate removal here follows Waypoint's own equals and hashCode. The matching below
        // uses label and mac instead.
        Set<Waypoint> array = new HashSet<>();
        for(CellPositionModel p:paths)
            array.addAll(p.cells);
        List<Waypoint> distanceList = new ArrayList<>(array);
        int len = distanceList.size();
        // For each distinct waypoint, the weight is the mean over only the paths that contain it.
        // For example, -60 in one path, -70 in another and absence from a third gives -65, not a
        // value pulled toward zero.
        for(int i=0; i<len; i++){
            double weight = 0;
            int cellCount = 0;
            for(CellPositionModel p:paths){
                int g=0;
                for(Waypoint n:p.cells){
                    // Only the first match per path is taken, and g keeps the index into that
                    // path's parallel cellWeights.
                    if(distanceList.get(i).label.equals(n.label) && distanceList.get(i).mac == n.mac){
                        weight += p.cellWeights.get(g);
                        cellCount++;
                        break;
                    }
                    g++;
                }
            }
            // A waypoint with no label-and-mac match in any path is dropped, which also avoids
            // dividing by zero.
            if(cellCount != 0)
                weightList.add(new WeightedCell(distanceList.get(i), weight/(double)cellCount));
        }
        // Sorting by descending average is what makes grp.cells index 0 the strongest cell that
        // the score methods rely on.
        Collections.sort(weightList);
        for(WeightedCell mn: weightList){
            grp.cells.add(mn.cell);
            grp.cellWeights.add(mn.weight);
        }
        // Applies the same offset-minus-spread rule as load, but to grp.
        grp.offset = offset - spread;
        grp.spread = spread;
        grp.fixed = fixed;

        // Reads grp's merged cells, but the extra cells it builds are appended to this instance's
        // extraCells and extraWeights.
        boolean hasEntries = buildExtraCells(grp.cells, grp.cellWeights);
        int m=0;
        // Cells that belong to no known access point go to the residual list
        for(Waypoint n:cells){
            boolean isDuplicate = false;
            // Checks every access point without stopping early, so any single mac match keeps the
            // cell out of the residual list.
            for (AccessPoint accessPoint : cellStore.accessPoints) {
                if (n.mac == Waypoint.macToLong(accessPoint.mac))
                    isDuplicate = true;
            }
            if(!isDuplicate) {
                residualCells.add(n);
                residualWeights.add(cellWeights.get(m));
            }
            m++;
        }
        // Extra cells are appended after the residual cells, so scoreResidual also compares
        // against them.
        if(hasEntries) {
            for (int i=0; i<extraCells.size(); i++) {
                residualCells.add(extraCells.get(i));
                residualWeights.add(extraWeights.get(i));
            }
        }
        return grp;
    }

    /**
     * Natural order puts the smallest error first. Because error is 0.0001 or more in
     * scoreWeighted and scoreByLevel, 1/error stays finite there.
     */
    class Estimate implements Comparable {
        public final double latitude, longitude, error;
        final int count;
        int sampleCount;
        List<CellPositionModel> matchedSources;
        Floor detail;
        CellPositionModel owner;
        static final double BASE_EXPONENT = 0;
        /**
         * sampleCount is set by each score method after construction. matchedSources, detail and
         * owner are not set anywhere here.
         */
        Estimate(double latitude, double longitude, int count, double error){
            this.latitude = latitude;
            this.longitude = longitude;
            this.count = count;
            this.error = error;
        }
        public int compareEfficiency(Estimate another) {
            // BASE_EXPONENT is 0 and Math.pow(count, 0) is 1 even for count 0, so only the error
            // decides. A smaller error sorts first; equal errors compare equal.
            if((Math.pow(this.count, BASE_EXPONENT)/this.error) < (Math.pow(another.count, BASE_EXPONENT)/another.error))
                return 1;
            else if((Math.pow(this.count, BASE_EXPONENT)/this.error) == (Math.pow(another.count, BASE_EXPONENT)/another.error))
                return 0;
            else
                return -1;
        }
        public int compareTo(Object another) {
            return compareEfficiency((Estimate) another);
        }
    }
    /**
     * The error is the root-mean-square difference between measured and stored level drops,
     * measured from the first shared sample. No cells, or a failed anchor check, gives error
     * Double.MAX_VALUE at (0, 0).
     */
    Estimate scoreUnweighted(List<Waypoint> distanceList, List<Double> rssiList) {
        int sampleCount=0;
        if(cells.size()==0) {
            Estimate e =  new Estimate(0, 0, 0, Double.MAX_VALUE);
            e.sampleCount = sampleCount;
            return e;
        }else {
            // The strongest stored cell must be among the first three samples
            int m = 0;
            // Stops as soon as the strongest stored cell is found. If it is missing from the first
            // three samples, m reaches 3 and the model is rejected. A list shorter than three
            // samples ends with m below 3, so it passes even without a match.
            for (Waypoint n : distanceList) {
                if (n.mac == cells.get(0).mac && n.label.equals(cells.get(0).label))
                    break;
                m++;
                if (m == 3) break;
            }
            if (m == 3) {
                Estimate e = new Estimate(0, 0, 0, Double.MAX_VALUE);
                e.sampleCount = sampleCount;
                return e;
            } else {
                // -Double.MAX_VALUE marks that no reference sample has been taken yet. startKey
                // holds the measured reference level and front holds the stored one.
                double startKey = -Double.MAX_VALUE, front = -Double.MAX_VALUE;
                int count = 0, i = 0;
                boolean earlyExit = true;
                double path = 0;
                for (Waypoint na : distanceList) {
                    int g = 0;
                    for (Waypoint ma : cells) {
                        if (na.mac == ma.mac && na.label.equals(ma.label)) {
                            if (startKey == -Double.MAX_VALUE) {
                                startKey = rssiList.get(i);
                                front = cellWeights.get(g);
                                earlyExit = false;
                            } else {
                                // Compares relative levels, so a uniform gain shift cancels out.
                                // For example, a reference of -50 measured and -55 stored, then
                                // -60 measured and -63 stored, gives (10 - 8) squared = 4.
                                path += Math.pow((startKey - rssiList.get(i)) - (front - cellWeights.get(g)), 2);
                                sampleCount++;
                                if (rssiList.get(i) > -100 && cellWeights.get(g) > -100) count++;
                            }
                            break;
                        }
                        g++;
                        // Before a reference exists, only the first six cells are searched. After
                        // that, earlyExit is false and every cell is searched.
                        if (g > sampleLimit && earlyExit)
                            break;
                    }
                    i++;
                    // If the first sample matches none of the first six cells, scoring stops
                    // there. sampleCount stays 0 and the error becomes Double.MAX_VALUE, though
                    // the model's own coordinates are still returned.
                    if (startKey == -Double.MAX_VALUE)
                        break;
                }
                double distance;
                if (sampleCount == 0) {
                    distance = Double.MAX_VALUE;
                } else {
                    // Square root of the mean. For example, squared gaps 4 and 16 over two samples
                    // give sqrt(10), about 3.16.
                    distance = Math.pow(path / sampleCount, 1 / (double) 2);
                }
                // count tallies only pairs where both levels are above -100, and is kept separate
                // from sampleCount.
                Estimate e = new Estimate(latitude, longitude, count, distance);
                e.sampleCount = sampleCount;
                return e;
            }
        }
    }
    /**
     * Works like scoreUnweighted but on scanEntries matched by beacon id, and weights each squared
     * gap by weightForRssi of the stored level. The anchor check allows the strongest entry
     * anywhere in the first entryLimit samples.
     */
    public Estimate scoreWeighted(List<Beacon> samples, List<Double> rssiLevels){
        int sampleCount=0;
        double distance = Double.MAX_VALUE;
        if(scanEntries.size()==0) {
            Estimate e =  new Estimate(0, 0, 0, Double.MAX_VALUE);
            e.sampleCount = sampleCount;
            return e;
        }else {
            int m = 0;
            for (Beacon n : samples) {
                if (n.id == scanEntries.get(0).id)
                    break;
                m++;
                if (m== entryLimit) break;
            }
            // m equals entryLimit only when the strongest stored beacon is absent from the first
            // 12 samples. A shorter sample list passes the check.
            if (m == entryLimit) {
                Estimate e = new Estimate(0, 0, 0, Double.MAX_VALUE);
                e.sampleCount = sampleCount;
                return e;
            } else {
                double path = 0;
                int g = 0;
                int c = 0;
                boolean bypass = true;
                double startKey = -Double.MAX_VALUE, front = -Double.MAX_VALUE;
                for (Beacon na : samples) {
                    int i = 0;
                    for (Beacon ma : scanEntries) {
                        if (na.id == ma.id) {
                            if (startKey == -Double.MAX_VALUE) {
                                startKey = rssiLevels.get(g);
                                front = scanWeights.get(i);
                                bypass = false;
                            } else {
                                double f = scanWeights.get(i);
                                // The two literals are equal, so 15 is added on every call before
                                // the weight lookup.
                                if("venueguide".equals("venueguide")) f += 15;
                                // For example, a stored -70 becomes -55, which maps to a weight of
                                // 118.75. So stronger stored beacons count more in both the sum
                                // and the divisor.
                                double y = weightForRssi(f);
                                path += (Math.pow((startKey - rssiLevels.get(g)) - (front - scanWeights.get(i)), 2)) * y;
                                // The weight total is kept as an int, truncated on every step
                                sampleCount = (int) (sampleCount + y);
                                if (rssiLevels.get(g) > -110 && scanWeights.get(i) > -110) c++;
                            }
                            break;
                        }
                        i++;
                        // Before a reference is found, only entries 0 to 12 are searched. As in
                        // the other methods, the outer loop stops after the first sample if no
                        // reference was found.
                        if (i > entryLimit && bypass)
                            break;
                    }
                    g++;
                    if (startKey == -Double.MAX_VALUE)
                        break;
                }
                if (sampleCount == 0) {
                    distance = Double.MAX_VALUE;
                } else {
                    distance = Math.pow(path / sampleCount, 1 / (double) 2);
                    // A perfect match is raised to 0.0001 so that Estimate's 1/error comparison
                    // never divides by zero.
                    if (distance == 0) distance = 0.0001;
                }
                Estimate e = new Estimate(latitude, longitude, c, distance);
                e.sampleCount = sampleCount;
                return e;
            }
        }
    }
    /**
     * Same reference and drop comparison as scoreUnweighted, but each squared gap is weighted by
     * the band of the rounded stored level. The divisor is the total weight rather than the sample
     * count.
     */
    public Estimate scoreByLevel(List<Waypoint> distanceList, List<Double> rssiList) {
        int sampleCount=0;
        double distance = 0;
        if(cells.size()==0) {
            Estimate e =  new Estimate(0, 0, 0, Double.MAX_VALUE);
            e.sampleCount = sampleCount;
            return e;
        }else {
            int m = 0;
            for (Waypoint n : distanceList) {
                if (n.mac == cells.get(0).mac && n.label.equals(cells.get(0).label))
                    break;
                m++;
                if (m == 3) break;
            }
            if (m == 3) {
                Estimate e = new Estimate(0, 0, 0, Double.MAX_VALUE);
                e.sampleCount = sampleCount;
                return e;
            } else {
                double startKey = -Double.MAX_VALUE, front = -Double.MAX_VALUE;
                int count = 0, i = 0;
                boolean early2Exit = true;
                double startDist = 0;
                // Starts at 1, so a stored level outside every band before any banded one weighs
                // 1. After that, an out-of-band level reuses the last band's weight.
                int y = 1;
                for (Waypoint na : distanceList) {
                    int g = 0;
                    for (Waypoint ma : cells) {
                        if (na.mac == ma.mac && na.label.equals(ma.label)) {
                            if (startKey == -Double.MAX_VALUE) {
                                startKey = rssiList.get(i);
                                front = cellWeights.get(g);
                                early2Exit = false;
                            } else {
                                // Stronger stored levels weigh more; outside the bands the previous weight stays
                                int cg = (int) Math.round(cellWeights.get(g));
                                // Math.round moves values across edges: -80.4 rounds to -80 and
                                // weighs 10, while -79.6 also rounds to -80 and weighs 10, not 20.
                                // A positive level matches no band.
                                if (cg >= -90 && cg <= -80)
                                    y = 10;
                                else if (cg > -80 && cg <= -70)
                                    y = 20;
                                else if (cg > -70 && cg <= -60)
                                    y = 30;
                                else if (cg > -60 && cg <= -50)
                                    y = 40;
                                else if (cg > -50 && cg <= -40)
                                    y = 50;
                                else if (cg > -40 && cg <= -30)
                                    y = 60;
                                else if (cg > -30 && cg <= -20)
                                    y = 70;
                                else if (cg > -20 && cg <= -10)
                                    y = 80;
                                else if (cg > -10 && cg <= 0)
                                    y = 90;
                                // For example, with y = 30 and a gap of 2, this adds 120, and
                                // startDist grows by 30.
                                distance += y * Math.pow((startKey - rssiList.get(i)) - (front - cellWeights.get(g)), 2);
                                startDist += y;
                                if (rssiList.get(i) > -100 && cellWeights.get(g) > -100) count++;
                            }
                            break;
                        }
                        g++;
                        if (g > sampleLimit && early2Exit)
                            break;
                    }
                    i++;
                    if (startKey == -Double.MAX_VALUE)
                        break;
                }
                if (startDist == 0) {
                    distance = Double.MAX_VALUE;
                    sampleCount = 0;
                } else {
                    // sampleCount reports the truncated weight total, not how many samples
                    // matched.
                    sampleCount = (int)startDist;
                    distance = Math.pow(distance / startDist, 1 / (double) 2);
                    if (distance == 0) distance = 0.0001;
                }
                Estimate e = new Estimate(latitude, longitude, count, distance);
                e.sampleCount = sampleCount;
                return e;
            }
        }
    }
    /**
     * Scores against the extra cells from buildExtraCells. There is no anchor check and no limit
     * on the search length, so the reference is the first sample that matches any extra cell,
     * wherever it lies.
     */
    Estimate scoreLearned(List<Waypoint> distanceList, List<Double> rssiList){
        int explored = 0, count=0, m=0;
        double distance=0;
        double startKey=-Double.MAX_VALUE, front=-Double.MAX_VALUE;

        for(Waypoint na:distanceList) {
            int g = 0;
            for(Waypoint ma: extraCells){
                if(na.mac == ma.mac && na.label.equals(ma.label)) {
                    // Unlike the other score methods, a sample with no match does not end the
                    // loop; later samples can still become the reference.
                    if(startKey == -Double.MAX_VALUE){
                        startKey = rssiList.get(m);
                        front = extraWeights.get(g);
                    }else {
                        distance += Math.pow((startKey-rssiList.get(m)) - (front-extraWeights.get(g)), 2);
                        explored++;
                        if(rssiList.get(m)>-90 && extraWeights.get(g)>-90) count++;
                    }
                    break;
                }
                g++;
            }
            m++;
        }
        // With no compared pairs beyond the reference, the error is Double.MAX_VALUE, but the
        // model's coordinates are kept.
        if(explored==0){
            distance = Double.MAX_VALUE;
        }else{
            distance = Math.pow(distance/(double)explored, 1/(double)2);
        }
        Estimate e = new Estimate(latitude, longitude, count, distance);
        e.sampleCount = explored;
        return e;
    }

    /**
     * Same scheme as scoreLearned, applied to the residual lists. count uses a -90 threshold for
     * both levels.
     */
    Estimate scoreResidual(List<Waypoint> distanceList, List<Double> rssiList){
        int explored = 0, count=0, m=0;
        double distance=0;
        double startKey=-Double.MAX_VALUE, front=-Double.MAX_VALUE;

        for(Waypoint na:distanceList) {
            int g = 0;
            for(Waypoint ma: residualCells){
                if(na.mac == ma.mac && na.label.equals(ma.label)) {
                    if(startKey == -Double.MAX_VALUE){
                        startKey = rssiList.get(m);
                        front = residualWeights.get(g);
                    }else {
                        distance += Math.pow((startKey-rssiList.get(m)) - (front-residualWeights.get(g)), 2);
                        explored++;
                        if(rssiList.get(m)>-90 && residualWeights.get(g)>-90) count++;
                    }
                    break;
                }
                g++;
            }
            m++;
        }
        if(explored==0){
            distance = Double.MAX_VALUE;
        }else{
            distance = Math.pow(distance/(double)explored, 1/(double)2);
        }
        Estimate e = new Estimate(latitude, longitude, count, distance);
        e.sampleCount = explored;
        return e;
    }

    // Adds three cells around the peak sector of the selected estimators; returns whether any were added
    boolean buildExtraCells(List<Waypoint> fullList, List<Double> fullScan){
        // Stays false unless at least two distinct access points from cellStore appear in
        // fullList.
        boolean hasEntries = false;
        // Starts empty on every call, so estimators never carry over between calls.
        List<AngleEstimator> estimators = new ArrayList<>();
        for(AngleEstimator c:estimators) c.reset();
        AngleEstimator root;
        root = null;
        int g=0;
        for(Waypoint item:fullList){
            boolean hasAddress = false;
            for(AngleEstimator e:estimators){
                if(e==null)
                    break;
                // An access point already seen gets more samples on its existing estimator instead
                // of a second estimator.
                if(item.mac == Waypoint.macToLong(e.getMac())) {
                    root = e;
                    hasAddress = true;
                    break;
                }
            }
            if(!hasAddress){
                // Creates an estimator only for the first cellStore access point whose mac
                // matches. Cells with no match are skipped, but g still advances to keep fullScan
                // aligned.
                for(AccessPoint accessPoint:cellStore.accessPoints){
                    if(item.mac == Waypoint.macToLong(accessPoint.mac)) {
                        root = new AngleEstimator(accessPoint);
                        estimators.add(root);
                        hasAddress = true;
                        break;
                    }
                }
            }
            if(hasAddress) {
                // The level comes from the same index g in the parallel fullScan list, together
                // with the cell's label.
                root.addSample(fullScan.get(g), item.label);
                root.valid = true;
            }
            g++;
        }
        // With exactly one matching access point, nothing is added and false is returned.
        if(estimators.size()>1) {
            int strongest = 0;
            int runnerUp = 1;
            for (int n = 1; n < estimators.size(); n++) {
                // strongest ends at the estimator with the largest powerSum, the earliest one on
                // ties, and runnerUp at the next largest.
                if (estimators.get(n).powerSum > estimators.get(strongest).powerSum) {
                    runnerUp = strongest;
                    strongest = n;
                }else if(estimators.get(n).powerSum > estimators.get(runnerUp).powerSum){
                    runnerUp = n;
                }
            }
            // The strict > keeps the earliest index on ties, and both peaks start at index 0.
            int strongestPeak = 0;
            int runnerUpPeak = 0;
            // Only rssi[0] to rssi[6] are searched for the peak index, within each access
            // point's antennas.
            for (int n = 0; n < 7; n++) {
                if (n < estimators.get(strongest).rssi.length && estimators.get(strongest).rssi[n] > estimators.get(strongest).rssi[strongestPeak]) {
                    strongestPeak = n;
                }
                if(n < estimators.get(runnerUp).rssi.length && estimators.get(runnerUp).rssi[n] > estimators.get(runnerUp).rssi[runnerUpPeak]){
                    runnerUpPeak = n;
                }
            }
            int extraSize = 2;
            for(int n=0; n < extraSize; n++) {
                if(n==0) {
                    // Three cells are added for each of the two estimators, six in all, with
                    // labels peak, peak+1 and peak+2. Their weights are rssi[peak-1], rssi[peak]
                    // and rssi[peak+1], clamped to the array. For example, a peak of 0 gives
                    // labels "0", "1", "2" with weights rssi[0], rssi[0], rssi[1].
                    long x = Waypoint.macToLong(estimators.get(strongest).getMac());
                    extraCells.add(new Waypoint(x, Integer.toString(strongestPeak)));
                    extraWeights.add(estimators.get(strongest).rssi[Math.max(strongestPeak-1, 0)]);
                    extraCells.add(new Waypoint(x, Integer.toString(strongestPeak + 1)));
                    extraWeights.add(estimators.get(strongest).rssi[strongestPeak]);
                    extraCells.add(new Waypoint(x, Integer.toString(strongestPeak + 2)));
                    extraWeights.add(estimators.get(strongest).rssi[Math.min(strongestPeak+1, estimators.get(strongest).rssi.length-1)]);
                }
                if(n==1) {
                    long x = Waypoint.macToLong(estimators.get(runnerUp).getMac());
                    extraCells.add(new Waypoint(x, Integer.toString(runnerUpPeak)));
                    extraWeights.add(estimators.get(runnerUp).rssi[Math.max(runnerUpPeak-1, 0)]);
                    extraCells.add(new Waypoint(x, Integer.toString(runnerUpPeak + 1)));
                    extraWeights.add(estimators.get(runnerUp).rssi[runnerUpPeak]);
                    extraCells.add(new Waypoint(x, Integer.toString(runnerUpPeak + 2)));
                    extraWeights.add(estimators.get(runnerUp).rssi[Math.min(runnerUpPeak+1, estimators.get(runnerUp).rssi.length-1)]);
                }
            }
            // Reached only after both estimators have contributed their three cells.
            hasEntries = true;
        }
        return hasEntries;
    }

    /**
     * Static, so it cannot reach a model instance; its distance methods use the shared static
     * cellStore.
     */
    static class Candidate implements Comparable{
        public double radius, span, height, latitude, longitude, altitude, sqDistance;
        public List<Estimate> estimates;
        public Candidate(double latitude, double longitude, double radius, double span, double height, double altitude, List<Estimate> estimates){
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.span = span;
            this.height = height;
            this.altitude = altitude;
            this.estimates = estimates;
        }
        /**
         * Longitude is passed before latitude to cellStore.distance, matching the order used in
         * setSqDistance.
         */
        public double distanceTo(double latitude, double longitude, double altitude){
            // Combines the value from cellStore.distance with the altitude gap: 3 and 4 give 5.
            return Math.sqrt(Math.pow(cellStore.distance(longitude, latitude, this.longitude, this.latitude), 2) + Math.pow((altitude - this.altitude), 2));
        }
        /**
         * Orders by ascending sqDistance. Every candidate in a sort needs setSqDistance called
         * first, because the default of 0 would put it first.
         */
        public int compareDistance(Candidate other){
            if(sqDistance > other.sqDistance)
                return 1;
            else if(sqDistance == other.sqDistance)
                return 0;
            else
                return -1;
        }
        /**
         * x is passed where longitude goes and y where latitude goes. The result is the squared
         * horizontal distance only, with altitude ignored.
         */
        public void setSqDistance(double x, double y){
            sqDistance = Math.pow(cellStore.distance(x, y, longitude, latitude), 2);
        }
        /**
         * Casts without checking, so comparing against anything other than a Candidate throws
         * ClassCastException.
         */
        public int compareTo(Object another) {
            return compareDistance((Candidate) another);
        }
    }
}
