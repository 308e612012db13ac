/*
 * Picks the floor a device is on from a scan of beacons and a floor map, then lets controller
 * fences and freedom zones override that pick. selectStation is the entry point. It runs
 * selectSimple, which uses weighted signal sums and a decaying per-floor power table, or
 * selectWithHistory, which uses detectBuilding, rankCandidates and pickBetter with a hysteresis
 * value. It then applies the GPS-floor, fence-threshold, freedom-zone and auto-switch rules. All
 * state is static and lives across calls: the building flag, the last choice, the switch timer,
 * and thresholds that freedom zones change and restoreDefaults puts back. Several paths use the
 * controller without a null check, so setController is needed before selectStation.
 */
package com.fenrovia.engine;

import android.app.Activity;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.widget.TextView;

import com.fenrovia.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class StationSelector
{

	/**
	 * Floor kept by selectWithHistory between scans; its possibility drops with elapsed time and
	 * is refilled while the floor still leads.
	 */
	private static 				Selection	lastChoice;
	private static final int	baseMinStrength	= 4;
	/**
	 * detectBuilding stops reading the scan early once more than this many beacons match above
	 * weakSignal and strongCount has reached maxCount.
	 */
	static int 					minStrongCount	= 1;
	/**
	 * defaultLow, defaultHigh and defaultStrongLevel are what restoreDefaults writes back into
	 * minCount, maxCount and strongLevel; setDefaultParams replaces them.
	 */
	static int					defaultLow 		= 2;
	static int					defaultHigh 	= 3;
	static int					defaultStrongLevel = -98;
	private static final 		int baseLevel	= -75;
	/**
	 * A scanned beacon louder than levelLimit makes detectBuilding return true at once; a freedom
	 * zone may change it, and restoreDefaults resets it to baseLevel.
	 */
	private static int			levelLimit		= baseLevel;

	/**
	 * Minimum gap between two automatic floor switches in selectStation; lastSwitchTime starts at
	 * class load, so no switch happens in the first two seconds.
	 */
	private static final 		long switchDelayMs	= 2000;
	private static final 		double scoreFactor = 0.5;

	/**
	 * detectBuilding thresholds on the count of strong beacons: at least maxCount makes it return
	 * true, and the stability counter compares against minCount or maxCount depending on
	 * inBuilding.
	 */
	static int 					minCount = defaultLow, maxCount = defaultHigh;
	/**
	 * With exactly one candidate floor, selectWithHistory rejects it when it matched at most this
	 * many beacons and the floor has at least this many zones.
	 */
	static int					singleCount = 1;
	static int					minSamples = 5;
	/**
	 * Text report rebuilt by rankCandidates and extended by selectWithHistory, which shows it in
	 * logView.
	 */
	static String 				status;
	/**
	 * Scan readings below this are ignored by rankCandidates, and reference rssi must be above it
	 * to count as a match.
	 */
	static int 					weakSignal = -100;
	/**
	 * Floor returned by selectStation whenever the controller has FLAG_GPS_FLOOR, whatever the
	 * beacons say.
	 */
	static Floor 				fallbackStation;
	/**
	 * Base level for the stepped thresholds in pickBetter.
	 */
	static int 					floorLevel = -100;
	/**
	 * Beacons read louder than this count as strong in detectBuilding.
	 */
	static int 					strongLevel = defaultStrongLevel;
	
	/**
	 * When both logView and activity are set, selectWithHistory posts status to logView on the UI
	 * thread.
	 */
	static TextView logView=null;
	static Activity activity=null;
	
	
	
	/**
	 * Result of a floor pick: index is the floor's position in the map's floor list, and station
	 * may be null when found is false.
	 */
	static class Selection 
	{
		final int 	index;
		Floor 	station;
		final 		boolean found;
		final 		float confidence;
		Floor 		lastStation = null;


		Selection(int index, Floor station, float confidence, boolean found) 
		{
			this.index = index;
			this.station = station;
			this .found = found;
			this .confidence = confidence;
		}

		/**
		 * Hysteresis value used only on lastChoice: it is set to 1 on a new pick and lowered or
		 * raised per scan in selectWithHistory.
		 */
		private float possibility = 0;
	}
	
	/**
	 * One floor under comparison: matchCount comes from rankCandidates, score from pickBetter.
	 */
	static class Candidate
	{
		Candidate(int n, Floor s)
		{
			index = n;
			station = s;
		}
		
		final int index;
		final Floor station;
		int matchCount = 0;
		double score = 0;
	}

	/**
	 * Orders by matchCount descending; ties go by score descending at two-decimal precision, so
	 * scores 0.456 and 0.451 both truncate to 45 and compare equal.
	 */
	private static class CountComparator implements Comparator
	{
		public int compareByCount(Candidate d1, Candidate d2) 
		{ 
			if (d1.matchCount > d2.matchCount) {
				return -1; 
			} else if (d1.matchCount < d2.matchCount) {
				return 1; }
			else {
				return (int) (d2.score * 100) - (int) (d1.score * 100);
			} 
		}

		@Override
		public int compare(Object arg0, Object arg1) 
		{
			Candidate d1 = (Candidate) arg0;
			Candidate d2 = (Candidate) arg1;
			return compareByCount(d1, d2);
		}		
	}
	
	/**
	 * Orders by score descending; equal scores put the higher matchCount first.
	 */
	private static class ScoreComparator implements Comparator
	{
		public int compareByScore(Candidate d1, Candidate d2) 
		{
			if (d1.score > d2.score) {
				return -1; 
			} else if (d1.score == d2.score) {
				return d2.matchCount - d1.matchCount;
			} 
			else {
				return 1;
			}
		}

		@Override
		public int compare(Object arg0, Object arg1) 
		{
			Candidate d1 = (Candidate) arg0;
			Candidate d2 = (Candidate) arg1;
			return compareByScore(d1, d2);
		}		
	}

	
	
	/**
	 * Writes both the live and the default values, so a later restoreDefaults keeps these
	 * settings.
	 */
	static void setDefaultParams(int minCnt, int maxCnt, int strongLvl)
	{
		minCount = minCnt;
		maxCount = maxCnt;
		strongLevel = strongLvl;
		defaultLow = minCnt;
		defaultHigh = maxCnt;
		defaultStrongLevel = strongLvl;
	}
	/**
	 * Clears the beacon index so the next computeScores rebuilds it, empties the per-floor power
	 * table and restarts its decay clock.
	 */
	static void resetCache(MapController ctl)
	{
		ctl.state.floorMap.wifiSignals = null;
		ctl.state.floorMap.signalPowers = new SparseArray<Double>();
		ctl.state.floorMap.loadedAt = System.currentTimeMillis();
	}
	/**
	 * Builds beacon id to (floor number to reference rssi). It runs only while wifiSignals is
	 * null, so map changes need resetCache first; a beacon listed twice on one floor keeps the
	 * later rssi.
	 */
	private  static void buildIndex(FloorMap m) 
	{
		if(m.wifiSignals != null)
		{
			return;
		}
		m.wifiSignals = new LongSparseArray<SparseArray<Double>>();
		for (Floor s : m.floors) 
		{
			for (Beacon b : s.beacons) 
			{
				SparseArray<Double> a = m.wifiSignals.get(b.id);
				if (a == null) {
					a = new SparseArray<Double>();
					m.wifiSignals.put(b.id, a);
				}
				a.put(s.number, b.rssi);
			}
		}
	}

	private static boolean freedomActive = false;
	static boolean isFreedomActive()
	{
		return freedomActive;
	}
	/**
	 * Sums (rssi + 100) * (8 - index) per floor number, where index is the beacon's position in
	 * the scan list, counting unknown beacons too. For example, a beacon at -70 dBm first in the
	 * list adds 30 * 8 = 240, and third in the list adds 30 * 6 = 180. Negative parts are clamped
	 * to 0, and the loop ends once nine beacons are passed, so list order sets the weights.
	 */
	static SparseArray<Double>computeScores(FloorMap m, List<BeaconWrapper> beacons) 
	{

		if (m.wifiSignals == null) {
			buildIndex(m);
		}
		int limit = 8;
		int index = 0;
		SparseArray<Double> scores = new SparseArray<Double>();
		for (BeaconWrapper b : beacons) 
		{
			SparseArray<Double> a = m.wifiSignals.get(b.beacon.id);
			if (a == null) {
				index++;
				if(index > limit){
					break;
				}
				continue;
			}
			for (int i = 0; i < a.size(); i++) 
			{
				int st = a.keyAt(i);
				Double bias = a.valueAt(i);
				bias += 100;
				double partial = bias * (limit - index);
				Double val = scores.get(st);

				if (partial < 0) 
				{
					partial = 0;
				}

				if (val == null) 
				{
					scores.put(st, partial);
				} 
				else 
				{
					scores.put(st, val + partial);
				}
			}
			index++;
			if(index > limit)
			{
				break;
			}
		}

		return scores;
	}

	/**
	 * Floor choice is made first, then overrides apply in this order: FLAG_GPS_FLOOR, fence threshold,
	 * freedom zones, then fence floor switching.
	 */
	static Selection selectStation(FloorMap m, List<BeaconWrapper> beacons, List<Region>fences) 
	{


		// The beacon-based pick comes first; every override below starts from it.
		Selection sel = null;

		if (useSimple) {
			sel = selectSimple(m, beacons);
		} 
		else 
		{
			sel = selectWithHistory(m, beacons);
		}

		if (controller != null && controller.hasFlag(MapController.FLAG_GPS_FLOOR)) 
		{
			sel.station = fallbackStation;
			return sel;
		}
		// A fence on the current floor that contains the position sets the detector threshold to
		// 0.5 and stops the loop; each fence checked before it sets 55, so the result is 0.5 if
		// any fence matches, else 55.
		if (controller!=null && controller.state.fences.size() != 0 && !Double.isNaN(controller.getLongitude()) && !Double.isNaN(controller.getLatitude()))
		{
			for (Region f : controller.state.fences) 
			{
				if (controller.getCurrentFloorOrder() == f.floor.number
						&& f.contains(controller.getLongitude(), controller .getLatitude())) 
				{
					controller.state.detector.threshold = 0.5f;
					break;
				} else 
				{
					controller.state.detector.threshold = 55f;
				}
			}
		}
		// Freedom zones: the first zone on the current floor that contains the position applies
		// its parameters and decides the return value.
		if(controller!=null && controller.state.freedomZones.size() != 0) 
		{
			try {
				for (Region f : controller.state.freedomZones) 
				{
					if(controller.getCurrentFloorOrder() == f.floor.number 
							&& !Double.isNaN(controller.getLongitude())
							&& !Double.isNaN(controller.getLatitude())
							&& f.contains(controller.getLongitude(), controller .getLatitude()))
					{
						float routeWeight = 0;
						float filterWeight = 0;
						float zoneMinCount = 0;
						float zoneMaxCount = 0;
						float zoneStrongLevel = 0;
						float limitLevel = 0;
						float sense = 0;
						float initialYaw = 0;
						boolean freedomFlag = false;
						// Params are comma-separated, with whitespace removed: 0 detector gain, 1
						// filter gain, 2 route weight, 3 strong level, 4 min count, 5 max count, 6
						// level limit, 7 sensitivity, 8 freedom flag, 9 baseline offset. An empty
						// field stays 0, which means not set; for example "1.2,,3" sets gain 1.2
						// and route weight 3. A bad number stops parsing at that field, and
						// earlier fields keep their values.
						if(f.params.length()!=0)
						{	
							try
							{
								f.params = f.params.replaceAll("\\s","");
								String[] fenceParams = f.params.split(",");
								int k = 0;
								for(String s : fenceParams)
								{
									if(k ==0)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											// The gain from before entering the zone is saved only
											// once, so repeated scans inside the zone don't
											// overwrite it with the zone's own gain.
											if(!controller.state.inFreedomZone && !controller.state.holding)
											{
												savedGain = controller.state.detector.gain ;
											}
											controller.state.detector.gain = Float.parseFloat(s);
										}
									}
									else if(k ==1)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											filterWeight = Float.parseFloat(s);
										}
									}
									else if(k==2)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											routeWeight = Float.parseFloat(s);
										}
									}
									else if(k==3)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											zoneStrongLevel = Float.parseFloat(s);
										}
									}
									else if(k==4)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											zoneMinCount = Float.parseFloat(s);
										}
									}
									else if(k==5)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											zoneMaxCount = Float.parseFloat(s);
										}
									}
									else if(k==6)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											limitLevel = Float.parseFloat(s);
										}
									}
									else if(k==7)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											sense = Float.parseFloat(s);
										}
									}
									else if(k==8)
									{
										// Any value other than empty or "0" turns the flag on.
										if(s.length() > 0 && 
												(!s.equals(" ") && !s.equals("0") ))
										{
											freedomFlag = true;
										}
									}
									else if(k==9)
									{
										if(s.length() > 0 && !s.equals(" "))
										{
											initialYaw = Float.parseFloat(s);
										}
									}
									
									k++;
								}
								
							}
							catch (NumberFormatException e) 
							{
								e.printStackTrace();
							}
						}
						
						// The other fields apply only on entering a different zone;
						// restoreDefaults runs first, so overrides from an earlier zone don't
						// carry over.
						if(appliedRule != f) 
						{
							restoreDefaults();
							appliedRule = f;
							//set freedom parameters here.
							Log.e("SAILS", "set freedom parameters");
							
							if(controller.state.filter!=null)
							{
								if(filterWeight!=0)
								{
									controller.state.filter.gain = filterWeight ;
								}
							}
							RoutingManager rm = null;
							if(controller.mapView!=null && controller.mapView.getRoutingManager()!=null)
							{
								rm = controller.mapView.getRoutingManager();
								if(routeWeight!=0)
								{
									rm.manualRoute = true;
									rm.routeWeight = routeWeight;
								}
								
							}
							if(zoneMinCount!=0)
							{
								minCount = (int)zoneMinCount;
							}
							if(zoneMaxCount!=0)
							{
								maxCount = (int)zoneMaxCount;
							}
							if(zoneStrongLevel!=0)
							{
								strongLevel = (int)zoneStrongLevel;
							}
							if(limitLevel!=0)
							{
								levelLimit= (int)limitLevel;
							}
							if(sense!=0)
							{
								controller.state.tuner.sensitivity = sense;
							}
							if(freedomFlag)
							{
								freedomActive = true;
							}
							if(initialYaw!=0)
							{
								controller.state.baseline.offset = initialYaw ;
							}

							//force recheck the gain parameter
							controller.state.tuner.update(controller.getLatitude(), controller.getLongitude());
							controller.state.tuner.apply();
							
						}
							
						
						controller.state.inFreedomZone = true;
						Log.e("sails", "inFreedomZone true");
						// Inside a zone a found beacon pick wins; otherwise the zone's own floor
						// is returned with confidence 1.
						if (sel != null && sel.found) 
						{
							Log.e("sails", "floor:"+sel.station.name);
							return sel;
						} 
						else 
						{
							return new Selection(0, f.floor, 1.0f, true);
						}
						
					}
				}
			} catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
			
			// No zone matched: put back the pre-zone detector gain, and reset the overrides on
			// every such scan while zones exist.
			if(controller.state.inFreedomZone || controller.state.holding)
			{
				if(savedGain !=0) 
				{
					controller.state.detector.gain = savedGain ;
					controller.state.tuner.update(controller.getLatitude(), controller.getLongitude());
					controller.state.tuner.apply();
				}
			}
			restoreDefaults();
			controller.state.inFreedomZone = false;
			Log.e("sails", "inFreedomZone false");
		}
		
		// Auto-switching needs FLAG_AUTO_FLOOR and happens at most once per switchDelayMs. Otherwise, a
		// fence on the current floor that contains the position replaces an already picked station
		// with its floor.
		if(controller!=null && fences!=null && fences.size() !=0)
		{
			boolean switched = false;
			// Floor id taken before any switch, so the second loop matches fences against the
			// floor shown when this scan began.
			String id = controller.getCurrentFloorId();
			if(!Double.isNaN(controller.getLongitude()) && !Double.isNaN(controller.getLatitude()) && controller.state.currentFloor!=null)
			{
				for(Region f : fences)
				{
					
					if(f.autoSwitch && controller.hasFlag(MapController.FLAG_AUTO_FLOOR))
					{
						if (f.contains(controller.getLongitude(), controller .getLatitude()))
						{
							if(!controller.state.currentFloor.id.equals(f.floor.id)) 
							{
								if (System.currentTimeMillis() - lastSwitchTime > switchDelayMs) 
								{
									controller.setActiveFloor(f.floor.id);
									lastSwitchTime = System.currentTimeMillis();
									
									switched = true;
									break;
								}
							}
						}
					}
				}
				if(!switched)
				{
					for(Region f : fences)
					{
						if (f.floor.id.equals(id) 
							&& f.contains(controller.getLongitude(), controller .getLatitude())) 
						{
							// switched is set even when station is null, which still blocks the
							// currentFloorId fallback below.
							if(sel.station !=null)
							{
								sel.station = f.floor;
							}
							switched = true;
							break;
						}
					}
				}
			}
			// With no fence match, follow controller.currentFloorId when it differs from the shown
			// floor, under the same flag and rate limit.
			if(!switched && controller.currentFloorId.length()!=0 && controller.state.currentFloor!=null)
			{
				if(!controller.state.currentFloor.id.equals(controller.currentFloorId))
				{
					if(controller.hasFlag(MapController.FLAG_AUTO_FLOOR)) 
					{
						if (System.currentTimeMillis() - lastSwitchTime > switchDelayMs) // too frequent switch is bad
						{	
							controller.setActiveFloor(controller.currentFloorId);
							lastSwitchTime = System.currentTimeMillis();
							
						}
					}
				}
			}
			return sel;
		}
		else if(controller.isTracking())
		{
			// No fences: while tracking with a valid position inside the map, the floor already
			// shown is kept over the beacon pick.
			double lon = controller.getLongitude();
			double lat = controller.getLatitude();
			if(controller.state.currentFloor!=null)
			{
				if(!Double.isNaN(lon) && !Double.isNaN(lat))
				{
					if(controller.mapView!=null)
					{
						GeoPoint gp = new GeoPoint(lat,lon);
						if(controller.mapView.isInsideMap(gp))
						{
							return new Selection(0, controller.state.currentFloor, 1.0f, true);
						}
						else
						{
							return sel;
						}
					}
					else
					{
						return sel;
					}
				}
				else
				{
					return sel;
				}
			}
			else
			{
				return sel;
			}
		}
		else
		{
			return sel;
		}
		
	}

	private static long lastChoiceTime = 0L;
	static boolean inBuilding = false;
	private static long lastCheckTime = 0;

	private static int count=0;
	private static Floor lastStation=null;
	private static Selection previousSelection = null;

	static void setController(MapController mapController) 
	{
		controller = mapController;
	}

	private static MapController controller = null;

	static boolean isInBuilding()
	{
		return inBuilding;
	}

	private static int windowMs = 3500;

	static Selection selectWithHistory(FloorMap m, List<BeaconWrapper> beacons) 
	{

		// Elapsed time is measured before lastChoiceTime is updated; it drives the possibility
		// changes below.
		long since = System.currentTimeMillis() - lastChoiceTime;
		
		lastChoiceTime = System.currentTimeMillis();
		status="NOT IN THIS BUILDING";
		boolean in = detectBuilding(m, beacons);
		if (!in) 
		{
			Log.i("Not in this building", Boolean.toString(in));
			return new Selection(0, null, 0f, false);
		}

		// A floor selected on the map is returned as is; its index is found by identity in
		// m.floors and equals the list size if absent.
		int j = 0;
		if(m.getSelectedFloor()!=null) 
		{
			for (Floor s : m.floors) {
				if (s != m.getSelectedFloor()) {
					j++;
				} else {
					break;
				}
			}
			return new Selection(j, m.getSelectedFloor(), 0f, true);
		}

		List<Candidate> candidates = rankCandidates(m, beacons);
		Collections.sort(candidates, new ScoreComparator());

		if(lastChoice!=null)
		{
			// Reports the choice made on the previous call, since lastChoice is not yet updated.
			status = status + "Choose:"+levelName(lastChoice.station.number) + "\r\n";
			status = status + "possiblity:"+Float.toString((float)Math.round(lastChoice.possibility * 100)/100) ;
			if(activity!=null &&logView !=null) 
			{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					logView.setText(status);
				}
			});
			}
		}

		if (candidates.size() == 0) {
			return new Selection(0, null, 0, false);
		}
		if (candidates.size() == 1) {
			// A lone floor is refused when it has few matches but many zones; otherwise its data
			// is loaded and it becomes the choice.
			if(candidates.get(0).matchCount <= singleCount && candidates.get(0).station.zones.size()>= singleCount)
			{
				return new Selection(0, null, 0, false);
			}
			else
			{
				if(!candidates.get(0).station.isLoaded())
				{
					try 
					{
						candidates.get(0).station.load(null);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				lastChoice = new Selection(candidates.get(0).index, candidates.get(0).station, 1,true);
				lastChoice.possibility = 1;
				return lastChoice;
			}
		} else {
			
			// With two or more candidates the runner-up floor's data is loaded, so a later switch
			// to it has data ready.
			if(!candidates.get(1).station.isLoaded())
			{
				try 
				{
					candidates.get(1).station.load(null);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}


		// First pick: the top candidate by score, with its matchCount stored as confidence.
		if (lastChoice == null) {

			lastChoice = new Selection(candidates.get(0).index, candidates.get(0).station, candidates.get(0).matchCount,true);
			lastChoice.possibility = 1;
			return lastChoice;
			
		} else {
			// Example with windowMs 3500 and 1750 ms elapsed: minus 0.5; plus 0.3 if the top two
			// tie on matchCount; plus 1.0 if the last choice still leads; capped at 1. The choice
			// is kept while the result stays above 0.2.
			lastChoice.possibility -= (float) since / windowMs;
			int scoreNow = 0;
			for (Candidate can : candidates) {
				if (can.station == lastChoice.station) {
					scoreNow = can.matchCount;
				}
			}
			
			if(candidates.get(0).matchCount - candidates.get(1).matchCount <= 0)
			{
				lastChoice.possibility +=  since * 0.6 / windowMs;
			}
			if (candidates.get(0).station == lastChoice.station) {
				lastChoice.possibility += since * 2f / windowMs;
			}

			if (lastChoice.possibility > 1) {
				lastChoice.possibility = 1;
			}
			if (lastChoice.possibility > 0.2) {
				return lastChoice;
			} else {
				Collections.sort(candidates, new ScoreComparator());
				// The current leader replaces the old choice, with possibility reset to 1.
				lastChoice = new Selection(candidates.get(0).index,candidates.get(0).station, candidates.get(0).matchCount, true);
				lastChoice.possibility = 1;
				return lastChoice;
			}

		}

	}

	private static final int minStabilityCount = 5;
	static int stableCount= 0;
	

	/**
	 * Requires m.beacons to be sorted by Beacon.BeaconComparator for the binary search; the
	 * returned value depends only on this scan, not on inBuilding.
	 */
	static boolean detectBuilding(FloorMap m, List<BeaconWrapper> beacons) 
	{

		int majors = 0;
		boolean levelTwo = false;
		int strongCount = 0;


		for (BeaconWrapper b : beacons) 
		{
			int pos = Collections.binarySearch(m.beacons, b.beacon, new Beacon.BeaconComparator());
			if (pos < 0) 
			{
				continue;
			} 
			else 
			{
				if (m.beacons.get(pos).rssi > weakSignal && b.getStrength() > weakSignal) 
				{
					majors++;
				}
				if(b.getStrength() > levelLimit)
				{
					levelTwo = true;
				}
				if (b.getStrength() > strongLevel)
				{
					strongCount++;
				}
			}
			if ((majors > minStrongCount) && strongCount >= maxCount) {
				break;
			}

		}
		// At most once a second, count the checks in a row where strongCount meets the test for
		// the current state; after minStabilityCount such checks inBuilding flips.
		if(System.currentTimeMillis() - lastCheckTime > 1000){
			lastCheckTime = System.currentTimeMillis();
			if(inBuilding)
			{
				if (strongCount >= maxCount) 
				{
					stableCount++;
				}
				else
				{
					stableCount = 0;
				}
			} 
			else
			{
				if (strongCount <= minCount) 
				{
					stableCount++;
				} 
				else 
				{
					stableCount = 0;
				}
			}
			if(stableCount >= minStabilityCount)
			{
				inBuilding = !inBuilding;
				stableCount = 0;
			}
		}
		
		// A very loud beacon returns true, clears inBuilding and resets the stability count.
		if (levelTwo)
		{
			stableCount = 0;
			inBuilding = false;
			return true;
		}
		if (strongCount >= maxCount) 
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Scores two floors over the scan: each beacon is tested at eleven thresholds floorLevel + d,
	 * d from 50 down to 0. At each level the scan reading plus margin reaches, a floor whose
	 * reference rssi is at least that level gets a point; if only one floor does, it gets a second
	 * point. Example: scan -70, floor A reference -80, floor B lacks the beacon: levels d = 20..0
	 * give A 5 + 5 = 10. Score is points divided by scan size; ties favour c1.
	 */
	private static Candidate pickBetter(Candidate c1, Candidate c2, List<BeaconWrapper> beacons) 
	{
		int ca = 0,cb = 0;
		
		for (BeaconWrapper bw : beacons) 
		{
			if (bw.getStrength() + margin < floorLevel || "acmeapp".equals("examplecorp") && (bw.beacon.mac == null
					|| bw.beacon.mac.length() != 17
					|| bw.beacon.mac.toUpperCase().contains("B4:AB:2C:F") && !bw.beacon.mac.substring(16, 17).equals("0")
					&& !bw.beacon.mac.substring(16, 17).equals("1") && !bw.beacon.mac.substring(16, 17).equals("2")))
			{
				continue;
			}
			// Both floor beacon lists must be sorted by Beacon.BeaconComparator.
			int idx1 = Collections.binarySearch(c1.station.beacons, bw.beacon, new Beacon.BeaconComparator());
			int idx2 = Collections.binarySearch(c2.station.beacons, bw.beacon, new Beacon.BeaconComparator());
			
			for(int d = 50; d >=0; d-=5)
			{
				if(bw.getStrength() + margin < floorLevel + d)
				{
					continue;
				}
				int pos1 = idx1;
				int pos2 = idx2;
				if (pos1 >= 0) 
				{
					if(c1.station.beacons.get(pos1).rssi < floorLevel + d)
					{
						pos1 = -1;
					}
					else
					{
						ca++;
					}
				} 
				if (pos2 >= 0)
				{
					if(c2.station.beacons.get(pos2).rssi < floorLevel + d)
					{
						pos2 = -1;
					}
					else
					{
						cb++;
					}
				}
				if ((pos1 >= 0 && pos2 >= 0) || (pos1 < 0 && pos2 < 0))
				{
					continue;
				} 
				else 
				{
					if(pos1 > pos2)
					{
						ca++;
					}
					else
					{
						cb++;
					}
				}
			}
		}

		// A floor with no counted matches in rankCandidates scores 0, whatever the threshold
		// points were.
		if (c1.matchCount == 0)
		{
			ca = 0;
		}
		if(c2.matchCount == 0){
			cb = 0;
		}
		c1.score = ca / (double)beacons.size();
		c2.score = cb / (double)beacons.size();
		if(ca < cb)
		{
			return c2;
		}
		else
		{
			return c1;
		}
	}

	private static boolean useSimple = true;

	/**
	 * Formats a floor number, for example -3 as "B03", -12 as "B12", 0 as "Lobby", 5 as "F05" and
	 * 12 as "F12".
	 */
	private static String levelName(int id) 
	{
		String out = "";
		if (id <= -10) 
		{
			out = "B" + Integer.toString(-id);
		} else if(id < 0) 
		{
			out = "B0"+ Integer.toString(-id);
		}
		else if (id == 0) 
		{
			return "Lobby";
		} else if (id < 10 && id > 0) {
			out = "F0" + Integer.toString(id);
		} else if (id < 10) {
			return null;
		} else {
			out = "F" + Integer.toString(id);
		}
		return out;
	}
	
	
	/**
	 * matchCount counts scanned beacons not below weakSignal that the floor lists with a reference
	 * rssi above weakSignal. A pickBetter tournament then sets scores; since the second point
	 * depends on the opponent, each score reflects its latest pairing. m.floors needs at least one
	 * floor.
	 */
	static List<Candidate> rankCandidates(FloorMap m, List<BeaconWrapper> beacons) 
	{
		List<Candidate> candidates = new ArrayList<Candidate>();
		int j = 0;
		for (Floor s : m.floors) 
		{
			int matchCount = 0;
			for (BeaconWrapper b : beacons) {
				
				if (b.getStrength() < weakSignal) 
				{
					continue;
				}
				int pos = Collections.binarySearch(s.beacons, b.beacon,	new Beacon.BeaconComparator());
				
				if (pos < 0) {
					continue;
				} else {
					if (s.beacons.get(pos).rssi > weakSignal)
					{
						matchCount++;
					}
				}
			}
			Candidate c = new Candidate(j, s);
			c.matchCount = matchCount;
			candidates.add(c);
			
			j++;
		}

		Candidate biggest = candidates.get(0);
		int k=0;
		for (Candidate can : candidates) 
		{

			if (k == candidates.size() - 1) 
			{
				break;
			}
			k++;
			biggest = pickBetter(biggest, candidates.get(k), beacons);
		}

		// The report ends with the gap between the winner's score and the best other floor's
		// score.
		double maxD = biggest.score;
		double secD = 0;
		status= "LEVEL2 MATCHED\r\n";
		for (int i = 0; i < candidates.size(); i++) {
			if (candidates.get(i).score > secD && biggest.station != candidates.get(i).station) {
				secD = candidates.get(i).score;
			}
			
			status = status + levelName(candidates.get(i).station.number) + " mc:" + Integer.toString(candidates.get(i).matchCount) +" score:"+
			Double.toString((double)Math.round(candidates.get(i).score*100)/100) + "\r\n";
		}
		
		status = status + "Difference:"+ Double.toString((double)Math.round((maxD-secD)*100) / 100) + "\r\n";
		return candidates;
	}

	private static long lastSwitchTime = System.currentTimeMillis();
	private static double savedGain = 0;


	/**
	 * Freedom zone whose parameters are applied now; restoreDefaults clears it.
	 */
	private static Region appliedRule = null;

	static Selection selectSimple(FloorMap m, List<BeaconWrapper> beacons) {

		boolean in = detectBuilding(m, beacons);
		if (!in) {
			Log.i("Not in this building", Boolean.toString(in));
			return new Selection(0, null, 0f, false);
		}

		SparseArray<Double> scores = computeScores(m, beacons);
		if (scores.size() == 0) {
			return new Selection(0, null, 0f, false);
		}

		// highest starts at the smallest positive double, so when every score is 0 the first floor
		// number in the table wins.
		int winner = scores.keyAt(0);
		double highest = Double.MIN_VALUE;
		for (int j = 0; j < scores.size(); j++) {
			double score = scores.valueAt(j);
			if (score > highest) {
				highest = score;
				winner = scores.keyAt(j);
			}
		}


		boolean found = false;
		double now = (double) System.currentTimeMillis() / 1000;

		// The winner gains 1.5, capped at 9; the other floors lose the seconds since loadedAt,
		// down to 0. A new winner starts at 2.0, and its floor is loaded.
		for (int j = 0; j < m.signalPowers.size(); j++) {
			double signalPower = m.signalPowers.valueAt(j);
			int stationId = m.signalPowers.keyAt(j);
			if (stationId == winner) 
			{
				found = true;
				m.signalPowers.setValueAt(j, m.signalPowers.valueAt(j) + 1.5);
				if (m.signalPowers.valueAt(j) > 9) 
				{
					m.signalPowers.setValueAt(j, 9.0);
				}
			} 
			else 
			{
				double delta = signalPower - (now - (double) m.loadedAt / 1000);
				if (delta < 0) {

					delta = 0;
				}
				m.signalPowers.setValueAt(j, delta);
			}

		}
		if (!found) 
		{
			m.signalPowers.put(winner, 2.0);

			for (Floor s : m.floors) {
				if (s.number == winner) {
					if (!s.isLoaded()) {
						try 
						{
							s.load(null);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		// The floor with the highest power is returned, with the first one winning a tie. Example
		// at one-second scans: floor 2 at 9 and floor 3 newly winning go 2.0/8, 3.5/7, 5.0/6,
		// 6.5/5, so floor 3 is picked on the fourth scan.
		int bestId = m.signalPowers.keyAt(0);
		double bestPower = m.signalPowers.valueAt(0);
		for (int i = 0; i < m.signalPowers.size(); i++) 
		{
			if (bestPower < m.signalPowers.valueAt(i)) 
			{
				bestPower = m.signalPowers.valueAt(i);
				bestId = m.signalPowers.keyAt(i);
			}
		}

		int j = 0;
		Floor station = null;
		for (Floor s : m.floors) 
		{
			if (s.number == bestId) 
			{
				station = s;
				break;
			}
			j++;
		}
		// Reset the decay clock, so the next scan decays only by the time between scans.
		m.loadedAt = System.currentTimeMillis();

		return new Selection(j, station, 1f, true);
	}

	private static double margin = 15;



	/**
	 * Undoes every freedom-zone override except the detector gain, which selectStation restores
	 * from savedGain; the filter gain is always set to 35. It reads controller without a check, so
	 * setController must have run.
	 */
	static void restoreDefaults() {
		Log.e("SAILS", "set to default parameters");
		appliedRule = null;
		if(controller.state.filter!=null) {
			controller.state.filter.gain   = 35;
		}
		RoutingManager rm = null;
		if(controller.mapView!=null && controller.mapView.getRoutingManager()!=null)
		{
			rm = controller.mapView.getRoutingManager();

			rm.manualRoute = false;

			rm.routeWeight = RoutingManager.DEFAULT_WEIGHT;
		}
		minCount = defaultLow;
		maxCount = defaultHigh;
		strongLevel = defaultStrongLevel;
		levelLimit = baseLevel;
		if (controller.state.tuner != null) {
			controller.state.tuner.sensitivity = SensorTuner.DEFAULT_SENSITIVITY;
		}
		controller.state.baseline.offset = 0;
		freedomActive = false;
	}
}
