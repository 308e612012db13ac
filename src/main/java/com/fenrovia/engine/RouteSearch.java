package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A minimal implementation of Dijkstra's shortest-path algorithm.
 */
class RouteSearch {
    /**
     * A graph vertex used by the search.
     */
    static class Node {
        static final double baseWeight = 1.0;

        /**
         * Index of the node.
         */
        final int id;

        /**
         * X coordinate of the node.
         */
        private final double x;

        /**
         * Y coordinate of the node.
         */
        private final double y;

        /*
         * Project coordinate of the node.
         */
        private final double projectedX;
        private final double projectedY;

        /**
         * Floor of the node.
         */
        final Floor floor;

        /**
         * Search state.
         */
        int distance = -1;
        /**
         * Starts as the stop's region; null means the node carries no stop data and gets no
         * transfer or crossing rules.
         */
        Region link = null;
        Node previous = null;

        /**
         * For Dijkstra's.
         */
        public List<Node> neighbors = new ArrayList<Node>();
        boolean visited = false;
        boolean queued = false;

        /**
         * Creates a node from a graph vertex on the given floor.
         * @param v the vertex.
         * @param floor the floor of the vertex.
         */
        public Node(RouteGraph.Stop v, Floor floor) {
            id = v.id;
            x = v.longitude;
            y = v.latitude;
            projectedX = v.getProjectedX();
            projectedY = v.getProjectedY();
            this.floor = floor;
            link = v.link;
        }

        /**
         * Gets projected X coordinate.
          * @return X coordinate.
         */
        public double getProjectedX() {
            return projectedX;
        }

        /**
         * Gets projected Y coordinate.
         * @return Y coordinate
         */
        public double getProjectedY() {
            return projectedY;
        }

        double getLat() {
            return y;
        }

        double getLon() {
            return x;
        }
    }

    /**
     * Counts the steps back along the path where a node shares its subtype with its predecessor.
     *
     * @param node The node the path ends at.
     * @return Number of such steps on the path.
     */
    static int countTransfers(Node node) {
        // Start of the path.
        if (node.previous == null)
            return 0;
        // If there's no link...
        if (node.link == null || node.previous.link == null)
            return countTransfers(node.previous);
        // Both subtypes must be non-null and equal for the step to count. Recursion depth equals
        // the path length.
        if (node.link.subtype != null && node.previous.link.subtype != null && node.link.subtype.equals
                (node.previous.link.subtype))
            return 1 + countTransfers(node.previous);
        return countTransfers(node.previous);
    }

    /**
     * When false, nodes on one floor are joined cheaply only if marked "cross"; when true, only nodes marked
     * "not_cross" are blocked.
     */
    static boolean crossRestricted;

    /**
     * Whether unknown transfer kinds get the high cost instead of the low one.
     */
    static boolean highPenalty = true;

    /**
     * Cost added for a sharp turn.
     */
    static int turnPenalty = 50;

    /**
     * Nodes on different floors are priced by transfer kind under RouteMode.current. On one floor,
     * a 100000 cost steers the search away without removing the edge.
     */
    static int estimateCost(Node u, Node v) {
        if (u.floor.number != v.floor.number) {
            return transferCost(u, v, RouteMode.current);
        }
        else {
            // A linked node whose type is null also counts as "not cross" here.
            if (!crossRestricted && (u.link != null && !"cross".equals(u.link.type) || v.link != null
                    && !"cross".equals(v.link.type)))
                return 100000;
            if (crossRestricted && (u.link != null && "not_cross".equals(u.link.type) || v.link != null &&
                    "not_cross".equals(v.link.type)))
                return 100000;
            // Uses the projected x and y (metres), truncated to int.
            return (int) (Math.abs(u.projectedY - v.projectedY) + Math.abs(u.projectedX - v.projectedX));
        }
    }

