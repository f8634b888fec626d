package com.alribex.bquick;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.alribex.bquick.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * One reminder record. type selects storage and recurrence: 0 and 1 are kept per month by full
 * time, 2 repeats yearly by month and day, and 3 is matched by MonthDay text.
 */
public final class BqRemindManager$Remind implements Parcelable {
    public String id = "";

    public int type;

    public long time;

    public String title = "";

    public String content = "";

    public String note = "";

    public String tag = "";

    public String dateText = "";

    public int status;

    public long updatedTime;

    public String extraKey = "";

    public String extraValue = "";

    public String extraData = "";

    public BqRemindManager$Remind() {
        // Every new instance gets a random id, so equals compares by id unless id is later
        // emptied.
        id = UUID.randomUUID().toString();
    }

    public BqRemindManager$Remind(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * When DensityUtil.isEmpty(line) holds, the defaults, including the random id, remain.
     */
    public void parse(String line) {
        if (!DensityUtil.isEmpty(line)) {
            parseInto(line, this);
        }
    }

    /**
     * dateText follows type, so set type before calling this; other types leave dateText as it
     * was. Types 0 and 1 give unpadded "yyyy-M-d" and type 2 gives "M-d", so month 3 day 7 gives
     * "3-7".
     */
    public void setTime(long time) {
        this.time = time;

        if (type == 0 || type == 1) {
            Date date = new Date(this.time);
            dateText = new SimpleDateFormat("yyyy-M-d").format(date);
        } else if (type == 2) {
            Date date = new Date(this.time);
            dateText = new SimpleDateFormat("M-d").format(date);
        } else if (type == 3) {
            MonthDay md = new MonthDay(this.time);
            dateText = md.getMonth() + "-" + md.getDay();
        }
    }

    public long getTime() {
        return time;
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * Builds one line with fields joined by "_", which Base64 never emits. It has four fields when
     * id, note and tag are all empty, otherwise seven.
     */
    public String serialize() {
        String line = "";
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(note) && TextUtils.isEmpty(tag)) {
            line = String.format("%d_%d_%s_%s", type, time, new String(Base64.encode(
                    title.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                    content.getBytes(), Base64.DEFAULT)));
            // DEFAULT Base64 wraps lines and ends with a newline; removing them keeps one record
            // per line.
            line = line.replace("\n", "");
        } else {
            String id2 = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
            // Empty note and tag become "-" so the last field is never empty. split drops trailing
            // empty strings, which would change the field count.
            String note2 = TextUtils.isEmpty(note) ? "-" : note;
            String tag2 = TextUtils.isEmpty(tag) ? "-" : tag;
            line = String.format("%d_%d_%s_%s_%s_%s_%s", type, time, new String(Base64.encode(
                    id2.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                    title.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                    content.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                    note2.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                    tag2.getBytes(), Base64.DEFAULT)));
            line = line.replace("\n", "");
        }
        return line;
    }

    /**
     * Field counts other than 4 and 7 leave remind unchanged. type is set before setTime so
     * dateText is derived for the right type.
     */
    private void parseInto(String line, BqRemindManager$Remind remind) {
        String[] bb = line.split("_");
        if (bb.length == 4) {
            remind.type = Integer.valueOf(bb[0]);
            remind.setTime(Long.valueOf(bb[1]));
            remind.title = new String(Base64.decode(bb[2].getBytes(), Base64.DEFAULT));
            remind.content = new String(Base64.decode(bb[3].getBytes(), Base64.DEFAULT));
        } else if (bb.length == 7) {
            remind.type = Integer.valueOf(bb[0]);
            remind.setTime(Long.valueOf(bb[1]));
            remind.id = new String(Base64.decode(bb[2].getBytes(), Base64.DEFAULT));
            remind.title = new String(Base64.decode(bb[3].getBytes(), Base64.DEFAULT));
            remind.content = new String(Base64.decode(bb[4].getBytes(), Base64.DEFAULT));
            remind.note = new String(Base64.decode(bb[5].getBytes(), Base64.DEFAULT));
            remind.tag = new String(Base64.decode(bb[6].getBytes(), Base64.DEFAULT));

            // Reverses the "-" placeholders written by serialize. An id of "-" gets a fresh UUID.
            if (!TextUtils.isEmpty(remind.id) && "-".equals(remind.id)) {
                remind.id = UUID.randomUUID().toString();
            }

            if (!TextUtils.isEmpty(remind.note) && "-".equals(remind.note)) {
                remind.note = "";
            }

            if (!TextUtils.isEmpty(remind.tag) && "-".equals(remind.tag)) {
                remind.tag = "";
            }
        }
    }

    @Override
    public boolean equals(Object remind) {
        boolean result = false;
        if (remind != null && remind instanceof BqRemindManager$Remind) {
            BqRemindManager$Remind rr = (BqRemindManager$Remind) remind;
            if (TextUtils.isEmpty(id)) {
                result = rr.time == time && rr.title.equals(title) && rr.content.equals(content) && rr.tag.equals(tag);
            } else {
                result = rr.id.equals(id);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mirrors equals. The += narrows the long product back to int.
        int result = 37;
        if (TextUtils.isEmpty(id)) {
            result += time * 17;
            result += title.hashCode() * 17;
            result += content.hashCode() * 17;
            result += tag.hashCode() * 17;
        } else {
            result += id.hashCode() * 17;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeLong(time);
        out.writeString(id);
        out.writeString(title);
        out.writeString(content);
        out.writeString(note);
        out.writeString(tag);
        out.writeInt(status);
        out.writeLong(updatedTime);
        out.writeString(extraKey);
        out.writeString(extraValue);
        out.writeString(extraData);
    }

    public void readFromParcel(Parcel in) {
        // type is read before setTime so dateText is rebuilt for that type.
        type = in.readInt();
        setTime(in.readLong());
        id = in.readString();
        title = in.readString();
        content = in.readString();
        note = in.readString();
        tag = in.readString();
        status = in.readInt();
        updatedTime = in.readLong();
        extraKey = in.readString();
        extraValue = in.readString();
        extraData = in.readString();
    }

    public static final Parcelable.Creator<BqRemindManager$Remind> CREATOR = new RemindCreator();
}
