/*
 * Holds one saved login account: name, password, last-use timestamp and its tourist, bind, phone
 * and real-name flags. Records are Serializable, and compareTo sorts them so the most recently
 * used account comes first.
 */
package app.util;

import java.io.Serializable;

public class SdkRecord implements Comparable<SdkRecord>, Serializable {
    public String name;
    public String password;
    public long timestamp;
    public boolean tourist;
    public boolean bind;
    public boolean phone;
    public boolean realNameVerified;

    // 按时间戳降序排列
    @Override
    public int compareTo(SdkRecord another) {
        // Comparing another's timestamp to this one reverses the order: timestamps 5 and 9 sort as
        // 9, then 5.
        return Long.compare(another.getTimestamp(), getTimestamp());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isPhone() {
        return phone;
    }

    public boolean isRealNameVerified() {
        return realNameVerified;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    public void setRealNameVerified(boolean realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public void setName(String name) {
        this.name = name;
    }


}