    /**
     * The result depends on node.previous, so it reflects the path settled so far, not a fixed
     * edge weight.
     */
    static int transferCost(Node node, Node next, int mode) {
        // Applies to an unlisted subtype in a listed mode and to every unlisted mode.
        int defaultCost = highPenalty ? 100000 : 500;
        String linkType = "";
        String previousLinkType = "";
        if (node.link != null && node.link.subtype != null) linkType = node.link.subtype;
        // previousLinkType may end up null; it is only compared with equals, so that is harmless.
        if (node.previous != null && node.previous.link != null) previousLinkType = node.previous.link.subtype;
        // What kind of edges are we transitioning on, and what kind of edges did they get off?
        switch (mode) {
            case 6:
                if ("stair".equals(linkType) || "stairs".equals(linkType)) {
                    // The cost grows with the number of same-kind steps on the path.
                    return (int) (Math.pow(1.2, countTransfers(node)) * 6000.0);
                } else if ("escalator".equals(linkType)) {
                    return 3000;
                } else if ("elevator".equals(linkType)) {
                    return 10;
                } else {
                    return defaultCost;
                }
            case 7:
                if ("stair".equals(linkType) || "stairs".equals(linkType)) {
                    // The cost grows with the number of same-kind steps on the path.
                    return (int) (Math.pow(1.2, countTransfers(node)) * 6000.0);
                } else if ("escalator".equals(linkType)) {
                    return 10;
                } else if ("elevator".equals(linkType)) {
                    // Staying on an elevator costs 150, while boarding one from a different kind
                    // of edge costs 15000.
                    if ("elevator".equals(previousLinkType)) {
                        return 150;
                    } else {
                        return 15000;
                    }
                } else {
                    return defaultCost;
                }
            case 8:
                if ("stair".equals(linkType) || "stairs".equals(linkType) || "escalator".equals(linkType)) {
                    return 500;
                } else if ("elevator".equals(linkType)) {
                    // Large enough that an elevator is chosen only when no other way exists.
                    return 10000000;
                } else {
                    return defaultCost;
                }
            case 9:
                if ("stair".equals(linkType) || "stairs".equals(linkType)) {
                    return 10;
                } else if ("escalator".equals(linkType)) {
                    return 3000;
                } else if ("elevator".equals(linkType)) {
                    if ("elevator".equals(previousLinkType)) {
                        return 150;
                    } else {
                        return 15000;
                    }
                } else {
                    return defaultCost;
                }
            case 10:
                if ("stair".equals(linkType) || "stairs".equals(linkType)) {
                    // The cost grows with the number of same-kind steps on the path.
                    return (int) (Math.pow(1.2, countTransfers(node)) * 6000.0);
                } else if ("escalator".equals(linkType)) {
                    return 3000;
                } else if ("elevator".equals(linkType)) {
                    if ("elevator".equals(previousLinkType)) {
                        return 150;
                    } else {
                        return 15000;
                    }
                } else {
                    return defaultCost;
                }
            default:
                return defaultCost;
        }
    }

    /**
     * Penalizes a sharp turn at b, judged by the angle between a-b and b-c.
     */
    private static int sharpTurnPenalty(Node a, Node b, Node c) {
        if (a == null || b == null || c == null) return 0;
        double csq = (a.y - c.y) * (a.y - c.y) + (a.x - c.x) * (a.x - c.x);
        double asq = (a.y - b.y) * (a.y - b.y) + (a.x - b.x) * (a.x - b.x);
        double bsq = (b.y - c.y) * (b.y - c.y) + (b.x - c.x) * (b.x - c.x);
        // Law of cosines: dabc is the negated cosine of the angle at b. Straight through gives 1
        // and no penalty; a right angle gives 0 and costs turnPenalty. Below 0.7, the angle at b
        // is under about 134 degrees. If a equals b, this is 0/0, which is NaN, so no penalty.
        double dabc = -(asq + bsq - csq) / (2 * Math.sqrt(asq * bsq));
        return dabc < .7 ? turnPenalty : 0;
    }

