/*
 * Holds one access point's fixed description: a numeric id taken from six hex digits of its mac
 * string, its model and the channel count that model sets, its position, sensitivity and antenna
 * height. It also holds a mutable list of regions it belongs to.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

class AccessPoint {
   /* Access point model 1 */
   static final int MODEL_1 = 1;
   
   /* Access point model 2 */
   static final int MODEL_2 = 2;
   
   /* Array of AP model names */
   static final String MODEL_NAMES[] = {"MN-S01", "MN-P01"};
   
   final long id;
   final String mac;
   final int model;
   final byte channelCount;
   final double latitude;
   final double longitude;
   final double sensitivity;
   final float antennaHeight;
   List<Region> groups = new ArrayList<>();
   
   AccessPoint(int model, double latitude, double longitude, String mac, float elevation, float sensitivity) {
      // Reads the hex digits at positions 9, 10, 12, 13, 15 and 16, skipping separators, so mac
      // needs at least 17 characters. For example, "a1:b2:c3:d4:e5:f6" gives 0xd4e5f6 = 13952502.
      id = Byte.parseByte(mac.substring(16, 17), 16) + Byte.parseByte(mac.substring(15, 16), 16) * 16
            + Byte.parseByte(mac.substring(13, 14), 16) * 256 + Byte.parseByte(mac.substring(12, 13), 16) * 4096
            + Byte.parseByte(mac.substring(10, 11), 16) * 65536 + Byte.parseByte(mac.substring(9, 10), 16) * 1048576;
      this.mac = mac;
      this.model = model;
      
      if (this.model == MODEL_1) {
        this.channelCount = 1;
      }
      else if (this.model == MODEL_2) {
        this.channelCount = 7;
      } else {
        this.channelCount = 1;
      }      
      
      this.latitude = latitude;
      this.longitude = longitude;
      this.sensitivity = sensitivity;
      this.antennaHeight = elevation;
   }
}
