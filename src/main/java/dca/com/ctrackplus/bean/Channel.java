package dca.com.ctrackplus.bean;

/**
 * @description This class act as a model class for one channel logo of the top advertiser list.
 */
public class Channel {
    private int channelId;
    private String channelName;
    /**
     * The logo, already decoded from Base64 into the raw bytes of a bitmap.
     */
    private byte[] image;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
