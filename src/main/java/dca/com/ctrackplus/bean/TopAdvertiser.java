/*
 * Plain data holder for one row of a top-advertiser listing: serial number, advertiser name, spot
 * count and total duration, each read and written through a getter and setter with no validation.
 */
package dca.com.ctrackplus.bean;

/**
 * @description This class act as a Model Class top advertiser fragment
 */
public class TopAdvertiser {
    /**
     * Fields are package-private, so code in the bean package can read or write them without the
     * accessors.
     */
    int srNo;
    String advertiser;
    int spots;
    int totalDuration;

    public int getSrNo() {
        return srNo;
    }

    public void setSrNo(int srNo) {
        this.srNo = srNo;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public int getSpots() {
        return spots;
    }

    public void setSpots(int spots) {
        this.spots = spots;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