    /**
     * <p>An implementation of Dijkstra's algorithm.</p>
     *
     * @param nodes     A list of graph vertices.
     * @param source    One end of the desired path.
     * @param target    The other end of the desired path.
     * @param earlyStop Specifies whether the search should stop immediately after the target is found.
     * @return False for missing or unlisted ends, else the value of earlyStop.
     */
    static boolean runSearch(List<Node> nodes, Node source, Node target, boolean earlyStop) {
        if (nodes == null || source == null || target == null)
            return false;
        boolean foundSource = false;
        boolean foundTarget = false;
        // Only listed nodes are reset; a neighbor outside the list keeps its state from an earlier
        // run.
        for (Node node : nodes) {
            // Default edge values for all nodes.
            if (node == source) {
                node.distance = 0;
                foundSource = true;
            } else if (node == target) {
                node.distance = -1;
                foundTarget = true;
            } else {
                // -1 stands for an unreached node.
                node.distance = -1;
            }
            // ... except for some tracking anyway.
            node.queued = false;
            node.visited = false;
            // For path reconstruction.
            node.previous = null;
        }

        if (!(foundSource && foundTarget))
            return false;

        // Nodes are never removed from the border; settled ones are skipped via visited. Each pick
        // is a linear scan, so the search is quadratic in the node count.
        List<Node> border = new ArrayList<Node>();
        border.add(source);

        // The core algorithm.
        Node youAreHere;
        // Each pass settles at most one node, so nodes.size() passes are enough.
        for (int i = 0; i < nodes.size(); ++i) {
            int min = Integer.MAX_VALUE;
            youAreHere = null;
            for (Node node : border) {
                if (node.distance < min && node.distance != -1 && !node.visited) {
                    min = node.distance;
                    youAreHere = node;
                }
            }
            // No reachable unsettled node is left.
            if (min == -1 || youAreHere == null)
                break;
            // The target's distance and previous chain are final once it is picked.
            if (youAreHere == target && earlyStop)
                return true;
            for (int j = 0; j < youAreHere.neighbors.size(); ++j) {
                // Is this node worth looking at?
                if (youAreHere.neighbors.get(j).visited) {
                    continue;
                }
                boolean transferStopRejected = false;
                // Only transfer nodes with a subtype are filtered. "through" always passes;
                // otherwise each mode allows its own subtypes. A mode outside 0 to 10 rejects
                // every other transfer.
                if (youAreHere.neighbors.get(j).link != null && youAreHere.neighbors.get(j).link.type != null &&
                        youAreHere.neighbors.get(j).link.type.equals("transfer") &&
                        youAreHere.neighbors.get(j).link.subtype != null) {
                    transferStopRejected = !(youAreHere.neighbors.get(j).link.subtype.equals("through") ||
                                (RouteMode.current == 0 && !youAreHere.neighbors.get(j).link.subtype.equals("wheel-elevator")) ||
                                (
                                    RouteMode.current == 1 && (youAreHere.neighbors.get(j).link.subtype.contains("stair") ||
                                        youAreHere.neighbors.get(j).link.subtype.contains("non-wheel"))
                                ) ||
                                (
                                    RouteMode.current == 2 && (youAreHere.neighbors.get(j).link.subtype.equals("escalator") ||
                                        youAreHere.neighbors.get(j).link.subtype.equals("non-wheel"))
                                ) ||
                                (
                                    RouteMode.current == 3 && (youAreHere.neighbors.get(j).link.subtype.equals("elevator") ||
                                        youAreHere.neighbors.get(j).link.subtype.equals("non-wheel"))
                                ) ||
                                (
                                    RouteMode.current == 4 && !(youAreHere.neighbors.get(j).link.subtype.contains("stair") &&
                                        !youAreHere.neighbors.get(j).link.subtype.equals("non-wheel")) &&
                                        !youAreHere.neighbors.get(j).link.subtype.equals("wheel-elevator")
                                ) ||
                                (
                                    RouteMode.current == 5 && (youAreHere.neighbors.get(j).link.subtype.equals("elevator") ||
                                        youAreHere.neighbors.get(j).link.subtype.equals("wheel-elevator"))
                                ) ||
                                (
                                    (RouteMode.current == 7 || RouteMode.current == 6 ||
                                        RouteMode.current == 9 || RouteMode.current == 8 ||
                                        RouteMode.current == 10) &&
                                        !youAreHere.neighbors.get(j).link.subtype.equals("wheel-elevator")
                                ));
                    if (!transferStopRejected && youAreHere.link != null && youAreHere.link.type != null &&
                            youAreHere.link.type.equals("transfer")) {
                        // Nothing extra is done when the current node is itself a transfer.
                    }
                }
                if (transferStopRejected) {
                    continue;
                }
                // Calculates the total cost of transitioning to a neighboring node.
                int tent = youAreHere.distance + estimateCost(youAreHere, youAreHere.neighbors.get(j))
                        + sharpTurnPenalty(youAreHere.previous, youAreHere, youAreHere.neighbors.get(j));
                // Relax the neighbor if it is unreached or this path to it is cheaper.
                if (youAreHere.neighbors.get(j).distance == -1 || tent < youAreHere.neighbors.get(j).distance) {
                    youAreHere.neighbors.get(j).distance = tent;
                    youAreHere.neighbors.get(j).previous = youAreHere;
                    // queued stops a node from being added to the border twice when a cheaper path
                    // lowers its distance.
                    if (!youAreHere.neighbors.get(j).queued) {
                        youAreHere.neighbors.get(j).queued = true;
                        border.add(youAreHere.neighbors.get(j));
                    }
                }
            }
            youAreHere.visited = true;
        }
        // Returns earlyStop whether or not the target was reached; an unreached target keeps
        // distance -1.
        return earlyStop;
    }
}
