/*
 * Plain data holder for one row of a top-advertiser-by-channel listing: serial number, channel
 * name, advertiser name, spot count and total duration, each read and written through a getter and
 * setter with no validation.
 */
package dca.com.ctrackplus.bean;

public class TopAdvertiserChannel {
    /**
     * Fields are package-private, so code in the bean package can bypass the accessors; numbers
     * default to 0 and strings to null until set.
     */
    int srNo;
    String channelName;
    String advertiser;
    int spots;
    int totalDuration;


    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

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
