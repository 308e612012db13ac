// Stand-in for the BaiQiShi risk SDK's settings (vendor SDK, not served): keeps the switches it is given.
package com.bqs.risk.df.android;

public class BqsParams {
    String partnerId;
    boolean testingEnv;
    boolean gatherGps;
    boolean gatherContact;
    boolean gatherCallRecord;

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setTestingEnv(boolean testingEnv) {
        this.testingEnv = testingEnv;
    }

    public void setGatherGps(boolean gatherGps) {
        this.gatherGps = gatherGps;
    }

    public void setGatherContact(boolean gatherContact) {
        this.gatherContact = gatherContact;
    }

    public void setGatherCallRecord(boolean gatherCallRecord) {
        this.gatherCallRecord = gatherCallRecord;
    }
}
