package app.util;

import java.io.Serializable;

/**
 * Natural ordering looks only at timestamp, so records with equal timestamps compare as 0 even
 * when their other fields differ.
 */
public class SdkRecord implements Comparable<SdkRecord>, Serializable {
    public String name;
    public String path;
    public long timestamp;
    public boolean visible;
    public boolean checked;
    public boolean locked;
    public boolean active;

    // 按时间戳降序排列
    @Override
    public int compareTo(SdkRecord another) {
        // The arguments are swapped to sort newest first, e.g. 200 sorts before 100. A stable sort
        // keeps equal timestamps in their original order.
        return Long.compare(another.getTimestamp(), getTimestamp());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }


}
