// Stand-in for the BQS risk SDK's settings.
package com.bqs.risk.df.android;

public class BqsParams {
    private String partnerId;
    private boolean testingEnv;
    private boolean gatherGps;
    private boolean gatherContact;
    private boolean gatherCallRecord;

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerId() {
        return partnerId;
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

    public boolean isGatherContact() {
        return gatherContact;
    }

    public void setGatherCallRecord(boolean gatherCallRecord) {
        this.gatherCallRecord = gatherCallRecord;
    }
}
