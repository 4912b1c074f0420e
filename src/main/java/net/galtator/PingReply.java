/*
 * Holds the values parsed from one ping reply line; PingParser fills it through the setters, while
 * placeholders for unanswered sequences keep the field defaults.
 */
package net.galtator;

public class PingReply {
    private int bytes; // 数据包大小

    private String address;
    private int icmpSeq; // icmp包编号
    private int ttl; // 生存时间
    private float time; // ms

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public void setIcmpSeq(int icmpSeq) {
        this.icmpSeq = icmpSeq;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setReceived(boolean b) {
    }

    @Override
    public String toString() {
        // Prefixing address with "" prints a null address, as in a placeholder, as the text null.
        return String.format("%d bytes,%s,icmp_seq=%d,ttl=%d,time=%f ms",
                bytes, "" + address, icmpSeq, ttl, time);
    }
}
